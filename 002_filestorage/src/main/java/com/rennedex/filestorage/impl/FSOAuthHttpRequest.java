package com.rennedex.filestorage.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

public class FSOAuthHttpRequest implements HttpRequest {
	private HttpRequestBase request;
	private HttpEntity entity;
	
	public FSOAuthHttpRequest(HttpRequestBase request, HttpEntity entity) {
		this.request = request;
		this.entity = entity;
	}
	
	public String getMethod() {
		return request.getMethod();
	}

	public String getRequestUrl() {
		return request.getURI().toString();
	}

	public void setRequestUrl(String url) {
		throw new Error("should not happen");
	}

	public void setHeader(String name, String value) {
		request.setHeader(name, value);
	}

	public String getHeader(String name) {
		for (Header h : request.getAllHeaders()) {
			if (h.getName().equals(name) ) {
				return h.getValue();
			}
		}
		return null;
	}

	public Map<String, String> getAllHeaders() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Header h : request.getAllHeaders()) {
			map.put(h.getName(), h.getValue());
		}
		return map;
	}

	public InputStream getMessagePayload() throws IOException {
		if (entity != null) {
			try {
				return entity.getContent();
			}
			catch (IllegalStateException e) {
				return null;
			}
		}
		else {
			return null;
		}
	}

	public String getContentType() {
		if (entity != null) {
			return entity.getContentType().getValue();
		}
		else {
			return null;
		}
	}

}
