/*
 * Stand-in for the video codec engine's encoder. It codes no picture: each camera frame becomes a
 * 20-byte packet {int codec, int frame number, long time in µs, short height, short width} sent
 * over SIPProvider.videoSocket once that socket is connected to the far end.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Turns camera frames into packets of one codec, sent off the camera thread. */
public abstract class Encoder {

	private final int codec;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private volatile boolean running;
	private long startTime;
	private int frameCount;

	protected Encoder(int codec) {
		this.codec = codec;
	}

	/** Sets the time (µs, System.nanoTime based) the frame times count from. */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	/** Frees the sending thread; the encoder takes no frames after this. */
	public void release() {
		running = false;
		sender.shutdown();
	}

	/** Encodes one camera frame while started; frames of a stopped encoder are dropped. */
	public void encodeFrame(byte[] frame) {
		if (!running || frame == null) {
			return;
		}
		final byte[] packet = ByteBuffer.allocate(20).putInt(codec).putInt(++frameCount)
				.putLong(System.nanoTime() / 1000 - startTime)
				.putShort((short) ColorFormatAndRotationHandler.frameHeight)
				.putShort((short) ColorFormatAndRotationHandler.frameWidth).array();
		final DatagramSocket socket = SIPProvider.videoSocket;
		if (socket != null && socket.isConnected()) {
			sender.execute(() -> {
				try {
					socket.send(new DatagramPacket(packet, packet.length));
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		}
	}
}
