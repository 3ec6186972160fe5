/* Stand-in for the io.display SDK (not served): a shown ad reports, on the main thread,
 * shown, completed, closed. */
package io.display.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Controller {
	private static final Controller INSTANCE = new Controller();
	private EventListener listener;

	public static Controller getInstance() {
		return INSTANCE;
	}

	public void init(Activity a, String appId) {}

	public void setEventListener(EventListener l) {
		listener = l;
	}

	/**
	 * Runs without init or a loaded ad, unlike the real SDK.
	 */
	public void showAd(final String placement) {
		final EventListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(() -> {
			l.onAdShown(placement);
			l.onAdCompleted(placement);
			l.onAdClose(placement);
		});
	}
}
