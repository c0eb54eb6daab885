/*
 * Pairs a part number with its eTag, validated only at construction.
 */
package com.rennedex.filestorage.model;

public class FSPartCompletionInfo {

	private int partNumber;
	private String eTag;
	
	public FSPartCompletionInfo(int partNumber, String eTag) {
		// Part numbers start at 1 and eTag must be non-null; the setters below bypass both checks.
		if((partNumber <= 0) || (eTag == null))  throw new IllegalArgumentException();
		
		this.partNumber = partNumber;
		this.eTag = eTag;
	}
	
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
	
}
