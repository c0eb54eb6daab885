package com.rennedex.filestorage.model;

public class FSCopyFileSourceInfo {

	private FSResourceID srcRid;
	private boolean isRangeCopy;
	private long startOffset;
	private long endOffset;
	
	/**
	 * Defaults to true, so source metadata is copied unless setMetaData is called.
	 */
	private boolean isCopyMeta = true;
	private String contentType;
	private FSMetaData metaData;
	
	public FSCopyFileSourceInfo(FSResourceID srcRid) {
		this.srcRid = srcRid;
	}
	
	public void setSrcRid(FSResourceID srcRid) {
		this.srcRid = srcRid;
	}
	
	public FSResourceID getSrcRid() {
		return this.srcRid;
	}
	
	/**
	 * If isRangeCopy==true, only part of the source content (specified by startOffset and endOffset) will be copied. 
	 */
	public boolean isRangeCopy() {
		return isRangeCopy;
	}
	
	/**
	 * This is the only way to turn on isRangeCopy, and nothing turns it off again.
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
	
	/**
	 *  If isCopyMeta==true, the meta data of the source file will be copied to the target file.
	 */
	public boolean isCopyMeta() {
		return isCopyMeta;
	}
	
	/**
	 * If not specified, the Content-Type of the source file will be copied to the target file.
	 * If specified, that will be set as the Content-Type of the target file.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	/**
	 * If specified, metaData will be applied to the target file, and the 'isCopyMeta' flag is set to false. 
	 */
	public void setMetaData(FSMetaData metaData) {
		// Clears isCopyMeta even when metaData is null, and no setter restores it to true.
		this.isCopyMeta = false;
		
		this.metaData = metaData;
	}
	
	public FSMetaData getMetaData() {
		return this.metaData;
	}
}
