package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSMakeFolderResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class RespMakeFolderFilter implements HttpResponseInterceptor {

    private static RespMakeFolderFilter instance = new RespMakeFolderFilter();

    private RespMakeFolderFilter() {

    }

    public static RespMakeFolderFilter getInstance() {

        return instance;
    }

    @Override
    public void process(HttpResponse resp, HttpContext ctx) throws HttpException, IOException {

        FSHttpSession session = (FSHttpSession)ctx;

        Header eTagHeader = resp.getLastHeader("ETag");

        if (eTagHeader == null) {
            throw new HttpException("Response has no required header:ETag");
        }

        FSMakeFolderResult result = new FSMakeFolderResult();
        result.setETag(eTagHeader.getValue());
        session.setMakeFolderResult(result);
    }
}
