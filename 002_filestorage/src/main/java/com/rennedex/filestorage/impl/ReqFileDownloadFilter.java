package com.rennedex.filestorage.impl;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class ReqFileDownloadFilter implements HttpRequestInterceptor {

	private static ReqFileDownloadFilter instance = new ReqFileDownloadFilter(); 
	
	private ReqFileDownloadFilter() {
		
	}
	
	public static ReqFileDownloadFilter getInstance() {
		return instance;
	}
	
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSHttpSession.Range range = session.getRange();
		if (range != null) {
			String rangeHeaderValue = "bytes=" +  range.getStart() + "-" + range.getEnd();
			request.setHeader("Range", rangeHeaderValue);
		}
		
	}
}
