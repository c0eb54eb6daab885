/*
 * Response interceptor that parses the XML body of a part-listing response into FSPartInfo
 * entries. The list is stored on the session, which the HTTP client passes in as the context.
 */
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

/**
 * Http response filter for listing parts
 * 
 *
 */
public class RespListPartFilter implements HttpResponseInterceptor {
	private static RespListPartFilter instance = new RespListPartFilter();
	
	private RespListPartFilter() {
	}
	
	static public RespListPartFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		FSHttpSession fsSession = (FSHttpSession)context;		
		
		HttpEntity respEntity = response.getEntity();
		if( respEntity != null) {
			try {
				// Parse errors and stream errors are wrapped in HttpException, so the caller sees
				// a single failure type. When parse returns null, the session keeps whatever part
				// list it already held.
				FSListPartXmlHandler listHandler = 
						new FSListPartXmlHandler(respEntity.getContent());	
				
				List<FSPartInfo> resultList = listHandler.parse();
				if( resultList != null ) {
					fsSession.setPartInfoList(resultList);
				}
			} catch (Exception e) {
				throw new HttpException("list part", e);
			}
					
		} else {
			// A response without an entity is treated as a failure, not as an empty list.
			throw new HttpException("no list");
		}
	}
}
