/*
 * Handles a tap on a notification and then closes itself straight away. It acts only when the
 * FromNotify extra is present and MessageID is nonzero. Mode 2, the default, opens MessageLink,
 * and other modes open MainActivity. Either way, an updateFetcher with mode 3 then runs for that
 * message ID.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class HandleIntent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("Handle Message Intent", true);
		Log.d(Const.TAG, "HandleIntent");

		Intent intent = getIntent();

		if (intent.hasExtra("FromNotify")) {
			int messageID = intent.getIntExtra("MessageID", 0);
			int messageMode = intent.getIntExtra("MessageMode", 2);
			String messagePackage = intent.getStringExtra("MessagePackage");
			String messageLink = intent.getStringExtra("MessageLink");
			if (messageID != 0) {
				Intent i;
				if (messageMode == 2) {
					// A nonempty package pins the link to that app. If Util.isAvailableIntent
					// rejects it, the link opens without a package.
					if (messagePackage.length() > 0) {
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(messageLink));
						i.setPackage(messagePackage);

						if (!Util.isAvailableIntent(getApplicationContext(), i)) {
							i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(messageLink));
						}
					} else {
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(messageLink));
					}
				} else {
					i = new Intent(getBaseContext(), MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

				// A launch failure is only printed, so the fetch below still runs.
				try {
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

				updateFetcher get_data = new updateFetcher(getBaseContext(), null, null, 3);
				get_data.execute("" + messageID);
			}
		}

		finish();
	}

}
