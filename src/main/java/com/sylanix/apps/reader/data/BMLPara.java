/*
 * Paragraph tag, wrapped into PARAGRAPH lines and then a NEW_LINE command.
 */
package com.sylanix.apps.reader.data;

public class BMLPara extends BMLTag {

	public BMLPara(String script) {
		super(script);
	}

}
