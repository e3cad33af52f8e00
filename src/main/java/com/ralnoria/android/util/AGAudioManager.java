package com.ralnoria.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * One sound from a raw resource, played through a SoundPool shared by all instances. Loading and
 * playing run in the background, so play never holds up the game loop; a play before the sound
 * has finished loading is skipped.
 */
public class AGAudioManager {
	private static SoundPool soundPool;
	private int soundID;
	private boolean loop;

	public AGAudioManager(Context context, int rawID, boolean loop) {
		synchronized (AGAudioManager.class) {
			if (soundPool == null) {
				soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			}
		}
		this.loop = loop;
		soundID = soundPool.load(context, rawID, 1);
	}

	/**
	 * Starts the sound from its beginning at full volume; a looping sound repeats until the app
	 * ends.
	 */
	public void play() {
		soundPool.play(soundID, 1.0f, 1.0f, 1, loop ? -1 : 0, 1.0f);
	}
}
