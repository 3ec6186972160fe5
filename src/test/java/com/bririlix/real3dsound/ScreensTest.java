/*
 * Robolectric tests that open one screen at a time, press its buttons, and check which activity it
 * starts, whether it finishes, and what the purchase flow stores. The idle, db and startMain
 * helpers are inherited from AppTestCase.
 */
package com.bririlix.real3dsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlix.real3dsoundfree.R;

import market.billing.MarketBilling;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTestCase {

	/**
	 * Runs the whole create, start and resume cycle through setup and returns the live activity;
	 * each call builds a new instance, so the popup test reopens it for its second button.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void updatePopupOpensTheMarketPageOrJustCloses() {
		UpdatePopup popup = open(UpdatePopup.class);
		popup.findViewById(R.id.btn_update).performClick();
		assertEquals("market://details?id=com.bririlix.real3dsoundfree", shadowOf(popup).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());

		popup = open(UpdatePopup.class);
		popup.findViewById(R.id.btn_later).performClick();
		// The Later button must finish the popup without starting anything.
		assertNull(shadowOf(popup).getNextStartedActivity());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void introTellsHowToUseTheAppAndClosesOnItsButton() {
		IntroActivity intro = open(IntroActivity.class);
		assertTrue(intro.getString(R.string.intro_text).contains("video"));
		intro.findViewById(R.id.btn_intro_close).performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void myAppsListsEveryAppAndATapOpensItsMarketPage() {
		MyAppActivity apps = open(MyAppActivity.class);
		ListView list = apps.findViewById(R.id.list_my_app);
		// Twelve rows are expected; row 11 is the last one, and its title must equal the first
		// field of the twelfth MY_APP_LIST entry.
		assertEquals(12, list.getAdapter().getCount());
		TextView title = list.getAdapter().getView(11, null, list).findViewById(R.id.tv_app_title);
		assertEquals(Const.MY_APP_LIST[11][0], title.getText().toString());
		// Clicking position 2 must open the market page of the animalsound package.
		list.performItemClick(null, 2, 2);
		Intent market = shadowOf(apps).getNextStartedActivity();
		assertEquals("market://details?id=com.bririlix.animalsound", market.getDataString());
	}

	@Test
	public void buyingAnswersUnpaidAndUnlocksNothing() {
		BuyActivity buy = open(BuyActivity.class);
		buy.findViewById(R.id.btn_buy).performClick();
		// The purchase answer arrives through queued work, so idle runs that work before the state
		// text is read.
		idle();
		assertEquals(buy.getString(R.string.buy_not_paid), ((TextView) buy.findViewById(R.id.tv_buy_state)).getText());
		// The purchase flag is kept under a key passed through Decode.encrypt, so the lookup
		// encrypts it the same way; null means nothing was stored.
		assertNull(db().getString(Decode.encrypt("BuyApp"), null));
		assertTrue(new Ads(buy, buy).isEnable());
	}

	@Test
	public void aPaidAnswerIsStoredWhereTheAppReadsIt() {
		// Makes the billing class answer paid for this test.
		MarketBilling.setPaidForTest(true);
		BuyActivity buy = open(BuyActivity.class);
		buy.findViewById(R.id.btn_buy).performClick();
		idle();
		assertFalse(new Ads(buy, buy).isEnable());
		MainActivity activity = startMain();
		// Slot 48 must read as unlocked once the paid answer is stored.
		assertFalse(MainActivityTest.locked(activity, 48));
	}
}
