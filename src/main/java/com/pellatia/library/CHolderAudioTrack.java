package com.pellatia.library;

import android.media.AudioTrack;

/**
 * Holds the AudioTrack that AudioService creates and hands to the engine (SetAudioTrack).
 */
public class CHolderAudioTrack {
	public AudioTrack m_atMain;
}
