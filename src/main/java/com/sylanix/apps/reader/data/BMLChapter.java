/*
 * Holds one chapter's parsed data. The title, description and page heading stay null until their
 * setters run, and the chapter number is fixed by the constructor.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed chapter: its number, title, description, page heading and the content tags in file
 * order.
 */
public class BMLChapter {
	private int chapterNumber;
	private String title;
	private String description;
	private String pageHeading;
	private List<BMLTag> contents = new ArrayList<BMLTag>();

	public BMLChapter(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	/**
	 * Returns the list itself, so callers fill the chapter by adding tags to it, as the tests do
	 * through getContents().add.
	 */
	public List<BMLTag> getContents() {
		return contents;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPageHeading() {
		return pageHeading;
	}

	public void setPageHeading(String pageHeading) {
		this.pageHeading = pageHeading;
	}
}
