/* Stand-in for the Flurry analytics SDK (served AARs lack these): logs each call. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	/**
	 * Sends nothing to Flurry, unlike the real agent.
	 */
	public static void onStartSession(Context c, String key) {
		Log.d("Flurry", "start session " + key);
	}

	public static void onEndSession(Context c) {
		Log.d("Flurry", "end session");
	}

	public static void logEvent(String event, boolean timed) {
		Log.d("Flurry", "event " + event + " timed=" + timed);
	}
}
