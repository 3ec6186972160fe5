/* Stand-in for the AppBrain SDK (not served): a placeholder banner that reports nothing. */
package com.appbrain;

import android.content.Context;
import android.widget.TextView;

public class AppBrainBanner extends TextView {
	public AppBrainBanner(Context c) {
		super(c);
		setText("Ad");
	}

	public void setBannerListener(BannerListener l) {}
}
