/*
 * Parses a JSON string with a fresh Gson per call, using the caller's Type to shape the resulting
 * list.
 */
package com.example.yzker.lazy.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {
    public static List<Object> fromJsonArray(String jsonStr, Type type) {

        Gson gson = new Gson();
        // Gson's result can be null.
        return gson.fromJson(jsonStr,type);
    }
}
