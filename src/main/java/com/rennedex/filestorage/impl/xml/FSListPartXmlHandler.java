/*
 * Turns an XML listing of parts into a list of FSPartInfo objects using a SAX callback handler.
 * parse() runs an XMLReader with this object as content, error and entity handler. startElement
 * checks nesting against a state machine that moves from BEGIN to IN_LIST_PART_RESULT, then to
 * IN_PART and back, and opens a text buffer. characters fills that buffer, and endElement trims
 * the text and stores it on the current part, appending the part to the list when it closes.
 * Because state only starts at BEGIN, each instance supports a single parse() call.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSPartInfo;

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

public class FSListPartXmlHandler extends DefaultHandler {

	private enum Entry {
		LIST_PART_RESULT,

		PART,

		PART_NUM,

		LAST_MODIFIED,

		ETAG,

		SIZE,
	}

	private enum ParseState {
		BEGIN,

		IN_LIST_PART_RESULT,

		IN_PART,

		END,
	}

	/**
	 * Maps local element names to Entry values, and any name missing here fails the parse, so a
	 * new element needs an entry here plus cases in startElement and endElement.
	 */
	private static HashMap<String, Entry> stringEntryMap = new HashMap<String, Entry>();
	static {
		{
			stringEntryMap.put("list-part-result", Entry.LIST_PART_RESULT);
			stringEntryMap.put("part", Entry.PART);
			stringEntryMap.put("part-num", Entry.PART_NUM);
			stringEntryMap.put("last-modified", Entry.LAST_MODIFIED);
			stringEntryMap.put("etag", Entry.ETAG);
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

	private InputStream source;

	/**
	 * Parts are kept in document order, and the list is handed out only when the whole document
	 * parses.
	 */
	private List<FSPartInfo> listPartResult;

	/**
	 * Holds the part being filled between the start and end of a part element.
	 */
	private FSPartInfo partInfo;

	/**
	 * Created at every start tag and cleared at every end tag, so in a part with text x, then an
	 * etag child, then text y, the text y is dropped.
	 */
	private StringBuilder sb;

	private ParseState state;

	public FSListPartXmlHandler(InputStream source) {
		this.source = source;
		this.listPartResult = new LinkedList<FSPartInfo>();
		this.state = ParseState.BEGIN;
	}

	/**
	 * Every failure, including state violations and NumberFormatException from numeric fields, is
	 * wrapped in FSClientException.
	 */
	public List<FSPartInfo> parse() throws FSClientException {
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			xr.setEntityResolver(this);
			xr.parse(new InputSource(source));
			return listPartResult;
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
		// After one successful parse the state is END, so reusing the instance fails here.
		if (state != ParseState.BEGIN) {
			throw new SAXException("Invalid state:" + state);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// END is set only when list-part-result closes, so any other ending fails.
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
		// A fresh buffer discards text collected for the enclosing element.
		sb = new StringBuilder();
		Entry entry = mapString2Entry(localName);
		switch (entry) {
		case LIST_PART_RESULT:
			// The root must come first, and a second list-part-result fails because the state has
			// left BEGIN.
			checkState(ParseState.BEGIN);
			state = ParseState.IN_LIST_PART_RESULT;
			break;
		case PART:
			// A part nested in a part fails, because the state is then IN_PART.
			checkState(ParseState.IN_LIST_PART_RESULT);
			partInfo = new FSPartInfo();
			state = ParseState.IN_PART;
			break;
		case PART_NUM:
			// Leaf fields are allowed only inside a part and leave the state unchanged.
			checkState(ParseState.IN_PART);
			break;
		case LAST_MODIFIED:
			checkState(ParseState.IN_PART);
			break;
		case ETAG:
			checkState(ParseState.IN_PART);
			break;
		case SIZE:
			checkState(ParseState.IN_PART);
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
			// Surrounding whitespace is removed, so a newline, spaces, 42 and a newline become 42.
			elementValue = elementValue.trim();
			sb = null;
		}

		switch (mapString2Entry(localName)) {
		case LIST_PART_RESULT:
			checkState(ParseState.IN_LIST_PART_RESULT);
			state = ParseState.END;
			break;
		case PART:
			// Returning to IN_LIST_PART_RESULT lets another part element follow.
			this.listPartResult.add(partInfo);
			partInfo = null;
			state = ParseState.IN_LIST_PART_RESULT;
			break;
		case PART_NUM:
			// Empty or non-numeric text throws NumberFormatException here, which parse() reports
			// as FSClientException.
			int partNum = Integer.valueOf(elementValue);
			partInfo.setPartNumber(partNum);
			break;
		case LAST_MODIFIED:
			long lastModified = Long.valueOf(elementValue);
			partInfo.setLastModified(lastModified);
			break;
		case ETAG:
			partInfo.setETag(elementValue);
			break;
		case SIZE:
			long size = Long.valueOf(elementValue);
			partInfo.setSize(size);
			break;
		default:
			throw new SAXException("state error:" + state + " " + localName);
		}
	}
}
