/*
 * Records the running Application in a static field on create and initializes Parse. It owns at
 * most one SoundManager, which callers create and release explicitly.
 */
package com.bririlix.real3dsound;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;

public class SoundApplication extends Application {

	/**
	 * Null until onCreate runs; UtilMsg.saveMessageList reads it to open its file.
	 */
	private static SoundApplication appInstance;
	private SoundManager soundManager;

	public static SoundApplication getAppInstance() {
		return appInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = this;
		Parse.initialize(this, "YOUR_PARSE_APP_ID", "YOUR_PARSE_CLIENT_KEY");
	}

	/**
	 * Null before createSoundManager and after releaseSoundManager.
	 */
	public SoundManager getSoundManager() {
		return soundManager;
	}

	public void createSoundManager(Context context) {
		soundManager = new SoundManager(context);
	}

	public void releaseSoundManager() {
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
	}
}
