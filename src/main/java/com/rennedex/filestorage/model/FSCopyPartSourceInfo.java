/*
 * Describes where one part's content is copied from: a source resource, the destination part
 * number and an optional byte range. The constructor validates the source and part number, while
 * the range is added afterwards through setSourceRange.
 */
package com.rennedex.filestorage.model;

public class FSCopyPartSourceInfo {

	private FSResourceID srcRid;
	private int destPartNum;
	private boolean isRangeCopy;
	private long startOffset;
	private long endOffset;
	
	
	public FSCopyPartSourceInfo(FSResourceID srcRid, int destPartNum) {
		// Part number 0 is accepted here, only negatives are rejected; setSrcRid and later calls
		// do not repeat this check.
		if((srcRid == null) || (destPartNum < 0))  throw new IllegalArgumentException();
	
		this.srcRid = srcRid;
		this.destPartNum = destPartNum;
	}
	
	public void setSrcRid(FSResourceID srcRid) {
		this.srcRid = srcRid;
	}
	
	public FSResourceID getSrcRid() {
		return this.srcRid;
	}
	
	
	public int getDestPartNum() {
		return this.destPartNum;
	}
	
	/**
	 * If isRangeCopy==true, only part of the source content (specified by startOffset and endOffset) will be copied. 
	 */
	public boolean isRangeCopy() {
		return isRangeCopy;
	}
	
	/**
	 * Offsets are stored unchecked, so start may exceed end, and once called the range flag stays
	 * true because nothing resets it; without this call the offsets stay 0.
	 */
	public void setSourceRange(long startOffset, long endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		
		this.isRangeCopy = true;
	}
	
	public long getStartOffset() {
		return this.startOffset;
	}
	
	public long getEndOffset() {
		return this.endOffset;
	}
	
}
