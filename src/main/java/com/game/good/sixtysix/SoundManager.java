/*
 * Plays the game's sounds. Play calls are synchronized with stop() and release() on one lazily
 * made generator, which is rebuilt whenever the volume setting no longer matches.
 */
package com.game.good.sixtysix;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Game sounds, made with a ToneGenerator: 1 a card landing, 2 cards sliding (dealing). Without a
 * working tone generator the game stays silent.
 */
public class SoundManager {
	static final int SOUND_PUT = 1;
	static final int SOUND_SLIDE = 2;
	static final int DURATION_PUT = 40;
	static final int DURATION_SLIDE = 150;

	Main main;
	ToneGenerator tone;
	int toneVolume;

	public SoundManager(Main main) {
		this.main = main;
	}

	void play(int id) {
		play(id, 0);
	}

	// loop: extra repeats after the first play
	synchronized void play(int id, int loop) {
		// With the sound off or the volume at zero, this returns before any generator is made.
		if (!main.settings.getSound() || main.settings.getSoundVolume() == 0) {
			return;
		}
		ToneGenerator t = getTone();
		if (t == null) {
			return;
		}
		if (id == SOUND_PUT) {
			// The length scales with loop; for example, a put with loop 2 sounds for 40 × 3 = 120
			// ms.
			t.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION_PUT * (loop + 1));
		} else if (id == SOUND_SLIDE) {
			t.startTone(ToneGenerator.TONE_DTMF_1, DURATION_SLIDE * (loop + 1));
		}
	}

	synchronized void stop() {
		if (tone != null) {
			tone.stopTone();
		}
	}

	// Created on first use, and again when the volume setting has changed
	ToneGenerator getTone() {
		int volume = main.settings.getSoundVolume();
		// A generator made at an older volume is released so that it is rebuilt at the current
		// one.
		if (tone != null && toneVolume != volume) {
			release();
		}
		if (tone == null) {
			try {
				tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
				toneVolume = volume;
			} catch (RuntimeException e) {
				return null;
			}
		}
		return tone;
	}

	synchronized void release() {
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}
}
