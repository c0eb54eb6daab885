/*
 * Turns the session's FSMetaData into request headers. Each key becomes a header named
 * x-ncloud-meta- plus the key, carrying that key's value. Like the other filters, it is a
 * stateless singleton that reads everything from the FSHttpSession context.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSMetaData;

import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 파일 메타데이터 설정 요청을 처리한다.
 *
 */
public class ReqSetMetaData implements HttpRequestInterceptor {

	private static ReqSetMetaData instance = new ReqSetMetaData();

	private ReqSetMetaData () {
	
	}
	
	/**
	 * 필터의 인스턴스를 생성한다.
	 * @return 파일 메타데이터 설정 요청을 처리하는 필터
	 */
	public static ReqSetMetaData getInstance () {
		return instance;
	}
	
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSMetaData metaData = session.getMetaData();
		
		String value;		
		Set<String> keySet = metaData.getKeySet();
		// For example, key "owner" becomes header "x-ncloud-meta-owner". addHeader appends, so an
		// existing header with the same name gets a second copy.
		for (String key : keySet) {
			value = metaData.getMetaData(key);
			StringBuilder sb = new StringBuilder("x-ncloud-meta-");
			sb.append(key);
			request.addHeader(sb.toString(), value);
		}
	}
}
