package com.example.yzker.lazy.net;

/**
 * sendFileToPC calls onStart, then onProgress repeatedly, then onSuccess. onError can come at any
 * point, even before onStart.
 */
public interface OnSendFileListener {
    void onStart();// 初始化
    void onError(Exception e); // 异常
    void onProgress(float progress);  // 进度条回调
    void onSuccess();  // 成功传输
}
