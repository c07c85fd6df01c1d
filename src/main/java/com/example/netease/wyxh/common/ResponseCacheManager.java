package com.example.netease.wyxh.common;

import java.util.HashMap;

/**
 * In-memory cache of parsed API responses, keyed by the MD5 of the request URL and its query
 * string.
 */
public class ResponseCacheManager {

    private static ResponseCacheManager mInstance;

    /**
     * Entries stay until clear is called; every access goes through the synchronized methods.
     */
    private HashMap<String, Object> mResponses = new HashMap<String, Object>();

    private ResponseCacheManager() {
    }

    public static synchronized ResponseCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ResponseCacheManager();
        }
        return mInstance;
    }

    /**
     * Null both for a key never stored and for one stored with a null response.
     */
    public synchronized Object getResponse(String key) {
        return mResponses.get(key);
    }

    public synchronized void putResponse(String key, Object response) {
        mResponses.put(key, response);
    }

    public synchronized void clear() {
        mResponses.clear();
    }
}
