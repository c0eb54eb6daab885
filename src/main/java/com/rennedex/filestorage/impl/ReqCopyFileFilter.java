/*
 * Request interceptor for a file copy. It reads the copy description stored on the FSHttpSession
 * and turns it into request headers: the source id, an optional content type, and optional
 * replacement metadata and byte range. The session must carry copy source info before the request
 * runs.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSCopyFileSourceInfo;
import com.rennedex.filestorage.model.FSMetaData;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 파일 copy를 위한 필터
 */
public class ReqCopyFileFilter implements HttpRequestInterceptor {
    /**
     * Holds no per-request state, so one shared instance serves every request.
     */
    private static ReqCopyFileFilter instance = new ReqCopyFileFilter();

    private ReqCopyFileFilter() {}

    public static ReqCopyFileFilter getInstance() {
        return instance;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        // The context must be an FSHttpSession, or the cast throws ClassCastException.
        FSHttpSession session = (FSHttpSession) context;
        FSCopyFileSourceInfo copySrcInfo = session.getCopySourceInfo();

        //copy source request header
        request.setHeader("x-ncloud-copy-source", copySrcInfo.getSrcRid().toString());

        if (copySrcInfo.getContentType() != null) {
            request.setHeader("Content-Type", copySrcInfo.getContentType());
        }

        // When metadata is not copied from the source, the server is told so. Each supplied entry
        // is then sent as its own prefixed header, for example key "owner" becomes
        // "x-ncloud-meta-owner".
        if (!copySrcInfo.isCopyMeta()) {
            request.setHeader("x-ncloud-copy-meta", "FALSE");

            FSMetaData metaData = copySrcInfo.getMetaData();
            if (metaData != null) {
                for (String key : metaData.getKeySet()) {
                    request.setHeader("x-ncloud-meta-" + key, metaData.getMetaData(key));
                }
            }
        }

        if (copySrcInfo.isRangeCopy()) {
            // The offsets are written as given, for example start 0 and end 99 give "bytes=0-99".
            request.setHeader("x-ncloud-copy-range", "bytes=" + copySrcInfo.getStartOffset() + "-" + copySrcInfo.getEndOffset());
        }
    }
}
