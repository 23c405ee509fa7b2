package com.example.yzker.lazy;

import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.example.yzker.lazy.util.FileUtil;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.util.UUID;

public class MyApplication extends Application {
    /**
     * The folder that received files are saved in: "Lazy" under the storage root.
     */
    public static String lazyPath;

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this);
        lazyPath = FileUtil.getSdCardPath() + "/Lazy";
        new File(lazyPath).mkdirs();
        // Every record and the offline-file list are keyed by "meid", stored once.
        SharedPreferences phoneInfo = getSharedPreferences("phoneInfo", MODE_PRIVATE);
        if (!phoneInfo.contains("meid")) {
            String meid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (meid == null || meid.equals("")) {
                meid = UUID.randomUUID().toString();
            }
            phoneInfo.edit().putString("meid", meid).commit();
        }
    }
}
