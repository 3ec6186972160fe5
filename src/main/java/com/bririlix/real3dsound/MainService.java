/*
 * On start and on each time broadcast, decides at most every three minutes whether to fetch update
 * data and whether to prompt about a newer app version. onStartCommand registers
 * mDateChangedReceiver once, and both call showNotification. showNotification checks network
 * state, stored check times and stored version numbers in SharedPreferencesDatabase, with most
 * keys and values passed through updateFetcher.encrypt and decrypt. prefDB is first set inside
 * showNotification, so getUpdateTime and newAppVersionInMyMarket work only when called after it.
 */
package com.bririlix.real3dsound;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class MainService extends Service {
	private SharedPreferencesDatabase prefDB;

	/**
	 * Milliseconds of the last full check; the initial 0 lets the first call pass the three-minute
	 * gate.
	 */
	long timeStart = 0;

	/**
	 * The receiver is registered only on the first start command, because every later startService
	 * call or sticky restart reaches onStartCommand again.
	 */
	private int count = 0;

	static long UPDATE_POPUP_PERIOD_SHOWN = 3 * 24 * 60 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(Const.TAG, "onStartCommand");

		count += 1;
		if (count == 1) {
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(Intent.ACTION_DATE_CHANGED);
			intentfilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			intentfilter.addAction(Intent.ACTION_TIME_CHANGED);
			// TIME_TICK arrives each minute, so showNotification runs roughly every minute but
			// does real work only every third minute.
			intentfilter.addAction(Intent.ACTION_TIME_TICK);

			registerReceiver(mDateChangedReceiver, intentfilter);
		}

		showNotification();
		updateMood();

		return START_STICKY;
	}

	private void updateMood() {
		
	}

	@Override
	public void onDestroy() {
		Log.d(Const.TAG, "onDestroy service");

		unregisterReceiver(mDateChangedReceiver);

		sendBroadcast(new Intent().setAction("com.bririlix.wisekid.ReOpenService"));
	}

	private final BroadcastReceiver mDateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showNotification();
			updateMood();
		}
	};

	long getUpdateTime() {
		long minutes = Long.parseLong(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("UpTime"), updateFetcher.encrypt("0"))));
		// Stored minutes become milliseconds, so 30 gives 1,800,000. Values below 10, including
		// the default 0, fall back to Const.UPDATE_DURATION.
		return (minutes >= 10) ? minutes * 60 * 1000 : Const.UPDATE_DURATION;
	}

	public int checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		if (NInfo != null && NInfo.isConnectedOrConnecting())
			return 1;
		return 0;
	}

	private void showNotification() {

		long tEnd = System.currentTimeMillis();
		double delta = (tEnd - timeStart);

		delta /= 1000.0;

		int seconds = (int) delta;

		// For example, 200 s after the last check this proceeds, while at 120 s the call does
		// nothing.
		if (seconds > 3 * 60) {

			timeStart = System.currentTimeMillis();

			// check is the device online now?
			int online = checkOnlineState();
			if (online != 0) {
				Calendar calendar = Calendar.getInstance();
				int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);

				if (prefDB == null)
					prefDB = SharedPreferencesDatabase.getInstance(getBaseContext());
				long lastUpdateTime = Long.parseLong(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("UpdateCheckTime"), updateFetcher.encrypt("0"))));
				int last_day_check = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("LastDayCheckTime"), updateFetcher.encrypt("0"))));

				// An update is due when no check time is stored, or when the stored day is more
				// than two before today (stored 100, today 103), or when the elapsed time exceeds
				// getUpdateTime.
				boolean updateDue = (lastUpdateTime == 0) || ((last_day_check + 2) < day_of_year) || ((System.currentTimeMillis() - lastUpdateTime) > getUpdateTime());

				if (updateDue) {
					// Writing today's day first keeps the day test false for the next two days.
					prefDB.putString(updateFetcher.encrypt("LastDayCheckTime"), updateFetcher.encrypt("" + day_of_year));

					// fetch update data
					updateFetcher get_data = new updateFetcher(getBaseContext(), null, null, 2);
					get_data.execute("");
				}

				// check if update popup should show or not
				double thisVersion = thisAppVersion();
				double newVersion = newAppVersionInMyMarket();

				// newAppVersionInMyMarket falls back to this version, so no market version stored
				// means no popup.
				if (thisVersion < newVersion) {
					long UpdatePopUpShownTime = prefDB.getLong("UpdatePopUpShownTime", 0);
					// Limits the popup to once per three days; this key and its value are stored
					// without encryption.
					if (UpdatePopUpShownTime == 0 || (System.currentTimeMillis() - UpdatePopUpShownTime) > UPDATE_POPUP_PERIOD_SHOWN) {
						prefDB.putLong("UpdatePopUpShownTime", System.currentTimeMillis());
						try {
							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
							r.play();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Intent dialogIntent = new Intent(getBaseContext(), UpdatePopup.class);
						// Required when starting an activity from a service context.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(dialogIntent);
					}

				}

			}
		}
	}

	double newAppVersionInMyMarket() {
		// The current version is both the start value and, encrypted, the default for the market
		// key, so a missing or unparsable entry leaves it unchanged.
		double verMarket = thisAppVersion();
		try {
			String myVer = updateFetcher.encrypt("" + verMarket);
			if (Const.APP_MARKET.equals(Const.MARKET_BAZAAR)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket1"), myVer)));
			} else if (Const.APP_MARKET.equals(Const.MARKET_CANDO)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket2"), myVer)));
			} else if (Const.APP_MARKET.equals(Const.MARKET_MYKET)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket3"), myVer)));
			} else if (Const.APP_MARKET.equals(Const.MARKET_IRANAPPS)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket5"), myVer)));
			} else if (Const.APP_MARKET.equals(Const.MARKET_PARSHUB)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket6"), myVer)));
			} else if (Const.APP_MARKET.equals(Const.MARKET_GOOGLEPLAY)) {
				verMarket = Double.parseDouble(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("VerMarket9"), myVer)));
			}

		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		}

		return verMarket;
	}

	double thisAppVersion() {
		// Returned if the package lookup fails; versionName is parsed as a decimal, so "2.3" gives
		// 2.3.
		double version = 1.0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = Double.parseDouble(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
