/*
 * Plays short effects from a shared SoundPool and loops one background MediaPlayer, keeping the
 * settings in static fields. Effects go through the singleton from getInstance, which queues them
 * for a worker thread that plays at most one every 100 ms. prepareSound must first load a clip
 * under the same slot id. Music plays only while musicOn is set and the app is not paused;
 * onPause, onResume and setMusicOn reapply that rule through checkMusic.
 */
package com.privalor.basket.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SoundManager {
	public static final int MAX_SOUND_COUNT = 64;

	private static boolean soundOn = true;
	private static boolean musicOn = false;
	private static boolean paused = false;
	private static SoundPool soundpool;
	private static int[] sounds;
	private static MediaPlayer bgm;

	static {
		// Up to 10 streams can play at once; sounds maps slot ids 0 to 63 to the sample ids that
		// SoundPool returns.
		soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		sounds = new int[MAX_SOUND_COUNT];
	}

	/**
	 * @return the musicOn
	 */
	public static boolean isMusicOn() {
		return musicOn;
	}

	/**
	 * @return the soundOn
	 */
	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void onPause() {
		paused = true;
		checkMusic();
	}

	public static void onResume() {
		paused = false;
		checkMusic();
	}

	public static void prepareSound(int id, Context context, int resid) {
		// An id outside 0 to MAX_SOUND_COUNT - 1 throws ArrayIndexOutOfBoundsException.
		sounds[id] = soundpool.load(context, resid, 1);
	}

	public static void setBgMusic(Context context, int resid) {
		setBgMusic(MediaPlayer.create(context, resid));
	}

	/**
	 * Any old player is paused and released; the new one loops and starts only when music is on
	 * and the app is not paused.
	 */
	public static void setBgMusic(MediaPlayer bgMusic) {
		boolean needPlay = (musicOn && !paused);
		if ((bgm != null) && needPlay && bgm.isPlaying()) {
			bgm.pause();
		}
		if (bgm != null) {
			bgm.release();
		}
		bgm = bgMusic;
		if (bgm != null) {
			bgm.setLooping(true);
			if (needPlay && (!bgm.isPlaying())) {
				bgm.start();
			}
		}
	}

	/**
	 * @param isOn
	 *            the musicOn to set
	 */
	public static void setMusicOn(boolean isOn) {
		musicOn = isOn;
		checkMusic();
	}

	public static void setMusicVolume(float volume) {
		if (bgm != null) {
			bgm.setVolume(volume, volume);
		}
	}

	/**
	 * @param soundOn
	 *            the soundOn to set
	 */
	public static void setSoundOn(boolean soundOn) {
		SoundManager.soundOn = soundOn;
	}

	private static void checkMusic() {
		if (bgm == null) {
			return;
		}
		boolean needPlay = (musicOn && !paused);
		if (needPlay && (!bgm.isPlaying())) {
			bgm.start();
		} else if ((!needPlay) && bgm.isPlaying()) {
			bgm.pause();
		}
	}

	/**
	 * Stops the player loop, waking its thread from the queue; a later getInstance builds a new
	 * manager and thread.
	 */
	public static void dispose() {
		try {
			if (_instance != null) {
				// running is cleared before the interrupt. Even if the interrupt lands in
				// consume's sleep and is swallowed there, the loop's next check still ends the
				// thread.
				_instance.running = false;
				_instance.player.interrupt();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		_instance = null;
	}

	/**
	 * Volatile because dispose writes it from a different thread than the one reading it in run.
	 */
	private volatile boolean running = true;
	private Thread player;
	private static SoundManager _instance;
	public static SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	private long lastSoundTime = 0;
	private SoundManager() {
		running = true;
		// Field initializers for queue and soundPlayer run before this body, so both exist when
		// the thread starts.
		player = new Thread(soundPlayer);
		player.start();
	}

	private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);
	static public class Sound {
		int soundId;
		float volume = 1.f;
		public Sound(int soundId, float volume) {
			super();
			this.soundId = soundId;
			this.volume = volume;
		}
	}

	public void playSound(int soundId) {
		long nowTime = System.currentTimeMillis();
		// Requests closer than 100 ms to the last accepted one are dropped, and the timestamp
		// updates even when sound is off. For example, calls at 0, 50 and 120 ms keep the first
		// and third.
		if (nowTime - lastSoundTime < 100) {
			return;
		} else {
			lastSoundTime = nowTime;
		}
		if (soundOn && !paused) {
			Sound el = new Sound(soundId, 1.f);
			// offer drops the sound instead of blocking when 10 requests are already waiting.
			queue.offer(el);
		}
	}

	public void playSound(int soundId, float volume) {
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastSoundTime < 100) {
			return;
		} else {
			lastSoundTime = nowTime;
		}
		if (soundOn && !paused) {
			Sound el = new Sound(soundId, volume);
			queue.offer(el);
		}
	}

	private Runnable soundPlayer = new Runnable() {
		private void consume(Sound sound) {
			try {
				if (sound != null)
					soundpool
							.play(sounds[sound.soundId], sound.volume, sound.volume, 1, 0, 1);
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		public void run() {
			try {
				// take blocks until a sound arrives or dispose interrupts it.
				while (running) {
					consume(queue.take());
				}
			} catch (InterruptedException e) {
				System.out.println(e.getMessage());
			}
		}
	};
}
