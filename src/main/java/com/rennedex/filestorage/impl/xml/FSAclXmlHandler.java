/*
 * SAX handler that reads an ACL document, made of one acl element holding access-control elements,
 * and returns them as a list of FSAccessControl. parse runs the SAX reader with this object as
 * both content handler and error handler. The callbacks advance a BEGIN, IN_ACL, END state machine
 * and append each access control to a list, which becomes the result only when endDocument sees
 * state END. Any unknown element name, out-of-order element, bad attribute or even a SAX warning
 * aborts the parse and surfaces as FSClientException.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSAccessControl;
import com.rennedex.filestorage.model.FSClientException;

import java.io.InputStream;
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

/**
 * 
 * SAX interface XML handler to parse ACL
 * 
 *
 */
public class FSAclXmlHandler extends DefaultHandler {
	private InputStream source;
	private List<FSAccessControl> result;
	private enum Entry {ACL, ACCESS_CONTROL}
	/**
	 * Maps element local names to Entry. Any name outside this map is rejected, so the document
	 * may contain only acl and access-control elements.
	 */
	static private HashMap<String, Entry> stringEntryMap =  new HashMap<String, Entry>();
	private enum ParseState {BEGIN, IN_ACL, END}; 
	/**
	 * The state is never reset, so a second parse on the same instance fails in startDocument;
	 * each instance serves a single parse.
	 */
	ParseState state = ParseState.BEGIN;
	/**
	 * Created when the acl element opens and published as result only in endDocument.
	 */
	private List<FSAccessControl> acl;
	
	static {
		stringEntryMap.put("acl", Entry.ACL);
		stringEntryMap.put("access-control", Entry.ACCESS_CONTROL);
	}
	static private Entry mapString2Entry(String entryName) throws SAXException {
		Entry e = stringEntryMap.get(entryName);
		if( e == null ) {
			throw new SAXException("Invalid entry name:"+entryName);
		}
		return e;
	}
	
	public FSAclXmlHandler(InputStream in) {
		source = in;
		result = null;
	}
	/**
	 * Returns the access controls in document order. Any exception, including the SAXExceptions
	 * thrown from the callbacks, is wrapped into FSClientException.
	 */
	public List<FSAccessControl> parse() throws FSClientException {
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
		result = acl;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// An acl element is accepted only in state BEGIN, so a nested or second acl fails, and so
		// does an access-control element outside acl.
		switch( mapString2Entry(localName) ) {
		case ACL:
			if( state == ParseState.BEGIN ) {
				acl = new LinkedList<FSAccessControl>();
				state = ParseState.IN_ACL;
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		case ACCESS_CONTROL:
			if( state == ParseState.IN_ACL ) {
				String grantee = attributes.getValue("grantee");
				String operations = attributes.getValue("operations");
				String policy = attributes.getValue("policy");
				// All three attributes are required. If one is missing, the parse aborts and the
				// message lists the values seen, with null for the absent ones.
				if( grantee == null || operations == null || policy == null) {
					throw new SAXException("Ivalid access control attribute:" 
						+ grantee + "," + operations + "," + policy);
				}
				
				FSAccessControl.Grantee gran;
				try {
					gran = FSAccessControl.getGranteeFromString(grantee);
				} catch (FSClientException e) {
					throw new SAXException(e);
				}
				
				// Each character of operations is one operation, so "rw" yields READ then WRITE.
				// An empty string yields an empty array, and a repeated letter yields a duplicate
				// entry.
				FSAccessControl.Operation[] ops = new FSAccessControl.Operation[operations.length()];
				for( int i = 0; i < operations.length(); i++ ) {
					switch(operations.charAt(i)) { 
					case 'r':
						ops[i] = FSAccessControl.Operation.READ;
						break;
					case 'w':
						ops[i] = FSAccessControl.Operation.WRITE;
						break;
					case 'e':
						ops[i] = FSAccessControl.Operation.EDIT;
						break;
					case 'l':
						ops[i] = FSAccessControl.Operation.LIST;
						break;
					case 'q':
						ops[i] = FSAccessControl.Operation.QUERY;
						break;
					default:
						throw new SAXException("Unrecognized operations value:" + operations);
					}
				}
				
				FSAccessControl.Policy pol;
				// Matching is case-sensitive: only the exact strings ALLOW and DENY are accepted.
				if( policy.equals("ALLOW")) {
					pol = FSAccessControl.Policy.ALLOW;
				} else if( policy.equals("DENY") ){
					pol = FSAccessControl.Policy.DENY;
				} else {
					throw new SAXException("Unrecognized policy value:" + policy);
				}
				FSAccessControl ac = new FSAccessControl(gran, pol, ops);
				
				acl.add(ac);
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
		// Closing acl moves the state to END. After that, any further element fails, because
		// startElement requires BEGIN or IN_ACL.
		switch( mapString2Entry(localName) ) {
		case ACL:
			if( state == ParseState.IN_ACL ) {
				state = ParseState.END;
			} else {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		case ACCESS_CONTROL:
			if( state != ParseState.IN_ACL ) {
				throw new SAXException("state error:"+state + " "+localName);
			}
			break;
		default:
			throw new SAXException("state error:"+state + " "+localName);

		}
	}
}
