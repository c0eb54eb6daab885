package com.rennedex.filestorage.model;

/**
 * The content type and meta data of a large file to be uploaded in parts.
 * 
 * @see FSClient#largeFileInitiate(FSResourceID, FSLargeFileInitiateRequest)
 */
public class FSLargeFileInitiateRequest {

	private String contentType;
	private FSMetaData metaData;

	/**
	 * @param contentType Content type such as "video/mp4". null gives "application/octet-stream".
	 * @param metaData Meta data given to the file. This may be null.
	 */
	public FSLargeFileInitiateRequest(String contentType, FSMetaData metaData) {
		// Both values are stored as given; this class does not replace a null content type.
		this.contentType = contentType;
		this.metaData = metaData;
	}

	public String getContentType() {
		return contentType;
	}

	public FSMetaData getMetaData() {
		return metaData;
	}

}
