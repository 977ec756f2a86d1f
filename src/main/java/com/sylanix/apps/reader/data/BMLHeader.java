/*
 * Tag kind the chapter engine lays out as header-font HEADER1 lines.
 */
package com.sylanix.apps.reader.data;

public class BMLHeader extends BMLTag {
	public BMLHeader(String script) {
		super(script);
	}
}
