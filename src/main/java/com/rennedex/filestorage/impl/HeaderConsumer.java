package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;

import org.apache.http.Header;

/**
 * 서버에서 전달받은 모든 헤더(HttpResponse헤더)는 consumer로 전달된다.
 * 이때, 해당 헤더에 맞는 context에 매핑시킨다.
 *
 */
public interface HeaderConsumer<T> {
    /**
     * A failure to map a header into the context surfaces as FSClientException.
     */
    public void consume(FSHttpSession context, T value, Header header) throws FSClientException;
}
