/* Stand-in for the AdServe (com.adsdk) SDK (not served): banner callbacks. */
package com.adsdk.sdk;

public interface AdListener {
	void adShown(Ad ad, boolean b);
	void adClicked();
	void adClosed(Ad ad, boolean b);
	void adLoadSucceeded(Ad ad);
	void noAdFound();
}
