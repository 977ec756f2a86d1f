package com.sylanix.apps.reader.handler;

/**
 * Callbacks that BookMLParser makes, in file order, for the markers of the chapter it reads.
 */
public interface IBookMLHandler {
	void startDocument(String title);

	void startChapter(String num);

	void onHeader1(String headerText);

	void onHeader2(String headerText);

	void onHeader3(String headerText);

	void onPara(String paragraph);

	void onParaLine(String paragraphLine);

	void onTitle(String chapterTitle);

	void onDesc(String chapterDescription);

	void onPageHeading(String pageHeading);

	void onImg(String img);

	/**
	 * In BookMLHandler a credit attaches to the image just before it; a credit after other content
	 * is dropped.
	 */
	void onImgCr(String imgCr);

	void endChapter();

	void endDocument();
}
