/*
 * Parses resource information from the XML response body with FSResourceInfoXmlHandler and stores
 * the FSResourceInfo on the session. Every failure, including a missing body, is thrown as
 * HttpException with the original as cause.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.impl.xml.FSResourceInfoXmlHandler;
import com.rennedex.filestorage.model.FSResourceInfo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Resource 정보 조회 결과 응답을 처리한다.
 *
 */
public class RespGetResourceMetaInfoFilter implements HttpResponseInterceptor {
	
	private static RespGetResourceMetaInfoFilter instance = new RespGetResourceMetaInfoFilter();
	
	private RespGetResourceMetaInfoFilter() {
		
	}
	
	/**
	 * 필터를 반환한다.
	 * @return 리소스 정보 조회 응답 처리하는 필터 반환
	 */
	public static RespGetResourceMetaInfoFilter getInstance () {
		return instance;
	}
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		try {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				// This exception is caught by the catch below and rewrapped with the message
				// "Failed to process response header".
				throw new HttpException("Failed to process response body: no body content");
			}
			FSResourceInfoXmlHandler handler = new FSResourceInfoXmlHandler(entity.getContent());
			FSResourceInfo info = handler.parse();
			// Whatever the handler returns is stored as is.
			session.setResourceMetaInfo(info);
		} catch (Exception e) {
			throw new HttpException("Failed to process response header", e);
		}
		
		
	}
	

}
