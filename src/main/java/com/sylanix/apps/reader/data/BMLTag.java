package com.sylanix.apps.reader.data;

/**
 * Base of the chapter's content tags; the script is the tag's text, or the image file name.
 */
public class BMLTag {
	private String script;

	/**
	 * Subclasses such as BMLImg add their own fields, like the image credit.
	 */
	public BMLTag(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
