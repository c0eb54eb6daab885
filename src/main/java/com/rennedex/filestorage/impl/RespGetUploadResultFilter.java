/*
 * Response interceptor that reads the ETag header of an upload response and stores it on the
 * session as an FSUploadFileResult. getInstance hands out one shared, stateless instance, and
 * process expects the HTTP context to be an FSHttpSession.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSUploadFileResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Http response filter to acquire the result of upload resource.
 * <p>
 * Acquire Etag header from response and set it to session.
 * </p>
 *
 */
public class RespGetUploadResultFilter implements HttpResponseInterceptor {
	private static RespGetUploadResultFilter instance = new RespGetUploadResultFilter();
	
	private RespGetUploadResultFilter() {
	}
	
	static public RespGetUploadResultFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		FSHttpSession fsSession = (FSHttpSession)context;		
		
		// If the response repeats ETag, getLastHeader picks the final one. A missing header fails
		// the response with HttpException, and no result is stored on the session.
		Header header = response.getLastHeader("ETag");
		if( header == null ) {
			throw new HttpException("No ETag header at response");
		}
		FSUploadFileResult uploadResult  = new FSUploadFileResult();
		uploadResult.setETag(header.getValue());
		fsSession.setUploadFileResult(uploadResult);
	}
}
