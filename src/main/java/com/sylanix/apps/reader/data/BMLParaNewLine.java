/*
 * Paragraph whose wrapped lines get no trailing NEW_LINE command in the engine.
 */
package com.sylanix.apps.reader.data;

public class BMLParaNewLine extends BMLPara {

	public BMLParaNewLine(String script) {
		super(script);
	}

}
