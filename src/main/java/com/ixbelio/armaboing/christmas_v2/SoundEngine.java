/*
 * Wraps a SoundPool for short effects and a single MediaPlayer for background music, loading both
 * from app resources or assets. Each effect is loaded once through an add method, which records
 * its pool id in a list and also under a caller-chosen name, and playSound later plays it by that
 * name. Music is loaded first and then started with playMusic; the playMusicFrom methods chain
 * stop-and-reset, load and play in that order. The volume for both is the music stream's current
 * volume scaled by a factor the caller passes in.
 */
package com.ixbelio.armaboing.christmas_v2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class SoundEngine
{
	/**
	 * Pool ids in load order; the size of this list gives the index that the add methods return.
	 */
	private ArrayList<Integer> soundPoolMap;
	/**
	 * Pool ids keyed by name, which playSound looks up, so loading a second sound under the same
	 * name replaces the first id.
	 */
	public HashMap <String, Integer> soundPoolHashMap;	
	private SoundPool soundPool;
	private AudioManager audioManager;	
	private MediaPlayer mediaPlayer;
	public Boolean Done;
	

	//Constructeur du système de son
	public SoundEngine(Context context)
	{
		// Lets up to 10 sounds play at once on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		audioManager = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
		soundPoolMap = new ArrayList<Integer>();
		soundPoolHashMap = new HashMap<String, Integer>();  
		mediaPlayer = new MediaPlayer();
		Done=false;
	}
	
	public int addSoundFromRessource(Context context, int ressourceIdentifier, String Name, int priority)
	{
		int currentSound = soundPool.load(context, ressourceIdentifier, priority);
		soundPoolMap.add(currentSound);
		soundPoolHashMap.put(Name, currentSound);
		// Returns the index of the id just added; for example, the third sound loaded returns 2.
		return soundPoolMap.size()-1;
	}
	
	public int addSoundFromAsset(Context context, String musicFilePath, String Name, int priority)
	{
		AssetFileDescriptor soundFileDescriptor;
		try
		{
			soundFileDescriptor = context.getAssets().openFd(musicFilePath);
			int currentSound = soundPool.load(soundFileDescriptor.getFileDescriptor(), soundFileDescriptor.getStartOffset(), soundFileDescriptor.getLength(), priority);
			soundPoolMap.add(currentSound);
			soundPoolHashMap.put(Name, currentSound);		
			soundFileDescriptor.close();
		}
		catch (IOException e1) 
		{
			Log.e("soundPool",  e1.getMessage() + " " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
		// After an IOException nothing has been added, so this returns the index of the previously
		// loaded sound, or -1 if none has been loaded.
		return soundPoolMap.size()-1;
	}
	
	public void playSound(int sound, String Name, float volumeIndex, int priority)
	{
		// The index serves only as a -1 guard; the sound actually played is the one stored under
		// Name.
		if (sound != -1)
		{
			float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// For example, a stream volume of 8 with a factor of 0.5 gives 4, which is used for
			// both the left and right channels.
			float volume = streamVolumeCurrent * volumeIndex;
			soundPool.play(soundPoolHashMap.get(Name), volume, volume, priority, 0, 1f);				
		}
	}
	
	public void loadMusicFromAsset(Context context, String musicFilePath)
	{
		try
		{
			AssetFileDescriptor musicFileDescriptor = context.getAssets().openFd(musicFilePath);
			
			try
			{
				// The shared player is stopped and reset first so it can accept a new data source.
				stopMusicAndReset();
				mediaPlayer.setDataSource(musicFileDescriptor.getFileDescriptor(), musicFileDescriptor.getStartOffset(), musicFileDescriptor.getLength());
				musicFileDescriptor.close();
				mediaPlayer.prepare();
			} 
			catch (IllegalArgumentException e) 
			{
				Log.e("MediaPlayer", e.getMessage() + " " + Thread.currentThread().getStackTrace()[2].getLineNumber());
			} 
			catch (IllegalStateException e) 
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(musicFileDescriptor.getFileDescriptor(), musicFileDescriptor.getStartOffset(), musicFileDescriptor.getLength());
			} 
			catch (IOException e) 
			{
				Log.e("MediaPlayer", e.getMessage() + " " + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}			
		} 
		catch (IOException e1) 
		{
			Log.e("MediaPlayer", e1.getMessage() + " " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
	}
	
	public void loadMusicFromRessource(Context context, int resourceIdentifier)
	{				
		// The player of the previous track is released before create() makes the new one.
		mediaPlayer.release();
		//If the ressource can not be found create() return a null reference so, just in case we create a second instance!
		mediaPlayer=MediaPlayer.create (context, resourceIdentifier); 
		if (mediaPlayer==null)
			mediaPlayer=MediaPlayer.create (context, resourceIdentifier);
	}
	
	//Start playing the initialized music
	public void playMusic(float volumeIndex, Boolean loop)
	{		
		// Plays whichever source was loaded last, so one of the load methods has to be called
		// before this.
		float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent * volumeIndex;
		mediaPlayer.setLooping (loop);
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.start();
	}
	
	//Load and start a new music, stop and reset the current one if needed
	public void playMusicFromAsset(Context context, String musicFilePath, float volumeIndex, Boolean loop)
	{
		stopMusicAndReset();
		loadMusicFromAsset(context, musicFilePath);
		playMusic(volumeIndex, loop);
	}
	public void playMusicFromRessource(Context context, int resourceIdentifier, float volumeIndex, Boolean loop)
	{		
		// Resetting first lets the load call release this player cleanly before creating its
		// replacement.
		stopMusicAndReset();
		loadMusicFromRessource(context, resourceIdentifier);
		playMusic(volumeIndex, loop);		
	}
	
	//Simply stop the current music playing
	public void stopMusic()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}
	
	//Simply pause the current playing music
	public void pauseMusic()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	//Restart playing a paused music
	public void resumeMusic()
	{
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}
	
	public void stopMusicAndReset()
	{
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
    	// reset runs whether or not music was playing, which returns the player to the state where
    	// setDataSource is accepted.
    	mediaPlayer.reset();
	}
}
