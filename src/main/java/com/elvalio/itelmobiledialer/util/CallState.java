package com.elvalio.itelmobiledialer.util;

/**
 * The states a call goes through; READY when no call is in progress.
 */
public enum CallState {
	READY, CALLING, RINGING, CONNECTED
}
