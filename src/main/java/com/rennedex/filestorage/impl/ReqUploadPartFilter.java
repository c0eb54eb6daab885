/*
 * Sets the body for one part of a large-file upload. It takes the part source from the session,
 * using its InputStream with the declared part size, or else opening its File and using the file's
 * length. The result is attached to the session's HttpPut as an InputStreamEntity. Unlike the
 * whole-file upload, it sets no headers and stores no entity on the session.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSPartUploadSourceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 대용량 업로드의 파트 업로드 요청을 처리한다.
 *
 */
public class ReqUploadPartFilter implements HttpRequestInterceptor {

	private static ReqUploadPartFilter instance= new ReqUploadPartFilter();
	
	private ReqUploadPartFilter() {

	}
	
	public static ReqUploadPartFilter getInstance () {
		return instance;
	}
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		HttpPut command = (HttpPut)session.getCommand();
		
		FSPartUploadSourceInfo srcInfo = session.getFilePartUploadSrcInfo();
		
		InputStream ins = srcInfo.getInputStream();
		// The part size is the entity length only for the stream case; a file source uses its own
		// length instead.
		long contentLength = srcInfo.getPartSize();
		
		// There is no try block here, so a runtime exception such as one from a null srcInfo
		// propagates unwrapped.
		if (ins == null) {
			File file = srcInfo.getFile();
			
			if (file == null)
				throw new HttpException("Can't get inputstream to send from upload file request");
			
			ins = new FileInputStream(file);
			contentLength = file.length();
		}
		
		InputStreamEntity entity = new InputStreamEntity(ins, contentLength);
		
		command.setEntity(entity);
	}

}
