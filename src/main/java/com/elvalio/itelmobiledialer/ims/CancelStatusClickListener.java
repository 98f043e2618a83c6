package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Closes the status dialog without changing the note.
 */
final class CancelStatusClickListener implements DialogInterface.OnClickListener {

	CancelStatusClickListener(ImsStatusFragment fragment) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
