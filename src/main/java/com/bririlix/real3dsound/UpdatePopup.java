/*
 * Has two buttons, and both finish the activity. The update button first sends an ACTION_VIEW
 * intent for this package's market details page.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bririlix.real3dsoundfree.R;

/**
 * Opened by MainService when the market holds a newer version: "update" opens the app's market
 * page, "later" only closes.
 */
public class UpdatePopup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_update);
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// getPackageName() points the link at whichever build is installed.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					// Without a market app the exception is only logged, and the popup still
					// closes.
					anfe.printStackTrace();
				}
				finish();
			}
		});
		findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
