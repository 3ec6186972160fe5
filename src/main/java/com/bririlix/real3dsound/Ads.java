/*
 * Shows a rotating banner ad in an activity. On each call it picks one ad network by weighted
 * random draw, or shows a local HTML banner when there is no network. The weights, IDs and
 * rotation period are read from an encrypted preference store, with defaults from Const, and ads
 * stay off once a purchase flag is stored. The caller must invoke show() after the activity layout
 * holds the ad views, then onPause() and onDestroy() to stop the timer that re-runs showAds.
 */
package com.bririlix.real3dsound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.appbrain.AppBrainBanner;
import com.flurry.android.FlurryAgent;
import com.bririlix.real3dsoundfree.R;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;

import ir.adad.Adad;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class Ads {
	
	/**
	 * Weights from the last showAds call; each one is the width of that network's slice of the
	 * random range.
	 */
	int AD_Adad_Percent, AD_AdMob_Percent, AD_AdAppBrain_Percent, AD_NoFillAds_Percent, AD_AdStartApp_Percent;

	/**
	 * The current AdServe banner, or null when none is attached; removeAdServeBanner releases it
	 * and resets it to null.
	 */
	AdView mAdView = null;

	ViewGroup AdsLayout;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	SharedPreferencesDatabase prefDB;
	LinearLayout mAdServeContent;
	int weberror = 0;
	WebView webview;
	LinearLayout ads_container;
	Activity activity;
	Context context;

	public Ads(Activity act, Context ctx) {
		activity = act;
		context = ctx;
		// The purchase flag lives in the "UserInfo" preferences, while weights and IDs come from
		// the prefDB store.
		settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		editor = settings.edit();
		prefDB = SharedPreferencesDatabase.getInstance(context);
		
		
		
		Log.d(Const.TAG, "Ads init");
	}

	boolean isEnable() {
		// Both the key and the default pass through encrypt, so the stored value is decrypted
		// before the comparison; any value other than "Purchase done", including the default,
		// leaves ads on.
		if (updateFetcher.decrypt(settings.getString(updateFetcher.encrypt("BUY_AND_SUPPORT"), updateFetcher.encrypt("0"))).equals("Purchase done"))
			return false;
		else
			return true;
	}
	
	public boolean getIoDisplayActive() {
		// Each getter below looks up an encrypted key, falls back to the encrypted Const default,
		// and returns the decrypted text.
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("IoDisplayActive"), updateFetcher.encrypt("1"))).equals("1");
	}
	
	public String getIoDisplayPlacementID() {
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("IoDisplayPlacementID"), updateFetcher.encrypt(Const.ioDisplayPlacementID)));
	}
	
	public String getIoDisplayAppID() {
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("IoDisplayAppID"), updateFetcher.encrypt(Const.ioDisplayAppID)));
	}
	
	public String getAdToAppKey() {
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdToAppKey"), updateFetcher.encrypt(Const.AdToAppKEY)));
	}

	public String getStartAppDeveloperID() {
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("StartApp_DeveloperID"), updateFetcher.encrypt(Const.StartApp_DeveloperID)));
	}

	public String getStartAppID() {
		return updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("StartApp_AppID"), updateFetcher.encrypt(Const.StartApp_AppID)));
	}

	 public void show() {
         show(Const.AD_TYPE.AD_ALL);
	 }

	public void show(Const.AD_TYPE forceShowAd_type) {

        // The views are looked up again on every call, so show() must run after the activity has
        // set a layout containing these IDs.
        AdsLayout = (ViewGroup) activity.findViewById(R.id.AdsLayout);
		webview = (WebView) activity.findViewById(R.id.banner_webview);
		ads_container = (LinearLayout) activity.findViewById(R.id.ads_container);
		mAdServeContent = (LinearLayout) activity.findViewById(R.id.adsdkContent);
		 showAds(forceShowAd_type);
	}

	public void removeAdServeBanner(LinearLayout mAdServeContent) {
		if (mAdView != null) {
			if (mAdServeContent != null) {
				mAdServeContent.removeView(mAdView);
			}
			mAdView.release();
			mAdView = null;
		}
	}

	private void showAdServeBanner(final LinearLayout mAdServeContent) {
		if (mAdView != null) {
			if (mAdServeContent != null) {
				mAdServeContent.removeView(mAdView);
			}

			mAdView = null;
		}
		// A fresh AdView is built for each display, and its listener's noAdFound drops it and
		// calls show().
		mAdView = new AdView(activity, Const.AdMobIntegrationURL, Const.AdMobIntegrationID, true, true);

		mAdServeContent.addView(mAdView);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void adShown(Ad arg0, boolean arg1) {
			}

			@Override
			public void adClicked() {
				FlurryAgent.logEvent("Click:AdMob", true);
			}

			@Override
			public void adClosed(Ad arg0, boolean arg1) {

			}

			@Override
			public void adLoadSucceeded(Ad arg0) {
				FlurryAgent.logEvent("Shown:AdMob", true);
			}

			@Override
			public void noAdFound() {
				// The retry calls show() with no argument, so it draws again among all networks
				// even when this banner was forced.
				removeAdServeBanner(mAdServeContent);
				show();

			}

		});
	}

	Const.AD_TYPE get_exit_ad_type() {
		if (!isEnable())
			return Const.AD_TYPE.AD_DISABLE;

		// The three exit weights must parse as ints; the draw is inclusive on both ends. Example:
		// AppBrain 30, AdToApp 50, NoFill 20 gives total 100, so 1..30 returns AppBrain, 31..80
		// AdToApp and 81..100 AD_DISABLE.
		int EXIT_AD_AdAppBrain_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("ExitAdsAppBrainControl"), updateFetcher.encrypt("" + Const.init_EXIT_AD_AppBrain_Percent))));
		int EXIT_AD_AdToApp_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("ExitAdToAppControl"), updateFetcher.encrypt("" + Const.init_EXIT_AD_AdToApp_Percent))));
		int EXIT_AD_No_Fill = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("ExitAdsNoFillControl"), updateFetcher.encrypt("" + Const.init_EXIT_AD_No_Fill_Percent))));
		int total = EXIT_AD_AdAppBrain_Percent + EXIT_AD_AdToApp_Percent + EXIT_AD_No_Fill;
		int random = getRand(1, total);
		if (random <= EXIT_AD_AdAppBrain_Percent)
			return Const.AD_TYPE.AD_AdAppBrain;
		else if (random <= EXIT_AD_AdAppBrain_Percent + EXIT_AD_AdToApp_Percent)
			return Const.AD_TYPE.AD_AdToApp;
		else
			return Const.AD_TYPE.AD_DISABLE;
	}

	/**
	 * Weights come from the store as encrypted strings and must parse as ints. Example: Adad 20,
	 * AdMob 30, AppBrain 10, StartApp 40, NoFill 0 gives total 100, and random 1..20 picks Adad,
	 * 21..50 AdMob, 51..60 AppBrain, 61..100 StartApp. Anything above that falls through to the
	 * local banner, as does the draw of 1 when every weight is 0.
	 */
	public void showAds(Const.AD_TYPE forceShowAd_type) {
		// With ads off, the containers are emptied and hidden and no rotation timer is scheduled.
		if (!isEnable()) {
			ads_container.removeAllViews();
			webview.setVisibility(View.GONE);
			AdsLayout.setVisibility(View.GONE);
			return;
		}

		AD_Adad_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdadControl"), updateFetcher.encrypt("" + Const.init_AD_Adad_Percent))));
		AD_AdMob_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdMobControl"), updateFetcher.encrypt("" + Const.init_AD_AdMob_Percent))));
		AD_AdAppBrain_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdsAppBrainControl"), updateFetcher.encrypt("" + Const.init_AD_AppBrain_Percent))));
		AD_AdStartApp_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdsStartAppControl"), updateFetcher.encrypt("" + Const.init_AD_StartApp_Percent))));
		AD_NoFillAds_Percent = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("NoFillControl"), updateFetcher.encrypt("" + Const.init_AD_NoFill_Percent))));
		int ads_rotate_period = Integer.parseInt(updateFetcher.decrypt(prefDB.getString(updateFetcher.encrypt("AdsRotatePeriod"), updateFetcher.encrypt("" + Const.init_AD_Rotate_Period))));
		int total = AD_Adad_Percent + AD_AdMob_Percent + AD_AdAppBrain_Percent + AD_AdStartApp_Percent + AD_NoFillAds_Percent;
		// Offline, the local banner is shown at once and no rotation is scheduled, so nothing
		// rotates until showAds is called again.
		if (checkOnlineState() == 0) {
			webview.setVisibility(View.VISIBLE);
			bannerShow(webview);
		} else {

			// The next rotation is scheduled before the draw, so every online pass plans the next
			// one with the same forced type.
			refreshAdsAfterDelay(ads_rotate_period, forceShowAd_type);

			// Math.max keeps the upper bound at least 1, so getRand never receives a range that
			// nextInt would reject when all weights are 0.
			int random = getRand(1, Math.max(total, 1));
			Log.d(Const.TAG, "random=" + random);
			// Because && binds tighter than ||, a forced type matches its own branch whatever the
			// draw. Range checks apply only under AD_ALL, so a forced type with no branch here,
			// such as AD_AdToApp, falls to the local banner.
			if (random <= AD_Adad_Percent && forceShowAd_type == Const.AD_TYPE.AD_ALL || forceShowAd_type == Const.AD_TYPE.AD_Adad) {
				Log.d(Const.TAG, "adad");

				webview.setVisibility(View.GONE);
				removeAdServeBanner(mAdServeContent);
				showAdad();
			} else if (random > AD_Adad_Percent && random <= AD_AdMob_Percent + AD_Adad_Percent && forceShowAd_type == Const.AD_TYPE.AD_ALL || forceShowAd_type == Const.AD_TYPE.AD_AdMob) {
				Log.d(Const.TAG, "ad mob");
				webview.setVisibility(View.GONE);
				// This branch empties ads_container itself, while the other networks' helpers
				// clear it on their own.
				ads_container.removeAllViews();
				removeAdServeBanner(mAdServeContent);
				showAdServeBanner(mAdServeContent);
			} else if (random > AD_Adad_Percent + AD_AdMob_Percent && random <= AD_AdMob_Percent + AD_Adad_Percent + AD_AdAppBrain_Percent && forceShowAd_type
					== Const.AD_TYPE.AD_ALL || forceShowAd_type == Const.AD_TYPE.AD_AdAppBrain) {
				Log.d(Const.TAG, "app brain");
				webview.setVisibility(View.GONE);
				removeAdServeBanner(mAdServeContent);
				showAppBrain();
			} else if (random > AD_Adad_Percent + AD_AdMob_Percent + AD_AdAppBrain_Percent && random <= AD_AdMob_Percent + AD_Adad_Percent + AD_AdAppBrain_Percent +
					AD_AdStartApp_Percent && forceShowAd_type == Const.AD_TYPE.AD_ALL || forceShowAd_type == Const.AD_TYPE.AD_AdStartApp) {
				Log.d(Const.TAG, "start app");
				webview.setVisibility(View.GONE);
				removeAdServeBanner(mAdServeContent);
				showStartApp();
			} else {
				Log.d(Const.TAG, "offline ads");
				removeAdServeBanner(mAdServeContent);
				webview.setVisibility(View.VISIBLE);
				bannerShow(webview);
			}
		}
	}

	private void showStartApp() {
		// Earlier banners are removed first, so at most one StartApp banner sits in the container.
		ads_container.removeAllViews();
		RelativeLayout.LayoutParams bannerParameters =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Create the Banner
		Banner startAppBanner = new Banner(context, new BannerListener() {

			@Override
			public void onReceiveAd(View arg0) {

			}

			@Override
			public void onFailedToReceiveAd(View arg0) {

				// A failed StartApp request triggers a new draw among all networks.
				show();
			}

			@Override
			public void onClick(View arg0) {

			}
		});
		ads_container.addView(startAppBanner, 0, bannerParameters);
	}

	private void showAdad() {
		ads_container.removeAllViews();
		// The Adad SDK is turned back on before its view is created, and the view carries the
		// fixed Const token.
		Adad.setDisabled(false);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ir.adad.AdView myAdadView = new ir.adad.AdView(activity);
		myAdadView.setToken(Const.AdadID);
		ads_container.addView(myAdadView, 0, lp);

	}

	private void showAppBrain() {
		ads_container.removeAllViews();
		AppBrainBanner banner = new AppBrainBanner(activity);
		banner.setBannerListener(new com.appbrain.BannerListener() {
			@Override
			public void onAdRequestDone(boolean adsAvailable) {
			}

			@Override
			public void onClick() {
			}
		});
		// The AppBrain banner's listener ignores both events, so a failed request leaves the empty
		// banner in place until the next rotation.
		ads_container.addView(banner);

	}

	MyCountDownTimer ad_rotate_timer;

	void refreshAdsAfterDelay(int seconds, final Const.AD_TYPE forceShowAd_type) {
		// Any pending timer is cancelled first, so only one rotation is queued at a time.
		onPause();
		if (isScreenOn()) {
			// The period is given in seconds and converted to milliseconds, so 30 gives a 30000 ms
			// countdown with one-second ticks that do nothing. No timer is started while the
			// screen is off, which stops the rotation loop until show is called again.
			ad_rotate_timer = new MyCountDownTimer(seconds * 1000, 1000) {
				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					// onFinish calls showAds, which schedules the next timer, so the ads keep
					// rotating.
					showAds(forceShowAd_type);
				}
			};
			ad_rotate_timer.start();
		}
	}

	void onPause() {
		Log.d(Const.TAG, "pause ADS");
		// The timer is cancelled and cleared so no rotation fires while the activity is paused.
		if (ad_rotate_timer != null && !ad_rotate_timer.isFinished()) {
			ad_rotate_timer.cancel();
			ad_rotate_timer = null;
		}
	}

	void onDestroy() {
		Log.d(Const.TAG, "stop ADS");
		if (ad_rotate_timer != null && !ad_rotate_timer.isFinished()) {
			ad_rotate_timer.cancel();
			ad_rotate_timer = null;
		}
		// Besides the timer, destroy clears the network banners and releases the AdServe view; the
		// null check covers a destroy that comes before any show.
		if (ads_container != null)
			ads_container.removeAllViews();
		removeAdServeBanner(mAdServeContent);

	}

	public boolean isScreenOn() {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			Log.d(Const.TAG, "is Screen Off");
		}
		// Returns the PowerManager screen state, which refreshAdsAfterDelay uses to decide whether
		// to schedule a rotation.
		return pm.isScreenOn();
	}

	//*****************************/
	//        banner web view
	//******************************/

	void bannerShow(final WebView webview) {
		// The local banner is a bundled HTML asset with JavaScript on and zoom, extra windows and
		// long press turned off.
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setDatabaseEnabled(false);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webview.getSettings().setSupportMultipleWindows(false);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setLongClickable(false);
		webview.setVisibility(View.VISIBLE);
		
		try {
		    // setLayerType exists from API 11, so it is called by reflection, with
		    // View.LAYER_TYPE_SOFTWARE and no Paint. A missing method is ignored and the default
		    // rendering is kept.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
		        Method m = webview.getClass().getMethod("setLayerType",  new Class[] {Integer.TYPE, Paint.class});
		        m.invoke(webview, View.LAYER_TYPE_SOFTWARE, null);
		    } 
		} catch (NoSuchMethodException ex) { 
		    // Ignore
		} catch (IllegalArgumentException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		} catch (InvocationTargetException e) {
		    e.printStackTrace();
		}
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Links containing "market:" or "external_url" open through an ACTION_VIEW intent
				// outside the WebView, and the load is cancelled by returning true. If no activity
				// can handle the intent, the error is logged. Other links load inside the banner.
				if (url.contains("market:") || url.contains("external_url")) {

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						anfe.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View webView) {
				// Long presses are consumed, so the WebView shows no selection or context menu.
				return true;
			}
		});
		webview.loadUrl("file:///android_asset/html/ad/banner.html");
	}

	
	int getRand(int min, int max) {
		Random rand = new Random();
		// Both bounds are inclusive. Example: getRand(1, 100) calls nextInt(100), which gives
		// 0..99, and adding 1 makes it 1..100. When max is below min the bound is not positive and
		// nextInt throws.
		return rand.nextInt((max + 1 - min)) + min;
	}

	public int checkOnlineState() {
		ConnectivityManager CManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = CManager.getActiveNetworkInfo();
		// Returns 1 for an active network that is connected or connecting, and 0 when there is
		// none, which showAds treats as offline.
		return (NInfo != null && NInfo.isConnectedOrConnecting()) ? 1 : 0;
	}
}
