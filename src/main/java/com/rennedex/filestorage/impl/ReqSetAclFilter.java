/*
 * Builds the body of an ACL-setting PUT request. The ACL list is read from the session, serialized
 * to XML by FSAccessControl.toXMLString and attached to the session's HttpPut as a sized
 * application/xml entity. One shared instance serves every request, because all input comes from
 * the context.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSAccessControl;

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
 * ACL 설정 요청을 처리한다.
 *
 */
public class ReqSetAclFilter implements HttpRequestInterceptor {

	private static ReqSetAclFilter instance = new ReqSetAclFilter();
	private ReqSetAclFilter() {
		
	}
	
	/**
	 * 필터 객체를 리턴한다.
	 * @return ACL 설정 요청 처리를 수행하는 필터 리턴
	 */
	public static ReqSetAclFilter getInstance () {
		return instance;
	}	
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		// The context is cast without a check, so it must be an FSHttpSession.
		FSHttpSession session = (FSHttpSession)context;
		
		HttpPut command = (HttpPut)session.getCommand();
		
		List<FSAccessControl> acl = session.getAcl();
		
		String aclXMLString = FSAccessControl.toXMLString(acl);
		
		// getBytes() encodes with the platform default charset, and the entity length is that byte
		// count, not the character count.
		byte[] bytes = aclXMLString.getBytes();
		InputStream ins = new ByteArrayInputStream(bytes);
		
		InputStreamEntity entity = new InputStreamEntity(ins, bytes.length);
		
		entity.setContentType("application/xml");
		command.setEntity(entity);
	}
}
