/*
 * A single button toggles recording: a null recorder field means idle and a non-null one means
 * recording. Each start writes a new file in the app's files directory. Stopping hands that file's
 * path to the hosting activity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvalio.apple.intelicom.appledialer.R;

import java.io.File;
import java.io.IOException;

/**
 * A record/stop button. Records the microphone to a 3GP file in the app's files and hands its
 * path to SoundRecorderListener when stopped.
 */
public final class SoundRecorderFragment extends Fragment implements View.OnClickListener {
	MediaRecorder recorder;
	String path;
	Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The button is built in code, with no layout, and serves as the fragment's entire view.
		button = new Button(getActivity());
		button.setText(R.string.chat_record);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View view) {
		if (recorder == null) {
			// The millisecond timestamp in the name keeps successive recordings from overwriting
			// one another.
			path = new File(getActivity().getFilesDir(), "sound_" + System.currentTimeMillis() + ".3gp").getAbsolutePath();
			recorder = new MediaRecorder();
			// Source, format, encoder and output file are set in this order before prepare, as
			// MediaRecorder requires.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			try {
				recorder.prepare();
				recorder.start();
				button.setText(R.string.chat_stop);
			} catch (IOException e) {
				Log.e("MobileDialer", "Recording failed", e);
				recorder.release();
				recorder = null;
			}
		} else {
			// The recorder is released before the path is reported. The host activity must
			// implement SoundRecorderListener, or the cast fails.
			recorder.stop();
			recorder.release();
			recorder = null;
			button.setText(R.string.chat_record);
			((SoundRecorderListener) getActivity()).onSoundRecorded(path);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recording still running when the pad closes is dropped.
		if (recorder != null) {
			// The partial file is never reported to the listener.
			recorder.release();
			recorder = null;
		}
	}
}
