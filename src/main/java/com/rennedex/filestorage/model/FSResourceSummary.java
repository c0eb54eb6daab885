/*
 * A mutable holder for one listed container, folder or file, filled through its setters and read
 * through its getters, with no checks on any value. FSResourceInfo extends it with meta data.
 */
package com.rennedex.filestorage.model;

/**
 * One entry of a list: a container, folder or file and its state.
 * 
 * @see FSClient#list(FSResourceID, FSResourceFilter, String, int)
 */
public class FSResourceSummary {

	private FSResourceID resourceId;
	/**
	 * CliUtils tells containers and folders from files by this value.
	 */
	private FSResourceType type;
	private String eTag;
	private FSResourceStatus status;
	private long lastModified;
	private String contentType;
	/**
	 * For a file, its length in bytes: the list test reads 3 for the three-byte "xyz".
	 */
	private long size;

	public void setResourceId(FSResourceID resourceId) {
		this.resourceId = resourceId;
	}

	public FSResourceID getResourceId() {
		return resourceId;
	}

	public void setType(FSResourceType type) {
		this.type = type;
	}

	public FSResourceType getType() {
		return type;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getETag() {
		return eTag;
	}

	public void setStatus(FSResourceStatus status) {
		this.status = status;
	}

	public FSResourceStatus getStatus() {
		return status;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

}
