/*
 * Holds one search hit's location: section and chapter titles with their indexes, kept as public
 * fields.
 */
package com.sylanix.apps.tamil.kamarajar.data;

public class SearchFragment {

	public String sectionTitle;
	public int sectionIndex;
	public String chapterTitle;
	public int chapterIndex;

	/**
	 * The titles come before the indexes in the argument order.
	 */
	public SearchFragment(String sectionTitle, String chapterTitle, int sectionIndex, int chapterIndex){
		this.sectionTitle = sectionTitle;
		this.sectionIndex = sectionIndex;
		this.chapterTitle = chapterTitle;
		this.chapterIndex = chapterIndex;

	}
}
