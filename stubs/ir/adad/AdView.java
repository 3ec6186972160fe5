/* Stand-in for the Adad SDK (not served): a placeholder banner. */
package ir.adad;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context c) {
		super(c);
		setText("Ad");
	}

	public void setToken(String t) {}
}
