package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSServiceException;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FSErrorXmlHandler extends DefaultHandler {

	private InputStream source;
	private FSServiceException result;

	// xml entries 
	private enum Entry {
		ERROR, CODE, MESSAGE, URI
	};
	
	private static HashMap<String, Entry> stringEntryMap;
	static {
		stringEntryMap = new HashMap<String, Entry>();
		stringEntryMap.put("error", Entry.ERROR);
		stringEntryMap.put("code", Entry.CODE);
		stringEntryMap.put("message", Entry.MESSAGE);
		stringEntryMap.put("uri", Entry.URI);
	}
	
	private static Entry mapString2Entry(String entryString) throws SAXException {
		Entry entry = stringEntryMap.get(entryString);
		if(entry == null)
			throw new SAXException("Invalid entry name:" + entryString);
		return entry;
	}
	
	// parse states
	private enum ParseState {
		BEGIN,IN_ERROR,END
	};
	
	
	ParseState state = ParseState.BEGIN;
	
	public FSErrorXmlHandler(InputStream source) {
		this.source = source;
		this.result = null;
	}
	 
	public FSServiceException parse() throws FSClientException {
		 
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			xr.setEntityResolver(this);
			
			xr.parse(new InputSource(source));
	
			return result;
		}
		catch(Exception e) {
			throw new FSClientException( e );
		}
	}
	
	// external entities are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
		return new InputSource(new StringReader(""));
	}
	
	// error handlers
	public void warning(SAXParseException e) throws SAXException {
		throw e;
	}
	
	public void error(SAXParseException e) throws SAXException {
		throw e;
	}
	
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
	
	private String code;
	private String message;
	private String uri;
	
	private StringBuffer sb;
	
	// Content handlers
    public void startDocument ()
	throws SAXException {
    	if(state != ParseState.BEGIN) {
    		throw new SAXException("Invalid state:" + state);
    	}
    }
    
    public void endDocument ()
	throws SAXException {
    	if(state != ParseState.END) {
    		throw new SAXException("Invalid state:" + state);
    	}
    	
    	String msg;
    	msg = message + "[" + uri + "]";
    	
    	result = new FSServiceException(code, msg);
    }
    
    public void characters (char ch[], int start, int length)
	throws SAXException {
    	if(sb != null) {
    		sb.append(ch, start, length);
    	}
    }
    
    public void startElement (String uri, String name,
			      String qName, Attributes attrs)
	throws SAXException {

    	Entry entry = mapString2Entry(name);
    	switch(entry) {
    	case ERROR:
    		if(state == ParseState.BEGIN) {
    			state = ParseState.IN_ERROR;
    			return;
    		}
    		break;
    	case CODE:
    	case MESSAGE:
    	case URI:
    		if(state == ParseState.IN_ERROR) {
    			sb = new StringBuffer();
    			return;
    		}
    		break;
    	}
		throw new SAXException("state error:" + state + " " + name);

    }
    
    public void endElement (String uri, String name, String qName)
	throws SAXException {
    	
    	Entry entry = mapString2Entry(name);
    	switch(entry) {
    	case ERROR:
    		if(state == ParseState.IN_ERROR) {
    			state = ParseState.END;
    			return;
    		}
    		break;
    	case CODE:
    		if(state == ParseState.IN_ERROR) {
    			code = sb.toString();
        		return;
    		}
    		break;
    	case MESSAGE:
    		if(state == ParseState.IN_ERROR) {
    			message = sb.toString();
        		return;
    		}
    		break;
	    case URI:
    		if(state == ParseState.IN_ERROR) {
    			uri = sb.toString();
        		return;
    		}
    		break;
    	}
		throw new SAXException("state error:" + state + " " + name);

    }


}
