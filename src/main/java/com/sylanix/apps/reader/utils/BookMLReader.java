/*
 * Loads one chapter of a book asset and lays it out for display. The asset is parsed into a
 * BMLChapter, optionally converted for TTF, and then handed to ChapterProcessingEngine with the
 * page and font measurements to produce a ChapterVO.
 */
package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.engines.ChapterProcessingEngine;
import com.sylanix.apps.reader.handler.BookMLHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

public class BookMLReader {
	
	private String bookURI = null;
	
	/**
	 * Must be called before loadChapter, which passes bookURI to the parser as the asset path.
	 */
	public void init(String bookURI) {
		this.bookURI = bookURI;
	}

	public ChapterVO loadChapter (int chapter, AssetManager assetManager,
			Paint textPaint, float contentWidth, float contentHeight, float titleFontSize,
			float headerFontSize, float paraFontSize, float pageHeaderFontSize,
			float lineSpace, String imagesPath, boolean isTTF) throws FileNotFoundException, IOException {
		BookMLParser bookMLParser = new BookMLParser(bookURI, assetManager);
		BookMLHandler bookMLHandler = new BookMLHandler(chapter);
		bookMLParser.parse(bookMLHandler, chapter);
		
		ChapterProcessingEngine chapterProcessingEngine = new ChapterProcessingEngine(textPaint, contentWidth, contentHeight, titleFontSize, headerFontSize, paraFontSize, pageHeaderFontSize, lineSpace);
		
		// The conversion works on the parsed chapter before layout, so processChapter sees the
		// converted content.
		if (isTTF) {
			chapterProcessingEngine.updateChapterForTTFConversion(bookMLHandler.bmlChapter);
		}
				
		return chapterProcessingEngine.processChapter(bookMLHandler.bmlChapter, imagesPath);
	}
}
