/*
 * Reads the response to copying one part of a large upload into an FSCopyPartResult stored on the
 * session. Both ETag and Last-Modified are required here, whereas the whole-file copy filter
 * treats Last-Modified as optional. A missing header or an unparsable date ends in HttpException,
 * and the session is then not updated.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSCopyPartResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 대용량 업로드의 파트 복사 응답을 처리한다.
 *
 */
public class RespCopyPartResultFilter implements HttpResponseInterceptor {

	private static RespCopyPartResultFilter instance = new RespCopyPartResultFilter();

	private RespCopyPartResultFilter() {
		
	}
	
	public static RespCopyPartResultFilter getInstance () {
		return instance;
	}
	
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		// currentSession 을 가져온다.
		FSHttpSession session = (FSHttpSession)context;
		
		// currentSession 에 결과를 세팅해줘야 한다
		FSCopyPartResult result = new FSCopyPartResult();
		
		// ETag 를 가져온다
		final Header eTagHeader = response.getLastHeader("ETag");
		if (eTagHeader == null) {
			throw new HttpException("ETag header not returned");
		}
		result.setETag(eTagHeader.getValue());
		
		// time 을 가져온다
		final Header lastModifiedHeader = 
				response.getLastHeader("Last-Modified");
			// Unlike RespCopyFileResultFilter, a missing Last-Modified is an error here.
			if (lastModifiedHeader == null) {
				throw new HttpException("Last-Modified header not returned");
			}
		try {
			result.setLastModifiedTs(FSHttpUtil.getTime(lastModifiedHeader.getValue()));
		} catch (FSClientException e) {
			// The FSClientException is kept as the cause, but the bad value is not put in the
			// message.
			throw new HttpException("Bad time value:", e);
		}

		// This is reached only after both headers parse, so a failure leaves the session's
		// copy-part result as it was.
		session.setCopyPartResult(result);

	}

}
