/* Stand-in for the io.display SDK (not served): ad event callbacks with empty defaults. */
package io.display.sdk;

public abstract class EventListener {
	public abstract void onInit();

	public void activate() {}

	public void inactivate() {}

	public Boolean isActive() {
		return Boolean.TRUE;
	}

	public void onInitError(String msg) {}

	public void onNoAds(String placement) {}

	public void onAdClick(String placement) {}

	public void onAdClose(String placement) {}

	public void onAdCompleted(String placement) {}

	public void onAdShown(String placement) {}
}
