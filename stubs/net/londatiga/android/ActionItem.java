/* Stand-in for the QuickAction popup library (not served): one menu entry. */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	final int id;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		id = actionId;
		this.title = title;
		this.icon = icon;
	}
}
