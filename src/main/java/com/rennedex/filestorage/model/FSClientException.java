/*
 * Checked exception that carries either a message, a cause, or both.
 */
package com.rennedex.filestorage.model;

public class FSClientException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public FSClientException(Throwable cause) {
		super(cause);
	}
	
	public FSClientException(String causeString) {
		super(causeString);
	}
	
	public FSClientException(String causeString, Throwable e) {
		super(causeString, e);
	}
}
