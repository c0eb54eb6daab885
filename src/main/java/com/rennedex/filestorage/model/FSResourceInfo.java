package com.rennedex.filestorage.model;

/**
 * The state and meta data of one container, folder or file.
 * 
 * @see FSClient#getResourceInfo(FSResourceID, FSResourceFilter)
 */
public class FSResourceInfo extends FSResourceSummary {

	/**
	 * Null until the client sets it. The type, ETag, size and other fields come from the
	 * superclass.
	 */
	private FSMetaData metaData;

	public void setMetaData(FSMetaData metaData) {
		this.metaData = metaData;
	}

	public FSMetaData getMetaData() {
		return metaData;
	}

}
