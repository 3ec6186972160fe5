/* Stand-in for the AppBrain SDK (not served): no interstitial is ever shown. */
package com.appbrain;

import android.content.Context;

public class AppBrain {
	public static void init(Context c) {}

	public static AppBrain getAds() {
		return new AppBrain();
	}

	public boolean maybeShowInterstitial(Context c) {
		return false;
	}
}
