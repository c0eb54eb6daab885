/*
 * Holds the state of one storage request as an Apache HttpContext. The server host, port and key
 * pair are fixed at construction and have no setters. Three control values (404 suppression, the
 * last status code and a stop flag for response filters) sit in plain fields, not in the map, so
 * getAttribute cannot see them. Every other typed getter and setter pair reads and writes one
 * shared HashMap under a fixed string key, so each pair must keep the same key. Each getter casts
 * the stored value, so storing another type under one of those keys through setAttribute makes
 * that getter throw ClassCastException.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSAccessControl;
import com.rennedex.filestorage.model.FSCopyFileResult;
import com.rennedex.filestorage.model.FSCopyFileSourceInfo;
import com.rennedex.filestorage.model.FSCopyPartResult;
import com.rennedex.filestorage.model.FSCopyPartSourceInfo;
import com.rennedex.filestorage.model.FSFileDownload;
import com.rennedex.filestorage.model.FSLargeFileCompleteResult;
import com.rennedex.filestorage.model.FSLargeFileInitiateRequest;
import com.rennedex.filestorage.model.FSLargeFileInitiateResult;
import com.rennedex.filestorage.model.FSMakeFolderResult;
import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSPartCompletionInfo;
import com.rennedex.filestorage.model.FSPartInfo;
import com.rennedex.filestorage.model.FSPartUploadSourceInfo;
import com.rennedex.filestorage.model.FSResourceFilter;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceSummary;
import com.rennedex.filestorage.model.FSUploadFileResult;
import com.rennedex.filestorage.model.FSUploadPartResult;
import com.rennedex.filestorage.model.FSUploadSourceInfo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

/**
 * http헤더 repository. 통신시 필요한 모든 헤더들을 전달한다.
 * 서버로부터 받은 헤더를 적재한다.
 * 또한, 클라이언트에서 서버 접속시 필요한 key값들을 제공한다.
 */
public class FSHttpSession implements HttpContext {
	
	/**
	 * Pair of long bounds kept exactly as passed; nothing checks that start is at most end or that
	 * either is non-negative, so callers must supply a consistent pair.
	 */
	public static class Range {
		private long start;
		private long end;
		
		public Range(long start, long end) {
			this.start = start;
			this.end = end;
		}
		
		public long getStart() {
			return start;
		}
		
		public long getEnd() {
			return end;
		}
	}
	
	/**
	 * Host and port have no setters, so getServerHost and getServerPort return the constructor's
	 * values for the whole life of the session.
	 */
	private String host;
	private int port;

	/**
	 * Both keys are stored as given, with no null check, and returned unchanged by their getters.
	 */
	private String accessKey;
	private String secreteKey;
	
	/**
	 * Backing store for every typed attribute below and for the HttpContext methods; it is a plain
	 * HashMap, so a key that was never set reads as null.
	 */
	private HashMap<String, Object> attrMap;
	
	/**
	 * Defaults to false until setSuppress404 is called; nothing in this class reads it.
	 */
	private boolean suppress404;
	
	/**
	 * Stays 0 until setHttpStatusCode is called, so a 0 here means no status has been recorded
	 * yet.
	 */
	private int httpStatusCode; 
	
	/**
	 * Defaults to false; this class only stores it, and any filter that honours it must check it.
	 */
	private boolean noMoreResponseFilterProcessing;
	
	public FSHttpSession(String host, int port, String accessKey, String secreteKey) {
		this.host = host;
		this.port = port;
		this.accessKey = accessKey;
		this.secreteKey = secreteKey;
		attrMap = new HashMap<String, Object>();
	}
	
