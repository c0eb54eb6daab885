/*
 * Holds the eTag from uploading a file, null until set.
 */
package com.rennedex.filestorage.model;

public class FSUploadFileResult {

	private String eTag;

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getETag() {
		return eTag;
	}

}
