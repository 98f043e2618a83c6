package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the local DTMF tone of a pressed dial-pad key.
 */
public class DtmfTonePlayer {

	private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	/** Plays the tone of a key: 0-9 the digits, 10 '*', 11 '#'. */
	public void playTone(int key) {
		// ToneGenerator numbers its DTMF tones the same way: TONE_DTMF_0..9, then S (*) and P (#).
		generator.startTone(ToneGenerator.TONE_DTMF_0 + key, 150);
	}
}
