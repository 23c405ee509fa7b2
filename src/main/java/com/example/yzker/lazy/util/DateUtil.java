package com.example.yzker.lazy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Now, as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
