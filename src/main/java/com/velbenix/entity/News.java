package com.velbenix.entity;

/** A news item; a carousel item has the id "change_pic" and holds the focus news in result. */
public class News {

	private String id;
	private String title;
	/** epoch milliseconds */
	private String senddate;
	private String img;
	public Result<News> result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getSenddate() {
		return senddate;
	}

	public String getImg() {
		return img;
	}
}
