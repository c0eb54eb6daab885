package com.rennedex.filestorage.model;

import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Represents metadata for FSResource (file or folder).
 */
public class FSMetaData {

	/**
	 * TreeMap keeps keys sorted, so getKeySet and toXMLString list items in key order.
	 */
	private TreeMap<String, String> map = new TreeMap<String, String>();

	private void checkKeyOrValue(String keyOrValue) {
		// A null key or value throws NullPointerException here, and the limit counts chars, so
		// exactly 30 is allowed.
		if (keyOrValue.length() > 30)
			throw new IllegalArgumentException("To long (max 30):" + keyOrValue);

		for (int i = 0; i < keyOrValue.length(); ++i)
			checkValidChar(keyOrValue.charAt(i));
	}

	private void checkValidChar(char ch) {
		// Only ASCII letters, digits, dash, underscore and slash pass, so spaces and dots are
		// rejected.
		if (ch == '-' || ch == '_' || ch == '/' || (ch >= 'a' && ch <= 'z')
				|| (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
			return;
		throw new IllegalArgumentException("Invalid char:" + ch);
	}

	/**
	 * 
	 * @return The set of keys of all meta data.
	 */
	public Set<String> getKeySet() {
		// This is the map's live key view, so removing a key from it removes that entry.
		return map.keySet();
	}

	/**
	 * Retrieves the value associated with the given key.
	 * 
	 * @param key
	 * @return The value associated with the given key. null if there is no such
	 *         key.
	 */
	public String getMetaData(String key) {
		return map.get(key);
	}

	/**
	 * Set a (key, value) pair.
	 * 
	 * @param key
	 *            Key can be composed only with (A-Z, a-z, 0-9, - (dash), _
	 *            (underscore), / (slash)) characters. The length of key must be
	 *            equal to or shorter than 30.
	 * @param value
	 *            Value can be composed only with (A-Z, a-z, 0-9, - (dash), _
	 *            (underscore), / (slash)) characters. The length of value must
	 *            be equal to or shorter than 30.
	 */
	public void setMetaData(String key, String value) {
		checkKeyOrValue(key);
		checkKeyOrValue(value);

		// A repeated key replaces the earlier value.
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
