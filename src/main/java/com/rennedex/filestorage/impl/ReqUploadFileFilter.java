/*
 * Prepares a whole-file upload PUT. It sets Content-Type, defaulting to application/octet-stream,
 * and picks the body source from the session's FSUploadSourceInfo, preferring its InputStream and
 * falling back to its File. The body is wrapped in an InputStreamEntity on the session's HttpPut,
 * and that entity is also recorded on the session. Metadata is then copied into x-ncloud-meta-
 * headers. Failures other than HttpException and IOException are rewrapped as HttpException.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 파일 업로드 요청을 처리한다.
 */
public class ReqUploadFileFilter implements HttpRequestInterceptor {

	private static ReqUploadFileFilter instance = new ReqUploadFileFilter();
	private ReqUploadFileFilter() {
		
	}
	public static ReqUploadFileFilter getInstance () {
		return instance;
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSUploadSourceInfo uploadSrcInfo = session.getUploadSrcInfo(); 
		
		HttpPut httpPut = (HttpPut)session.getCommand();
		
		InputStream ins = null;
		
		try {
			String contentType;
			
			contentType = uploadSrcInfo.getContentType();
			
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			request.addHeader("Content-Type", contentType);
			
			ins = uploadSrcInfo.getInputStream();
			// With a supplied stream, the declared content length is used as given; only the file
			// branch replaces it with the file's real size.
			long contentLength = uploadSrcInfo.getContentLength();
			if (ins == null) {
				// 스트림이 없으면 파일에서 읽는다.
				File file = uploadSrcInfo.getFile();
				if (file == null) {
					// With neither a stream nor a file, this fails before any entity is set.
					throw new HttpException("Can't get inputstream to send from upload file request");
				}
				ins = new FileInputStream(file);
				contentLength = file.length();
			}
			
			InputStreamEntity entity = new  InputStreamEntity(ins, contentLength);
			httpPut.setEntity(entity);
			// The same entity is kept on the session so later stages can reach it.
			session.setRequestHttpEntity(entity);
			
			FSMetaData metaData = uploadSrcInfo.getMetaData();
			
			String value;
			
			if (metaData != null) {
				Set<String> keySet = metaData.getKeySet();
				for (String key : keySet) {
					value = metaData.getMetaData(key);
					StringBuilder sb = new StringBuilder("x-ncloud-meta-");
					sb.append(key);
					// setHeader replaces any header of the same name, so each metadata key appears
					// once. ReqSetMetaData uses addHeader instead.
					request.setHeader(sb.toString(), value);
				}
			}
			
		} catch (HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Other exceptions keep the original as cause; for example, a null uploadSrcInfo gives
			// a NullPointerException here, which is wrapped.
			throw new HttpException(e.toString(), e);
		}
	}

}
