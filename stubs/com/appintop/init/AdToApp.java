/* Stand-in for the AdToApp SDK (not served): a shown interstitial reports, on the main thread,
 * started, then reward completed (placement "reward" only), then closed. */
package com.appintop.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.appintop.interstitialads.DefaultInterstitialListener;

public class AdToApp {
	private static DefaultInterstitialListener listener;

	public static void setLogging(boolean on) {}

	public static void initializeSDK(Activity a, String key, int types) {}

	public static void onResume(Activity a) {}

	public static void onPause(Activity a) {}

	public static void onDestroy(Activity a) {}

	public static void setInterstitialListener(DefaultInterstitialListener l) {
		listener = l;
	}

	public static void showInterstitialAd() {
		showInterstitialAd(null);
	}

	/**
	 * Unlike the real SDK, it works without initializeSDK or a loaded ad, and it does nothing
	 * while no listener is set.
	 */
	public static void showInterstitialAd(final String placement) {
		final DefaultInterstitialListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean reward = "reward".equals(placement);
			String type = reward ? "video" : "interstitial";
			l.onInterstitialStarted(type, "stub");
			if (reward)
				l.onRewardedCompleted("stub", "coins", "1");
			l.onInterstitialClosed(type, "stub");
		});
	}
}
