/*
 * Display row for a list: a title, an optional subtitle and the row's position, all set and read
 * directly without checks.
 */
package com.galdavik.model;

public class ListEntry {

	private String title;
	private int position;
	private String subtitle;
	
	public String getTitle() {
		return title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
	    return position;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

}
