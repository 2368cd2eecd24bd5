/*
 * Runs a metronome as a started service: each start command with extras parses tempo, steps and
 * sound choice from strings, saves them as ints in private preferences, and restarts a fixed-rate
 * timer. Each timer tick hands off to a fresh thread that plays a sound from the shared static
 * SoundPool, so initSounds must have filled that pool before the first tick. A shared counter
 * makes every fourth tick play the paired sound. Destroying the service cancels the timer and
 * resets the counter.
 */
package com.melrelor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.melrelor.R;
import com.melrelor.utils.Constants;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MetronomeService extends Service {

	private Timer t;
	private SharedPreferences prefs;

	private Runnable runnable;
	private Handler handler = new Handler();

	// Metronome sound
	public static SoundPool soundPool;
	public static HashMap<Integer, Integer> soundPoolMap;

	/**
	 * Ticks of the base sound since the last paired sound, from 0 to 3; reset on each new start
	 * and on destroy.
	 */
	private Integer cont = 0;

	public MetronomeService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart with a null intent or no extras leaves any running timer as it is.
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			// Cancelling first keeps the previous timer from ticking alongside the new one.
			if (t != null) {
				t.cancel();
			}
			cont = 0;
			String bpm = (String) extras.get(Constants.SHARED_PREFERENCES_CADENCIA);
			String steps = (String) extras.get(Constants.SHARED_PREFERENCES_PASOS);
			String sound = (String) extras.get(Constants.SHARED_PREFERENCES_SONIDO);

			Integer bpmInt = Integer.parseInt(bpm);
			Integer stepsInt = Integer.parseInt(steps);
			Integer soundInt = Integer.parseInt(sound);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Constants.SHARED_PREFERENCES_CADENCIA, bpmInt);
			editor.putInt(Constants.SHARED_PREFERENCES_PASOS, stepsInt);
			editor.putInt(Constants.SHARED_PREFERENCES_SONIDO, soundInt);
			editor.commit();

			// Maps choices 1 to 4 to the odd pool ids 1, 3, 5 and 7, whose next even id is the
			// paired sound; any other value falls back to 1.
			int soundFinal = 1;
			if (soundInt == 1) {
				soundFinal = 1;
			} else if (soundInt == 2) {
				soundFinal = 3;
			} else if (soundInt == 3) {
				soundFinal = 5;
			} else if (soundInt == 4) {
				soundFinal = 7;
			}

			createTimerWithBPM(bpmInt, stepsInt, soundFinal);
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		cont = 0;
		if (t != null) {
			t.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/** Init SoundPool **/
	public static void initSounds(Context context) {
		// Only one stream plays at a time; ids 1 to 8 hold the load handles in pairs, so id n+1 is
		// the pair of odd id n.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(context, R.raw.a1, 1));
		soundPoolMap.put(2, soundPool.load(context, R.raw.a2, 1));
		soundPoolMap.put(3, soundPool.load(context, R.raw.b1, 1));
		soundPoolMap.put(4, soundPool.load(context, R.raw.b2, 1));
		soundPoolMap.put(5, soundPool.load(context, R.raw.c1, 1));
		soundPoolMap.put(6, soundPool.load(context, R.raw.c2, 1));
		soundPoolMap.put(7, soundPool.load(context, R.raw.d1, 1));
		soundPoolMap.put(8, soundPool.load(context, R.raw.d2, 1));
	}

	public void playSound(int sound) {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundPoolMap.get(sound), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1.0f);
	}

	private void createTimerWithBPM(Integer bpm, Integer steps, Integer sound) {
		// The period is beat length times steps in whole milliseconds: 120 bpm and 2 steps give
		// 500 × 2 = 1000 ms.
		Integer rate = 60000 / bpm;
		final Integer rateFinal = rate * steps;
		final Integer soundFinal = sound;

		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				playAlertTone(soundFinal);
			}
		}, 0, rateFinal);
	}

	public void playAlertTone(final Integer sound) {
		Thread thread = new Thread() {
			public void run() {
				// Three ticks play the base sound and the fourth plays its pair, then the count
				// restarts. Each tick has its own thread, so they count one at a time.
				synchronized (MetronomeService.this) {
					if (cont < 3) {
						playSound(sound);
						cont++;
					} else {
						playSound(sound + 1);
						cont = 0;
					}
				}
			}
		};
		thread.start();
	}
}
