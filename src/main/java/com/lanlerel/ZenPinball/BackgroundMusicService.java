/*
 * Keeps game music from playing over other audio. On creation it mutes the game music through
 * JniLib if music is already active. Otherwise it asks for music-stream audio focus and listens
 * for focus changes.
 */
package com.lanlerel.ZenPinball;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXService;

public class BackgroundMusicService  extends PXService implements AudioManager.OnAudioFocusChangeListener
{
	private AudioManager audioManager;
	private static String TAG = "BackgroundMusicService";

	@Override
	public String getServiceName() { return "BackgroundMusicService"; }
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		this.audioManager = (AudioManager) m_Activity.getSystemService(Context.AUDIO_SERVICE);
		if (this.audioManager.isMusicActive()) {
			Log.d(TAG, "Already playing");
			// Mute the game music if other music is already playing.
			JniLib.muteMusic();
		} else {
			Log.d(TAG, "Not playing");
			this.requestAudioFocus();
		}		
	}

	public void requestAudioFocus() {
		this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	public void abandonAudioFocus() {
		this.audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d(TAG, "Request focus change: " + focusChange);

		// Focus losses have negative codes and gains positive ones, so any kind of loss mutes. A
		// gain does nothing here and does not unmute.
		if (focusChange < 0) {
			JniLib.muteMusic();
		}
	}
}
