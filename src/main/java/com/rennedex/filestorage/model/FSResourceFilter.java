package com.rennedex.filestorage.model;

/**
 * Conditions of a request: the ETags sent as If-Match and If-None-Match.
 * A request whose condition fails ends in FSServiceException.
 */
public class FSResourceFilter {

	private String ifMatch;
	private String ifNoneMatch;

	/**
	 * @param ifMatch The request is done only if the resource has this ETag. This may be null.
	 * @param ifNoneMatch The request is done only if the resource does not have this ETag. This may be null.
	 */
	public FSResourceFilter(String ifMatch, String ifNoneMatch) {
		// Either value may be null, and the client methods also take a null filter for no
		// condition.
		this.ifMatch = ifMatch;
		this.ifNoneMatch = ifNoneMatch;
	}

	public String getIfMatch() {
		return ifMatch;
	}

	public String getIfNoneMatch() {
		return ifNoneMatch;
	}

}
