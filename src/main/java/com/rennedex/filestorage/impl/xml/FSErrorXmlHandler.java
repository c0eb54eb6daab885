/*
 * SAX handler that reads a service error document and turns it into an FSServiceException. The
 * document is an error element holding code, message and uri elements, and the exception's message
 * is the message text followed by the uri in brackets. parse runs the SAX reader with this object
 * as content handler and error handler, and the callbacks walk a BEGIN, IN_ERROR, END state
 * machine. Each child's text is collected in a buffer opened at its start tag and read at its end
 * tag. Any unknown element, misplaced element or SAX warning aborts the parse as
 * FSClientException.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSServiceException;

import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * SAX interface XML handler to parse service error.
 * 
 *
 */
public class FSErrorXmlHandler extends DefaultHandler {
	private InputStream source;
	private FSServiceException result;
	private enum Entry {ERROR, CODE, MESSAGE, URI}
	static private HashMap<String, Entry> stringEntryMap =  new HashMap<String, Entry>();
	private enum ParseState {BEGIN, IN_ERROR, END}; 
	ParseState state = ParseState.BEGIN;
	/**
	 * Text buffer for the child element being read. It stays set after that element closes, so
	 * whitespace between later elements is appended to it. That text is then discarded when the
	 * next child opens a fresh buffer.
	 */
	private StringBuffer sb;
	private String code;
	private String message;
	private String uri;
	
	static {
		stringEntryMap.put("error", Entry.ERROR);
		stringEntryMap.put("code", Entry.CODE);
		stringEntryMap.put("message", Entry.MESSAGE);
		stringEntryMap.put("uri", Entry.URI);
	}
	static private Entry mapString2Entry(String entryName) throws SAXException {
		Entry e = stringEntryMap.get(entryName);
		if( e == null ) {
			throw new SAXException("Invalid entry name:"+entryName);
		}
		return e;
	}
	
	public FSErrorXmlHandler(InputStream in) {
		source = in;
		result = null;
	}
	/**
	 * Returns the built exception instead of throwing it. A malformed document, by contrast, is
	 * thrown as FSClientException.
	 */
	public FSServiceException parse() throws FSClientException {
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			xr.parse(new InputSource(source));
		} catch (Exception e) {
			throw new FSClientException(e);
		}
		return result;
	}
	/** Map SAX APIs to client exception */
	@Override 
	public void warning(SAXParseException e) throws SAXException {
		throw e;
	}
	@Override
	public void error(SAXParseException e) throws SAXException {
		throw e ;
	}
	
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
	@Override
	public void startDocument() throws SAXException {
		if( state != ParseState.BEGIN ) {
			throw new SAXException("Invalid state:" + state);
		}
	}
	@Override
	public void endDocument() throws SAXException {
		if( state != ParseState.END ) {
			throw new SAXException("Invalid state:" + state);			
		}
		// Children may be missing or appear in any order, and a missing one shows up as the text
		// null. For example, a document with only a message M gives the message M[null].
		String msg = message + "[" + uri +"]";
		result = new FSServiceException(code, msg);
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if( sb != null ) {
			sb.append(ch, start, length);
		}
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch( mapString2Entry(localName) ) {
		case ERROR:
			if( state == ParseState.BEGIN ) {
				state = ParseState.IN_ERROR;
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		case CODE:
		case MESSAGE:
		case URI:
			if( state == ParseState.IN_ERROR ) {
				sb = new StringBuffer();
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		default:
			throw new SAXException("state error:"+state + " "+localName);

		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch( mapString2Entry(localName) ) {
		case ERROR:
			if( state != ParseState.IN_ERROR ) {
				throw new SAXException("state error:"+state + " "+localName);
			}
			state = ParseState.END;
			break;
		// A repeated code, message or uri element overwrites the value read earlier.
		case CODE:
			if( state == ParseState.IN_ERROR ) {
				code = sb.toString();
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		case MESSAGE:
			if( state == ParseState.IN_ERROR ) {
				message = sb.toString();
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		case URI:
			if( state == ParseState.IN_ERROR ) {
				this.uri = sb.toString();
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		default:
			throw new SAXException("state error:"+state + " "+localName);
		}
	}
}
