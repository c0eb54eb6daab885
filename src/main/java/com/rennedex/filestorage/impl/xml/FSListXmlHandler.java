/*
 * Turns an XML listing of resources under one parent into FSResourceSummary objects using a SAX
 * callback handler. parse() runs an XMLReader with this object as content, error and entity
 * handler. startElement enforces the nesting list-result, then entries, then entry, through a
 * state machine, and opens a text buffer. endElement trims the buffered text and converts it into
 * fields of the current summary, appending the summary when its entry closes. Each name becomes a
 * resource id under the parent, and numeric type and status codes become enum values.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSResourceID;
import com.rennedex.filestorage.model.FSResourceStatus;
import com.rennedex.filestorage.model.FSResourceSummary;
import com.rennedex.filestorage.model.FSResourceType;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FSListXmlHandler extends DefaultHandler {

	private enum Entry {
		LIST_RESULT,

		ENTRIES,

		ENTRY,

		NAME,

		RESOURCE_TYPE,

		ETAG,

		RESOURCE_STATUS,

		LAST_MODIFIED,

		CONTENT_TYPE,

		SIZE,
	}

	private enum ParseState {
		BEGIN,

		IN_LIST_RESULT,

		IN_ENTRIES,

		IN_ENTRY,

		END,
	}

	/**
	 * Any element name missing from this map fails the parse, so new elements also need cases in
	 * startElement and endElement.
	 */
	private static HashMap<String, Entry> stringEntryMap = new HashMap<String, Entry>();
	static {
		{
			stringEntryMap.put("list-result", Entry.LIST_RESULT);
			stringEntryMap.put("entries", Entry.ENTRIES);
			stringEntryMap.put("entry", Entry.ENTRY);
			stringEntryMap.put("name", Entry.NAME);
			stringEntryMap.put("resource-type", Entry.RESOURCE_TYPE);
			stringEntryMap.put("etag", Entry.ETAG);
			stringEntryMap.put("resource-status", Entry.RESOURCE_STATUS);
			stringEntryMap.put("last-modified", Entry.LAST_MODIFIED);
			stringEntryMap.put("content-type", Entry.CONTENT_TYPE);
			stringEntryMap.put("size", Entry.SIZE);
		}
	}

	private static Entry mapString2Entry(String name) throws SAXException {
		Entry entry = stringEntryMap.get(name);
		if (entry == null) {
			throw new SAXException("Invalid entry name:" + name);
		}
		return entry;
	}

	/**
	 * Every summary's resource id is built from this parent and the text of its name element.
	 */
	private FSResourceID parentId;

	private InputStream source;

	private List<FSResourceSummary> listResult;

	/**
	 * Holds the summary being filled while inside an entry element.
	 */
	private FSResourceSummary summary;

	/**
	 * Reset at each start tag and cleared at each end tag, so only text before the first child
	 * boundary of an element is kept.
	 */
	private StringBuilder sb;

	private ParseState state;

	public FSListXmlHandler(FSResourceID parentId, InputStream source) {
		this.parentId = parentId;
		this.source = source;
		this.listResult = new LinkedList<FSResourceSummary>();
		this.state = ParseState.BEGIN;
	}

	/**
	 * State violations, bad codes and non-numeric text all surface as FSClientException.
	 */
	public List<FSResourceSummary> parse() throws FSClientException {
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			xr.setEntityResolver(this);
			xr.parse(new InputSource(source));
			return listResult;
		} catch (Exception e) {
			throw new FSClientException(e);
		}
	}

	// External entities are never loaded.
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		return new InputSource(new StringReader(""));
	}

	/**
	 * Warnings abort the parse just as errors do.
	 */
	@Override
	public void warning(SAXParseException e) throws SAXException {
		throw e;
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

	@Override
	public void startDocument() throws SAXException {
		// A second parse() on the same instance fails, because the state is no longer BEGIN.
		if (state != ParseState.BEGIN) {
			throw new SAXException("Invalid state:" + state);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Only closing list-result sets END.
		if (state != ParseState.END) {
			throw new SAXException("Invalid state:" + state);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (sb != null) {
			sb.append(ch, start, length);
		}
	}


	private void checkState(ParseState expectedState) throws SAXException {
		if (state != expectedState) {
			throw new SAXException("Mal-formed xml document:" + state.toString() + ":" + expectedState.toString());
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Starting a new buffer drops any text gathered for the enclosing element.
		sb = new StringBuilder();
		Entry entry = mapString2Entry(localName);
		switch (entry) {
		case LIST_RESULT:
			checkState(ParseState.BEGIN);
			state = ParseState.IN_LIST_RESULT;
			break;
		case ENTRIES:
			// Entries is accepted only directly under list-result.
			checkState(ParseState.IN_LIST_RESULT);
			state = ParseState.IN_ENTRIES;
			break;
		case ENTRY:
			// Each entry gets a new summary and must sit directly inside entries.
			checkState(ParseState.IN_ENTRIES);
			summary = new FSResourceSummary();
			state = ParseState.IN_ENTRY;
			break;
		// Leaf fields are legal only inside an entry and do not change the state.
		case NAME:
			checkState(ParseState.IN_ENTRY);
			break;
		case RESOURCE_TYPE:
			checkState(ParseState.IN_ENTRY);
			break;
		case ETAG:
			checkState(ParseState.IN_ENTRY);
			break;
		case RESOURCE_STATUS:
			checkState(ParseState.IN_ENTRY);
			break;
		case LAST_MODIFIED:
			checkState(ParseState.IN_ENTRY);
			break;
		case CONTENT_TYPE:
			checkState(ParseState.IN_ENTRY);
			break;
		case SIZE:
			checkState(ParseState.IN_ENTRY);
			break;
		default:
			throw new SAXException("state error:" + state + " " + localName);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String elementValue = "";
		if (sb != null) {
			elementValue = sb.toString();
			// Trimming makes indented values such as a newline, spaces, 3 and a newline parse as
			// 3.
			elementValue = elementValue.trim();
			sb = null;
		}

		switch (mapString2Entry(localName)) {
		case LIST_RESULT:
			state = ParseState.END;
			break;
		case ENTRIES:
			// Returning to IN_LIST_RESULT means a second entries block would also be accepted by
			// startElement.
			state = ParseState.IN_LIST_RESULT;
			break;
		case ENTRY:
			// Going back to IN_ENTRIES lets the next entry start.
			this.listResult.add(this.summary);
			state = ParseState.IN_ENTRIES;
			break;
		case NAME:
			try {
				// The constructor's checked exception is wrapped so it can leave this SAX
				// callback, and parse() then wraps it again as FSClientException.
				summary.setResourceId(new FSResourceID(parentId, elementValue));
			} catch (FSClientException e) {
				throw new SAXException(e);
			}
			break;
		case RESOURCE_TYPE:
			// Codes 1 to 5 map in order to CONTAINER, FOLDER, FILE, LARGE_FILE and
			// LARGE_FILE_PART, so 3 gives FILE, and any other number fails the parse.
			int type = Integer.valueOf(elementValue);
			switch (type) {
			case 1:
				summary.setType(FSResourceType.CONTAINER);
				break;
			case 2:
				summary.setType(FSResourceType.FOLDER);
				break;
			case 3:
				summary.setType(FSResourceType.FILE);
				break;
			case 4:
				summary.setType(FSResourceType.LARGE_FILE);
				break;
			case 5:
				summary.setType(FSResourceType.LARGE_FILE_PART);
				break;
			default:
				throw new SAXException("Bad value for element:" + Entry.RESOURCE_TYPE);
			}

			break;
		case ETAG:
			summary.setETag(elementValue);
			break;
		case RESOURCE_STATUS:
			// Codes 1 to 4 map to CREATING, NORMAL, DELETING and COMPLETING, so 2 gives NORMAL,
			// and other numbers fail.
			int status = Integer.valueOf(elementValue);
			switch (status) {
			case 1:
				summary.setStatus(FSResourceStatus.CREATING);
				break;
			case 2:
				summary.setStatus(FSResourceStatus.NORMAL);
				break;
			case 3:
				summary.setStatus(FSResourceStatus.DELETING);
				break;
			case 4:
				summary.setStatus(FSResourceStatus.COMPLETING);
				break;
			default:
				throw new SAXException("Bad value for element:" + Entry.RESOURCE_STATUS);
			}

			break;
		case LAST_MODIFIED:
			long lastModified = Long.valueOf(elementValue);
			summary.setLastModified(lastModified);
			break;
		case CONTENT_TYPE:
			summary.setContentType(elementValue);
			break;
		case SIZE:
			// Size is read as a long, so values beyond the int range still parse.
			long contentLength = Long.valueOf(elementValue);
			summary.setSize(contentLength);
			break;
		default:
			break;
		}
	}
}
