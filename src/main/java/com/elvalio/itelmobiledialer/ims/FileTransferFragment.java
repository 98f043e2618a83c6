/*
 * Shows the chat_attachment_sources string array as a plain list and hands the host activity only
 * the tapped index, so the host must implement FileTransferListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;

/**
 * The attachment sources (photo, video, gallery image, file); a tap starts that one through
 * FileTransferListener.
 */
public final class FileTransferFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The array's order must follow FileTransferListener's numbering, 0 photo through 3 file,
		// since only the position is passed on.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.chat_attachment_sources)));
		list.setOnItemClickListener(this);
		return list;
	}

	/**
	 * A host activity without FileTransferListener fails with ClassCastException on the first tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((FileTransferListener) getActivity()).startAttachment(position);
	}
}
