package com.example.yzker.lazy.net;

/**
 * Receives either the response text or the exception of an HTTP request.
 */
public interface HttpCallbackListener {

    /**
     * 回调方法，当HTTP请求获得响应时调用此方法
     *
     * @param response 服务器返回结果
     */
    void onFinish(String response);

    /**
     * 当HTTP请求发生异常时调用此方法
     */
    void onError(Exception e);
}
