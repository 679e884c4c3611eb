/*
 * Plays short game effects through a SoundPool and controls MediaPlayer music that the caller
 * passes in. The constructor loads six raw samples and maps each game sound id to the pool's
 * sample id. play looks up the sample, stops the stream last started for it, and then starts a new
 * one, so repeats of an effect restart rather than overlap. The music helpers only act on the
 * MediaPlayer they are given.
 */
package com.game.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melsarix.studio.kaka.valentine.R;

import java.io.IOException;
import java.util.HashMap;

public class Sound
{
	private Context mContext;
	private SoundPool soundPool;
	/**
	 * Maps a game sound id to its SoundPool sample id. Only six of the thirteen id constants are
	 * loaded, so play returns 0 for ids 4 to 10.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Maps a sample id to the stream id of the most recent play of that sample.
	 */
	private HashMap<Integer, Integer> soundStreamMap = new HashMap<Integer, Integer>();
	private final int MAX_STREAM = 100;
	private final int SOUND_QUALITY = 100;
	private int streamVolume;
	private static final int SOUND_ID_SWORD = 1;
	private static final int SOUND_ID_CUT_UP = 2;
	private static final int SOUND_ID_COMBO = 3;
	private static final int SOUND_ID_PROLOG = 4;
	private static final int SOUND_ID_TIME_UP = 5;
	private static final int SOUND_ID_COUNTDOWN_TICK = 6;
	private static final int SOUND_ID_LEVEL1_2 = 7;
	private static final int SOUND_ID_LEVEL2_3 = 8;
	private static final int SOUND_ID_LEVEL3_4 = 9;
	private static final int SOUND_ID_LIGHTTINGFRUIT = 10;
	private static final int SOUND_ID_CRITIClE = 11;
	private static final int SOUND_ID_CUTHEART1 = 12;
	private static final int SOUND_ID_CUTHEART2 = 13;
	private static final int MAX_SOUND_ID = 6;

	public Sound(Context context)
	{
		mContext = context;
		soundPool = new SoundPool(MAX_STREAM, AudioManager.STREAM_MUSIC, SOUND_QUALITY);

		soundPoolMap = new HashMap<Integer, Integer>(MAX_SOUND_ID);
		loadSfx(R.raw.sword_ninjia, SOUND_ID_SWORD);
		loadSfx(R.raw.cut_up, SOUND_ID_CUT_UP);
		loadSfx(R.raw.combo, SOUND_ID_COMBO);
		loadSfx(R.raw.critical, SOUND_ID_CRITIClE);
		loadSfx(R.raw.cut_heart1, SOUND_ID_CUTHEART1);
		loadSfx(R.raw.cut_heart2, SOUND_ID_CUTHEART2);

		// 得到系统和音量
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// This is only a starting value; every call to play overwrites it with the volume passed
		// in.
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public final void loadSfx(int sfxId, int index)
	{
		// The third argument to SoundPool.load is a priority, and here it is set to the game id.
		soundPoolMap.put(index, soundPool.load(mContext, sfxId, index));
	}

	public int play(int sound, int uLoop, int volome)
	{
		streamVolume = volome;
		// sound must be an id passed to loadSfx; an id with no sample plays nothing.
		Integer soundId = soundPoolMap.get(sound);
		if (soundId == null)
			return 0;
		int streamId = 0;
		if (soundStreamMap.containsKey(soundId))
		{
			streamId = soundStreamMap.get(soundId);
		}
		// A stream id of 0 means no earlier play; otherwise the earlier stream is stopped so rapid
		// repeats do not pile up.
		if(streamId!=0 )
			soundPool.stop(streamId);
		// Priority is 1 and rate is 1.0; a uLoop of 0 plays once, and -1 loops until stopped.
		streamId = soundPool.play(soundId, streamVolume, streamVolume, 1, uLoop,
				1f);
		soundStreamMap.put(soundId, streamId);
		return streamId;
	}

	public final void pause(int streamId)
	{
		soundPool.pause(streamId);
	}

	public final void resume(int streamId)
	{
		soundPool.resume(streamId);
	}

	public final void stop(int streamId)
	{
		soundPool.stop(streamId);
	}

	public final void release()
	{
		soundPool.release();
	}

	public void playMusic(MediaPlayer music, boolean isloop){
		// If the music is already playing, it is left alone so the track does not restart.
		if(music.isPlaying()){
			Log.i("GAMELOG", "playMusic return!");
			return;
		}
		// A stopped MediaPlayer must be prepared again before start, so stop and prepare come
		// first; if prepare fails, the method returns without starting.
		music.stop();
		music.setLooping(isloop);
		try {
			music.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		music.start();
	}
	
	public void stopMusic(MediaPlayer music){
		if(music != null)
			try{
				// stop throws IllegalStateException in states where it is not allowed, and that
				// exception is swallowed here.
				music.stop();
			}catch (IllegalStateException e){
				
			}
	}
	
	public void releaseMusic(MediaPlayer music){
		if(music != null){
			// Stops the music if it is playing, then frees the player; the MediaPlayer cannot be
			// used after release.
			if(music.isPlaying()){
				music.stop();
			}
			music.release();
		}
	}
}
