package com.rennedex.filestorage.impl;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class ReqDefaultHeadersFilter implements HttpRequestInterceptor {

	private static ReqDefaultHeadersFilter instance = new ReqDefaultHeadersFilter();
	
	private ReqDefaultHeadersFilter() {
		
	}
	
	public static ReqDefaultHeadersFilter getInstance() {
		return instance;
	}

	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		request.setHeader("Date", FSHttpUtil.getDateGen().getCurrentDate());
		request.setHeader("Host", session.getServerHost() + ":" + session.getServerPort());
		request.setHeader("User-Agent", session.getUserAgent());
		
		if (session.getAccessKey() != null) {
			OAuthConsumer consumer = new DefaultOAuthConsumer(session.getAccessKey(), session.getSecreteKey());
			try {
				FSOAuthHttpRequest authReq = new FSOAuthHttpRequest(session.getCommand(), null);
				consumer.sign(authReq);
			}
			catch (Exception e) {
				throw new HttpException("Failed to make authenticate header:" + e.toString());
			}
		}
	}

}
