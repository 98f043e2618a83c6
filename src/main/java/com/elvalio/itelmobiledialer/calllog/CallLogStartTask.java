package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the call-log loader once the fragment's list and adapter are set up.
 */
final class CallLogStartTask implements Runnable {
	final CallLogFragment fragment;
	
	CallLogStartTask(final CallLogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
