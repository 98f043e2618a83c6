/*
 * Stand-in for the RTP media engine's packet counters, read by the call screen to rate the link.
 */
package com.elvalio.itelmobiledialer.media;

/** Counts the media packets received and the ones that never arrived, since the last reset. */
public final class PacketStats {

	private static int received;
	private static int missing;

	private PacketStats() {
	}

	/** Counts one received packet and the {@code lost} packets skipped before it. */
	static synchronized void countPacket(int lost) {
		received++;
		missing += lost;
	}

	public static synchronized int getReceivedCount() {
		return received;
	}

	public static synchronized int getMissingCount() {
		return missing;
	}

	public static synchronized void resetMissingCount() {
		missing = 0;
	}

	public static synchronized void resetReceivedCount() {
		received = 0;
	}
}
