/*
 * Each test writes the files a local UpdateServer serves from a temporary folder, runs MainService
 * or updateFetcher, and checks what lands in the app's store, which notifications are posted,
 * which activities start and which stats the server received. Settings files are served encoded
 * through enc, while message lists are served as plain XML. The server is created before each test
 * and stopped after it, so every test starts with an empty remote folder and no stats.
 */
package com.bririlix.real3dsound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import updateserver.UpdateServer;

/** MainService and updateFetcher against the update-server stand-in, mapped from app-updates.example. */
public class ServiceFlowTest extends AppTestCase {

	/**
	 * The notification test expects this text cut at a space after "all free" and followed by "
	 * ...", so "to try today" is dropped.
	 */
	static final String LONG_TEXT = "A brand new pack of ocean sounds is here: waves, gulls, harbour bells and a storm at sea, "
			+ "all free to try today";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	UpdateServer server;

	@Before
	public void serve() throws IOException {
		// The folder path mirrors the served path, remote/real3dsoundsfree, under which
		// setting_googleplay.txt and message_googleplay.txt are read.
		new File(folder.getRoot(), "remote/real3dsoundsfree").mkdirs();
		// Port 80 matches the http links in the settings, which carry no port.
		server = new UpdateServer(folder.getRoot(), 80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Overwrites any earlier file with the same name, so a test can change the remote content
	 * between runs.
	 */
	void serve(String name, String text) throws IOException {
		Files.write(new File(folder.getRoot(), "remote/real3dsoundsfree/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Wraps the given pairs in the control object of a settings JSON and serves it encoded as
	 * setting_googleplay.txt.
	 */
	void settings(String control) throws IOException {
		serve("setting_googleplay.txt", enc("{\"control\":{" + control + "}}"));
	}

	static MainService startService() {
		// startCommand(0, 1) passes no flags and start id 1; idle then runs the work the service
		// posted.
		MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	static void fetch() {
		// Runs one fetch directly with the application context; idle lets it finish before the
		// test reads the store.
		new updateFetcher(RuntimeEnvironment.getApplication(), null, null, 2).execute("");
		idle();
	}

	@Test
	public void newerMarketVersionOpensTheUpdatePopupAtMostOnceInThreeDays() throws IOException {
		// Version 3.0 counts as newer, so the popup opens; it must carry FLAG_ACTIVITY_NEW_TASK
		// because a service, not an activity, starts it.
		settings("\"ver_googleplay\":\"3.0\"");
		startService();
		Intent popup = nextStarted();
		assertEquals(UpdatePopup.class.getName(), popup.getComponent().getClassName());
		assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// A second start right away falls inside the three-day window, so nothing opens.
		startService();
		assertNull(nextStarted());
		// Moving the shown time back four days (4 * 24 * 3600 * 1000 ms, computed as a long) puts
		// it outside the window, so the popup opens again.
		db().putLong("UpdatePopUpShownTime", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		startService();
		assertEquals(UpdatePopup.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void settingsFetchStoresEveryControlKeyAndDropsMissingOnes() throws IOException {
		// AdadControl is seeded first because a key missing from the new settings must be removed
		// from the store.
		store("AdadControl", "40");
		settings("\"appbrain_control\":100,\"exit_ads_adtoapp_control\":500,\"reward_video_count\":\"3\",\"update_period\":\"30\","
				+ "\"new_update_link\":\"http://app-updates.example/remote/real3dsoundsfree/setting2.txt\","
				+ "\"new_message_link\":\"http://app-updates.example/remote/real3dsoundsfree/message_googleplay.txt\"");
		startService();
		assertEquals("100", stored("AdsAppBrainControl"));
		assertEquals("500", stored("ExitAdToAppControl"));
		assertEquals("3", stored("RewardVideoCount"));
		assertEquals("30", stored("UpTime"));
		assertNull(stored("AdadControl"));
		// new_update_link is stored, but new_message_link, although sent, must not be.
		assertEquals("http://app-updates.example/remote/real3dsoundsfree/setting2.txt", stored("NewUpdateLink"));
		assertNull(stored("NewMessageLink"));
		// A successful fetch resets the error counter to 0.
		assertEquals("0", stored("NumberUpdateError"));
	}

	@Test
	public void newMessageIsNotifiedCutAtASpaceAndReportedShown() throws IOException {
		// new_message_number 2 makes the service read the message file; only the last message, id
		// 9, is notified.
		settings("\"new_message_number\":\"2\"");
		serve("message_googleplay.txt", "<messages><message id=\"7\" title=\"Old\" text=\"old\"/>"
				+ "<message id=\"9\" title=\"Ocean pack\" text=\"" + LONG_TEXT + "\" link=\"http://vendorapp.example/ocean\" mode=\"2\"/></messages>");
		startService();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with the message id, 9, as its id.
		Notification notification = shadowOf(manager).getNotification(9);
		assertEquals("Ocean pack", shadowOf(notification).getContentTitle());
		assertEquals("A brand new pack of ocean sounds is here: waves, gulls, harbour bells and a storm at sea, all free ...",
				shadowOf(notification).getContentText());
		// A tap goes to HandleIntent, which gets the message link as an extra.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HandleIntent.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://vendorapp.example/ocean", tap.getStringExtra("MessageLink"));
		// The settings' message number, not the message id, is stored as the last one shown.
		assertEquals("2", stored("LastShownMessageNumber"));
		// The first stat the server received must report the shown message with its id and the
		// app's package.
		Map<String, String> stat = server.stats().get(0);
		assertEquals("message_shown", stat.get("tag"));
		assertEquals("9", stat.get("message_id"));
		assertEquals("com.bririlix.real3dsoundfree", stat.get("package_name"));
	}

	@Test
	public void noMessageOrAMessageNotToNotifyPostsNothing() throws IOException {
		// An empty list notifies nothing; the later message carries notify 1 and must not be
		// posted either, yet the last-shown number still becomes 2 and no stat is sent.
		settings("\"new_message_number\":\"1\"");
		serve("message_googleplay.txt", "<messages></messages>");
		startService();
		settings("\"new_message_number\":\"2\"");
		serve("message_googleplay.txt", "<messages><message id=\"3\" title=\"Quiet\" text=\"quiet\" notify=\"1\"/></messages>");
		fetch();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
		assertEquals("2", stored("LastShownMessageNumber"));
		assertTrue(server.stats().isEmpty());
	}

	/**
	 * Starts HandleIntent the way a notification tap would, with message id 9 and the given mode
	 * and package, and returns the activity it started.
	 */
	static Intent tap(int mode, String pkg) {
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), HandleIntent.class).putExtra("FromNotify", 1)
				.putExtra("MessageID", 9).putExtra("MessageMode", mode).putExtra("MessagePackage", pkg)
				.putExtra("MessageLink", "http://vendorapp.example/ocean");
		Robolectric.buildActivity(HandleIntent.class, tap).setup();
		idle();
		return nextStarted();
	}

	@Test
	public void notificationTapOpensTheLinkOrTheAppAndReportsTheClick() {
		Intent link = tap(2, "");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://vendorapp.example/ocean"), link.getData());
		// Mode 2 with no package gives a plain view intent that any app able to show the link can
		// take.
		assertNull(link.getPackage());
		List<Map<String, String>> stats = server.stats();
		assertEquals("message_click", stats.get(0).get("tag"));
		assertEquals("9", stats.get(0).get("message_id"));

		// A named package that resolves nothing for the link is dropped, so the intent stays
		// unbound.
		assertNull(tap(2, "com.example.reader").getPackage());
		ResolveInfo reader = new ResolveInfo();
		reader.activityInfo = new ActivityInfo();
		reader.activityInfo.packageName = "com.example.reader";
		reader.activityInfo.name = "Reader";
		// Once the package manager knows an activity in com.example.reader for the view intent,
		// the tap targets that package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendorapp.example/ocean")).setPackage("com.example.reader"), reader);
		assertEquals("com.example.reader", tap(2, "com.example.reader").getPackage());

		// Mode 1 opens the app's own main screen instead of the link.
		assertEquals(MainActivity.class.getName(), tap(1, "").getComponent().getClassName());
	}

	@Test
	public void anUnchangedSettingsFileIsSkippedByItsMd5() throws IOException {
		settings("\"appbrain_control\":100");
		// The first fetch stores the value; after it is removed and the check time is reset, a
		// second fetch of the same bytes must not parse them again, yet it must still refresh
		// UpdateCheckTime.
		fetch();
		db().remove(enc("AdsAppBrainControl"));
		store("UpdateCheckTime", "0");
		fetch();
		assertNull(stored("AdsAppBrainControl"));
		assertNotEquals("0", stored("UpdateCheckTime"));

		// Changed content has a different hash, so it is parsed again.
		settings("\"appbrain_control\":90");
		fetch();
		assertEquals("90", stored("AdsAppBrainControl"));
	}

	@Test
	public void failedFetchesAreCountedAndMoreThanFiveWaitAnHour() throws IOException {
		// No settings file is served yet, so the fetch fails and the counter becomes 1.
		fetch();
		assertEquals("1", stored("NumberUpdateError"));

		settings("\"appbrain_control\":100");
		// More than five errors, the last one just now: the fetch is skipped, counted as one more
		// error, and the served settings are never read.
		store("NumberUpdateError", "6");
		store("UpdateCheckErrorTime", "" + System.currentTimeMillis());
		fetch();
		assertEquals("7", stored("NumberUpdateError"));
		assertNull(stored("AdsAppBrainControl"));

		// 3601000 ms is one hour and one second ago, past the wait, so the fetch runs, stores the
		// value and resets the counter.
		store("UpdateCheckErrorTime", "" + (System.currentTimeMillis() - 3601000));
		fetch();
		assertEquals("100", stored("AdsAppBrainControl"));
		assertEquals("0", stored("NumberUpdateError"));
	}

	@Test
	public void serviceFetchesOnlyWhenOnlineAndDueEvenAfterTheActivityClosedTheStore() throws IOException {
		settings("\"appbrain_control\":100");
		// The activity is opened and destroyed first, because the service must still write to the
		// store after the activity has closed it.
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		MainService service = startService();
		assertEquals("100", stored("AdsAppBrainControl"));
		// After fetching, the service records today's day of the year.
		assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), stored("LastDayCheckTime"));

		db().remove(enc("AdsAppBrainControl"));
		// Neither a restart with a null intent nor a new start on the same day may fetch again.
		service.onStartCommand(null, 0, 2);
		idle();
		startService();
		assertNull(stored("AdsAppBrainControl"));

		// With update_period 30 and the last check 31 minutes ago, the period has passed, so the
		// next start fetches.
		settings("\"appbrain_control\":80,\"update_period\":\"30\"");
		store("UpTime", "30");
		store("UpdateCheckTime", "" + (System.currentTimeMillis() - 31 * 60000));
		startService();
		assertEquals("80", stored("AdsAppBrainControl"));

		settings("\"appbrain_control\":70");
		// A day three days old would make a fetch due, but with no active network the service must
		// not fetch, so 80 stays.
		store("LastDayCheckTime", "" + (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 3));
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		startService();
		assertEquals("80", stored("AdsAppBrainControl"));
	}

	@Test
	public void messageListGivesTheLastMessageAndReadsMissingAttributesAsEmpty() throws IOException {
		// saveMessageList returns the last message and writes the raw XML to
		// Const.myMessageFileName in the files folder.
		MsgItem last = UtilMsg.saveMessageList("<list><message id=\"4\" title=\"A\" package=\"p\" mode=\"2\" ongoing=\"1\"/>"
				+ "<message id=\"5\" mode=\"two\"/></list>");
		// Message 5 has no title or package and "two" as its mode, so the getters give empty
		// strings and 0.
		assertEquals(5, last.getID());
		assertEquals("", last.getTitle());
		assertEquals("", last.getPackageName());
		assertEquals(0, last.getMode());
		assertEquals(0, last.getOngoing());
		assertTrue(new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				Const.myMessageFileName).toPath()), StandardCharsets.UTF_8).contains("id=\"4\""));
		// An empty list and text that is not XML both give null.
		assertNull(UtilMsg.saveMessageList("<list></list>"));
		assertNull(UtilMsg.saveMessageList("not xml <"));
	}
}
