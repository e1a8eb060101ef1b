/*
 * Holds one forum thread or answer as Gson fills it from a list reply; it has getters only. Main
 * keys its read mark on fid and id and shows subject and message in the dialog.
 */
package com.velbenix.entity;

/** A forum thread or one of my answers. */
public class BBS {

	private String fid;
	private String id;
	private String subject;
	private String author;
	private String replies;
	private String views;
	/** yyyy-MM-dd HH:mm:ss */
	private String dateline;
	private String message;

	public String getFid() {
		return fid;
	}

	public String getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public String getReplies() {
		return replies;
	}

	public String getViews() {
		return views;
	}

	public String getDateline() {
		return dateline;
	}

	public String getMessage() {
		return message;
	}
}
