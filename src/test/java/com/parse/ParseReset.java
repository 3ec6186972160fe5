/*
 * Waits up to five seconds for each Parse disk-check thread, then clears the eventually queue and
 * the plugin registries before the next initialization.
 */
package com.parse;

/** Robolectric makes the application anew for each test but keeps Parse's static state. */
public final class ParseReset {

	public static void reset() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Parse.initialize Disk Check")) {
				thread.join(5000);
			}
		}
		Parse.eventuallyQueue = null;
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
