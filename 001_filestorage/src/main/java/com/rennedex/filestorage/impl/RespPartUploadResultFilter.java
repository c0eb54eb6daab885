package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSUploadPartResult;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class RespPartUploadResultFilter implements HttpResponseInterceptor {
    private static RespPartUploadResultFilter instance = new RespPartUploadResultFilter();

    private RespPartUploadResultFilter() {

    }

    public static RespPartUploadResultFilter getInstance() {

        return instance;
    }

    @Override
    public void process(HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {

        FSHttpSession session = (FSHttpSession)httpContext;

        Header header = httpResponse.getLastHeader("ETag");
        if (header == null) {
            throw new HttpException("No ETag header at response");
        }

        FSUploadPartResult result = new FSUploadPartResult();
        result.setETag(header.getValue());
        session.setPartUploadResult(result);
    }
}
