/*
 * Immutable holder for one message element read by UtilMsg.saveMessageList. String fields are ""
 * when the attribute is missing, and numeric fields are 0 when it is missing or not a number. Only
 * the constructor sets the fields, and getters expose them.
 */
package com.bririlix.real3dsound;

public class MsgItem {

	private int id, mode, notify, ongoing;
	private String title, text, image, link, packageName;

	public MsgItem(int id, String title, String text, String image, String link, String packageName,
			int mode, int notify, int ongoing) {
		this.id = id;
		this.title = title;
		this.text = text;
		this.image = image;
		this.link = link;
		this.packageName = packageName;
		this.mode = mode;
		this.notify = notify;
		this.ongoing = ongoing;
	}

	public int getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getMode() {
		return mode;
	}

	public int getNotify() {
		return notify;
	}

	public int getOngoing() {
		return ongoing;
	}
}
