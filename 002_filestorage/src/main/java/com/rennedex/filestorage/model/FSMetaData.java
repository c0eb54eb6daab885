package com.rennedex.filestorage.model;

import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * An object meta map.
 * 
 *
 */
public class FSMetaData {
	
	private TreeMap<String, String> map = new TreeMap<String, String>();

	private void checkKeyOrValue(String s) {
		if (s.length() > 30) {
			throw new IllegalArgumentException("To long (max 30):" + s);
		}
		for (int i = 0; i < s.length(); i++) {
			checkValidChar(s.charAt(i));
		}
	}

	private void checkValidChar(char ch) {
		if ((ch == '-') ||
			(ch == '_') ||
			(ch == '/') ||
			(ch >= 'a' && ch <= 'z') ||
			(ch >= 'A' && ch <= 'Z') ||
			(ch >= '0' && ch <= '9')) {
			return;
		}
		throw new IllegalArgumentException("Invalid char:" + ch);
	}

	public Set<String> getKeySet() {
		return map.keySet();
	}
	
	public String getMetaData(String key) {
		return map.get(key);
	}

	public void setMetaData(String key, String value) {
		checkKeyOrValue(key);
		checkKeyOrValue(value);
		map.put(key, value);
	}
	
	public String toXMLString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<metaData>\n");
        for (String key : map.keySet()) {
        	sb.append("<item ");
        	sb.append("key=\"" + StringEscapeUtils.escapeXml(key) + "\"");
        	sb.append(' ');
        	sb.append("value=\"" + StringEscapeUtils.escapeXml(map.get(key)) + "\"");
        	sb.append(" />\n");
        }
        sb.append("</metaData>\n");
		return sb.toString();
	}

}
