/*
 * Plays the same kind of randomly chosen, looping cadence sample, but through one static
 * MediaPlayer that reads the raw resource on each change rather than through preloaded pools. Each
 * start command replaces the player. A start carrying cadence and minutes strings also stores them
 * in shared preferences, rebuilds the six key-to-resource maps and starts a Timer. Each tick
 * resets the player if it is playing, picks the map for the cadence, sets a random resource as
 * data source and prepares it asynchronously, starting playback once prepared. onDestroy cancels
 * the timer and stops and releases the player.
 */
package com.melrelor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.melrelor.R;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.utils.Constants;
import com.melrelor.utils.MyRandom;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoopServiceMP extends Service {

	private static MyBus bus = MyBus.getInstance();
	
	private SharedPreferences prefs;	
	/**
	 * Per cadence, maps keys 1 to 10 to raw resource IDs, which the URI in stopAndplayLoop
	 * addresses directly; rebuilt on each start command with extras.
	 */
	public static HashMap<Integer, Integer> soundPoolMap155, soundPoolMap160, soundPoolMap165, soundPoolMap170, soundPoolMap175, soundPoolMap180;
	/**
	 * Map of the cadence chosen by the last stopAndplayLoop; it keeps its previous value when the
	 * cadence matches none of the six.
	 */
	public static HashMap<Integer, Integer> soundPoolMapAux;
	private Context context;
	
	/**
	 * Static, so one player is shared by all instances; onStartCommand releases it before creating
	 * the next one.
	 */
	private static MediaPlayer mediaPlayer;
	 
	private Timer t;	
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
		bus.getBus().register(this);
		// Kept for setDataSource, which needs a Context.
		context = this;
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onStartCommand","MP");
		// A new player is created on every start command, including a sticky restart with a null
		// intent. The one before it is released, or it would go on playing.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		// A sticky restart delivers a null intent
		Bundle extras = intent != null ? intent.getExtras() : null;
		if(extras != null){
			if(t != null){
				t.cancel();
			}
			String bpm = (String)extras.get(Constants.SHARED_PREFERENCES_CADENCIA_LOOP);
			String minutos = (String)extras.get(Constants.SHARED_PREFERENCES_MINUTOS_LOOP);			
			// Missing or non-numeric extras make parseInt throw NumberFormatException, and a
			// non-String extra throws ClassCastException.
			Integer bpmInt = Integer.parseInt(bpm);
			Integer minutosInt = Integer.parseInt(minutos);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP,bpmInt);
			editor.putInt(Constants.SHARED_PREFERENCES_MINUTOS_LOOP,minutosInt);
			editor.commit();		
			
			// The maps must exist before startLooping, whose first tick runs at once on the timer
			// thread and reads them.
			createSoundPoolMaps();
			
			startLooping(bpmInt, minutosInt);	
		}
		return START_STICKY;
	}		
	
	private void createSoundPoolMaps(){
		
		soundPoolMap155 = new HashMap<Integer, Integer>();		  
		soundPoolMap155.put(7, R.raw.m1r155);
		soundPoolMap155.put(1, R.raw.m2r155);
		soundPoolMap155.put(2, R.raw.m3r155);
		soundPoolMap155.put(3, R.raw.m4r155);
		soundPoolMap155.put(4, R.raw.m5r155);
		soundPoolMap155.put(5, R.raw.m6r155);
		soundPoolMap155.put(6, R.raw.m7r155);
		soundPoolMap155.put(8, R.raw.m8r155);
		soundPoolMap155.put(9, R.raw.m9r155);
		soundPoolMap155.put(10,R.raw.m10r155);			

		soundPoolMap160 = new HashMap<Integer, Integer>();		  
		soundPoolMap160.put(7, R.raw.m1r160);
		soundPoolMap160.put(1, R.raw.m2r160);
		soundPoolMap160.put(2, R.raw.m3r160);
		soundPoolMap160.put(3, R.raw.m4r160);
		soundPoolMap160.put(4, R.raw.m5r160);
		soundPoolMap160.put(5, R.raw.m6r160);
		soundPoolMap160.put(6, R.raw.m7r160);
		soundPoolMap160.put(8, R.raw.m8r160);
		soundPoolMap160.put(9, R.raw.m9r160);
		soundPoolMap160.put(10,R.raw.m10r160);				
	
		soundPoolMap165 = new HashMap<Integer, Integer>();		  
		soundPoolMap165.put(7, R.raw.m1r165);
		soundPoolMap165.put(1, R.raw.m2r165);
		soundPoolMap165.put(2, R.raw.m3r165);
		soundPoolMap165.put(3, R.raw.m4r165);
		soundPoolMap165.put(4, R.raw.m5r165);
		soundPoolMap165.put(5, R.raw.m6r165);
		soundPoolMap165.put(6, R.raw.m7r165);
		soundPoolMap165.put(8, R.raw.m8r165);
		soundPoolMap165.put(9, R.raw.m9r165);
		soundPoolMap165.put(10,R.raw.m10r165);		
		
		soundPoolMap170 = new HashMap<Integer, Integer>();		  
		soundPoolMap170.put(7, R.raw.m1r170);
		soundPoolMap170.put(1, R.raw.m2r170);
		soundPoolMap170.put(2, R.raw.m3r170);
		soundPoolMap170.put(3, R.raw.m4r170);
		soundPoolMap170.put(4, R.raw.m5r170);
		soundPoolMap170.put(5, R.raw.m6r170);
		soundPoolMap170.put(6, R.raw.m7r170);
		soundPoolMap170.put(8, R.raw.m8r170);
		soundPoolMap170.put(9, R.raw.m9r170);
		soundPoolMap170.put(10,R.raw.m10r170);		
		
		soundPoolMap175 = new HashMap<Integer, Integer>();		  
		soundPoolMap175.put(7, R.raw.m1r175);
		soundPoolMap175.put(1, R.raw.m2r175);
		soundPoolMap175.put(2, R.raw.m3r175);
		soundPoolMap175.put(3, R.raw.m4r175);
		soundPoolMap175.put(4, R.raw.m5r175);
		soundPoolMap175.put(5, R.raw.m6r175);
		soundPoolMap175.put(6, R.raw.m7r175);
		soundPoolMap175.put(8, R.raw.m8r175);
		soundPoolMap175.put(9, R.raw.m9r175);
		soundPoolMap175.put(10,R.raw.m10r175);		
		
		soundPoolMap180 = new HashMap<Integer, Integer>();		  
		soundPoolMap180.put(7, R.raw.m1r180);
		soundPoolMap180.put(1, R.raw.m2r180);
		soundPoolMap180.put(2, R.raw.m3r180);
		soundPoolMap180.put(3, R.raw.m4r180);
		soundPoolMap180.put(4, R.raw.m5r180);
		soundPoolMap180.put(5, R.raw.m6r180);
		soundPoolMap180.put(6, R.raw.m7r180);
		soundPoolMap180.put(8, R.raw.m8r180);
		soundPoolMap180.put(9, R.raw.m9r180);
		soundPoolMap180.put(10,R.raw.m10r180);		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(t != null){
			t.cancel();
		}		
		if(mediaPlayer != null){		
			// stop is called only while the player is playing; release follows whenever a player
			// exists.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}	
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	
	
	public void stopAndplayLoop(int cadence){		
		
		// reset returns a playing player to the idle state that setDataSource needs, and a new
		// player is already idle. In other states setDataSource throws IllegalStateException,
		// which the catch only prints.
		if(mediaPlayer != null){		
			if(mediaPlayer.isPlaying()){
				mediaPlayer.reset();
			}
		}	
		
		// An unmatched cadence leaves soundPoolMapAux as it was; if it is still null, the lookup
		// below throws NullPointerException, which the catch also prints.
		if(cadence == 155){
			soundPoolMapAux = soundPoolMap155;	
		}else if(cadence == 160){	
			soundPoolMapAux = soundPoolMap160;		
		}else if(cadence == 165){
			soundPoolMapAux = soundPoolMap165;		
		}else if(cadence == 170){
			soundPoolMapAux = soundPoolMap170;		
		}else if(cadence == 175){
			soundPoolMapAux = soundPoolMap175;		
		}else if(cadence == 180){
			soundPoolMapAux = soundPoolMap180;		
		}	
		
		try {			
		    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);                
		    //Random integer audio
		    mediaPlayer.setLooping(true);
		    mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + getPackageName() + "/" +  soundPoolMapAux.get(MyRandom.getInstance(Constants.SAMPLES_NUMBER).nextRnd())));
		    // prepareAsync returns at once and the listener set next starts playback. Looping was
		    // enabled before preparing, so the sample repeats until the next tick resets the
		    // player.
		    mediaPlayer.prepareAsync();
		    
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {				    
				    mediaPlayer.start();
				}
			});		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}	

	/**
	 * The first tick runs at once (delay 0) and later ones every minutos times 60000 ms, so 2
	 * minutes gives 120000 ms. A period of zero or less makes scheduleAtFixedRate throw
	 * IllegalArgumentException: 0 minutes gives one, and so does any count above 35791, where the
	 * int product wraps negative.
	 */
	private void startLooping(final Integer cadence,Integer minutos){
		Integer periodMs = minutos * 60 * 1000;

		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {

		    @Override
		    public void run() {
		        // Each task runs on the Timer's own thread, so this raises that thread's priority.
		        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		        	LoopServiceMP.this.stopAndplayLoop(cadence);
		    }
		}, 0, periodMs);	
	
	}
}
