package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the activity that shows a chosen contact; the bundle holds "name" and "_id".
 */
public interface OnContactSelectedListener {
	void showDetails(Bundle arguments);
}
