/*
 * Reads a file-copy response into an FSCopyFileResult and stores it on the session. ETag is
 * required, and its absence throws HttpException. Last-Modified is optional; when present it is
 * converted to milliseconds by FSHttpUtil.getTime. The result reaches the session only if every
 * step succeeds.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSCopyFileResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 파일 복사 요청에 대한 응답 처리한다.
 *
 */
public class RespCopyFileResultFilter implements HttpResponseInterceptor {

	private static RespCopyFileResultFilter instance = new RespCopyFileResultFilter();
	private RespCopyFileResultFilter () {
		
	}
	public static RespCopyFileResultFilter getInstance() {
		return instance;
	}
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSCopyFileResult result = new FSCopyFileResult();
		
		// getLastHeader returns the last occurrence if the header is repeated.
		Header eTagHeader = response.getLastHeader("ETag");
		if (eTagHeader == null) {
			throw new HttpException("Required header field is missing:ETag");
		}
		result.setETag(eTagHeader.getValue());
		
		final Header lastModified = 
			response.getLastHeader("Last-Modified");
		
		if (lastModified != null) {
			// date 형식을 변환한다.				
			try {
				long lastModifiedMillis = FSHttpUtil.getTime(lastModified.getValue());
				result.setLastModifiedTs(lastModifiedMillis);
			} catch (FSClientException e) {
				// The raw header value goes into the message, but the FSClientException is not
				// attached as the cause.
				throw new HttpException("Failed to parse Last-Modified header value:" + lastModified.getValue());
			}
		}
		
		session.setCopyFileResult(result);
		
	}

}
