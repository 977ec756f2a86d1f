/*
 * Reads a BookML text asset line by line and turns it into handler callbacks for a single chapter.
 * Marker lines start with "~~". Plain text lines are reported only while the requested chapter is
 * open, and a para marker decides whether the next text line starts a paragraph or continues one.
 * Parsing stops at the next chapter marker after the requested one, or at end of file, and
 * endDocument is then called.
 */
package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;

import com.sylanix.apps.reader.handler.IBookMLHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BookMLParser {
	private String filePath;
	private AssetManager assetManager;

	public BookMLParser(String filePath,
			AssetManager assetManager) {
		this.filePath = filePath;
		this.assetManager = assetManager;
	}

	public void parse(IBookMLHandler iBookMLHandler, int chapterNumber) throws FileNotFoundException, IOException {
		InputStream inputStream = assetManager.open(filePath);
		
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		
		String line = null;
		
		boolean processChapter = false;
		boolean processPara = false;
		String key = null;
		
		while ((line = bufferedReader.readLine()) != null) {
			
			if (line.startsWith("~~")) {
				
				// A marker such as "~~title~~Intro" splits into ["", "title", "Intro"], so the key
				// is at index 1 and the value at index 2.
				String [] bmlText = line.split("~~");
				
				key = bmlText[1];
				
				if (key.equals("book")) {
					// The book line comes before any chapter, when processChapter is still false.
					if (!processChapter) {
						iBookMLHandler.startDocument(bmlText[2]);
					}
				} else if (key.equals("chapter")) {
					// The number is compared as text, so for chapterNumber 3 only "~~chapter~~3"
					// opens the chapter, and any earlier chapter marker is skipped.
					if (bmlText[2].equals(chapterNumber+"")) {
						iBookMLHandler.startChapter(bmlText[2]);
						processChapter = true;
						continue;
					}
					// The first chapter marker after the requested chapter closes it; if the file
					// ends first, endChapter is not called.
					if(processChapter) {
						iBookMLHandler.endChapter();
						break;
					}
				} else if (key.equals("header1")) {
					if (processChapter) {
						iBookMLHandler.onHeader1(bmlText[2]);
					}
				} else if (key.equals("header2")) {
					if (processChapter) {
						iBookMLHandler.onHeader2(bmlText[2]);
					}
				} else if (key.equals("header3")) {
					if (processChapter) {
						iBookMLHandler.onHeader3(bmlText[2]);
					}
				} else if (key.equals("title")) {
					if (processChapter) {
						iBookMLHandler.onTitle(bmlText[2]);
					}
				} else if (key.equals("desc")) {
					if (processChapter) {
						iBookMLHandler.onDesc(bmlText[2]);
					}
				} else if (key.equals("page_heading")) {
					if (processChapter) {
						iBookMLHandler.onPageHeading(bmlText[2]);
					}
				} else if (key.equals("img")) {
					if (processChapter) {
						iBookMLHandler.onImg(bmlText[2]);
					}
				} else if (key.equals("imgcr")) {
					if (processChapter) {
						iBookMLHandler.onImgCr(bmlText[2]);
					}
				} else if (key.equals("para")) {
					// This only sets a flag, because the paragraph text is on the following line.
					processPara = true;
				}
				
				
				
			} else if (processChapter) {
				if (processPara) {
					iBookMLHandler.onPara(line);
					// the para marker applies to the next text line only
					processPara = false;
				} else {
					iBookMLHandler.onParaLine(line);
				}
				
			}
			
		}

		bufferedReader.close();
		inputStreamReader.close();
		inputStream.close();
		
		iBookMLHandler.endDocument();
	}
	
}
