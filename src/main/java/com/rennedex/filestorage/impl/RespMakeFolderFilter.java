package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSMakeFolderResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Http response filter for make folder.
 * <p>
 * If the folder is created successfully, interceptor expects 'Etag' header.
 * On finding the header, Etag value is set to session and returns to caller.
 * Otherwise, exception thrown.
 * </p>
 *
 */
public class RespMakeFolderFilter implements HttpResponseInterceptor {
	private static RespMakeFolderFilter instance = new RespMakeFolderFilter();
	
	private RespMakeFolderFilter() {
	}
	
	static public RespMakeFolderFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		// The context must be the FSHttpSession; any other HttpContext fails here with a
		// ClassCastException.
		FSHttpSession fsSession = (FSHttpSession)context;		
		
		Header eTagHeader = response.getLastHeader("ETag");
		// A missing ETag is taken as a failed creation, and the session result is left unset.
		if( eTagHeader == null ) {
			throw new HttpException("Response has no required header:ETag");
		}
		FSMakeFolderResult result = new FSMakeFolderResult();
		result.setETag(eTagHeader.getValue());
		
		fsSession.setMakeFolderResult(result);
	}

}
