/*
 * Writes a settings file and a message list into target/update-server, starts MainActivity and
 * then the service it asked for, and prints the title, every ring row with its lock state, the
 * banner text, any screen opened on start, the notifications and the posted stats. The server is
 * stopped in finally, so a failure anywhere still frees its port.
 */
package com.bririlix.real3dsound;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlix.real3dsoundfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import updateserver.UpdateServer;

/**
 * The README's start command (left out of the test run): MainActivity launched as the launcher
 * does, the update-server stand-in serving a settings file and a message, the MainService the
 * activity started run by the host, and what the screen shows printed and saved as a picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// A fixed folder under target, not a temporary one, so the served files are still there
		// after the run.
		File root = new File("target/update-server");
		File remote = new File(root, "remote/real3dsoundsfree");
		remote.mkdirs();
		// The settings are encoded through enc as the app expects, while the message list is
		// written as plain XML.
		Files.write(new File(remote, "setting_googleplay.txt").toPath(), enc("{\"control\":{\"ver_googleplay\":\"2.0\","
				+ "\"new_message_number\":\"1\",\"reward_video_count\":\"5\"}}").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(remote, "message_googleplay.txt").toPath(), ("<messages><message id=\"1\" title=\"Welcome\" "
				+ "text=\"Tap a sound to play it, or watch a video to unlock more.\" mode=\"1\"/></messages>").getBytes(StandardCharsets.UTF_8));
		UpdateServer server = new UpdateServer(root, 80);
		try {
			Context app = org.robolectric.RuntimeEnvironment.getApplication();
			// An explicit MAIN and LAUNCHER intent, so the activity receives what a launcher would
			// send.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, MainActivity.class.getName());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			// Read before the service runs, so it holds only what the activity itself opened on
			// its first start, or null.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			// The service is built from the intent the activity started, so it gets the same
			// extras; startCommand(0, 1) and idle let it fetch and post.
			Robolectric.buildService(MainService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
			idle();

			System.out.println("== " + ((TextView) activity.findViewById(R.id.tv_user_title)).getText());
			ListView list = activity.findViewById(R.id.listView_ring);
			// Rows are built through the adapter's getView rather than read from the screen, so
			// rows below the visible area are printed too.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				// Columns: the row number counted from 1, the title padded to 28, the time padded
				// to 9, then locked or unlocked from the lock icon's visibility.
				System.out.printf("%2d  %-28s %-9s %s%n", i + 1, ((TextView) row.findViewById(R.id.text_title)).getText(),
						((TextView) row.findViewById(R.id.text_time)).getText(),
						row.findViewById(R.id.img_lock).getVisibility() == View.VISIBLE ? "locked" : "unlocked");
			}
			System.out.println("banner: " + ((TextView) activity.findViewById(R.id.adtoapp_banner)).getText());
			System.out.println("opened on first start: " + (opened == null ? "-" : opened.getComponent().getShortClassName()));
			NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			for (Notification notification : shadowOf(manager).getAllNotifications())
				System.out.println("notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
			System.out.println("stats posted to the update server: " + server.stats());

			View screen = activity.getWindow().getDecorView();
			// The decor view has its laid-out size because setup ran, and the NATIVE graphics mode
			// makes the draw fill the bitmap with real pixels.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
				// PNG is lossless, so Android ignores the quality value of 100.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/start-screen.png");
		} finally {
			server.stop();
		}
	}
}
