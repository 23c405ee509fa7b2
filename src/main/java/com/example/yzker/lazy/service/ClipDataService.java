/*
 * Forwards copied text to the PC: onCreate registers a listener with the system clipboard, each
 * change reads the first clip item as text, and a single background thread sends it as JSON
 * through one ConnectPC. onDestroy unregisters the listener before shutting the sender down, so no
 * new task is queued after shutdown.
 */
package com.example.yzker.lazy.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import com.example.yzker.lazy.entity.JsonEntity;
import com.example.yzker.lazy.net.ConnectPC;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each text copied on the phone to the PC on port 10005, as {"key":"clipData","value":text}.
 */
public class ClipDataService extends Service {
    private ClipboardManager clipboardManager;
    private final ConnectPC connectPC = new ConnectPC(10005);
    /**
     * One thread keeps sends in copy order and keeps socket work off the thread the clipboard
     * calls back on.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    private final ClipboardManager.OnPrimaryClipChangedListener clipChanged =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    ClipData clip = clipboardManager.getPrimaryClip();
                    // An empty or cleared clip sends nothing.
                    if (clip == null || clip.getItemCount() == 0) {
                        return;
                    }
                    // The text is read before the hand-off, so each task sends the clip as it was
                    // at this change; coerceToText also turns a non-text item, such as a URI, into
                    // a string.
                    final String text = clip.getItemAt(0).coerceToText(ClipDataService.this).toString();
                    sender.execute(new Runnable() {
                        @Override
                        public void run() {
                            connectPC.sendStrToPC(gson.toJson(new JsonEntity("clipData", text)));
                        }
                    });
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipChanged);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(clipChanged);
        sender.shutdown();
        super.onDestroy();
    }
}
