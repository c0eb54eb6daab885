/*
 * Turns an XML description of one stored resource into an FSResourceInfo. parse() builds a SAX
 * reader, registers this object as both content and error handler, and streams the input through
 * the callbacks. These callbacks drive a state machine: BEGIN, then IN_RESOURCE_META_INFO,
 * entering IN_METADATA and returning from it, then END. Each element's text is buffered in sb from
 * its start tag to its end tag, then trimmed and converted in endElement. Unknown element names,
 * repeated elements, bad codes and even parser warnings abort the parse, and the caller receives
 * an FSClientException.
 */
package com.rennedex.filestorage.impl.xml;

import com.rennedex.filestorage.model.FSClientException;
import com.rennedex.filestorage.model.FSMetaData;
import com.rennedex.filestorage.model.FSResourceInfo;
import com.rennedex.filestorage.model.FSResourceStatus;
import com.rennedex.filestorage.model.FSResourceType;

import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class FSResourceInfoXmlHandler extends DefaultHandler {
	private enum Entry {
		RESOURCE_META_INFO, RESOURCE_TYPE, ETAG,
		RESOURCE_STATUS, LAST_MODIFIED, CONTENT_TYPE, SIZE,
		META_DATA, ITEM
	}

    private enum ParseState {
        BEGIN, IN_RESOURCE_META_INFO, IN_METADATA, END
    }

    private InputStream source;
    private FSResourceInfo resourceMetaInfo;
    private FSMetaData metaData;
    private StringBuilder sb;
    private ParseState state;
    /**
     * Starts with every Entry at 0. checkOnceAddCount only ever moves a value from 0 to 1, which
     * lets the handler reject repeats.
     */
    private HashMap<Entry, Integer> entryCountMap;

    /**
     * Keys are local element names. Any name absent here makes mapString2Entry throw, so every
     * unexpected element fails the parse.
     */
    private static HashMap<String, Entry> stringEntryMap;
    static {
    	stringEntryMap = new HashMap<String, Entry>();
    	stringEntryMap.put("resource-meta-info", Entry.RESOURCE_META_INFO);
    	stringEntryMap.put("resource-type",      Entry.RESOURCE_TYPE);
    	stringEntryMap.put("etag",               Entry.ETAG);
    	stringEntryMap.put("resource-status",    Entry.RESOURCE_STATUS);
    	stringEntryMap.put("last-modified",      Entry.LAST_MODIFIED);
    	stringEntryMap.put("content-type",       Entry.CONTENT_TYPE);
    	stringEntryMap.put("size",               Entry.SIZE);
    	stringEntryMap.put("meta-data",          Entry.META_DATA);
    	stringEntryMap.put("item",               Entry.ITEM);
    }

    private static Entry mapString2Entry(String name) throws SAXException {
		Entry entry = stringEntryMap.get(name);
		if (entry == null) {
        	throw new SAXException("Invalid entry name:" + name);
		}
		return entry;
    }

    /**
     * Reads nothing yet; parse() consumes the stream. State begins at BEGIN. A successful parse
     * leaves it at END, so a second parse() on the same instance fails in startDocument.
     */
    public FSResourceInfoXmlHandler(InputStream source) {
    	this.source = source;
    	resourceMetaInfo = null;
    	metaData = null;
    	state = ParseState.BEGIN;

    	entryCountMap = new HashMap<Entry, Integer>();
    	for (Entry e : Entry.values()) {
    		entryCountMap.put(e, 0);
    	}
	}
    
    /**
     * Returns the object built when resource-meta-info opened. Every exception raised along the
     * way is wrapped the same way, including NumberFormatException from numeric elements.
     */
    public FSResourceInfo parse() throws FSClientException {
    	try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			disableExternalEntities(xr);
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			xr.parse(new InputSource(source));
			return resourceMetaInfo;
		} catch (Exception e) {
			throw new FSClientException(e);
		}
    }

    // Keeps the parser from resolving external entities; parsers without these features are left as they are.
    private static void disableExternalEntities(XMLReader xr) {
    	try {
    		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (SAXException e) {
    		// feature not supported by this parser
    	}
    }

    /**
     * Warnings are rethrown like errors, so any diagnostic from the parser ends the parse.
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
        if (state != ParseState.BEGIN) {
        	throw new SAXException("Invalid state:" + state);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Reaching the end with any state other than END means the resource-meta-info root was
        // never closed.
        if (state != ParseState.END) {
        	throw new SAXException("Invalid state:" + state);
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // sb is null after each end tag, so text after a closing tag and before the next start tag
        // is dropped.
        if (sb != null) {
        	sb.append(ch, start, length);
        }
    }

    private void checkState(ParseState expectedState) throws SAXException {
    	if (state != expectedState) {
        	throw new SAXException("Mal-formed xml document:" + state.toString() +
        			":" + expectedState.toString());
    	}
    }
    
    /**
     * The first occurrence marks the entry as seen. A second one, for example two etag elements,
     * throws.
     */
    private void checkOnceAddCount(Entry entry) throws SAXException {
		int count = entryCountMap.get(entry).intValue();
    	if (count == 0) {
    		entryCountMap.put(entry, 1);
    	} else {
    		throw new SAXException("Appears more than onece:" + entry.toString());
    	}
    }
    
    @Override
    public void startElement(String uri, String name, String qName, Attributes attrs)
    throws SAXException {
        // Each start tag replaces the buffer. For a container element, text before its first child
        // is therefore discarded, and only leaf text reaches endElement.
        sb = new StringBuilder();
        Entry entry = mapString2Entry(name);
		switch (entry) {
		case RESOURCE_META_INFO:
	        checkState(ParseState.BEGIN);
	        checkOnceAddCount(entry);
	        resourceMetaInfo = new FSResourceInfo();
	        state = ParseState.IN_RESOURCE_META_INFO;
			break;
		case RESOURCE_TYPE:
		case ETAG:
		case RESOURCE_STATUS:
		case LAST_MODIFIED:
		case CONTENT_TYPE:
		case SIZE:
	        checkState(ParseState.IN_RESOURCE_META_INFO);
	        checkOnceAddCount(entry);
	        break;
		case META_DATA:
	        checkState(ParseState.IN_RESOURCE_META_INFO);
	        checkOnceAddCount(entry);
	        metaData = new FSMetaData();
	        state = ParseState.IN_METADATA;
	        break;
		// item is not counted, so any number of items may appear. Both attributes are required, as
		// in key="a" value="b". An item missing either attribute throws.
		case ITEM: {
	        checkState(ParseState.IN_METADATA);
			String key   = attrs.getValue("key");
			String value = attrs.getValue("value");
			if (key != null && value != null ) {
				metaData.setMetaData(key, value);
			} else {
		    	throw new SAXException("Ivalid access control attribute:" + key + "," + value);
			}
		}
			break;
	    default:
	    	throw new SAXException("state error:" + state + " " + name);
        }
    }

    @Override
    public void endElement(String uri, String name, String qName)
            throws SAXException {
    	// With no buffer the value stays "". For the numeric elements, "" then fails in valueOf.
    	String elementValue = "";
    	if (sb != null) {
    		elementValue = sb.toString();
    		elementValue = elementValue.trim();
    		sb = null;
    	}
        // Performs no state checks; it relies on startElement having validated nesting. Only item
        // has no case here, so nothing happens when an item closes.
        switch (mapString2Entry(name)) {
		case RESOURCE_META_INFO:
			// Closing the root performs no check that any field element appeared; missing fields
			// keep FSResourceInfo's defaults. Any later element fails checkState.
			state = ParseState.END;
			break;
		case RESOURCE_TYPE: {
			// Example: " 3 " is trimmed to "3" and maps to FILE. "6" reaches the default case and
			// throws SAXException. "abc" throws NumberFormatException, which parse() wraps.
			int type = Integer.valueOf(elementValue);
			switch (type) {
			case 1:
				resourceMetaInfo.setType(FSResourceType.CONTAINER);
				break;
			case 2:
				resourceMetaInfo.setType(FSResourceType.FOLDER);
				break;
			case 3:
				resourceMetaInfo.setType(FSResourceType.FILE);
				break;
			case 4:
				resourceMetaInfo.setType(FSResourceType.LARGE_FILE);
				break;
			case 5:
				resourceMetaInfo.setType(FSResourceType.LARGE_FILE_PART);
				break;
			default:
				throw new SAXException("Bad value for element:" + Entry.RESOURCE_TYPE);
			}
		}
			break;
		case ETAG:
			resourceMetaInfo.setETag(elementValue);
			break;
		case RESOURCE_STATUS: {
			// Codes 1 to 4 are the only accepted statuses. For example, 2 maps to NORMAL, and 0 or
			// 5 throws.
			int status = Integer.valueOf(elementValue);
			switch (status) {
			case 1:
				resourceMetaInfo.setStatus(FSResourceStatus.CREATING);
				break;
			case 2:
				resourceMetaInfo.setStatus(FSResourceStatus.NORMAL);
				break;
			case 3:
				resourceMetaInfo.setStatus(FSResourceStatus.DELETING);
				break;
			case 4:
				resourceMetaInfo.setStatus(FSResourceStatus.COMPLETING);
				break;
			default:
				throw new SAXException("Bad value for element:" + Entry.RESOURCE_STATUS);
			}
		}
			break;
		case LAST_MODIFIED: {
			// The trimmed text must be a decimal long, such as "1700"; anything else throws
			// NumberFormatException.
			long lastModified = Long.valueOf(elementValue);
			resourceMetaInfo.setLastModified(lastModified);
		}
			break;
		case CONTENT_TYPE:
			resourceMetaInfo.setContentType(elementValue);
			break;
		case SIZE: {
			long contentLength = Long.valueOf(elementValue);
			resourceMetaInfo.setSize(contentLength);
		}
			break;
		case META_DATA:
			// Returning to IN_RESOURCE_META_INFO allows field elements to follow meta-data. The
			// check in startElement still stops a second meta-data block.
			resourceMetaInfo.setMetaData(metaData);
			state = ParseState.IN_RESOURCE_META_INFO;
			break;
		}
    }
}
