/*
 * Mutable holder for one resource entry produced by XML listing parsing, with isValid checking
 * that the fields fit the resource type. Size and lastModified start at -1, and type and
 * contentType start at null, meaning not yet set.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSResourceType;

/**
 * Resource information returned from SAX xml parsing, using internally.
 * 
 *
 */
public class FSListInfo {
	private String eTag;
	private String name;
	private FSResourceType type = null;
	private long size = -1;
	private long lastModified = -1;
	private String contentType = null;
	
	/**
	 * A folder is valid only with a positive lastModified, no content type and size still at -1. A
	 * file needs a size of zero or more, a positive lastModified and a content type. For example,
	 * a file with size 0, lastModified 1 and type text/plain passes, while any entry with no type
	 * fails.
	 */
	public boolean isValid() {
		if( type == FSResourceType.FOLDER ) {
			if( lastModified > 0 && contentType == null && size == -1) {
				return true;
			} else {
				return false;
			}
		} else if( type == FSResourceType.FILE ) {
			if( size >= 0) {
				if( lastModified > 0 && contentType != null ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public FSListInfo() {
	}
	/**
	 * The eTag is not set here and stays null until setETag is called.
	 */
	public FSListInfo(String name, FSResourceType type, long size, long lastModified, String contentType ) {
		setName(name);
		this.type = type;
		this.size = size;
		this.lastModified = lastModified;
		this.contentType = contentType;
	}
	public void setETag(String eTag) {
		this.eTag = eTag;
	}
	public String getETag() {
		return this.eTag;
	}
	public void setName(String name) {
		this.name= name;
	}
	public String getName() {
		return name;
	}
	public void setType(FSResourceType type) {
		this.type = type;
	}
	public FSResourceType getType() {
		return type;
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
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}
}
