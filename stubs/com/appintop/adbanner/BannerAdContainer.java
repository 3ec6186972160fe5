/* Stand-in for the AdToApp SDK (not served): a placeholder banner usable from layouts. */
package com.appintop.adbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BannerAdContainer extends TextView {
	public BannerAdContainer(Context c) {
		this(c, null);
	}

	public BannerAdContainer(Context c, AttributeSet a) {
		super(c, a);
		setText("Ad");
	}

	public void setRefreshInterval(int s) {}

	public void resume() {}

	public void pause() {}

	public void destroy() {}
}
