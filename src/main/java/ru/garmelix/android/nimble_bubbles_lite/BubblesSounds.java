/*
 * Loads nine sound effects into one SoundPool and plays them at a volume that follows the music
 * stream's current level. The load ids are stored in `sound`, indexed by the public constants. The
 * `active` flag gates playback: any nonzero value plays and zero mutes. After recycle the pool and
 * audio manager are null, so play must not be called again.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

class BubblesSounds {
	public static final int SIMPLE_BURSTING = 0;
	public static final int BOMB_EXPLOSION = 1;
	public static final int ELASTIC_BURSTING = 2;
	public static final int GLASS_TOUCH = 3;
	public static final int GLASS_BURSTING = 4;
	public static final int GAME_WIN = 5;
	public static final int GAME_FAIL = 6;
	public static final int SCORE_BURSTING = 7;
	public static final int TIME_BURSTING = 8;
	
	public int active = 1;
	
	/**
	 * Holds the ids returned by SoundPool.load, one per constant from 0 to 8, not raw resource
	 * ids.
	 */
	private int[] sound = new int[9];
	private AudioManager mAudioManager;
	/**
	 * Up to 10 streams can play at once on the music stream.
	 */
	public SoundPool mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	
	public BubblesSounds(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		sound[SIMPLE_BURSTING] = mSoundPool.load(context, R.raw.simple_burst, 1);
		sound[BOMB_EXPLOSION] = mSoundPool.load(context, R.raw.bomb_explosion, 5);
		sound[ELASTIC_BURSTING] = mSoundPool.load(context, R.raw.elastic_burst, 2);
		sound[GLASS_TOUCH] = mSoundPool.load(context, R.raw.glass_break, 3);
		sound[GLASS_BURSTING] = mSoundPool.load(context, R.raw.glass_full_break, 4);
		sound[GAME_WIN] = mSoundPool.load(context, R.raw.game_win, 1);
		sound[GAME_FAIL] = mSoundPool.load(context, R.raw.game_fail, 1);
		sound[SCORE_BURSTING] = mSoundPool.load(context, R.raw.score_break, 2);
 		sound[TIME_BURSTING] = mSoundPool.load(context, R.raw.time_break, 2);
	}
	
	public void play(int what) {
		if (active != 0) {
			float actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The ratio of current to maximum volume, e.g. level 6 of 15 gives 0.4, used for both
			// channels.
			float volume = actualVolume / maxVolume;
			// `what` must be one of the constants 0 to 8. The sound plays once (loop 0) at normal
			// rate.
			mSoundPool.play(sound[what], volume, volume, 1, 0, 1f);
		}
	}
	
	public int getStatus() { return active; }
	
	public void setStatus(int status) {
		active = status;
	}
	
	public void recycle() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
			mAudioManager = null;
		}
	}
}