	public boolean isResponseEntityTaken() {
		
		// A missing key gives null, and the null check comes before the comparison so an unset
		// flag reads as false instead of throwing on unboxing.
		Boolean taken = (Boolean)getAttribute("responseEntityTaken");
		if (taken != null && taken == true) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void setResponseEntityTaken(boolean value) {
		// The boolean is autoboxed to Boolean, which keeps the cast in isResponseEntityTaken
		// valid.
		setAttribute("responseEntityTaken", value);
	}
	
	public int getServerPort() {
		return port;
	}
	
	public String getServerHost() {
		return host;
	}
	
	public String getUserAgent() {
		// Returns the same constant on every call, whatever the session's host or keys.
		return "NCloudFileStorage Java API/0.8";
	}
	
	public String getAccessKey() {
		return accessKey;
	}
	
	public String getSecreteKey() {
		return secreteKey;
	}
	
	public void setSuppress404(boolean suppress404) {
		this.suppress404 = suppress404;
	}
	
	public boolean isSuppress404() {
		return suppress404;
	}
	
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
	
	public int getHttpStatusCode() {
		return httpStatusCode;
	}
	
	public void setNoMoreResponseFilterProcessing(boolean noMoreProcessing) {
		noMoreResponseFilterProcessing = noMoreProcessing; 
	}
	
	public boolean isNoMoreResponseFilterProcessing() {
		return noMoreResponseFilterProcessing;
	}
	
	/**
	 * Returns null both for a key never set and for a key set to null, since HashMap allows null
	 * values.
	 */
	public Object getAttribute(String id) {
		return attrMap.get(id);
	}

	
	/**
	 * A second call with the same id replaces the earlier value.
	 */
	public void setAttribute(String id, Object obj) {
		attrMap.put(id, obj);
	}

	
	/**
	 * Returns the value that was removed, or null if the id had none.
	 */
	public Object removeAttribute(String id) {
		return attrMap.remove(id);
	}
	
	/**
	 * From here on each typed setter and getter pair shares one literal key, so renaming the key
	 * in only one of them makes the getter return null.
	 */
	public void setFileDownload(FSFileDownload down) {
		setAttribute("fileDownload", down);
	}
	
	public FSFileDownload getFileDownload() {
		return (FSFileDownload)getAttribute("fileDownload");
	}
	
	public void setResourceMetaInfo(FSResourceInfo info) {
		setAttribute("resourceMetaInfo", info);
	}
	
	public FSResourceInfo getResourceMetaInfo() {
		return (FSResourceInfo)getAttribute("resourceMetaInfo");
	}
	
	public void setUploadSrcInfo(FSUploadSourceInfo info) {
		setAttribute("uploadSrcInfo", info);
	}
	
	public FSUploadSourceInfo getUploadSrcInfo() {
		return (FSUploadSourceInfo)getAttribute("uploadSrcInfo");
	}
	
	public void setInitializeLargeFileRequest(FSLargeFileInitiateRequest request) {
		setAttribute("initializeLargeFileRequest", request);
	}
	
	public FSLargeFileInitiateRequest getInitializeLargeFileRequest() {
		return (FSLargeFileInitiateRequest)getAttribute("initializeLargeFileRequest");
	}
	
	/**
	 * The list is stored by reference and its element type is not checked at runtime.
	 */
	@SuppressWarnings("unchecked")
	public void setPartCompletionInfoList(List<FSPartCompletionInfo> partCompletionInfos) {
		setAttribute("partCompletionInfoList", partCompletionInfos);
	}
	
	@SuppressWarnings("unchecked")
	public List<FSPartCompletionInfo> getPartCompletionInfoList() {
		// The unchecked cast only confirms the value is a List; a list holding other element types
		// fails later, when an element is read as FSPartCompletionInfo.
		return (List<FSPartCompletionInfo>)getAttribute("partCompletionInfoList"); 
	}
	
	@SuppressWarnings("unchecked")
	public void setPartInfoList(List<FSPartInfo> partIds) {
		setAttribute("partInfoList", partIds);
	}
	
	@SuppressWarnings("unchecked")
	public List<FSPartInfo> getPartInfoList() {
		return (List<FSPartInfo> ) getAttribute("partInfoList");
	}
	
	/**
	 * Holds the HttpRequestBase being executed, so later steps can reach it from the session.
	 */
	public void setCommand(HttpRequestBase command) {
		setAttribute("command", command);
	}

	public HttpRequestBase getCommand() {
		return (HttpRequestBase)getAttribute("command");
	}
	
	public void setFilePartUploadSrcInfo(FSPartUploadSourceInfo request) {
		setAttribute("filePartUploadSrcInfo", request);
	}

	public FSPartUploadSourceInfo getFilePartUploadSrcInfo() {
		return (FSPartUploadSourceInfo)getAttribute("filePartUploadSrcInfo");
		
	}

	public void setPartInfo(FSPartInfo partInfo) {
		setAttribute("partInfo", partInfo);
	}
	
	public FSPartInfo getPartInfo() {
		return (FSPartInfo)getAttribute("partInfo");
	}
	
	@SuppressWarnings("unchecked")
	public void setAcl(List<FSAccessControl> acl) {
		setAttribute("acl", acl);
	}
	
	@SuppressWarnings("unchecked")
	public List<FSAccessControl> getAcl() {
		return (List<FSAccessControl> )getAttribute("acl");
	}
	
	public void setResourceID(FSResourceID resourceId) {
		setAttribute("resourceID", resourceId);
	}
	
	public FSResourceID getResourceID() {
		return (FSResourceID)getAttribute("resourceID");
	}
	
	public void setResourceFilter(FSResourceFilter filter) {
		setAttribute("resourceFilter", filter);
	}
	
	public FSResourceFilter getResourceFilter() {
		return (FSResourceFilter)getAttribute("resourceFilter");
	}
	
	public void setMetaData(FSMetaData metaData) {
		setAttribute("metaData", metaData);
	}
	
	public FSMetaData getMetaData() {
		return (FSMetaData)getAttribute("metaData");
	}
	
	@SuppressWarnings("unchecked")
	public void setResourceInfoList(List<FSResourceSummary> list) {
		setAttribute("resourceInfoList", list);
	}
	
	@SuppressWarnings("unchecked")
	public List<FSResourceSummary> getResourceInfoList() {
		return (List<FSResourceSummary>)getAttribute("resourceInfoList");
	}
	
	public void setParentResourceID(FSResourceID rid) {
		setAttribute("parentResourceID", rid);
	}
	
	public FSResourceID getParentResourceID() {
		return (FSResourceID)getAttribute("parentResourceID");
	}
	
	public void setUploadFileResult(FSUploadFileResult result) {
		setAttribute("uploadFileResult", result);
	}
	
	public FSUploadFileResult getUploadFileResult() {
		return (FSUploadFileResult)getAttribute("uploadFileResult");
	}
	
	public void setLargeFileInitiateResult(FSLargeFileInitiateResult result) {
		setAttribute("largeFileInitiateResult", result);
	}
	
	public FSLargeFileInitiateResult getLargeFileInitiateResult() {
		return (FSLargeFileInitiateResult)getAttribute("largeFileInitiateResult");
	}
	
	public void setLargeFileCompleteResult(FSLargeFileCompleteResult result) {
		setAttribute("largeFileCompleteResult", result);
	}
	
	public FSLargeFileCompleteResult getLargeFileCompleteResult() {
		return (FSLargeFileCompleteResult)getAttribute("largeFileCompleteResult");
	}
	
	public void setPartUploadResult(FSUploadPartResult result) {
		setAttribute("partUploadResult", result);
	}
	
	public FSUploadPartResult getPartUploadResult() {
		return (FSUploadPartResult)getAttribute("partUploadResult");
	}
	
	public void setCopyPartResult(FSCopyPartResult result) {
		setAttribute("copyPartResult", result);
	}
	
	public FSCopyPartResult getCopyPartResult() {
		return (FSCopyPartResult)getAttribute("copyPartResult");
	}
	
	public void setMakeFolderResult(FSMakeFolderResult result) {
		setAttribute("makeFolderResult", result);
	}
	
	public FSMakeFolderResult getMakeFolderResult() {
		return (FSMakeFolderResult)getAttribute("makeFolderResult");
	}
	
	public void setCopyFileResult(FSCopyFileResult result) {
		setAttribute("copyFileResult", result);
	}
	
	public FSCopyFileResult getCopyFileResult() {
		return (FSCopyFileResult)getAttribute("copyFileResult");
	}
	
	public void setRequestHttpEntity(HttpEntity entity) {
		setAttribute("requestHttpEntity", entity);
	}
	
	public HttpEntity getRequestHttpEntity() {
		return (HttpEntity)getAttribute("requestHttpEntity");
	}
	
	/**
	 * Stores the Range object as is; reading it back before any setRange call yields null.
	 */
	public void setRange(Range range) {
		setAttribute("range", range);
	}
	
	public Range getRange() {
		return (Range)getAttribute("range");
	}
	
	public void setCopySourceInfo(FSCopyFileSourceInfo info) {
		setAttribute("copySourceInfo", info);
	}
	
	public FSCopyFileSourceInfo getCopySourceInfo() {
		return (FSCopyFileSourceInfo)getAttribute("copySourceInfo");
	}
	
	public void setCopyPartSourceInfo(FSCopyPartSourceInfo info) {
		setAttribute("copyPartSourceInfo", info);
	}
	
	public FSCopyPartSourceInfo getCopyPartSourceInfo() {
		return (FSCopyPartSourceInfo)getAttribute("copyPartSourceInfo");
	}
	
	public void setCliVersion(String cliVersion) {
		// The text is parsed once on store, for example "1.5" is kept as Double 1.5, while
		// non-numeric text throws NumberFormatException and null throws NullPointerException.
		setAttribute("cliVersion", Double.parseDouble(cliVersion));
	}
	
	public double getCliVersion() {
		// Unboxing the stored Double throws NullPointerException if setCliVersion was never
		// called.
		return (Double)getAttribute("cliVersion");
	}
}
