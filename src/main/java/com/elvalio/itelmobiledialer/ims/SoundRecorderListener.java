package com.elvalio.itelmobiledialer.ims;

/**
 * Told by SoundRecorderFragment when a recording is finished.
 */
public interface SoundRecorderListener {
	void onSoundRecorded(String path);
}
