/*
 * Plays a looping sample chosen at random from ten loaded for the requested cadence (155 to 180 in
 * steps of 5), and swaps it for another on a fixed schedule. A start command carrying cadence and
 * minutes strings stops any playing loop and stores both values in shared preferences. It then
 * loads the cadence's ten samples into a fresh static SoundPool. When the load listener sees a
 * sample ID equal to Constants.SAMPLES_NUMBER, it posts a DataMessage with id 12 on the bus. This
 * service, registered in onCreate, reads the stored values back and starts a Timer whose tasks
 * call stopAndplayLoop; onDestroy cancels the timer, stops the stream and releases the pool.
 */
package com.melrelor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.melrelor.R;
import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.utils.Constants;
import com.melrelor.utils.MyRandom;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoopService extends Service {

	/**
	 * Bus shared by every instance through MyBus.getInstance(); the load listeners in the static
	 * loader post to it and dataMessageAvailable receives from it.
	 */
	private static MyBus bus = MyBus.getInstance();
	
	private SharedPreferences prefs;
	
	/**
	 * One pool per supported cadence, static and public so the static loader can fill them. A
	 * start builds only the pool of the requested cadence. A pool released in onStartCommand or
	 * onDestroy stays assigned until the next load for that cadence replaces it.
	 */
	public static SoundPool soundPool155, soundPool160, soundPool165, soundPool170, soundPool175, soundPool180;
	/**
	 * Per cadence, maps keys 1 to 10 to the sample IDs that SoundPool.load returned;
	 * stopAndplayLoop looks up a random key here to get the ID to play.
	 */
	public static HashMap<Integer, Integer> soundPoolMap155, soundPoolMap160, soundPoolMap165, soundPoolMap170, soundPoolMap175, soundPoolMap180;
	/**
	 * Stream ID from the last SoundPool.play, or null when nothing plays. It becomes non-null only
	 * in stopAndplayLoop, after createTimerWithBPM has set cadence, so the stop paths test it
	 * before they use cadence.
	 */
	private Integer currentStreamID;
	 
	/**
	 * Timer driving the sample changes; cancelled before a new start and on destroy.
	 */
	private Timer t;
	/**
	 * Cadence the timer was started with, set in createTimerWithBPM; onStartCommand and onDestroy
	 * use it to find the pool of the playing stream.
	 */
	private Integer cadence;	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences carry cadence and minutes from onStartCommand to dataMessageAvailable, since
		// the load callback posts no values.
		prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
		// Registering here, before any start command is handled, means the service is already
		// subscribed when the load listener posts message 12.
		bus.getBus().register(this);
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onStartCommand","SP");
		// A sticky restart delivers a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		if(extras != null){
			// Stops the old timer so its tasks don't keep switching samples of the previous
			// cadence while the new pool loads.
			if(t != null){
				t.cancel();
			}
			// A loop that already plays is stopped and its pool released, or it would go on
			// beside the new one. A stream is only ever played in the pool of this cadence.
			if(currentStreamID != null){
				SoundPool playing = cadence == 155 ? soundPool155 : cadence == 160 ? soundPool160 : cadence == 165 ? soundPool165
						: cadence == 170 ? soundPool170 : cadence == 175 ? soundPool175 : soundPool180;
				// After release the pool can't play again; the next load builds a new one.
				playing.stop(currentStreamID);
				playing.release();
				currentStreamID = null;
			}
			// Both extras must be Strings holding decimal integers. A missing key gives null and
			// parseInt throws NumberFormatException, as it does for text such as abc; another type
			// throws ClassCastException.
			String bpm = (String)extras.get(Constants.SHARED_PREFERENCES_CADENCIA_LOOP);
			String minutos = (String)extras.get(Constants.SHARED_PREFERENCES_MINUTOS_LOOP);			
			Integer bpmInt = Integer.parseInt(bpm);
			Integer minutosInt = Integer.parseInt(minutos);
			// commit() writes synchronously, so both values are stored before the pool starts
			// loading and before dataMessageAvailable reads them back; cadence 170 and minutes 5
			// are read as 170 and 5.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP,bpmInt);
			editor.putInt(Constants.SHARED_PREFERENCES_MINUTOS_LOOP,minutosInt);
			editor.commit();
			// Returns once loading is queued; playback starts later, from the timer created on
			// message 12.
			initSoundsAndStartPlaying(this, bpmInt, minutosInt);
		}
		// START_STICKY lets the system restart the service with a null intent. A restart runs
		// onCreate again and plays nothing until a start command with extras arrives.
		return START_STICKY;
	}		
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(t != null){
			t.cancel();
		}		
		// This chain mirrors onStartCommand, except that a cadence outside 155 to 180 matches no
		// branch and nothing is stopped; currentStreamID is cleared either way.
		if(currentStreamID != null){			
			if(cadence == 155){
				soundPool155.stop(currentStreamID);	
				soundPool155.release();
			}else if(cadence == 160){
				soundPool160.stop(currentStreamID);	
				soundPool160.release();
			}else if(cadence == 165){	
				soundPool165.stop(currentStreamID);	
				soundPool165.release();				
			}else if(cadence == 170){	
				soundPool170.stop(currentStreamID);	
				soundPool170.release();
			}else if(cadence == 175){		
				soundPool175.stop(currentStreamID);	
				soundPool175.release();				
			}else if(cadence == 180){
				soundPool180.stop(currentStreamID);	
				soundPool180.release();
			}	
			currentStreamID = null;
		}		
		// Unregistering means a message 12 posted after this point can't create a new timer on the
		// destroyed service.
		bus.getBus().unregister(this);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}	
	
	@Subscribe
	public void dataMessageAvailable(DataMessage dm) {
		// Defaults apply only if nothing has been stored yet: cadence 155, one minute.
		Integer cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP,155);
		Integer minutosInt = prefs.getInt(Constants.SHARED_PREFERENCES_MINUTOS_LOOP, 1);		
		// 12: all loop samples have been loaded
		if(dm.getId() == 12){
			// The reference in t is replaced here; the earlier timer is cancelled by
			// onStartCommand before each load.
			createTimerWithBPM(cadencia,minutosInt);
		}
	}
	
	/**
	 * Static, so it takes a Context for load. A cadence other than 155, 160, 165, 170, 175 or 180
	 * matches no branch: no pool is built, no message 12 is posted and no timer starts. Each
	 * branch builds a fresh pool allowing two simultaneous streams and queues ten asynchronous
	 * loads.
	 */
	public static void initSoundsAndStartPlaying(Context context,Integer cadencia,Integer minutosInt){
		
		if(cadencia == 155){
			soundPool155 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);	
			soundPoolMap155 = new HashMap<Integer, Integer>();		  
			// Keys run 1 to 10: the first file goes under 7, the second to seventh under 1 to 6,
			// and the rest under 8 to 10. Each value is the sample ID that load returns, which is
			// what play needs.
			soundPoolMap155.put(7, soundPool155.load(context, R.raw.m1r155, 1));
			soundPoolMap155.put(1, soundPool155.load(context, R.raw.m2r155, 1));
			soundPoolMap155.put(2, soundPool155.load(context, R.raw.m3r155, 1));
			soundPoolMap155.put(3, soundPool155.load(context, R.raw.m4r155, 1));
			soundPoolMap155.put(4, soundPool155.load(context, R.raw.m5r155, 1));
			soundPoolMap155.put(5, soundPool155.load(context, R.raw.m6r155, 1));
			soundPoolMap155.put(6, soundPool155.load(context, R.raw.m7r155, 1));
			soundPoolMap155.put(8, soundPool155.load(context, R.raw.m8r155, 1));
			soundPoolMap155.put(9, soundPool155.load(context, R.raw.m9r155, 1));
			soundPoolMap155.put(10,soundPool155.load(context,R.raw.m10r155, 1));

			// Fires once per finished sample. The ready signal is sent only for the sample whose
			// ID equals Constants.SAMPLES_NUMBER, and the status argument is not consulted.
			soundPool155.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {					
					if(sampleId == Constants.SAMPLES_NUMBER){
						bus.getBus().post(new DataMessage(12, null));
					}
				}
			});			
		}else if(cadencia == 160){	
			// Same steps as the 155 branch, with the 160 files.
			soundPool160 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);	
			soundPoolMap160 = new HashMap<Integer, Integer>();		  
			soundPoolMap160.put(7, soundPool160.load(context, R.raw.m1r160, 1));
			soundPoolMap160.put(1, soundPool160.load(context, R.raw.m2r160, 1));
			soundPoolMap160.put(2, soundPool160.load(context, R.raw.m3r160, 1));
			soundPoolMap160.put(3, soundPool160.load(context, R.raw.m4r160, 1));
			soundPoolMap160.put(4, soundPool160.load(context, R.raw.m5r160, 1));
			soundPoolMap160.put(5, soundPool160.load(context, R.raw.m6r160, 1));
			soundPoolMap160.put(6, soundPool160.load(context, R.raw.m7r160, 1));
			soundPoolMap160.put(8, soundPool160.load(context, R.raw.m8r160, 1));
			soundPoolMap160.put(9, soundPool160.load(context, R.raw.m9r160, 1));
			soundPoolMap160.put(10,soundPool160.load(context,R.raw.m10r160, 1));			

			soundPool160.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					if(sampleId == Constants.SAMPLES_NUMBER){						
						bus.getBus().post(new DataMessage(12, null));
							
					}
				}
			});
		}else if(cadencia == 165){
			soundPool165 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);	
			soundPoolMap165 = new HashMap<Integer, Integer>();		  
			soundPoolMap165.put(7, soundPool165.load(context, R.raw.m1r165, 1));
			soundPoolMap165.put(1, soundPool165.load(context, R.raw.m2r165, 1));
			soundPoolMap165.put(2, soundPool165.load(context, R.raw.m3r165, 1));
			soundPoolMap165.put(3, soundPool165.load(context, R.raw.m4r165, 1));
			soundPoolMap165.put(4, soundPool165.load(context, R.raw.m5r165, 1));
			soundPoolMap165.put(5, soundPool165.load(context, R.raw.m6r165, 1));
			soundPoolMap165.put(6, soundPool165.load(context, R.raw.m7r165, 1));
			soundPoolMap165.put(8, soundPool165.load(context, R.raw.m8r165, 1));
			soundPoolMap165.put(9, soundPool165.load(context, R.raw.m9r165, 1));
			soundPoolMap165.put(10,soundPool165.load(context,R.raw.m10r165, 1));			

			soundPool165.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					if(sampleId == Constants.SAMPLES_NUMBER){						
						bus.getBus().post(new DataMessage(12, null));							
					}
				}
			});			
		}else if(cadencia == 170){
			soundPool170 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);	
			soundPoolMap170 = new HashMap<Integer, Integer>();		  
			soundPoolMap170.put(7, soundPool170.load(context, R.raw.m1r170, 1));
			soundPoolMap170.put(1, soundPool170.load(context, R.raw.m2r170, 1));
			soundPoolMap170.put(2, soundPool170.load(context, R.raw.m3r170, 1));
			soundPoolMap170.put(3, soundPool170.load(context, R.raw.m4r170, 1));
			soundPoolMap170.put(4, soundPool170.load(context, R.raw.m5r170, 1));
			soundPoolMap170.put(5, soundPool170.load(context, R.raw.m6r170, 1));
			soundPoolMap170.put(6, soundPool170.load(context, R.raw.m7r170, 1));
			soundPoolMap170.put(8, soundPool170.load(context, R.raw.m8r170, 1));
			soundPoolMap170.put(9, soundPool170.load(context, R.raw.m9r170, 1));
			soundPoolMap170.put(10,soundPool170.load(context,R.raw.m10r170, 1));			
			
			soundPool170.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					if(sampleId == Constants.SAMPLES_NUMBER){						
						bus.getBus().post(new DataMessage(12, null));
							
					}
				}
			});
		}else if(cadencia == 175){		
			soundPool175 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);			
			soundPoolMap175 = new HashMap<Integer, Integer>();		  
			soundPoolMap175.put(7, soundPool175.load(context, R.raw.m1r175, 1));
			soundPoolMap175.put(1, soundPool175.load(context, R.raw.m2r175, 1));
			soundPoolMap175.put(2, soundPool175.load(context, R.raw.m3r175, 1));
			soundPoolMap175.put(3, soundPool175.load(context, R.raw.m4r175, 1));
			soundPoolMap175.put(4, soundPool175.load(context, R.raw.m5r175, 1));
			soundPoolMap175.put(5, soundPool175.load(context, R.raw.m6r175, 1));
			soundPoolMap175.put(6, soundPool175.load(context, R.raw.m7r175, 1));
			soundPoolMap175.put(8, soundPool175.load(context, R.raw.m8r175, 1));
			soundPoolMap175.put(9, soundPool175.load(context, R.raw.m9r175, 1));
			soundPoolMap175.put(10,soundPool175.load(context,R.raw.m10r175, 1));			

			soundPool175.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					if(sampleId == Constants.SAMPLES_NUMBER){						
						bus.getBus().post(new DataMessage(12, null));
							
					}
				}
			});			
		}else if(cadencia == 180){
			soundPool180 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);			
			soundPoolMap180 = new HashMap<Integer, Integer>();		  
			soundPoolMap180.put(7, soundPool180.load(context, R.raw.m1r180, 1));
			soundPoolMap180.put(1, soundPool180.load(context, R.raw.m2r180, 1));
			soundPoolMap180.put(2, soundPool180.load(context, R.raw.m3r180, 1));
			soundPoolMap180.put(3, soundPool180.load(context, R.raw.m4r180, 1));
			soundPoolMap180.put(4, soundPool180.load(context, R.raw.m5r180, 1));
			soundPoolMap180.put(5, soundPool180.load(context, R.raw.m6r180, 1));
			soundPoolMap180.put(6, soundPool180.load(context, R.raw.m7r180, 1));
			soundPoolMap180.put(8, soundPool180.load(context, R.raw.m8r180, 1));
			soundPoolMap180.put(9, soundPool180.load(context, R.raw.m9r180, 1));
			soundPoolMap180.put(10,soundPool180.load(context,R.raw.m10r180, 1));

			soundPool180.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,int status) {
					if(sampleId == Constants.SAMPLES_NUMBER){						
						bus.getBus().post(new DataMessage(12, null));
							
					}
				}
			});
		}
	}
	
	/**
	 * Runs on the timer thread once each period. It stops the previous stream in the pool of the
	 * given cadence, then starts another random sample in that same pool. The parameter shadows
	 * the field of the same name, which holds the same value when the timer calls it.
	 */
	public void stopAndplayLoop(int cadence){		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		               
		// Stopping first keeps a single loop playing; on the first tick currentStreamID is null
		// and nothing is stopped.
		if(currentStreamID != null){
			if(cadence == 155){
				soundPool155.stop(currentStreamID);	
			}else if(cadence == 160){	
				soundPool160.stop(currentStreamID);			
			}else if(cadence == 165){		
				soundPool165.stop(currentStreamID);				
			}else if(cadence == 170){		
				soundPool170.stop(currentStreamID);				
			}else if(cadence == 175){		
				soundPool175.stop(currentStreamID);				
			}else if(cadence == 180){		
				soundPool180.stop(currentStreamID);				
			}			
		}
		
        // Getting the user sound settings
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Loop the randomly chosen sample forever (-1)
		if(cadence == 155){
			// Plays with priority 1, loop -1 (repeat until stopped) and rate 1, using the music
			// stream's current volume for both channels. MyRandom supplies the key; a key outside
			// 1 to 10 would make get return null, and unboxing it would throw
			// NullPointerException.
			currentStreamID = soundPool155.play(soundPoolMap155.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}else if(cadence == 160){	
			currentStreamID = soundPool160.play(soundPoolMap160.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}else if(cadence == 165){		
			currentStreamID = soundPool165.play(soundPoolMap165.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}else if(cadence == 170){		
			currentStreamID = soundPool170.play(soundPoolMap170.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}else if(cadence == 175){		
			currentStreamID = soundPool175.play(soundPoolMap175.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}else if(cadence == 180){		
			currentStreamID = soundPool180.play(soundPoolMap180.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd()), volume, volume,1,-1, 1f);
		}
	}	

	/**
	 * Stores the cadence for the stop paths, then schedules the first change at once (delay 0) and
	 * later ones every minutes times 60000 ms, so 3 minutes gives 180000 ms. Timer rejects a
	 * period of zero or less. So 0 minutes, or more than 35791 minutes where the int product wraps
	 * negative, makes scheduleAtFixedRate throw IllegalArgumentException.
	 */
	private void createTimerWithBPM(Integer cadence,Integer minutos){
		this.cadence = cadence;
		Integer periodMs = minutos * 60 * 1000;

		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {

		    @Override
		    public void run() {
		        // Each task runs on the Timer's own thread, so this raises that thread's priority.
		        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		            LoopService.this.stopAndplayLoop(cadence);
		    }
		}, 0, periodMs);	
	
	}
}
