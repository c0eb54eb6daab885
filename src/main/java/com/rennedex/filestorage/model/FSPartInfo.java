/*
 * Plain mutable description of one part: number, eTag, size and last-modified time, all zero or
 * null until their setters are called.
 */
package com.rennedex.filestorage.model;

public class FSPartInfo {

	private int partNumber;
	private String eTag;
	private long size;
	private long lastModified;
	
	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	public int getPartNumber() {
		return partNumber;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getETag() {
		return eTag;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLastModified() {
		return lastModified;
	}
	
}
