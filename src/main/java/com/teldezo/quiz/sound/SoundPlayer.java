/*
 * Plays short effect sounds and two looping background tracks, one for home and one for play,
 * through MediaPlayer objects held by one shared instance. SoundSettings supplies the stored
 * on/off flag, which every play method checks first; the stop methods ignore it. The play track is
 * picked at random once, when the instance is built, so it stays the same for the life of the
 * process. Each music player is created on first play, recreated if it has stopped, and released
 * and set to null by its stop method.
 */
package com.teldezo.quiz.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.R;

import com.common.log.ErrorLogger;

import java.util.Random;

public class SoundPlayer {

	private static final String TAG = SoundPlayer.class.getSimpleName();
	private static int introSoundId = R.raw.sound_intro;
	/**
	 * The constructor overwrites this with a randomly chosen track.
	 */
	private static int playSoundId = R.raw.sound_play_1;
	private static final int touchSoundId = R.raw.sound_touch;

	private static SoundPlayer instance = null;
	
	private Context context = null;
	private SoundSettings settings = null;
	private MediaPlayer effectPlayer = null;
	private MediaPlayer homeMusicPlayer = null;
	private MediaPlayer playingMusicPlayer = null;
	
	private SoundPlayer(Context context) {
		try {
			this.context = context;
			this.settings = SoundSettings.getInstance(this.context);

			Random rand = new Random();
			// Each of the two tracks appears three times, so each is drawn with probability 3/6,
			// that is one half.
			int[] musics = {
				R.raw.sound_play_1, R.raw.sound_play_2,
				R.raw.sound_play_1, R.raw.sound_play_2,
				R.raw.sound_play_1, R.raw.sound_play_2
			};
			// nextInt(6) gives 0 to 5; for example, 3 picks sound_play_2.
			int randId = rand.nextInt(musics.length);
			playSoundId = musics[randId];
		} catch (Exception e) {
			ErrorLogger.log(TAG, "SoundModel", e);
		} 
	}
	
	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	public void playSound(SoundEvent evt) {
		try {
			// If settings is null because the constructor threw before setting it, the effect
			// still plays.
			if (settings != null && !settings.isSoundEnabled()) {
				return;
			}
			// Starting from the touch sound means ANSWER_CHOOSE, and any event without its own
			// case, plays it.
			int soundId = touchSoundId;
			switch (evt) {
				case USE_HINT:
					soundId = R.raw.sound_hint;
					break;
				case TIME_UP:
					soundId = R.raw.sound_timeup;
					break;
				case ANSWER_CHOOSE:
					soundId = touchSoundId;
					break;
				case ANSWER_RIGHT:
					soundId = R.raw.sound_true;
					break;
				case ANSWER_WRONG:
					soundId = R.raw.sound_wrong;
					break;
				default:
					break;
			}
			// A playing effect is cut off so a new effect never overlaps it; a finished one is
			// released too.
			if (effectPlayer != null) {
				effectPlayer.pause();
				effectPlayer.release();
			}
			// Uses the context passed to the first getInstance call, while the music players use
			// the application context.
			effectPlayer = MediaPlayer.create(this.context, soundId);
			effectPlayer.start();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "playSound", e);
		}
	}

	/**
	 * Only the stored flag changes; music already playing goes on until a stop method is called.
	 */
	public void setSoundEnabled(boolean enable) {
		settings.setSoundEnabled(enable);
	}
	
	public boolean isSoundEnabled() {
		return settings.isSoundEnabled();
	}
	
	public synchronized void playPlayingMusic() {
		try {
			if (!settings.isSoundEnabled()) {
				return;
			}
			// A player that is still playing is left alone, so repeated calls do not restart the
			// track.
			if (playingMusicPlayer == null) {
				playingMusicPlayer = MediaPlayer.create(MainApplication.appContext, playSoundId);
				playingMusicPlayer.setLooping(true);
				playingMusicPlayer.start();
			} else {
				// A player that exists but has stopped is released and replaced with a new looping
				// one, not resumed.
				if (!playingMusicPlayer.isPlaying()) {
					playingMusicPlayer.release();
					playingMusicPlayer = MediaPlayer.create(MainApplication.appContext, playSoundId);
					playingMusicPlayer.setLooping(true);
					playingMusicPlayer.start();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "playPlayingBackgroundMusic", e);
		} 
	}
	
	public synchronized void playHomeMusic() {
		try {
			if (!settings.isSoundEnabled()) {
				return;
			}
			if (homeMusicPlayer == null) {
				homeMusicPlayer = MediaPlayer.create(MainApplication.appContext, introSoundId);
				homeMusicPlayer.setLooping(true);
				homeMusicPlayer.start();
			} else {
				if (!homeMusicPlayer.isPlaying()) {
					homeMusicPlayer.release();
					homeMusicPlayer = MediaPlayer.create(MainApplication.appContext, introSoundId);
					homeMusicPlayer.setLooping(true);
					homeMusicPlayer.start();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "playHomeBackgroundMusic", e);
		} 
	}
	
	/**
	 * Also releases the effect player, so an effect still sounding is cut off.
	 */
	public synchronized void stopPlayingMusic() {
		try {
			if (playingMusicPlayer != null) {
				playingMusicPlayer.release();
				playingMusicPlayer = null;
			}
			if (effectPlayer != null) {
				effectPlayer.release();
				effectPlayer = null;
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "stopPlayingBackgroundMusic", e);
		} 
	}
	
	/**
	 * Leaves the play-music player and the effect player untouched.
	 */
	public synchronized void stopHomeMusic() {
		try {
			if (homeMusicPlayer != null) {
				homeMusicPlayer.release();
				homeMusicPlayer = null;
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "stopHomeBackgroundMusic", e);
		}
	}

	/**
	 * Each constant is mapped to a sound resource in playSound.
	 */
	public enum SoundEvent {
		USE_HINT,
		TIME_UP,
		ANSWER_CHOOSE,
		ANSWER_RIGHT,
		ANSWER_WRONG
	}
}
