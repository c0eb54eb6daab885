/*
 * Request interceptor for downloads. It asks for part of a file by turning the session's optional
 * Range into a Range header.
 */
package com.rennedex.filestorage.impl;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * file download를 위한 필터.(Range값을 셋팅해서 파일을 부분다운로드할 수 있다.)
 */
public class ReqFileDownloadFilter implements HttpRequestInterceptor {
    private static ReqFileDownloadFilter instance = new ReqFileDownloadFilter();

    private ReqFileDownloadFilter() {}

    public static ReqFileDownloadFilter getInstance() {
        return instance;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        //partial download를 위한 header(Range)
        FSHttpSession session = (FSHttpSession) context;
        FSHttpSession.Range range = session.getRange();
        // With no range set, no header is sent and the whole file is requested.
        if (range != null) {
            // Both ends are included, for example start 100 and end 199 give "bytes=100-199",
            // which is 100 bytes.
            String rangeHeaderValue = "bytes=" + range.getStart() + "-" + range.getEnd();
            request.setHeader("Range", rangeHeaderValue);
        }
    }
}
