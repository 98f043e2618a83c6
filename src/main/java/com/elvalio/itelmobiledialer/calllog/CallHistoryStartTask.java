package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the call-history loader once the fragment's list and adapter are set up.
 */
final class CallHistoryStartTask implements Runnable {
	final CallHistoryFragment fragment;
	
	CallHistoryStartTask(final CallHistoryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
