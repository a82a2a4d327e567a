/*
 * Holds one Results row in public fields with getters. The constructor does not take unread, so it
 * stays null until a caller sets it, as DatabaseHandler.getAllNews does.
 */
package com.renlanix.suratchannel;

public class News {
	public String name;
	public String date;
	public String link;
	public int id;
	public String seen;
	public String code;
	public String unread;

	public News(int id, String name, String date, String link, String code, String seen) {

		this.id = id;
		this.name = name;
		this.date = date;
		this.code = code;
		this.link = link;
		this.seen = seen;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	public String getCode() {
		return code;
	}

	public String getSeen() {
		return seen;
	}

	public String getUnread() {
		return unread;
	}
}
