/*
 * Request interceptor that puts the common headers on every request: Date from the shared
 * generator, Host, User-Agent, and the optional If-Match and If-None-Match taken from the
 * session's resource filter. When the session has an access key, it then signs the session's
 * command with OAuth through FSOAuthHttpRequest, which writes the Authorization header. Later
 * filters may overwrite any of these.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSResourceFilter;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 서버에 전달될 기본 헤더들을 붙여주는 필터(ex. Date, Host, User-Agent)
 * 동시에 oauth Authorization값을 셋팅해줌
 * 기본 헤더들은 때에 따라서 덮어씌어 질 수 있음.
 */
public class ReqDefaultHeadersFilter implements HttpRequestInterceptor{
    private static ReqDefaultHeadersFilter instance = new ReqDefaultHeadersFilter();

    private ReqDefaultHeadersFilter() {}

    public static ReqDefaultHeadersFilter getInstance() {
        return instance;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
            throws HttpException, IOException {
        FSHttpSession session = (FSHttpSession) context;
        request.setHeader("Date", FSHttpUtil.getDateGen().getCurrentDate());
        // Host always carries the port, for example host "files" with port 8080 gives
        // "files:8080".
        request.setHeader("Host", session.getServerHost() + ":" + session.getServerPort());
        request.setHeader("User-Agent", session.getUserAgent());

        //conditional headers
        FSResourceFilter filter = session.getResourceFilter();
        // Without a resource filter, no conditional headers are sent.
        if (filter != null) {
            if (filter.getIfMatch() != null) {
                request.setHeader("If-Match", filter.getIfMatch());
            }
            if (filter.getIfNoneMatch() != null) {
                request.setHeader("If-None-Match", filter.getIfNoneMatch());
            }
        }

        //oauth header
        if (session.getAccessKey() != null) {
            // The access key and secret are used as the OAuth consumer key and secret.
            OAuthConsumer consumer = new DefaultOAuthConsumer(session.getAccessKey(),session.getSecreteKey());
            try {
                // Signs session.getCommand() rather than the request parameter, and passes no
                // entity, so the signer sees no body.
                FSOAuthHttpRequest authReq = new FSOAuthHttpRequest(session.getCommand(), null);
                consumer.sign(authReq);
            } catch (Exception e) {
                // Any signing failure is rethrown as HttpException, which aborts the request.
                throw new HttpException("Failed to make authenticate header:" + e.toString());
            }
        }
    }
}
