/*
 * Builds the query part of a request URI as an optional bare type token, such as "acl", followed
 * by URL-encoded key=value pairs joined with '&'. Pairs live in a HashMap, so a repeated key
 * replaces its value and the order of pairs in the output is not fixed.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FSUriQuery {
	//resource type
	public final static String TYPE_FOLDER = "folder";
	public final static String TYPE_LIST = "list";
	public final static String TYPE_ACL = "acl";
	public final static String TYPE_META = "meta";
	public final static String TYPE_CLI_VERSION = "cli-version";
	public final static String TYPE_LARGEFILE_INITIATE = "largefile-initiate";
	public final static String TYPE_LARGEFILE_COMPLETE = "largefile-complete";
	public final static String TYPE_LARGEFILE_PART = "largefile-part";
	public final static String TYPE_LARGEFILE_PART_LIST = "largefile-part-list";
	
	//query argument names
	public final static String QUERY_PART_ID = "part-id";
	public final static String QUERY_PART_GT = "part-gt";
	public final static String QUERY_PART_LIST_SIZE = "part-list-size";
	public final static String QUERY_COMMIT = "commit";
	public final static String QUERY_LIST_MARKER = "list-marker";
	public final static String QUERY_LIST_SIZE = "list-size";
	
	/**
	 * Written at the start of the query with no '=', and left out entirely when null.
	 */
	private String queryType;
	private Map<String, String> queryArgumentMap ;
	
	public FSUriQuery() {
		this(null);
	}
	
	public FSUriQuery(String metaType) {
		queryType = metaType;
		queryArgumentMap = new HashMap<String, String>();
	}

	public void setMetaType(String metaType) {
		queryType = metaType;
	}
	
	/**
	 * Key and value are both form-encoded as UTF-8, so a space becomes '+'. The map holds the
	 * encoded key, and the constant names such as "part-id" encode to themselves.
	 */
	private void putKeyValue(String key, String value) throws FSClientException {
		try {
			key = URLEncoder.encode(key, "UTF-8");
			value = URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new FSClientException("Failed to encode query value:" + e.toString());
		}

		queryArgumentMap.put(key, value);
	}
	
	public void putPart(String key, String value) throws FSClientException {
		this.putKeyValue(key, value);
	}


	/**
	 * Looks up the key as stored, that is in encoded form; an absent key leaves the map unchanged.
	 */
	public void deletePart(String key) {
		if (queryArgumentMap.containsKey(key)) {
			queryArgumentMap.remove(key);
		}
	}
	

	/**
	 * For example, type "list" plus list-size=10 gives "list&list-size=10", no type and no pairs
	 * gives "", and no leading '?' is ever added.
	 */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder("");
		boolean isFirst = true;
		
		if (queryType != null) {
			sb.append(queryType);
			isFirst = false;
		}
		
		// Follows HashMap iteration order, so with two or more pairs the order is not guaranteed
		// to match the order of insertion.
		for (String key : queryArgumentMap.keySet()) {		
			if (isFirst == false) {
				sb.append("&");
			}
			isFirst = false;

			sb.append(key);
			sb.append("=");
			sb.append(queryArgumentMap.get(key));			
		}

		return sb.toString();
	}
}
