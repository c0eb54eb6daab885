/*
 * Reads the response that completes a large-file upload. The ETag header is required and becomes
 * the ETag of a new FSLargeFileCompleteResult, which is stored on the session. Other headers and
 * the body are not read.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSLargeFileCompleteResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 대용량 업로드 완료 후 응답 결과를 처리한다.
 *
 */
public class RespGetLargeFileCompleteResultFilter implements HttpResponseInterceptor {

	private static RespGetLargeFileCompleteResultFilter instance = new RespGetLargeFileCompleteResultFilter();
	private RespGetLargeFileCompleteResultFilter () {
		
	}
	public static RespGetLargeFileCompleteResultFilter getInstance () {
		return instance;
	}
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSLargeFileCompleteResult result = new FSLargeFileCompleteResult();
		
		// If ETag is repeated, the last occurrence is used; if it is missing, this throws before
		// the session is touched.
		Header eTagHeader = response.getLastHeader("ETag");
		if (eTagHeader == null) {
			throw new HttpException("Required header field is missing:ETag");
		}
		result.setETag(eTagHeader.getValue());
		
		session.setLargeFileCompleteResult(result);
		
	}

}
