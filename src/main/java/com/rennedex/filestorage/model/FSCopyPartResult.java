/*
 * Mutable holder for a part copy's result: an eTag and a last-modified timestamp, null and 0 until
 * set.
 */
package com.rennedex.filestorage.model;

public class FSCopyPartResult {

	private String eTag;
	private long lastModifiedTs;

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getETag() {
		return eTag;
	}

	public void setLastModifiedTs(long lastModifiedTs) {
		this.lastModifiedTs = lastModifiedTs;
	}

	public long getLastModifiedTs() {
		return lastModifiedTs;
	}

}
