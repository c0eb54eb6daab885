package com.rennedex.filestorage.impl;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Http response filter to acquire the cli version that the service publishes.
 * <p>
 * The response body is the version as text; it is set to session.
 * </p>
 *
 */
public class RespGetCliVersionFilter implements HttpResponseInterceptor {
	private static RespGetCliVersionFilter instance = new RespGetCliVersionFilter();
	
	private RespGetCliVersionFilter() {
	}
	
	static public RespGetCliVersionFilter getInstance() {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		FSHttpSession fsSession = (FSHttpSession)context;		
		
		HttpEntity respEntity = response.getEntity();
		if( respEntity == null ) {
			throw new HttpException("No cli version contents");
		}
		// The body is decoded as UTF-8 and trimmed, so surrounding whitespace or a trailing
		// newline is not part of the version. A missing body throws.
		fsSession.setCliVersion(EntityUtils.toString(respEntity, "UTF-8").trim());
	}
}
