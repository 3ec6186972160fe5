/* Stand-in for the StartApp SDK (not served): a placeholder banner that reports nothing. */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.widget.TextView;

public class Banner extends TextView {
	public Banner(Context c, BannerListener l) {
		super(c);
		setText("Ad");
	}
}
