package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSAccessControl;
import com.rennedex.filestorage.model.FSClientException;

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

public class FSAclXmlHandler extends DefaultHandler {

	private InputStream source;
	private List<FSAccessControl> result;

	// xml entries 
	private enum Entry {
		ACL, ACCESS_CONTROL
	};
	
	private static HashMap<String, Entry> stringEntryMap;
	static {
		stringEntryMap = new HashMap<String, Entry>();
		stringEntryMap.put("acl", Entry.ACL);
		stringEntryMap.put("access-control", Entry.ACCESS_CONTROL);
	}
	
	private static Entry mapString2Entry(String entryString) throws SAXException {
		Entry entry = stringEntryMap.get(entryString);
		if(entry == null)
			throw new SAXException("Invalid entry name:" + entryString);
		return entry;
	}
	
	// parse states
	private enum ParseState {
		BEGIN,IN_ACL,END
	};
	
	
	ParseState state = ParseState.BEGIN;
	
	public FSAclXmlHandler(InputStream source) {
		this.source = source;
		this.result = null;
	}
	 
	public List<FSAccessControl> parse() throws FSClientException {
		 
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
	
	private List<FSAccessControl> acl;
	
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
    	result = acl;
    }
    
    public void characters (char ch[], int start, int length)
	throws SAXException {
    }
    
    public void startElement (String uri, String name,
			      String qName, Attributes attrs)
	throws SAXException {
    	
    	Entry entry = mapString2Entry(name);
    	switch(entry) {
    	case ACL:
    		if(state == ParseState.BEGIN) {
    			acl = new LinkedList<FSAccessControl>();
    			state = ParseState.IN_ACL;
    			return;
    		}
    		break;
    	case ACCESS_CONTROL:
    		if(state == ParseState.IN_ACL) {
    			String grantee = attrs.getValue("grantee");
    			String operations = attrs.getValue("operations");
    			String policy = attrs.getValue("policy");
    			if(grantee == null || operations == null || policy == null) 
    				throw new SAXException("Ivalid access control attribute:" + grantee + "," + operations + "," + policy);
    			
    			FSAccessControl.Grantee gran;
    			try{ gran = FSAccessControl.getGranteeFromString(grantee); }
    			catch(FSClientException e) { throw new SAXException(e); }

    			// operation 
    			FSAccessControl.Operation[] ops = new FSAccessControl.Operation[operations.length()];
    			for(int i=0;i<operations.length();++i) {
    				switch(operations.charAt(i)) {
    				case 'l':
    					ops[i] = FSAccessControl.Operation.LIST;
    					break;
    				case 'q':
    					ops[i] = FSAccessControl.Operation.QUERY;
    					break;
    				case 'r':
    					ops[i] = FSAccessControl.Operation.READ;
    					break;
    				case 'w':
    					ops[i] = FSAccessControl.Operation.WRITE;
    					break;
    				case 'e':
    					ops[i] = FSAccessControl.Operation.EDIT;
    					break;
    				default:
    					throw new SAXException("Unrecognized operations value:" + operations);
    				}
    			}
    			
    			// policy
    			FSAccessControl.Policy pol;
    			if(policy.equals("ALLOW")) pol = FSAccessControl.Policy.ALLOW;
    			else if(policy.equals("DENY")) pol = FSAccessControl.Policy.DENY;
    			else
    				throw new SAXException("Unrecognized policy value:" + policy);
    			
    			FSAccessControl ac =
    				new FSAccessControl(gran,pol,ops);
    			acl.add( ac );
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
    	case ACL:
    		if(state == ParseState.IN_ACL) {
    			state = ParseState.END;
        		return;
    		}
    		break;
    	case ACCESS_CONTROL:
    		if(state == ParseState.IN_ACL) {
    			return;
    		}
    	}
		throw new SAXException("state error:" + state + " " + name);
		
    }

}
