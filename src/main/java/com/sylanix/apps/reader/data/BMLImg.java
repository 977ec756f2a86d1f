package com.sylanix.apps.reader.data;

/**
 * Image tag whose script is a file name that the engine appends to the images path.
 */
public class BMLImg extends BMLTag {
	private String copyRightReference;

	public BMLImg(String script) {
		super(script);
	}

	public String getCopyRightReference() {
		return copyRightReference;
	}

	public void setCopyRightReference(String copyRightReference) {
		this.copyRightReference = copyRightReference;
	}

}
