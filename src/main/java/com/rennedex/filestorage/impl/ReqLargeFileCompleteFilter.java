/*
 * Request interceptor for completing a large-file upload. It builds an XML body that lists each
 * finished part's number and ETag, taken in the order of the session's part completion list. It
 * attaches that body as the entity of the session's PUT command.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSPartCompletionInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

/**
 *  large file complete시에 필요한 http body 셋팅을 위한 필터
 */
public class ReqLargeFileCompleteFilter implements HttpRequestInterceptor{
    private static ReqLargeFileCompleteFilter instance = new ReqLargeFileCompleteFilter();

    private ReqLargeFileCompleteFilter() {}

    public static ReqLargeFileCompleteFilter getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        FSHttpSession session = (FSHttpSession) context;
        // The list must be set on the session beforehand. An empty list gives a root element with
        // no part-info children.
        List<FSPartCompletionInfo> partInfos = session.getPartCompletionInfoList();

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<large-file-complete>\n");

        // For example, part 1 with ETag "abc" adds one part-info block holding
        // "<part-num>1</part-num>" and "<etag>abc</etag>".
        for (FSPartCompletionInfo partInfo : partInfos) {
            sb.append("<part-info>\n");
            sb.append("<part-num>" + partInfo.getPartNumber() + "</part-num>\n");
            sb.append("<etag>" + partInfo.getETag() + "</etag>\n");
            sb.append("</part-info>\n");
        }

        sb.append("</large-file-complete>");

        // The byte array's length is used as the entity's content length, so it must match the
        // bytes that are streamed.
        byte[] completeRequest = sb.toString().getBytes();
        InputStream ins = new ByteArrayInputStream(completeRequest);
        InputStreamEntity entity = new InputStreamEntity(ins, completeRequest.length);

        // The session's command must be an HttpPut, or the cast throws ClassCastException. The
        // body is set on that command, not on the request parameter.
        HttpPut command = (HttpPut) session.getCommand();
        command.setEntity(entity);
    }
}
