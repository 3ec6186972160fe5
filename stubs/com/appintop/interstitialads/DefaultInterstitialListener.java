/* Stand-in for the AdToApp SDK (not served): interstitial callbacks with empty defaults. */
package com.appintop.interstitialads;

public class DefaultInterstitialListener {
	public void onInterstitialStarted(String adType, String provider) {}

	public void onInterstitialClosed(String adType, String provider) {}

	public void onInterstitialClicked(String adType, String provider) {}

	public void onRewardedCompleted(String provider, String currencyName, String currencyValue) {}

	public void onFirstInterstitialLoad(String adType, String provider) {}

	public boolean onInterstitialFailedToShow(String adType) {
		return false;
	}
}
