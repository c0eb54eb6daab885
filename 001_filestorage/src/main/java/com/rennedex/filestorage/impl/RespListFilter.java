package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.impl.xml.FSListXmlHandler;
import com.rennedex.filestorage.model.FSResourceSummary;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class RespListFilter implements HttpResponseInterceptor {

	private static RespListFilter instance = new RespListFilter();
	private RespListFilter() {}
	public static RespListFilter getInstance() { return instance; }
	
	@Override
	public void process(HttpResponse resp, HttpContext ctx) throws HttpException, IOException {

		FSHttpSession session = (FSHttpSession)ctx;

		HttpEntity entry = resp.getEntity(); 
		if( entry != null ) {
			
        	try {
        		FSListXmlHandler handler = new FSListXmlHandler(session.getParentResourceID(), entry.getContent());
        		List<FSResourceSummary> list = handler.parse();
        		if(list != null)
        			session.setResourceInfoList(list);
        	} catch(Exception e) {
        		throw new HttpException("listing", e);
        	}
		} else {
			throw new HttpException("no list");
		}
	}

}
