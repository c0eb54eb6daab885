/*
 * Checks each response status and turns failures into HttpException. The status code is recorded
 * on the session first. 200, 204 and 206 pass, and a 404 passes when the session asks to suppress
 * it, in which case the session is marked so no further response filters run. For any other code,
 * the body is read as UTF-8 up to the 8192-character limit and parsed as error XML to get a cause.
 * If parsing fails, the raw body becomes the exception message.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.impl.xml.FSErrorXmlHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

/**
 * Error check
 *
 */
public class RespErrorCheckFilter implements HttpResponseInterceptor {
	
	private static RespErrorCheckFilter instance = new RespErrorCheckFilter();
	
	private RespErrorCheckFilter () {
		
	}
	
	/**
	 * 필터를 반환한다.
	 * @return 필터 반환
	 */
	public static RespErrorCheckFilter getInstance () {
		return instance;
	}

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {

		FSHttpSession session = (FSHttpSession)context;
		
		StatusLine status = response.getStatusLine();
		int statusCode = status.getStatusCode();
		
		// The code is recorded before any check, so it is on the session even when this method
		// throws or returns early.
		session.setHttpStatusCode(statusCode);
		
		if (			
				!(statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_NO_CONTENT
				|| statusCode == HttpStatus.SC_PARTIAL_CONTENT)) { 
			
			
			if (statusCode == HttpStatus.SC_NOT_FOUND
					&& session.isSuppress404()) {
				// Returning without throwing lets a missing resource be seen through the status
				// code saved above.
				session.setNoMoreResponseFilterProcessing(true);
				return;
			}
			
			// The default message is just the number, for example "500"; it is replaced by the
			// body only if XML parsing fails.
			String statusStr = "" + statusCode;
			Throwable cause = null;
					
			FSErrorXmlHandler handler;
			
			HttpEntity entity = response.getEntity();
			if (entity != null) {
					
				InputStream ins = entity.getContent();
				
				Writer writer = new StringWriter();
				
				Reader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
				
				// 오류 본문은 최대 8192자까지만 읽는다.
				char[] buffer = new char[1024];
				int n, totRead = 0, maxTxtLength = 8192;
				// The limit is tested before each read. If short reads leave totRead at 8191, one
				// more read of up to 1024 chars still runs, so the body can reach 9215 characters.
				while (totRead < maxTxtLength 
						&& ((n = reader.read(buffer)) != -1)) {
					writer.write(buffer, 0, n);
					totRead += n;
				}
				String body = writer.toString();
				try {
					handler = new FSErrorXmlHandler(new ByteArrayInputStream(body.getBytes("UTF-8")));
				
					cause = handler.parse();
				} catch (Exception e) {
					// On a parse failure, cause stays null and the message becomes the body text.
					statusStr = body;
				}				
			}
			// A failure without a body throws with only the numeric status as its message.
			throw new HttpException(statusStr, cause);
		}
	}
	
}
