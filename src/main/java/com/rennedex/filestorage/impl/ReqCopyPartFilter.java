/*
 * Request interceptor for a part copy. It takes the part copy info from the FSHttpSession and sets
 * the copy source header. It also adds a byte range header when a range copy is asked for.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSCopyPartSourceInfo;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 *  part copy 를 위한 필터
 */
public class ReqCopyPartFilter implements HttpRequestInterceptor {
    private static ReqCopyPartFilter instance = new ReqCopyPartFilter();

    private ReqCopyPartFilter() {}

    public static ReqCopyPartFilter getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // Expects the context to be the FSHttpSession that holds the part copy info.
        FSHttpSession session = (FSHttpSession) context;
        FSCopyPartSourceInfo info = session.getCopyPartSourceInfo();

        request.setHeader("x-ncloud-copy-source", info.getSrcRid().toString());

        if (info.isRangeCopy()) {
            // For example, offsets 1024 and 2047 give "bytes=1024-2047".
            request.setHeader("x-ncloud-copy-range", "bytes=" + info.getStartOffset() + "-" + info.getEndOffset());
        }
    }
}
