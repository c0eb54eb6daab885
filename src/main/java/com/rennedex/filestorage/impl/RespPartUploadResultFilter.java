/*
 * Response interceptor for one part of a multipart upload: it reads the ETag header and stores it
 * on the session as an FSUploadPartResult. The session is supplied as the HTTP context, and
 * getInstance returns one shared, stateless instance.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSUploadPartResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Http response filter to acquire the result of multipart uploading.
 * <p>
 * Acquire Etag header from response and set it to session.
 * </p>
 *
 */
public class RespPartUploadResultFilter implements HttpResponseInterceptor {
	private static RespPartUploadResultFilter instance = new RespPartUploadResultFilter();
	
	private RespPartUploadResultFilter() {
	}
	
	static public RespPartUploadResultFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		FSHttpSession fsSession = (FSHttpSession)context;	
			
		// If the response repeats the header, the last ETag wins. Without one, the part upload is
		// reported as an HttpException and the session is not updated.
		Header header = response.getLastHeader("ETag");
		if( header == null ) {
			throw new HttpException("No ETag header at response");
		}
		FSUploadPartResult uploadPartResult= new FSUploadPartResult();
		uploadPartResult.setETag(header.getValue());
		fsSession.setPartUploadResult(uploadPartResult);
	}
}
