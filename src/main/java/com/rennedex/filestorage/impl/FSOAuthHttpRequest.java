/*
 * Adapts an HttpClient request to the signpost HttpRequest interface so an OAuth consumer can read
 * the method, URL, headers and body and write its Authorization header. Each read and write goes
 * straight to the wrapped request, so a header the signer sets lands on the real outgoing command.
 * The entity is held separately because the signer reads the payload and content type from it, and
 * null is allowed.
 */
package com.rennedex.filestorage.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * oauth서명을 위한 메세지를 Jakarta client 메세지에서 가져와 oauth서명을 한다.
 */
public class FSOAuthHttpRequest implements HttpRequest {
    /**
     * The wrapped request, which receives every header the signer sets.
     */
    private HttpRequestBase request;
    private HttpEntity entity;

    public FSOAuthHttpRequest(HttpRequestBase request, HttpEntity entity) {
        this.request = request;
        this.entity = entity;
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public String getRequestUrl() {
        return request.getURI().toString();
    }

    @Override
    public void setRequestUrl(String url) {
        // Signing must never rewrite the URL. If it tries, an Error is thrown, and a catch of
        // Exception does not stop it.
        throw new Error("should not happen");
    }

    @Override
    public void setHeader(String name, String value) {
        request.setHeader(name, value);
    }

    @Override
    public String getHeader(String name) {
        // The header name is matched case-sensitively, and the first match wins. Null means there
        // is no such header.
        Header[] headers = request.getAllHeaders();
        for (Header h : headers) {
            if (h.getName().equals(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getAllHeaders() {
        Map<String, String> map = new HashMap<String, String>();

        Header[] headers = request.getAllHeaders();
        for (Header h : headers) {
            // Headers sharing a name collapse to one entry, and the last value put wins.
            map.put(h.getName(), h.getValue());
        }
        return map;
    }

    @Override
    public InputStream getMessagePayload() throws IOException {
        // Returns null both when there is no entity and when the entity cannot hand out its
        // content stream.
        if (this.entity != null) {
            try {
                return this.entity.getContent();
            } catch (IllegalStateException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String getContentType() {
        // Null when there is no entity or the entity declares no content type.
        if (this.entity != null && this.entity.getContentType() != null) {
            return this.entity.getContentType().getValue();
        } else {
            return null;
        }
    }
}
