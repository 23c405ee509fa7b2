/*
 * Spinner progress dialog with no title and a fixed waiting message; touching outside it does not
 * dismiss it.
 */
package com.example.yzker.lazy.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog extends ProgressDialog{
    public WaitDialog(Context context) {
        super(context);
        // Called in the constructor, before the dialog's content is created, as window features
        // require.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //设置不显示标题
        setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
        setProgressStyle(STYLE_SPINNER);
        setMessage("正在请求，请稍候…");
    }
}
