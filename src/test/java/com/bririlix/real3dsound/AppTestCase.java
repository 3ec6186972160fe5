/*
 * Before each test it resets host-level fakes and the settings database singleton; after each test
 * it closes that database and resets the billing and Parse statics. In between it offers helpers
 * for the encoded settings, for starting MainActivity and for moving the main looper's clock.
 */
package com.bririlix.real3dsound;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.ParseReset;

import java.lang.reflect.Field;
import java.time.Duration;

import market.billing.MarketBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part for every test, and the app's statics that outlive Robolectric's application. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToastShadow.class)
public abstract class AppTestCase {

	@Before
	public void host() throws Exception {
		// Every media source reports a duration of 8000 ms, which the player tests use for their
		// progress arithmetic.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
		// Background work of AsyncTasks runs inline on the calling thread, so no worker thread has
		// to be awaited.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The static instance would otherwise keep the previous test's application context and
		// database file.
		Field instance = SharedPreferencesDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void resetStatics() throws Exception {
		// Closing only shuts the connection; the next test builds a new instance anyway, because
		// host() clears the field.
		SharedPreferencesDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
		MarketBilling.setPaidForTest(false);
		ParseReset.reset();
	}

	static SharedPreferencesDatabase db() {
		return SharedPreferencesDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	static String enc(String text) {
		return updateFetcher.encrypt(text);
	}

	static String stored(String key) {
		return updateFetcher.decrypt(db().getString(enc(key), null));
	}

	static void store(String key, String value) {
		db().putString(enc(key), enc(value));
	}

	static MainActivity startMain() {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper's fake clock and runs every task that falls due on the way; the
	 * banner rotation and double-back tests depend on this.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
