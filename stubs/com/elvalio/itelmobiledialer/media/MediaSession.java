/*
 * Stand-in for the RTP media engine. While a call is connected it streams 20 ms voice frames
 * (RTP-sized packets with a sequence number) through a UDP socket on the loopback address and
 * counts in PacketStats the frames that arrive and the sequence numbers that never do.
 */
package com.elvalio.itelmobiledialer.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/** The call's media stream. */
public final class MediaSession {

	/** 1 while the RTP stream runs. */
	public static int rtpflag;
	/** The microphone gain level (1 to 5) the engine applies to what it sends; it travels in each frame's first payload byte. */
	public static int micGain = 1;

	private static final int FRAME_MS = 20;
	/** 12 bytes of RTP header and 160 bytes of 8 kHz audio. */
	private static final int FRAME_SIZE = 172;
	private static DatagramSocket socket;

	private MediaSession() {
	}

	/** Opens the stream; it runs until {@link #stop()}. */
	public static synchronized void start() throws IOException {
		stop();
		final DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		s.connect(s.getLocalSocketAddress());
		s.setSoTimeout(FRAME_MS);
		socket = s;
		rtpflag = 1;
		new Thread("rtp") {
			@Override
			public void run() {
				stream(s);
			}
		}.start();
	}

	public static synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		rtpflag = 0;
	}

	private static void stream(DatagramSocket s) {
		byte[] frame = new byte[FRAME_SIZE];
		DatagramPacket in = new DatagramPacket(new byte[FRAME_SIZE], FRAME_SIZE);
		int expected = 0;
		try {
			for (int seq = 0; ; seq = (seq + 1) & 0xffff) {
				frame[2] = (byte) (seq >> 8);
				frame[3] = (byte) seq;
				frame[12] = (byte) micGain;
				s.send(new DatagramPacket(frame, FRAME_SIZE));
				try {
					s.receive(in);
					int got = ((in.getData()[2] & 0xff) << 8) | (in.getData()[3] & 0xff);
					PacketStats.countPacket((got - expected) & 0xffff);
					expected = (got + 1) & 0xffff;
				} catch (SocketTimeoutException e) {
					// Late or lost: a later frame's sequence number counts it as missing.
				}
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException e) {
			// The socket was closed: the call ended.
		} catch (InterruptedException e) {
			s.close();
		}
	}
}
