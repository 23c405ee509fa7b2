package com.example.yzker.lazy.util;

import android.os.Environment;

public class FileUtil {
    /**
     * The external storage root, where the file browsers start.
     */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
