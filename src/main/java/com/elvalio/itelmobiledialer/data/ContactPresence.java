package com.elvalio.itelmobiledialer.data;

/**
 * The presence of one IMS friend, keyed by contact id in the phone book.
 */
public class ContactPresence {

	/** Contact id in the contacts provider. */
	public int id;
	public String number;
	/** 1 online, 2 busy, 3 away, 4 offline. */
	public int presenceState;
	public String presenceNote;
}
