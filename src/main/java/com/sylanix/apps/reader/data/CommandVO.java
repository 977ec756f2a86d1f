/*
 * One laid-out entry: its text, an image path, or null, tagged with a COMMAND_TYPE; both fields
 * are public and mutable.
 */
package com.sylanix.apps.reader.data;

public class CommandVO {
	public static enum COMMAND_TYPE {
		CHAPTER_TITLE, CHAPTER_PAGE_HEADING, CHAPTER_DESC, PARAGRAPH, HEADER1, HEADER2, HEADER3, IMAGE, IMAGE_CR, NEW_LINE
	};

	public String script;
	public COMMAND_TYPE commandType;

	public CommandVO(String line, COMMAND_TYPE commandType) {
		this.script = line;
		this.commandType = commandType;
	}

}
