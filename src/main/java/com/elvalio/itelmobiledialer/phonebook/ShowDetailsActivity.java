/*
 * Shows one contact, given by the name, _id and lookup extras, with its photo, a favourite star
 * and a list of phone numbers. It sends call, SMS or IMS requests to the dialer as local
 * broadcasts. onCreate scales the photo to the screen width and crops a centred band 160 dp high.
 * A downward drag then reveals more of the photo 5 dp at a time at top and bottom, and lifting the
 * finger restores the centred crop. The options panel with its three buttons starts hidden, and it
 * acts on phoneNumber. ForegroundTracker is told when the screen resumes and when the user leaves
 * it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ForegroundTracker;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private Handler mainHandler;
	private ImageButton favouriteButton = null;
	private String name = null;
	private String lookupKey = null;
	/**
	 * Set from the _id extra, with -1 if the extra is missing, and passed to ContactDataHelper as
	 * a string.
	 */
	Long contactId = null;

	ListView phoneNumberList;
	/**
	 * Package-visible. In this class it is assigned only by onClick's digit stripping, and it
	 * holds the number the option buttons act on.
	 */
	String phoneNumber = "";

	LinearLayout showOptionsLayout = null;
	private LinearLayout showDetailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	/**
	 * originalImage becomes the scaled photo at screen width. croppedImage is its centred band,
	 * which is shown at rest and restored after a drag.
	 */
	private Bitmap originalImage = null, croppedImage = null;
	private GestureDetector gestureDetector;
	private float screenWidth, screenHeight, scaledHeight;
	private ImageView contactImage;

	/**
	 * Rows cut from both the top and the bottom of originalImage. The height shown is the scaled
	 * height minus twice this value.
	 */
	private int scrollOffset;
	/**
	 * Set by any scroll so that ACTION_UP knows to restore the centred crop.
	 */
	private boolean scrolled = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * this activity exists.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadIntentReceiver(this);

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phonebook_show_details);
		mainHandler = new Handler(getMainLooper());
		name = this.getIntent().getStringExtra("name");
		contactId = this.getIntent().getLongExtra("_id", -1);
		lookupKey = this.getIntent().getStringExtra("lookup");

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) showOptionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) showOptionsLayout
				.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) showOptionsLayout
				.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The options panel starts hidden. onBackPressed closes it before leaving the screen.
		showOptionsLayout.setVisibility(View.GONE);

		showDetailsLayout = (LinearLayout) this.findViewById(R.id.show_details);

		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favouriteButton = (ImageButton) this.findViewById(R.id.fav);
		favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
		refreshFavouriteState();

		ArrayList phoneNumbers = ContactDataHelper.getPhoneNumbers(this, "" + contactId);

		Display display = this.getWindowManager().getDefaultDisplay();
		Point p = new Point();

		// Display.getSize is available from HONEYCOMB_MR2. Older devices use the deprecated width
		// and height getters instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(p);
			screenWidth = p.x;
			screenHeight = p.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) this.findViewById(R.id.contact_image);
		contactImage
				.setMinimumHeight((int) dpToPixels(160.0f,
						this));
		Uri imgUri = ContactDataHelper.getPhotoUri(this, contactId);

		// A photo that cannot be opened or decoded falls back to the no-image drawable.
		if (imgUri != null) {

			InputStream photoStream = null;
			try {
				photoStream = new BufferedInputStream(
						getContentResolver().openInputStream(imgUri));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// If opening failed, photoStream is still null and decodeStream returns null, so the
			// placeholder check below applies.
			this.originalImage = BitmapFactory.decodeStream(photoStream);
			if (photoStream != null) {
				try {
					photoStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (this.originalImage == null) {
				this.originalImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
			}

		} else {
			this.originalImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		}

		// Only a photo narrower than the screen is enlarged. For example, a 200x300 photo on a
		// 1080 px wide screen gets a factor of 5.4 and a height of 1620. A wider photo keeps the
		// factor 1, so it is resized to screen width at its own height.
		float scaledFactor = 1.0f;
		if (originalImage.getWidth() < screenWidth)
			scaledFactor = screenWidth / originalImage.getWidth();

		scaledHeight = originalImage.getHeight() * scaledFactor;
		originalImage = Bitmap.createScaledBitmap(originalImage,
				(int) screenWidth, (int) scaledHeight, false);

		// Centres a band 160 dp high. At 320 dpi that band is 320 px, so a height of 1620 gives
		// (1620 - 320) / 2 = 650 and a band of 1620 - 1300 = 320 px. A photo shorter than the band
		// gives a negative offset, which is clamped to 0 so the whole photo shows.
		scrollOffset = (int) ((scaledHeight - dpToPixels(160.0f,
				this)) / 2);
		if (scrollOffset <= 0)
			scrollOffset = 0;

		// Starts at scrollOffset and trims the same amount from the bottom, which keeps the crop
		// inside the bitmap.
		croppedImage = Bitmap.createBitmap(originalImage, 0, scrollOffset,
				originalImage.getWidth(), originalImage.getHeight() - 2
						* scrollOffset);
		contactImage.setImageBitmap(croppedImage);

		TextView displayName = (TextView) this.findViewById(R.id.display_name);

		phoneNumberList = (ListView) this.findViewById(R.id.phoneno);

		displayName.setText(name);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, this,
				phoneNumbers));
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Reports the app as leaving the foreground when the user navigates away, for example with
		// the home key.
		ForegroundTracker.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ForegroundTracker.activityResumed();
	}

	/**
	 * Reads the favourite flag from the contact data. Any exception is logged and treated as not
	 * favourite, so the empty star is shown.
	 */
	final void refreshFavouriteState() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactDataHelper.isFavourite(this, "" + contactId);
		} catch (Exception e) {

			Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("
					+ e.getMessage() + ")");
		}

		if (isFavourite) {
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favouriteButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the options panel and makes the number list clickable
		// again. The next press leaves the screen.
		if (showOptionsLayout.getVisibility() == View.VISIBLE) {
			showOptionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		// Keeps only digits, so "+44 20 7946 0000" becomes "442079460000".
		phoneNumber = phoneNumber.replaceAll("\\D","");
		switch (v.getId()) {

		case R.id.call_button:
			// Each button broadcasts its action key with the number and then closes this screen.
			// Whoever receives the dialer intent carries out the action.
			sendDialerIntent("startcall", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;

		case R.id.sms_button:
			sendDialerIntent("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerIntent("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;

		}

	}

	/**
	 * Sends one local broadcast with a single extra, whose key names the action and whose value is
	 * the number.
	 */
	private void sendDialerIntent(String key, String value) {
		Intent dialerIntent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting the finger ends a drag. The offset is recomputed to the centred value and the
		// stored centred crop is shown again.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolled) {
				scrolled = false;
				scrollOffset = (int) ((scaledHeight - dpToPixels(160.0f,
						this)) / 2);
				contactImage.setImageBitmap(croppedImage);
			}
		}

		// Every event is also passed to the gesture detector, whose result is returned.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector go on to report scrolls for this gesture.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolled = true;

		int scrollConstant = (int) dpToPixels(5.0f,
				this);
		// A negative distanceY means the finger moved down. Each such event lowers the offset by
		// one 5 dp step, for example 10 px at 320 dpi, which shows 20 px more of the photo. Steps
		// stop once the offset is smaller than one step, and upward drags change nothing.
		if (distanceY < 0) {
			if (scrollOffset >= scrollConstant) {
				scrollOffset -= scrollConstant;
				// Makes a new crop bitmap for each step, which leaves the centred croppedImage
				// unchanged for the reset.
				contactImage.setImageBitmap(Bitmap.createBitmap(originalImage, 0,
						scrollOffset, originalImage.getWidth(),
						originalImage.getHeight() - 2 * scrollOffset));
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	private static float dpToPixels(float dp, Context context) {
		// Uses 160 dpi as the one-to-one baseline, so 5 dp at 240 dpi is 7.5 px. Any result below
		// 1 is raised to 1.
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px < 1 ? 1 : px;
	}
}
