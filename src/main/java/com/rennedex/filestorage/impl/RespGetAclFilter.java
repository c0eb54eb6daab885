/*
 * Parses the ACL XML body of a get-ACL response with FSAclXmlHandler and stores the resulting list
 * on the session. A missing body throws HttpException, and any parse failure is wrapped with the
 * message "get acl".
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.impl.xml.FSAclXmlHandler;
import com.rennedex.filestorage.model.FSAccessControl;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * ACL 조회 요청을 처리한다.
 *
 */
public class RespGetAclFilter implements HttpResponseInterceptor {

	private static RespGetAclFilter instance = new RespGetAclFilter();
	
	private RespGetAclFilter () {
		
	}

	/**
	 * 필터 객체를 리턴한다.
	 * @return 필터 객체 리턴
	 */
	public static RespGetAclFilter getInstance () {
		return instance;
	}
	
	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		
		FSHttpSession session = (FSHttpSession)context;
		
		HttpEntity entity = response.getEntity();
	
		if (entity != null) {
			try {
				FSAclXmlHandler handler = new FSAclXmlHandler(entity.getContent());
				List<FSAccessControl> list = handler.parse();
				// A null list from the parser leaves the session's ACL unchanged and raises no
				// error.
				if (list != null) {
					session.setAcl(list);
				}

			} catch (Exception e) {
				throw new HttpException("get acl", e);
			}
		} else {
			// The else branch is outside the try, so this exception is not rewrapped.
			throw new HttpException("No acl contents");
		}
	}			
}
