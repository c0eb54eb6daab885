/*
 * Response interceptor that parses the XML body of a listing response into FSResourceSummary
 * entries and stores them on the session. The session must already hold the parent resource ID,
 * because the handler receives it along with the body stream.
 */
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

/**
 * Http response filter for listing resources
 * 
 *
 */
public class RespListFilter implements HttpResponseInterceptor {
	private static RespListFilter instance = new RespListFilter();
	
	private RespListFilter() {
	}
	
	static public RespListFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		FSHttpSession fsSession = (FSHttpSession)context;		
		
		HttpEntity respEntity = response.getEntity();
		if( respEntity != null) {
			try {
				// Parse errors and stream errors, including an IOException from getContent, are
				// wrapped into HttpException. If parse returns null, the session's existing list
				// is left untouched.
				FSListXmlHandler listHandler = 
						new FSListXmlHandler(fsSession.getParentResourceID(), respEntity.getContent());	
				
				List<FSResourceSummary> resultList = listHandler.parse();
				if( resultList != null ) {
					fsSession.setResourceInfoList(resultList);
				}
			} catch (Exception e) {
				throw new HttpException("listing", e);
			}
					
		} else {
			throw new HttpException("no list");
		}
	}
}
