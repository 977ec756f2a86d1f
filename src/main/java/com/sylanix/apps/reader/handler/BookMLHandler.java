/*
 * Receives parser callbacks and builds one BMLChapter from them. Title, description and page
 * heading are set on the chapter itself. Headers, paragraphs, paragraph lines and images are
 * appended to its contents list in the order they arrive. The document and chapter start and end
 * callbacks do nothing.
 */
package com.sylanix.apps.reader.handler;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;

public class BookMLHandler implements IBookMLHandler {

	/**
	 * Created by the constructor; callers read it after parsing to get the built chapter.
	 */
	public BMLChapter bmlChapter;
	
	@Override
	public void startDocument(String title) {
		
	}

	@Override
	public void startChapter(String num) {
		
	}

	@Override
	public void onHeader1(String headerText) {
		// All three header levels produce the same BMLHeader, so the chapter contents do not
		// record which level a header was.
		BMLHeader header = new BMLHeader(headerText);
		bmlChapter.getContents().add(header);
	}
	
	@Override
	public void onHeader2(String headerText) {
		BMLHeader header = new BMLHeader(headerText);
		bmlChapter.getContents().add(header);
	}
	
	@Override
	public void onHeader3(String headerText) {
		BMLHeader header = new BMLHeader(headerText);
		bmlChapter.getContents().add(header);
	}
	
	@Override
	public void onPara(String paragraph) {
		BMLPara para = new BMLPara(paragraph);
		bmlChapter.getContents().add(para);
	}

	@Override
	public void onParaLine(String paragraphLine) {
		BMLParaNewLine para = new BMLParaNewLine(paragraphLine);
		bmlChapter.getContents().add(para);
	}
	
	@Override
	public void onTitle(String chapterTitle) {
		bmlChapter.setTitle(chapterTitle);
	}
	
	@Override
	public void onDesc(String chapterDescription) {
		bmlChapter.setDescription(chapterDescription);
	}
	
	@Override
	public void onPageHeading(String pageHeading) {
		bmlChapter.setPageHeading(pageHeading);
	}
	
	@Override
	public void onImg(String img) {
		BMLImg bmlImg = new BMLImg(img);
		bmlChapter.getContents().add(bmlImg);
	}

	@Override
	public void onImgCr(String imgCr) {
		// An image credit attaches to whichever item was added last; if that item is not an image,
		// the credit is dropped.
		BMLTag bmlTag = bmlChapter.getContents().get(bmlChapter.getContents().size()-1);
		if (bmlTag instanceof BMLImg) {
			((BMLImg)bmlTag).setCopyRightReference(imgCr);
		}
	}

	public BookMLHandler(int chapter) {
		bmlChapter = new BMLChapter(chapter);
	}
	
	@Override
	public void endChapter() {
		
	}

	@Override
	public void endDocument() {

	}
}
