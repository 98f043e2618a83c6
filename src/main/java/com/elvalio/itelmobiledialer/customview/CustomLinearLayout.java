package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The alphabetic side index of the contact list. It draws one section label per equal slice of its
 * height, the same slices the list uses to map a touch to a section.
 */
public class CustomLinearLayout extends LinearLayout {

	private ArrayList sections = new ArrayList();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * One entry per first letter of the column, in cursor order: Object[]{label, start position}.
	 * Names that do not start with a letter go under "#". The cursor's position is kept.
	 */
	public static ArrayList<Object[]> buildSectionIndex(Cursor cursor, String column) {
		ArrayList<Object[]> index = new ArrayList<Object[]>();
		int saved = cursor.getPosition();
		int col = cursor.getColumnIndex(column);
		String previous = null;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String name = cursor.getString(col);
			String label = "#";
			if (name != null && name.length() > 0 && Character.isLetter(name.charAt(0)))
				label = name.substring(0, 1).toUpperCase(Locale.getDefault());
			if (!label.equals(previous)) {
				index.add(new Object[] { label, Integer.valueOf(cursor.getPosition()) });
				previous = label;
			}
		}
		cursor.moveToPosition(saved);
		return index;
	}

	public void setSections(ArrayList sections) {
		this.sections = sections;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sections.isEmpty())
			return;
		float slice = (float) getHeight() / sections.size();
		paint.setTextSize(Math.min(slice * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < sections.size(); i++) {
			String label = (String) ((Object[]) sections.get(i))[0];
			canvas.drawText(label, getWidth() / 2f, slice * i + (slice + paint.getTextSize()) / 2f
					- paint.descent() / 2f, paint);
		}
	}
}
