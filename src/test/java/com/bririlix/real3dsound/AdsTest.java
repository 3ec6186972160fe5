/*
 * Drives MainActivity.ads through settings the tests store, and checks which banner view or exit
 * ad type results. Weights are stored encoded through AppTestCase.store. purchase() writes the
 * same flag as BuyActivity, so the ad paths see a bought app.
 */
package com.bririlix.real3dsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appbrain.AppBrainBanner;
import com.bririlix.real3dsoundfree.R;
import com.startapp.android.publish.banner.Banner;

import org.junit.Test;

public class AdsTest extends AppTestCase {

	/**
	 * Uses the same preference file, key and value encoding as BuyActivity's second store.
	 */
	static void purchase(Context context) {
		context.getSharedPreferences("UserInfo", 0).edit().putString(enc("BUY_AND_SUPPORT"), enc("Purchase done")).commit();
	}

	/**
	 * With no weights stored, the local banner shows. AppBrain at 100 puts an AppBrainBanner in
	 * the container and hides the local view. After the weights switch to StartApp, the banner is
	 * still AppBrain at 58 s and is a Banner by 60 s, so the rotation fires between those two
	 * times after the last show.
	 */
	@Test
	public void bannersFollowTheStoredWeightsAndRotateOnTheTimer() {
		MainActivity activity = startMain();
		ViewGroup container = activity.findViewById(R.id.ads_container);
		activity.ads.show();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_webview).getVisibility());
		store("AdsAppBrainControl", "100");
		activity.ads.show();
		assertTrue(container.getChildAt(0) instanceof AppBrainBanner);
		assertEquals(View.GONE, activity.findViewById(R.id.banner_webview).getVisibility());

		store("AdsAppBrainControl", "0");
		store("AdsStartAppControl", "100");
		idleFor(58000);
		assertTrue(container.getChildAt(0) instanceof AppBrainBanner);
		idleFor(2000);
		assertTrue(container.getChildAt(0) instanceof Banner);
	}

	/**
	 * A type passed to show() wins over a stored weight, and the AdMob type fills adsdkContent
	 * rather than the container. NoFill at 100 loads the bundled banner page into the local web
	 * view. With no active network the local view shows again, even though it was hidden just
	 * before. After a purchase the whole ads layout is gone and the container is empty.
	 */
	@Test
	public void aForcedTypeWinsTheNoFillShareAndOfflineShowTheLocalBannerAndAPurchaseHidesAll() {
		MainActivity activity = startMain();
		ViewGroup container = activity.findViewById(R.id.ads_container);
		WebView local = activity.findViewById(R.id.banner_webview);
		store("AdsAppBrainControl", "100");
		activity.ads.show(Const.AD_TYPE.AD_Adad);
		assertTrue(container.getChildAt(0) instanceof ir.adad.AdView);
		activity.ads.show(Const.AD_TYPE.AD_AdMob);
		assertTrue(((ViewGroup) activity.findViewById(R.id.adsdkContent)).getChildAt(0) instanceof com.adsdk.sdk.banner.AdView);

		store("AdsAppBrainControl", "0");
		store("NoFillControl", "100");
		activity.ads.show();
		assertEquals(View.VISIBLE, local.getVisibility());
		assertEquals("file:///android_asset/html/ad/banner.html", shadowOf(local).getLastLoadedUrl());

		local.setVisibility(View.GONE);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.ads.show();
		assertEquals(View.VISIBLE, local.getVisibility());

		purchase(activity);
		activity.ads.show();
		assertEquals(View.GONE, activity.findViewById(R.id.AdsLayout).getVisibility());
		assertEquals(0, container.getChildCount());
	}

	/**
	 * Each store changes one weight and keeps the others, so the third case has AppBrain 0,
	 * AdToApp 0 and NoFill 5, which gives AD_DISABLE. A purchase gives AD_DISABLE even with
	 * AppBrain back at 300.
	 */
	@Test
	public void exitAdTypeFollowsTheStoredWeights() {
		MainActivity activity = startMain();
		store("ExitAdsAppBrainControl", "0");
		assertEquals(Const.AD_TYPE.AD_AdToApp, activity.ads.get_exit_ad_type());
		store("ExitAdsAppBrainControl", "300");
		store("ExitAdToAppControl", "0");
		assertEquals(Const.AD_TYPE.AD_AdAppBrain, activity.ads.get_exit_ad_type());
		store("ExitAdsAppBrainControl", "0");
		store("ExitAdsNoFillControl", "5");
		assertEquals(Const.AD_TYPE.AD_DISABLE, activity.ads.get_exit_ad_type());
		store("ExitAdsAppBrainControl", "300");
		purchase(activity);
		assertEquals(Const.AD_TYPE.AD_DISABLE, activity.ads.get_exit_ad_type());
	}
}
