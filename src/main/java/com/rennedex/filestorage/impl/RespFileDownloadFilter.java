/*
 * Turns a download response into an FSFileDownload on the session. Known headers go through a
 * static map, keyed by lower-cased header name, to consumers that fill the download object and set
 * flags in a per-call HeaderConsumeContext. After that pass, ETag, Content-Length and
 * Last-Modified must be present. The filter then derives the total size, collects x-ncloud-meta-
 * headers as metadata and hands the open body stream to the caller. The map is built once and only
 * read afterwards, so the shared instance keeps no per-call state. Any failure is rethrown as
 * HttpException.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSFileDownload;
import com.rennedex.filestorage.model.FSMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 파일 다운로드 요청을 처리한다.
 */
public class RespFileDownloadFilter implements HttpResponseInterceptor {
	
	private static RespFileDownloadFilter instance = new RespFileDownloadFilter();
	
	private RespFileDownloadFilter () {
		
	}
		
	public static RespFileDownloadFilter getInstance() {
		return instance;
	}
	
	/**
	 * This holds per-call state: the FSFileDownload being filled and one flag per header seen, so
	 * concurrent calls do not share flags.
	 */
	static class HeaderConsumeContext {
		FSFileDownload fileDownload;
		
		boolean hasETag;
		boolean hasLastModified;
		boolean hasContentLength;
		boolean hasContentRange;
		boolean hasContentType;
		
		HeaderConsumeContext (FSFileDownload fileDownload) {
			this.fileDownload = fileDownload;
		} 
	}
	
	/**
	 * Keys must be lower case, because process lower-cases each header name before lookup; a
	 * mixed-case key would never match.
	 */
	private static Map<String, HeaderConsumer<HeaderConsumeContext>> headerConsumerMap;
	static {
		headerConsumerMap = new HashMap<String, HeaderConsumer<HeaderConsumeContext>>();

		HeaderConsumer<HeaderConsumeContext> consumer = new HeaderConsumer<RespFileDownloadFilter.HeaderConsumeContext>() {
			@Override
			public void consume(FSHttpSession session,
					HeaderConsumeContext consumeContext, Header header)
					throws FSClientException {
				consumeContext.fileDownload.setETag(header.getValue());
				consumeContext.hasETag = true;
			}
		};
		headerConsumerMap.put("ETag".toLowerCase(), consumer);
		
		consumer = new HeaderConsumer<RespFileDownloadFilter.HeaderConsumeContext>() {
			@Override
			public void consume(FSHttpSession session,
					HeaderConsumeContext consumeContext, Header header)
					throws FSClientException {
				consumeContext.fileDownload.setContentType(header.getValue());
				consumeContext.hasContentType = true;
			}
		};
		headerConsumerMap.put("Content-Type".toLowerCase(), consumer);

		consumer = new HeaderConsumer<RespFileDownloadFilter.HeaderConsumeContext>() {
			@Override
			public void consume(FSHttpSession session,
					HeaderConsumeContext consumeContext, Header header)
					throws FSClientException {
				// Content-Length is the size of this response body, which for a range response is
				// the range, not the whole file. A non-numeric value throws NumberFormatException,
				// which process wraps.
				long size = Long.valueOf(header.getValue());
				consumeContext.fileDownload.setDownloadSize(size);
				consumeContext.hasContentLength = true;
			}
		};
		headerConsumerMap.put("Content-Length".toLowerCase(), consumer);
		
		consumer = new HeaderConsumer<RespFileDownloadFilter.HeaderConsumeContext>() {
			@Override
			public void consume(FSHttpSession session,
					HeaderConsumeContext consumeContext, Header header)
					throws FSClientException {
				String value = header.getValue(); //bytes 0-732/733
				
				if (value.startsWith("bytes ") == true) {
					String[] fromToLength = value.substring("bytes ".length()).split("[-/]");
					if (fromToLength.length == 3) {
						consumeContext.fileDownload.setSize(Long.valueOf(fromToLength[2]));
						consumeContext.hasContentRange = true;
						return;
					}
				} 	
				throw new FSClientException(
						new StringBuilder("Invalid content-range heaer value:")
							.append(value)
							.toString());
			}
		};
		headerConsumerMap.put("Content-Range".toLowerCase(), consumer);
		
		consumer = new HeaderConsumer<RespFileDownloadFilter.HeaderConsumeContext>() {
			@Override
			public void consume(FSHttpSession session,
					HeaderConsumeContext consumeContext, Header header)
					throws FSClientException {
				// FSHttpUtil.getTime throws FSClientException for an unparsable date; process
				// wraps it.
				long time = FSHttpUtil.getTime(header.getValue());
				consumeContext.fileDownload.setLastModified(time);
				consumeContext.hasLastModified = true;
			}
		};
		headerConsumerMap.put("Last-Modified".toLowerCase(), consumer);
	}
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		FSFileDownload fileDownload = new FSFileDownload();
		
		HeaderConsumeContext consumeContext = new HeaderConsumeContext(fileDownload);
		
		try {
			Header headers[] = response.getAllHeaders();
			
			
			// If a header is repeated, its consumer runs again, so the last value wins.
			for (Header header : headers) {
				HeaderConsumer<HeaderConsumeContext> consumer = 
					headerConsumerMap.get(header.getName().toLowerCase());
				if (consumer != null) {
					consumer.consume(session, consumeContext, header);
				}
			}
			
			// Content-Type and Content-Range are optional; only these three headers are required.
			if (!consumeContext.hasETag
					|| !consumeContext.hasContentLength
					|| !consumeContext.hasLastModified) {
				throw new HttpException("downloading: required header is not exist");
			}
			
			// Without Content-Range the body is the whole object, so the total size equals the
			// download size.
			if (!consumeContext.hasContentRange) {
				// Content-Range가 없으면 전체 크기를 다운로드 크기로 설정한다.
				fileDownload.setSize(fileDownload.getDownloadSize());
			}
			
			//metadata
			
			FSMetaData metaData = new FSMetaData();
			
			String key;
			String value;
			
			// Names are lower-cased before matching, so stored keys are lower case; for example,
			// "X-Ncloud-Meta-Owner" gives the key "owner".
			int keyPos = "x-ncloud-meta-".length();
			for (Header header : headers) {
				String name = header.getName().toLowerCase();
				if (name.startsWith("x-ncloud-meta-") == true) {
					key = name.substring(keyPos);
					value = header.getValue();
					metaData.setMetaData(key, value);
				}
			}
			
			fileDownload.setMetaData(metaData);
			
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// A chunked body has no known length, so it is refused.
				if (entity.isChunked()) {
					throw new HttpException("Chunked encoding is not supported");
				}
				
				InputStream ins = entity.getContent();
				fileDownload.setInputStream(ins);
				
				// This tells the session that the entity content now belongs to the caller through
				// fileDownload.
				session.setResponseEntityTaken(true);
			}
			
			session.setFileDownload(fileDownload);
			
		} catch (Exception e) {
			// e.toString() is appended with no separator, and HttpExceptions thrown above are
			// wrapped a second time.
			throw new HttpException("downloading" + e.toString(), e);
		}
	}
	
}
