/*
 * Stand-in for the video stream engine: it receives the packets that the Encoder stand-in sends
 * ({int codec, int frame number, long time in µs, short height, short width}) on
 * SIPProvider.videoSocket, which it opens on a free local port when absent, and hands those of
 * its codec to the player. A run plays the far side by sending such packets to that port.
 */
package com.elvalio.itelmobiledialer.video.stream;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/** Receives one codec's video stream on its own thread and feeds the player. */
public abstract class VideoStreamController {

	private final VideoPlayer player;
	private final int codec;
	private volatile boolean running;

	VideoStreamController(VideoPlayer player, int codec) {
		this.player = player;
		this.codec = codec;
	}

	/** Starts receiving on the video socket, opening it first when there is none. */
	public void start() throws SocketException {
		if (SIPProvider.videoSocket == null) {
			SIPProvider.videoSocket = new DatagramSocket();
		}
		final DatagramSocket socket = SIPProvider.videoSocket;
		// A short timeout lets the thread see stopStream() while no packet comes.
		socket.setSoTimeout(500);
		running = true;
		new Thread(() -> receive(socket), "video-stream-" + codec).start();
	}

	public void stopStream() {
		running = false;
	}

	private void receive(DatagramSocket socket) {
		byte[] buffer = new byte[1500];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		while (running) {
			try {
				packet.setLength(buffer.length);
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				return;
			}
			ByteBuffer data = ByteBuffer.wrap(buffer, 0, packet.getLength());
			if (running && packet.getLength() >= 20 && data.getInt() == codec) {
				data.getInt();
				long time = data.getLong();
				int height = data.getShort();
				player.decodeFrame(data.getShort(), height, time);
			}
		}
	}
}
