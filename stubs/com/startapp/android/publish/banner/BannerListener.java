/* Stand-in for the StartApp SDK (not served): banner callbacks. */
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {
	void onReceiveAd(View v);
	void onFailedToReceiveAd(View v);
	void onClick(View v);
}
