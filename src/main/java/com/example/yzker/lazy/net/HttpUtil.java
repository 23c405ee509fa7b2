package com.example.yzker.lazy.net;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.rest.OnResponseListener;

import java.io.File;
import java.util.Map;

/**
 * Posts to the web service. A null listener means nobody waits for the answer.
 */
public class HttpUtil {
    /**
     * The service's address. Static, like ConnectPC.ip: local runs and tests point it at the
     * service stand-in.
     */
    public static String serviceUrl = "http://203.0.113.10:8080/LazyService/";
    private static int what = 0;

    public static void execute(Map<String, String> params, String url, OnResponseListener<String> listener) {
        execute(params, null, url, listener);
    }

    /**
     * Posts params, and file when it is not null, to serviceUrl + url.
     */
    public static void execute(Map<String, String> params, File file, String url,
                               OnResponseListener<String> listener) {
        execute(params, file, null, url, listener);
    }

    public static void execute(Map<String, String> params, File file, OnUploadListener uploadListener,
                               String url, OnResponseListener<String> listener) {
        NoHttp.post(what++, serviceUrl + url, params, file, uploadListener, listener);
    }
}
