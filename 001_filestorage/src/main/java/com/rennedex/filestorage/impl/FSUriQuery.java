package com.rennedex.filestorage.impl;

import com.rennedex.filestorage.model.FSClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FSUriQuery {
    //resource type
    public static final String TYPE_FOLDER                  = "folder";
    public static final String TYPE_LIST                    = "list";
    public static final String TYPE_ACL                     = "acl";
    public static final String TYPE_META                    = "meta";
    public static final String TYPE_LARGEFILE_INITIATE      = "largefile-initiate";
    public static final String TYPE_LARGEFILE_COMPLETE      = "largefile-complete";
    public static final String TYPE_LARGEFILE_PART          = "largefile-part";
    public static final String TYPE_LARGEFILE_PART_LIST     = "largefile-part-list";

    //query argument names
    public static final String QUERY_PART_ID             = "part-id";
    public static final String QUERY_PART_GT             = "part-gt";
    public static final String QUERY_PART_LIST_SIZE      = "part-list-size";
    public static final String QUERY_COMMIT              = "commit";
    public static final String QUERY_LIST_MARKER         = "list-marker";
    public static final String QUERY_LIST_SIZE           = "list-size";

    private String queryType;
    private Map<String, String> queryArgumentMap;

    public FSUriQuery() {
        this(null);
    }

    public FSUriQuery(String metaType) {
        this.queryType = metaType;
        queryArgumentMap = new HashMap<String, String>();
    }

    public void setMetaType(String metaType) {
        this.queryType = metaType;
    }

    private void putKeyValue(String key, String value) throws FSClientException {
        try {
            key   = URLEncoder.encode(key, "UTF-8");
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new FSClientException("Failed to encode query value:" + e.toString());
        }

        queryArgumentMap.put(key, value);
    }

    public void putPart(String key, String value) throws FSClientException {
        putKeyValue(key, value);
    }

    public void deletePart(String key) {
        if (queryArgumentMap.containsKey(key)) {
            queryArgumentMap.remove(key);
        }
    }

    public String getQueryString() {
        StringBuilder sb = new StringBuilder("");

        boolean isFirst = true;
        if (queryType != null) {
            sb.append(queryType);
            isFirst = false;
        }

        for(String key : queryArgumentMap.keySet()) {
            if (!isFirst) {
                sb.append("&");
            }
            isFirst = false;

            sb.append(key);
            sb.append("=");
            sb.append(queryArgumentMap.get(key));
        }

        return sb.toString();
    }
}
