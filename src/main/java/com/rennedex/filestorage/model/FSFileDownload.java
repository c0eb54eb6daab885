package com.rennedex.filestorage.model;

import java.io.InputStream;

/**
 * A file being downloaded: its headers, and the stream of its content.
 * 
 * @see FSClient#download(FSResourceID, FSResourceFilter)
 */
public class FSFileDownload {

	private FSResourceID resourceId;
	private String eTag;
	private String contentType;
	/**
	 * downloadSize comes from Content-Length, and size is the whole file. For example, 100 bytes
	 * of a 733-byte file give 100 and 733. Without Content-Range, both are equal.
	 */
	private long downloadSize;
	private long size;
	private long lastModified;
	private FSMetaData metaData;
	/**
	 * Set only when the response had a body; otherwise it stays null.
	 */
	private InputStream inputStream;

	public void setResourceId(FSResourceID resourceId) {
		this.resourceId = resourceId;
	}

	public FSResourceID getResourceId() {
		return resourceId;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getETag() {
		return eTag;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The number of bytes in this download: the whole file, or the requested range.
	 */
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	/**
	 * The size of the whole file.
	 */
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

	public void setMetaData(FSMetaData metaData) {
		this.metaData = metaData;
	}

	public FSMetaData getMetaData() {
		return metaData;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

}
