/*
 * Reads the response that starts a large-file upload. The ETag header is required and is stored in
 * a new FSLargeFileInitiateResult on the session. Nothing else in the response is read.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSLargeFileInitiateResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 대용량 파일 접근 생성 후 응답 결과를 처리한다.
 *
 */
public class RespGetLargeFileInitiateResultFilter implements HttpResponseInterceptor
{
	private static RespGetLargeFileInitiateResultFilter instance = new RespGetLargeFileInitiateResultFilter();
	private RespGetLargeFileInitiateResultFilter () {
		
	}
	public static RespGetLargeFileInitiateResultFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSLargeFileInitiateResult result = new FSLargeFileInitiateResult();

		// A missing ETag throws before the session is updated, so the session keeps its previous
		// initiate result.
		Header eTag = response.getLastHeader("ETag");
		if (eTag == null) {
			throw new HttpException("ETag header is not specified");
		}
		result.setETag(eTag.getValue());
		
		session.setLargeFileInitiateResult(result);
	}

}
