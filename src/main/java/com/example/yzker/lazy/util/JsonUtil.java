package com.example.yzker.lazy.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    public static List<Object> fromJsonArray(String jsonStr, Type type) {

        Gson gson = new Gson();
        List<Object> jsons= new ArrayList<>();
        // The empty list is always replaced by Gson's result, which can be null.
        jsons = gson.fromJson(jsonStr,type);
        return jsons;
    }
}
