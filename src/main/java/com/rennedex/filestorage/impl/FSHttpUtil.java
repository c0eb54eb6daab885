/*
 * Shared HTTP date handling: one date generator that the request filters use to stamp the Date
 * header, and a parser that turns an HTTP date string into epoch milliseconds.
 */
package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpDateGenerator;

public class FSHttpUtil {
    private static HttpDateGenerator dateGen = new HttpDateGenerator();

    public static HttpDateGenerator getDateGen() {
        return dateGen;
    }

    /**
     * Parses with HttpClient's default HTTP date patterns. An unparseable string becomes an
     * FSClientException that carries the input.
     */
    public static long getTime(String dateString) throws FSClientException {
        Date date;

        try {
            date = DateUtils.parseDate(dateString);
        } catch (DateParseException e) {
            throw new FSClientException("Failed to parse date string:" + dateString);
        }
        return date.getTime();
    }
}
