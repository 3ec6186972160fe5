/* Stand-in for the AdServe (com.adsdk) SDK (not served): a placeholder banner that reports nothing. */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.widget.TextView;
import com.adsdk.sdk.AdListener;

public class AdView extends TextView {
	public AdView(Context c, String url, String id, boolean a, boolean b) {
		super(c);
		setText("Ad");
	}

	public void setAdListener(AdListener l) {}

	public void release() {}
}
