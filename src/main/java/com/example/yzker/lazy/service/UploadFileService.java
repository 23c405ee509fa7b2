/*
 * Starts one upload per start command. It reads the chosen FileEntity from the intent, posts a
 * notification built from the upload_notification layout, and gives the manager, notification and
 * id to an OnUploadListener while HttpUtil posts the file with the phone's meid to
 * android_upload.do. No response listener is passed, so only the upload listener follows the
 * transfer.
 */
package com.example.yzker.lazy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.net.OnUploadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the "chooseFile" extra to the service as this phone's offline file, with its progress
 * in a notification.
 */
public class UploadFileService extends Service {
    /**
     * Static and raised on each start, so every upload gets its own id from 1 up and an earlier
     * notification isn't replaced.
     */
    private static int notificationId = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileEntity chooseFile = (FileEntity) intent.getSerializableExtra("chooseFile");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.send_wait)
                .setTicker(chooseFile.getName())
                .setContent(new RemoteViews(getPackageName(), R.layout.upload_notification))
                .build();
        int id = notificationId++;
        notificationManager.notify(id, notification);
        Map<String, String> params = new HashMap<>();
        params.put("meid", getSharedPreferences("phoneInfo", MODE_PRIVATE).getString("meid", ""));
        HttpUtil.execute(params, new File(chooseFile.getPathName()),
                new OnUploadListener(this, notificationManager, notification, id), "android_upload.do", null);
        // If the process is killed, the start is not replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
