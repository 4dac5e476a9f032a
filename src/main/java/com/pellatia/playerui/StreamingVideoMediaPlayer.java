package com.pellatia.playerui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.pellatia.utils.CTrackInfo;

/**
 * Plays the stream URL of the "OpenURL" extra with the system MediaPlayer. CTrackInfo
 * .startStreamingMediaPlayer starts it in the system decoding mode. It closes when the stream
 * ends or fails.
 */
public class StreamingVideoMediaPlayer extends Activity {
	MediaPlayer m_objMP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String szUrl = getIntent().getStringExtra("OpenURL");
		m_objMP = new MediaPlayer();
		m_objMP.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// Without an error listener, an error also ends here.
		m_objMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		try {
			m_objMP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_objMP.setDataSource(szUrl);
			m_objMP.prepareAsync();
		} catch (Exception e) {
			CTrackInfo.logData("StreamingVideoMediaPlayer::cannot open " + szUrl);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		m_objMP.release();
		super.onDestroy();
	}
}
