/* Stand-in for the AppBrain SDK (not served): banner callbacks. */
package com.appbrain;

public interface BannerListener {
	void onAdRequestDone(boolean available);
	void onClick();
}
