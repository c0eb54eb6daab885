package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSMetaData;

import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 대용량 파일 접근 생성 요청을 처리한다.
 *
 */
public class ReqLargeFileInitiateFilter implements HttpRequestInterceptor {

	private static ReqLargeFileInitiateFilter instance = new ReqLargeFileInitiateFilter();
	private ReqLargeFileInitiateFilter () {
		
	}
	
	public static ReqLargeFileInitiateFilter getInstance () {
		return instance;
	}	
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSLargeFileInitiateRequest req = session.getInitializeLargeFileRequest();
		
		String contentType = req.getContentType();
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		request.setHeader("Content-Type", contentType);
		
		//add metadata
		FSMetaData metaData = req.getMetaData();
		if (metaData != null) {
			String key;
			String value;
			
			Set<String> keySet = metaData.getKeySet();
			for (String keyItem : keySet) {
				key = keyItem;
				value = metaData.getMetaData(key);
				StringBuilder sb = new StringBuilder("x-ncloud-meta-");
				sb.append(key);
				request.addHeader(sb.toString(), value);
			}
		}
	}

}
