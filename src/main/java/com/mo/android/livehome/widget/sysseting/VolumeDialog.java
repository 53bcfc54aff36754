/*
 * Builds one slider per stream from the parallel STREAMS and SLIDERS arrays. Each slider's range
 * is the stream's maximum, and it starts at the current volume. A slider's tag holds its stream,
 * so the one listener knows which volume to set.
 */
package com.mo.android.livehome.widget.sysseting;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.mo.android.livehome.R;

/**
 * The volume of each audio stream on a slider of R.layout.volume_control, in the order of its
 * labels: ringer, notification, media, alarm, voice call and system. Moving a slider sets its
 * stream's volume.
 */
public class VolumeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
	/**
	 * STREAMS[i] belongs to SLIDERS[i], so both arrays must keep the same length and order.
	 */
	private static final int[] STREAMS = { AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL,
			AudioManager.STREAM_SYSTEM };
	private static final int[] SLIDERS = { R.id.slider1, R.id.slider2, R.id.slider3, R.id.slider4,
			R.id.slider5, R.id.slider6 };

	private final AudioManager mAudioManager;

	public VolumeDialog(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		setTitle(R.string.txt_volume);
		setContentView(R.layout.volume_control);
		for (int i = 0; i < SLIDERS.length; i++) {
			SeekBar slider = (SeekBar) findViewById(SLIDERS[i]);
			// The range runs from 0 to the stream's own maximum, so each slider step is one volume
			// step.
			slider.setMax(mAudioManager.getStreamMaxVolume(STREAMS[i]));
			slider.setProgress(mAudioManager.getStreamVolume(STREAMS[i]));
			slider.setTag(STREAMS[i]);
			// The listener is attached after setProgress, so building the dialog writes no volume.
			slider.setOnSeekBarChangeListener(this);
		}
	}

	public void onProgressChanged(SeekBar slider, int progress, boolean fromUser) {
		// Also runs on changes made in code, since fromUser is not checked. Flags of 0 set the
		// volume without showing the system volume panel or playing a sound.
		mAudioManager.setStreamVolume((Integer) slider.getTag(), progress, 0);
	}

	public void onStartTrackingTouch(SeekBar slider) {
	}

	public void onStopTrackingTouch(SeekBar slider) {
	}
}
