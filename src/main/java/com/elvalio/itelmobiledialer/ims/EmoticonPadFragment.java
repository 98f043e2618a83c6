/*
 * The grid's positions line up with the indexes of EmoticonList.emoticons because the symbols are
 * added in list order. The host activity does the actual insertion.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;

import java.util.ArrayList;

/**
 * A grid of the emoticons of EmoticonList, shown as symbols; a tap inserts that emoticon through EmoticonPadListener.
 */
public final class EmoticonPadFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> texts = new ArrayList<String>();
		// Keeping list order makes grid position 3 mean emoticons entry 3, which is all the host
		// receives.
		for (Emoticon emoticon : EmoticonList.emoticons) {
			texts.add(emoticon.symbol);
		}
		GridView grid = new GridView(getActivity());
		// With six columns, ten emoticons fill one full row and four cells of the next.
		grid.setNumColumns(6);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
		grid.setOnItemClickListener(this);
		return grid;
	}

	/**
	 * Casts the host activity; one that does not implement EmoticonPadListener throws
	 * ClassCastException on the first tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((EmoticonPadListener) getActivity()).insertEmoticon(position);
	}
}
