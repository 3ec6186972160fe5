/*
 * Plays short sounds through one SoundPool. addSound loads a raw resource under a caller key,
 * playSound plays it with looping taken from the stored RepeatSound setting, and stopAllSound
 * stops every stream started so far.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;

public class SoundManager {

	private Context context;
	private SoundPool mSoundPool;
	private SparseIntArray soundIds = new SparseIntArray();
	private ArrayList<Integer> streamIds = new ArrayList<Integer>();

	public SoundManager(Context context) {
		this.context = context.getApplicationContext();
		mSoundPool = new SoundPool(Const.SOUND_MAXIMUM_SIMULTANEOUS, AudioManager.STREAM_MUSIC, 0);
	}

	public SoundPool getmSoundPool() {
		return mSoundPool;
	}

	public void addSound(int key, int rawId) {
		// load runs in the background, so playing a key right after adding it may produce no
		// stream.
		soundIds.put(key, mSoundPool.load(context, rawId, 1));
	}

	public void playSound(int key, int forceNoRepeat) {
		SharedPreferencesDatabase prefDB = SharedPreferencesDatabase.getInstance(context);
		// Repeat is on only when the stored setting decodes to "1" and the caller did not pass
		// SOUND_FORCE_NO_REPEAT; a missing setting reads as "0".
		boolean repeat = "1".equals(Decode.decrypt(prefDB.getString(Decode.encrypt("RepeatSound"), Decode.encrypt("0"))))
				&& forceNoRepeat != Const.SOUND_FORCE_NO_REPEAT;
		// An unknown key gives sound id 0 from the SparseIntArray. A play that fails returns
		// stream id 0, which is not tracked.
		int streamId = mSoundPool.play(soundIds.get(key), 1, 1, 1, repeat ? Const.SOUND_REPEAT_TIME : 0, 1);
		if (streamId != 0)
			streamIds.add(streamId);
	}

	public void stopAllSound() {
		for (int streamId : streamIds)
			mSoundPool.stop(streamId);
		streamIds.clear();
	}

	public void release() {
		// The pool cannot be used after this; SoundApplication.releaseSoundManager drops the
		// manager at the same time.
		mSoundPool.release();
	}
}
