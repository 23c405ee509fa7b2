/*
 * Sends the files picked on ChooseFileSendActivity to the PC and shows each one's progress. init
 * takes that screen's static choosedFileList, shows it, and starts SendFileToPC. That thread first
 * sends the file count as text through a ConnectPC on port 10004; only if that succeeds does it
 * send the files one after another. Each callback writes a progress code onto the entity and
 * messages the handler, which rebuilds the adapter on the UI thread. Only the last file's end also
 * shows how many files were sent.
 */
package com.example.yzker.lazy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yzker.lazy.adapter.FileTransferAdapter;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.net.ConnectPC;
import com.example.yzker.lazy.net.OnSendFileListener;

import java.util.List;

public class SendFileActivity extends AppCompatActivity {

    private ConnectPC fileConnect;
    private List<FileEntity> fileList;
    public FileTransferAdapter sendFileAdapter;
    private ListView lvSendFile;
    /**
     * Created on the UI thread before init starts the sending thread, so it exists before any
     * message and handleMessage runs on the UI thread.
     */
    private Handler handler;
    private TextView tvNotice,tvTitle;
    /**
     * Raised on the sending thread after each success and read by the handler for the notice.
     */
    private int sentCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_file);
        findView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 only redraws the list; what 2 also shows the sent count and is posted
                // only when the last file finishes.
                if (msg.what == 1) {
                    sendFileAdapter = new FileTransferAdapter(SendFileActivity.this, fileList);
                    lvSendFile.setAdapter(sendFileAdapter);
                    sendFileAdapter.notifyDataSetChanged();
                } else if (msg.what == 2) {
                    sendFileAdapter = new FileTransferAdapter(SendFileActivity.this, fileList);
                    lvSendFile.setAdapter(sendFileAdapter);
                    sendFileAdapter.notifyDataSetChanged();
                    tvNotice.setText("已发送"+sentCount+"个文件");
                    tvNotice.setVisibility(View.VISIBLE);
                }
            }
        };
        init();
    }

    private void findView() {
        lvSendFile = (ListView) findViewById(R.id.lv_sendFile);
        tvNotice=(TextView)findViewById(R.id.tv_notice);
        tvTitle=(TextView)findViewById(R.id.tv_title);
    }

    private void init() {
        tvTitle.setText(R.string.sending);
        fileConnect = new ConnectPC(10004);
        // Shares the list object held statically by ChooseFileSendActivity; entities are updated
        // in place rather than copied here.
        fileList = ChooseFileSendActivity.choosedFileList;
        sendFileAdapter = new FileTransferAdapter(SendFileActivity.this, fileList);
        lvSendFile.setAdapter(sendFileAdapter);
        sendFileAdapter.notifyDataSetChanged();
        SendFileToPC sendFileToPC = new SendFileToPC();
        sendFileToPC.start();
    }

    //返回键监听，关闭线程，关闭IO流
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回监听
            fileConnect.closeAll();
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //先发送文件数量，再依次发送各个文件
    class SendFileToPC extends Thread {
        @Override
        public void run() {
            super.run();
            Log.d("ssssssssssssss", "ssss");
            // The count goes first as decimal text, "3" for three files; no file is sent unless it
            // is accepted.
            final boolean isSent = fileConnect.sendStrToPC(fileList.size() + "");
            Log.d("ssssssssssssss", "isSent" + isSent);
            if (isSent) {
                Log.d("ssssssssssssss", fileList.size() + "");
                // Every file but the last goes through this loop, and the last is sent separately
                // so its callbacks can post what 2.
                for (int i = 0; i < fileList.size() - 1; i++) {
                    // index is final so each callback writes to its own file's entity.
                    final int index=i;
                    fileConnect.sendFileToPC(fileList.get(i), new OnSendFileListener() {
                        @Override
                        public void onStart() {
                            // Codes match the receiving screen: 0 at start, a progress value while
                            // sending, 101 on success, -2 on failure.
                            fileList.get(index).setIsSuccess(0);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess() {
                            fileList.get(index).setIsSuccess(101);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            Log.d("=========", "文件发送成功");
                            sentCount++;
                        }

                        @Override
                        public void onError(Exception e) {
                            fileList.get(index).setIsSuccess(-2);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                            Log.d("=========", "文件发送失败");
                        }

                        @Override
                        public void onProgress(float progress) {
                            fileList.get(index).setIsSuccess(progress);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    });
                }
                //最后一个文件结束时通知界面显示已发送数量
                fileConnect.sendFileToPC(fileList.get(fileList.size() - 1), new OnSendFileListener() {
                    @Override
                    public void onStart() {
                        fileList.get(fileList.size() - 1).setIsSuccess(0);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess() {
                        fileList.get(fileList.size() - 1).setIsSuccess(101);
                        sentCount++;
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        Log.d("=========", "文件发送成功");
                    }

                    @Override
                    public void onError(Exception e) {
                        fileList.get(fileList.size() - 1).setIsSuccess(-2);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        Log.d("=========", "文件发送失败");
                    }

                    @Override
                    public void onProgress(float progress) {
                        fileList.get(fileList.size() - 1).setIsSuccess(progress);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                });
                // The connection is closed after the last file's send call returns.
                fileConnect.closeAll();
            }
        }

    }
}
