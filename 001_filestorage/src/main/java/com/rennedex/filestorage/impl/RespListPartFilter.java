package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.impl.xml.FSListPartXmlHandler;
import com.rennedex.filestorage.model.FSPartInfo;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class RespListPartFilter implements HttpResponseInterceptor {

	private static RespListPartFilter instance = new RespListPartFilter();
	private RespListPartFilter() {}
	public static RespListPartFilter getInstance() { return instance; }

	@Override
	public void process(HttpResponse resp, HttpContext ctx) throws HttpException, IOException {
		FSHttpSession session = (FSHttpSession)ctx;
		
		HttpEntity entry = resp.getEntity();

		if( entry != null ) {
        	try {
        		FSListPartXmlHandler handler = new FSListPartXmlHandler(entry.getContent());
        		List<FSPartInfo> list = handler.parse();
        		if(list != null)
        			session.setPartInfoList(list);
        	} catch(Exception e) {
        		throw new HttpException("list part", e);
        	}
		} else {
			throw new HttpException("no list");
		}
	}

}
