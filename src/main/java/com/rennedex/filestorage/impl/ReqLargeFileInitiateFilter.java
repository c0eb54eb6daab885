/*
 * Request interceptor for starting a large-file upload. It takes the initiate request from the
 * session and sets its content type, falling back to a generic binary type, along with each
 * metadata entry as a prefixed header.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSMetaData;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * large file initiate를 위한 filter
 */
public class ReqLargeFileInitiateFilter implements HttpRequestInterceptor{
    private static ReqLargeFileInitiateFilter instance = new ReqLargeFileInitiateFilter();

    private ReqLargeFileInitiateFilter() {}

    public static ReqLargeFileInitiateFilter getInstance() {
        return instance;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        FSHttpSession session = (FSHttpSession) context;

        FSLargeFileInitiateRequest req = session.getInitializeLargeFileRequest();

        //초기화 시에는 초기 정보 설정한다.(Content-Type, meta-data 등)

        String contentType = req.getContentType();
        // With no content type given, the upload is declared as raw binary.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        request.setHeader("Content-Type", contentType);

        FSMetaData metaData = req.getMetaData();
        if (metaData != null) {
            for (String key : metaData.getKeySet()) {
                // addHeader appends instead of replacing, so a header that already has the same
                // name stays alongside. For example, key "owner" becomes "x-ncloud-meta-owner".
                request.addHeader("x-ncloud-meta-" + key, metaData.getMetaData(key));
            }
        }
    }
}
