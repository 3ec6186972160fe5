/*
 * Exercises MainActivity end to end under Robolectric: the sound list and its locks, the player,
 * repeat, reward unlocks, quick actions, sharing, the drawer and its arrow, the back-key sequence,
 * exit ads and a few numeric helpers. Rows are built through the list adapter with zero-based
 * indexes, so sound n is row n - 1. Settings are read and written straight through the database
 * helpers of AppTestCase.
 */
package com.bririlix.real3dsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appintop.init.AdToApp;
import com.appintop.interstitialads.DefaultInterstitialListener;
import com.bririlix.real3dsoundfree.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends AppTestCase {

	/**
	 * Builds a fresh row view from the adapter, so it works for rows that are off screen or not
	 * yet laid out.
	 */
	static View row(MainActivity activity, int index) {
		ListView list = activity.findViewById(R.id.listView_ring);
		return list.getAdapter().getView(index, null, list);
	}

	/**
	 * Sound ids start at 1; a sound counts as locked when its row shows img_lock.
	 */
	static boolean locked(MainActivity activity, int soundId) {
		return row(activity, soundId - 1).findViewById(R.id.img_lock).getVisibility() == View.VISIBLE;
	}

	/**
	 * Gives the resource id that an ImageView's drawable was loaded from, for comparing button
	 * icons.
	 */
	static int resourceOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads AdToApp's static listener field so a test can call its callbacks directly.
	 */
	static DefaultInterstitialListener interstitialListener() throws Exception {
		Field listener = AdToApp.class.getDeclaredField("listener");
		listener.setAccessible(true);
		return (DefaultInterstitialListener) listener.get(null);
	}

	/**
	 * Runs 60 frames of 16 ms, about 960 ms, each followed by computeScroll, so the drawer's
	 * settle animation moves forward and ends.
	 */
	static void pumpDrawer(MainActivity activity) {
		for (int i = 0; i < 60; i++) {
			idleFor(16);
			activity.drawer.computeScroll();
		}
	}

	/**
	 * Row index 10 is sound 11, the first locked one, so sounds 1 to 10 are free. The intro screen
	 * opens on the first start only; the second startMain() shows this by starting nothing.
	 */
	@Test
	public void startShowsFortyEightRowsTenUnlockedHelpOnceAndStartsTheService() {
		MainActivity activity = startMain();
		ListView list = activity.findViewById(R.id.listView_ring);
		assertEquals(48, list.getAdapter().getCount());
		View row = row(activity, 10);
		assertEquals("Beach", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals("28 sec", ((TextView) row.findViewById(R.id.text_time)).getText().toString());
		assertTrue(locked(activity, 11));
		assertFalse(locked(activity, 10));
		assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(MainService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		startMain();
		assertNull(nextStarted());
	}

	/**
	 * idle() lays out the list so that getChildAt(2) returns a row, which plays sound3. With every
	 * source lasting 8000 ms, 2 s of play gives about 25% progress, which is accepted anywhere
	 * between 20 and 35.
	 */
	@Test
	public void playPausesResumesSeeksAndBackReleases() {
		MainActivity activity = startMain();
		ListView list = activity.findViewById(R.id.listView_ring);
		idle();
		list.getChildAt(2).findViewById(R.id.img_play).performClick();
		idleFor(500);
		assertEquals(View.VISIBLE, activity.user_player_box.getVisibility());
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		assertEquals(DataSource.toDataSource("android.resource://com.bririlix.real3dsoundfree/" + R.raw.sound3),
				player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		idleFor(2000);
		SeekBar seekBar = activity.findViewById(R.id.songProgressBar_user);
		assertTrue(seekBar.getProgress() >= 20 && seekBar.getProgress() <= 35);

		activity.btn_user_play_pause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.img_btn_play, resourceOf(activity.btn_user_play_pause));
		activity.btn_user_play_pause.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// 75% of 8000 ms is 6000 ms, checked within 300 ms after the seek listener's stop callback
		// runs.
		seekBar.setProgress(75);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle();
		assertEquals(6000, activity.mediaPlayer.getCurrentPosition(), 300);

		// Back with the player showing hides the player and releases it, leaving the shadow in END
		// and the field null.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.user_player_box.getVisibility());
		assertNull(activity.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	/**
	 * The repeat button stores "1" under the Decode-encoded RepeatSound key, the same key
	 * SoundManager.playSound reads. A restarted activity restores the flag and its icon and loops
	 * a new player. Pressing again stops the loop, and a further start reads repeat as off.
	 */
	@Test
	public void repeatIsStoredRestoredAndLoopsThePlayer() {
		MainActivity activity = startMain();
		activity.btn_repeat_sound2.performClick();
		assertEquals("1", Decode.decrypt(db().getString(Decode.encrypt("RepeatSound"), null)));

		MainActivity restarted = startMain();
		assertTrue(restarted.isRepeat);
		assertEquals(R.drawable.i_repeat_sound, resourceOf(restarted.btn_repeat_sound2));
		restarted.playSong(1);
		assertTrue(restarted.mediaPlayer.isLooping());

		restarted.btn_repeat_sound2.performClick();
		assertFalse(restarted.mediaPlayer.isLooping());
		assertFalse(startMain().isRepeat);
	}

	/**
	 * Row index 11 is sound 12, which is locked, so tapping play opens the reward dialog instead
	 * of playing. Watching the video unlocks sounds 12 to 16, and the change survives a restart,
	 * while 11 and 17 stay locked.
	 */
	@Test
	public void watchingTheRewardVideoUnlocksTheNextFiveLockedSoundsForGood() {
		MainActivity activity = startMain();
		activity.onClickItemPlay(row(activity, 11).findViewById(R.id.img_play));
		assertFalse(activity.mediaPlayer.isPlaying());
		ShadowDialog.getLatestDialog().findViewById(R.id.play_video).performClick();
		idle();
		assertEquals("5 sounds unlocked", ShadowToast.getTextOfLatestToast());

		MainActivity restarted = startMain();
		for (int id = 12; id <= 16; id++)
			assertFalse(locked(restarted, id));
		assertTrue(locked(restarted, 11));
		assertTrue(locked(restarted, 17));
	}

	/**
	 * The stored list marks sounds 1 to 10 and sound 13 free. Pressing 12 unlocks five locked
	 * sounds counted from 12: 12, 14, 15, 16 and 17, skipping 13 as already free, so 11 and 18
	 * stay locked. With adClicked set, pressing 20 leaves 20 through 26 open and 27 locked. From
	 * 46 only 46, 47 and 48 remain, so the toast reports 3.
	 */
	@Test
	public void rewardCountsOnlyLockedSoundsFromThePressedOneAndStopsAtTheEnd() {
		db().putString("FreeList", "[1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "
				+ "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]");
		MainActivity activity = startMain();
		activity.pressed_this_sound_id = 12;
		activity.RewardToUser();
		assertTrue(locked(activity, 11));
		for (int id = 12; id <= 17; id++)
			assertFalse(locked(activity, id));
		assertTrue(locked(activity, 18));

		activity.adClicked = true;
		activity.pressed_this_sound_id = 20;
		activity.RewardToUser();
		assertFalse(locked(activity, 26));
		assertTrue(locked(activity, 27));

		activity.pressed_this_sound_id = 46;
		activity.RewardToUser();
		assertEquals("3 sounds unlocked", ShadowToast.getTextOfLatestToast());
		assertFalse(locked(activity, 48));
	}

	/**
	 * A menu icon click and an interstitial shown through AdToApp leave FreeList unchanged. When
	 * the video fails to show, IoDisplayActive decides the outcome: "0" gives the "No video to
	 * show" toast, while "1" still rewards, so the pressed sound 11 opens.
	 */
	@Test
	public void noRewardFromTheMenuIconOrAnAdThatDidNotComplete() throws Exception {
		MainActivity activity = startMain();
		String before = db().getString("FreeList", "");
		activity.pressed_this_sound_id = 11;
		activity.findViewById(R.id.menu_main_icon).performClick();
		idle();
		AdToApp.showInterstitialAd("interstitial");
		idle();
		assertEquals(before, db().getString("FreeList", ""));

		store("IoDisplayActive", "0");
		interstitialListener().onInterstitialFailedToShow("video");
		assertEquals("No video to show", ShadowToast.getTextOfLatestToast());

		store("IoDisplayActive", "1");
		interstitialListener().onInterstitialFailedToShow("video");
		idle();
		assertFalse(locked(activity, 11));
	}

	/**
	 * Entries map to sounds in order: 1 is free, 0 is locked, an unreadable entry is locked, and
	 * sounds past the end of the list are locked. Reading does not rewrite the stored text.
	 */
	@Test
	public void storedFreeListIsReadBackAndAnUnreadableEntryStaysLocked() {
		db().putString("FreeList", "[1, 0, x, 1]");
		MainActivity activity = startMain();
		assertFalse(locked(activity, 1));
		assertTrue(locked(activity, 2));
		assertTrue(locked(activity, 3));
		assertFalse(locked(activity, 4));
		assertTrue(locked(activity, 5));
		assertEquals("[1, 0, x, 1]", db().getString("FreeList", ""));
	}

	/**
	 * Each pass opens the set menu on row 1 (sound 2), whose popup holds four items, and clicks
	 * item i: alarm, ringtone or notification. The raw sound2 bytes must be copied under media/
	 * into that type's folder and recorded in the MediaStore host with the type's flag and the
	 * file path. The sound must also become the type's default, with URIs ending in 1, 2 and 3 in
	 * turn, and a toast must confirm it.
	 */
	@Test
	public void quickActionsSetAlarmRingtoneAndNotification() throws Exception {
		MainActivity activity = startMain();
		int[] types = { RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION };
		String[] files = { "alarm/animalAlarm.mp3", "ringtone/animalRingtone.mp3", "notification/animalNotification.mp3" };
		String[] flags = { MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION };
		String[] toasts = { "Set as alarm", "Set as ringtone", "Set as notification" };
		byte[] sound2 = activity.getResources().openRawResource(R.raw.sound2).readAllBytes();
		MediaStoreHost mediaStore = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		for (int i = 0; i < 3; i++) {
			activity.onClickItemSet(row(activity, 1).findViewById(R.id.img_set));
			ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals(4, menu.getChildCount());
			menu.getChildAt(i).performClick();
			File file = new File(Environment.getExternalStorageDirectory(), "media/" + files[i]);
			assertArrayEquals(sound2, Files.readAllBytes(file.toPath()));
			assertTrue(mediaStore.inserted.get(i).getAsBoolean(flags[i]));
			assertEquals(file.getPath(), mediaStore.inserted.get(i).getAsString(MediaStore.MediaColumns.DATA));
			assertEquals("" + (i + 1), RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]).getLastPathSegment());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * nextStarted() first drains the intro start. The fourth menu item copies sound 1 to media/
	 * under its title and the package name, then starts a chooser wrapping an audio send intent
	 * whose stream is that file.
	 */
	@Test
	public void shareCopiesTheSoundUnderMediaAndOpensAChooser() throws Exception {
		MainActivity activity = startMain();
		nextStarted();
		activity.onClickItemSet(row(activity, 0).findViewById(R.id.img_set));
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(3).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "media/Hairdryer (com.bririlix.real3dsoundfree).mp3");
		assertTrue(file.length() > 0);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Records the bars the drawer arrow draws. */
	static class LineCanvas extends Canvas {
		float[] lines;
		int color;

		@Override
		public void drawLines(float[] pts, Paint paint) {
			lines = pts.clone();
			color = paint.getColor();
		}
	}

	static LineCanvas draw(DrawerArrowDrawable arrow) {
		LineCanvas canvas = new LineCanvas();
		// Bounds of 48 give two pixels per unit of the drawable's 24-unit box.
		arrow.setBounds(0, 0, 48, 48);
		arrow.draw(canvas);
		return canvas;
	}

	/**
	 * The closed arrow draws in lighter_gray. Clicking the indicator opens the drawer and changes
	 * the bar positions. The menu key closes it, and the bars return to their closed positions
	 * within 0.01 px.
	 */
	@Test
	public void drawerOpensFromTheIndicatorAndTheMenuKeyAndTheArrowMorphs() {
		MainActivity activity = startMain();
		ImageView indicator = activity.findViewById(R.id.drawer_indicator);
		DrawerArrowDrawable arrow = (DrawerArrowDrawable) indicator.getDrawable();
		LineCanvas closed = draw(arrow);
		assertEquals(activity.getResources().getColor(R.color.lighter_gray), closed.color);

		indicator.performClick();
		pumpDrawer(activity);
		assertTrue(activity.drawer.isDrawerOpen(Gravity.START));
		assertFalse(Arrays.equals(closed.lines, draw(arrow).lines));

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pumpDrawer(activity);
		assertFalse(activity.drawer.isDrawerVisible(Gravity.START));
		assertArrayEquals(closed.lines, draw(arrow).lines, 0.01f);
	}

	/**
	 * nextStarted() first drains the intro start. The first item is hidden. Items 2 to 9 open, in
	 * order: the market page, a zip share chooser, a text share chooser, the developer page, a
	 * mail chooser, the market dialog, the intro and the source dialog.
	 */
	@Test
	public void drawerItemsOpenTheirTargets() {
		MainActivity activity = startMain();
		nextStarted();
		assertEquals(View.GONE, activity.findViewById(R.id.menu_btn1).getVisibility());

		activity.findViewById(R.id.menu_btn2).performClick();
		assertEquals("market://details?id=com.bririlix.real3dsoundfree", nextStarted().getDataString());
		activity.findViewById(R.id.menu_btn3).performClick();
		assertEquals("application/zip", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		activity.findViewById(R.id.menu_btn4).performClick();
		assertEquals("Real 3D Sounds\nhttp://play.google.com/store/apps/details?id=com.bririlix.real3dsoundfree",
				((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		activity.findViewById(R.id.menu_btn5).performClick();
		assertTrue(nextStarted().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
		activity.findViewById(R.id.menu_btn6).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@vendorapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		activity.findViewById(R.id.menu_btn7).performClick();
		assertEquals("Google Play", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.market_name)).getText());
		activity.findViewById(R.id.menu_btn8).performClick();
		assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.menu_btn9).performClick();
		assertEquals("Source", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText());
	}

	/**
	 * Back handles things in this order: an open drawer first, then a visible player, then the
	 * exit sequence. The first exit press only shows a toast; waiting 2100 ms makes the next press
	 * count as a first press again, so no dialog appears yet. The press after that shows the
	 * comment popup with a "Rate" button, and its cancel button finishes the activity.
	 */
	@Test
	public void backClosesDrawerThenPlayerThenAsksTwiceAndShowsTheCommentPopupOnce() {
		MainActivity activity = startMain();
		activity.drawer.openDrawer(Gravity.START);
		pumpDrawer(activity);
		activity.onBackPressed();
		pumpDrawer(activity);
		assertFalse(activity.drawer.isDrawerVisible(Gravity.START));

		activity.playSong(1);
		activity.user_player_box.setVisibility(View.VISIBLE);
		activity.onBackPressed();
		assertNull(activity.mediaPlayer);

		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		idleFor(2100);
		activity.onBackPressed();
		assertNull(ShadowDialog.getLatestDialog());
		activity.onBackPressed();
		android.app.Dialog popup = ShadowDialog.getLatestDialog();
		AutoResizeTextView ok = popup.findViewById(R.id.tv_Ok);
		assertEquals("Rate", ok.getText().toString());
		popup.findViewById(R.id.btnCancel).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * ShowSendComment is stored as "1", so two presses go straight to the exit ad. AppBrain at 0
	 * selects the AdToApp exit ad, which sets closeApp and finishes only after the looper runs.
	 * AppBrain at 300 with AdToApp at 0 leaves closeApp false and finishes at once.
	 */
	@Test
	public void laterExitsShowTheExitAdChosenByTheStoredWeights() {
		db().putString(Decode.encrypt("ShowSendComment"), Decode.encrypt("1"));
		store("ExitAdsAppBrainControl", "0");
		MainActivity activity = startMain();
		activity.onBackPressed();
		activity.onBackPressed();
		assertTrue(activity.closeApp);
		assertFalse(activity.isFinishing());
		idle();
		assertTrue(activity.isFinishing());

		store("ExitAdsAppBrainControl", "300");
		store("ExitAdToAppControl", "0");
		activity = startMain();
		activity.onBackPressed();
		activity.onBackPressed();
		assertFalse(activity.closeApp);
		assertTrue(activity.isFinishing());
	}

	/**
	 * progressToTimer(25, 8000) is 25% of 8000 ms, which is 2000, and getProgressPercentage(1500,
	 * 6000) is 25. A zero duration gives 0 at position 0 and Integer.MAX_VALUE otherwise.
	 */
	@Test
	public void progressAndVersionRules() {
		MainActivity activity = startMain();
		assertEquals(2000, activity.progressToTimer(25, 8000));
		assertEquals(25, activity.getProgressPercentage(1500, 6000));
		assertEquals(0, activity.getProgressPercentage(0, 0));
		assertEquals(Integer.MAX_VALUE, activity.getProgressPercentage(10, 0));

		// Starting the app stores version code "2". checkNewVersion returns 1 only when the stored
		// code is older, and then rewrites it to "2"; a removed code gives 0.
		assertEquals("2", Decode.decrypt(db().getString(Decode.encrypt("VersionCode"), null)));
		assertEquals(0, activity.checkNewVersion());
		db().putString(Decode.encrypt("VersionCode"), Decode.encrypt("1"));
		assertEquals(1, activity.checkNewVersion());
		assertEquals("2", Decode.decrypt(db().getString(Decode.encrypt("VersionCode"), null)));
		db().remove(Decode.encrypt("VersionCode"));
		assertEquals(0, activity.checkNewVersion());

		// An unreadable reward count falls back to 5, while a numeric click count is read as
		// stored.
		store("RewardVideoCount", "many");
		store("RewardVideoClickCount", "9");
		assertEquals(5, activity.util.getRewardVideoCount());
		assertEquals(9, activity.util.getRewardVideoClickCount());
	}
}
