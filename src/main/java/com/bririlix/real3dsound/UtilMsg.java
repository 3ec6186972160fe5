/*
 * Saves downloaded message text to a private file, then walks it with a pull parser to turn the
 * last message element into a MsgItem. The helpers attr and number read each attribute with fixed
 * defaults.
 */
package com.bririlix.real3dsound;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileOutputStream;
import java.io.StringReader;

public class UtilMsg {

	/**
	 * Saves the message file text under Const.myMessageFileName and returns its last message
	 * element, or null when it holds none or is not well-formed XML.
	 */
	static MsgItem saveMessageList(String text) {
		// Needs SoundApplication.onCreate to have run. A failed write is only logged, and parsing
		// still goes on.
		try (FileOutputStream out = SoundApplication.getAppInstance().openFileOutput(Const.myMessageFileName, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		MsgItem last = null;
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(text));
			// Each message element replaces the previous result, so with two messages the second
			// one is returned.
			for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
				if (event == XmlPullParser.START_TAG && p.getName().equals("message"))
					last = new MsgItem(number(p, "id"), attr(p, "title"), attr(p, "text"), attr(p, "image"),
							attr(p, "link"), attr(p, "package"), number(p, "mode"), number(p, "notify"), number(p, "ongoing"));
			}
		} catch (Exception e) {
			// Any parse error also discards the messages already read.
			return null;
		}
		return last;
	}

	private static String attr(XmlPullParser p, String name) {
		String value = p.getAttributeValue(null, name);
		// Missing attributes become "", so MsgItem string fields are never null.
		return value == null ? "" : value;
	}

	private static int number(XmlPullParser p, String name) {
		try {
			// " 3 " gives 3, while "", "x" or a missing attribute gives 0.
			return Integer.parseInt(attr(p, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
