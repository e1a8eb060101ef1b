package com.velbenix.entity;

/** A picture of an album. */
public class Picture {

	private String title;
	private String img;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}
