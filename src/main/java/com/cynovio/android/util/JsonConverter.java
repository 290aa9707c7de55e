package com.cynovio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns a map, with its nested maps, collections and arrays, into JSON.
 */
public class JsonConverter {
    private final Map<String, Object> map;

    public JsonConverter(Map<String, Object> map) {
        this.map = map;
    }

    public JSONObject toJsonObject() throws JSONException {
        // Android's JSONObject wraps each value, so nested maps, collections and arrays become JSON too.
        return new JSONObject(map);
    }
}
