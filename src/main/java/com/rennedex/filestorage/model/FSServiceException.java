/*
 * Keeps a server error code and message separately; the superclass message combines them as
 * "code:message", but getMessage returns only the message.
 */
package com.rennedex.filestorage.model;

/**
 * サーバーが処理できなかったエラー。
 * 
 *
 */
public class FSServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;
	
	public FSServiceException(String codeString, String message) {
		super(codeString + ":" + message);
		this.code = codeString;
		this.message = message;
	}

	public String getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
}
