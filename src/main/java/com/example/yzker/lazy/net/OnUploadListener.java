/*
 * Turns NoHttp upload callbacks into user feedback: toasts for start, cancel, finish and error,
 * plus updates to one notification posted under the id num. The notification's contentView must
 * hold the tv_uploading text and the pb_updload progress bar, because onProgress writes both and
 * reposts them. When the upload finishes, tapping the notification opens ClickCopyDialog and the
 * notification plays the default sound. After an error the notification is set to dismiss itself
 * when tapped. The request index what is ignored, so one instance serves one upload notification.
 */
package com.example.yzker.lazy.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.dialog.ClickCopyDialog;

public class OnUploadListener implements com.yolanda.nohttp.OnUploadListener {
    private Context mContext;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * Notification id; each notify with the same id replaces the same entry instead of adding one.
     */
    private int num;
    public String result = "";
    public OnUploadListener(Context context, NotificationManager notificationManager,
                            Notification notification, int num) {
        this.mContext = context;
        this.mNotificationManager = notificationManager;
        this.mNotification = notification;
        this.num = num;
    }

    @Override
    public void onStart(int what) {
        // 开始
        Toast.makeText(mContext, "文件正在上传，请注意通知栏进度", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(int what) {
        // 取消上传
        Toast.makeText(mContext, "离线文件上传取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgress(int what, int progress) {
        // 上传进行中,what是上传的请求下标
        mNotification.contentView.setTextViewText(R.id.tv_uploading, progress+"%");
        // Progress is a percentage against a maximum of 100, so the bar is determinate.
        mNotification .contentView.setProgressBar(R.id.pb_updload, 100, progress, false);
        mNotificationManager.notify(num , mNotification);
    }

    @Override
    public void onFinish(int what) {
        // what是请求序列号，onFinish方法表示上传成功
        Toast.makeText(mContext, "离线文件上传完成", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(mContext, ClickCopyDialog.class);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        mNotification.contentIntent = pIntent;
        // Assigns rather than ORs, so sound is the only default in effect on this repost.
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(num, mNotification );
    }

    @Override
    public void onError(int what, Exception exception) {
        // what是请求序列号，onError方法表示上传失败
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(num , mNotification);
        Toast.makeText(mContext, "离线文件上传错误，请检查网络", Toast.LENGTH_LONG).show();
    }
}
