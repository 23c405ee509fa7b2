/*
 * Receives files sent from the PC and lists them with live progress. onCreate sets up the views
 * and the adapter, then starts ServerExample on a background thread. That worker opens a TCP
 * connection to ConnectPC.ip on port 10006 and saves each incoming file under
 * MyApplication.lazyPath. Each file arrives as a name, then a size, each acknowledged, then the
 * raw bytes. The worker posts list additions and refreshes to updateUiHandler, so the adapter is
 * only touched on the UI thread.
 */
package com.example.yzker.lazy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.adapter.FileTransferAdapter;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.net.ConnectPC;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ReceiveFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows for received files; additions happen only in runnables posted to the UI thread, while
     * the worker updates each entity's progress in place.
     */
    private List<FileEntity> fileList = new ArrayList<>();
    /**
     * Created in init on the UI thread, so the runnables the worker posts to it run there.
     */
    private Handler updateUiHandler;
    public FileTransferAdapter receiveFileAdapter;
    private ListView lvReceiveFile;
    private ImageView ivTitleLeft;
    private TextView tvTitle;
    private Message msg;
    FileEntity fileEntity;
    private Thread receiveThread;
    private ServerExample serverExample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_file);
        findView();
        init();

        // The worker starts only after init, since it uses updateUiHandler and receiveFileAdapter
        // from its first file onward.
        serverExample = new ServerExample(MyApplication.lazyPath, ConnectPC.ip, 10006);
        receiveThread = new Thread(serverExample);
        receiveThread.start();
    }


    private void findView(){//加载各个组件
        ivTitleLeft = (ImageView) findViewById(R.id.iv_title_left);//标题栏退出按钮
        tvTitle = (TextView) findViewById(R.id.tv_title);//标题栏文本框
        lvReceiveFile = (ListView) findViewById(R.id.lv_receiveFile);//接收文件列表
    }

    private void init(){//初始化数据
        ivTitleLeft.setOnClickListener(this);
        tvTitle.setText("等待电脑发送文件");
        updateUiHandler = new Handler();
        receiveFileAdapter = new FileTransferAdapter(ReceiveFileActivity.this, fileList);
        lvReceiveFile.setAdapter(receiveFileAdapter);
        receiveFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_left:
                // The interrupt ends the worker's loop at its next check; the socket itself is
                // closed in onDestroy.
                receiveThread.interrupt();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回监听
                receiveThread.interrupt();
                finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Ends the receiver: the interrupt stops its loop, and closing the socket frees a read that
        // waits on it.
        receiveThread.interrupt();
        serverExample.close();
        super.onDestroy();
    }

    /**
     * Runs until its thread is interrupted. Once connected, each pass receives one file; until
     * then, each pass tries to connect.
     */
    class ServerExample implements Runnable {
        private String dirpath;
        private int port;
        private String ip;
        /**
         * volatile because close() runs on the UI thread while the worker thread tests and uses
         * the socket.
         */
        private volatile Socket socket = null;
        /**
         * Stream of the file being written; close() shuts it so a failed transfer does not leave
         * the file open.
         */
        private BufferedOutputStream out = null;

        public ServerExample(String dirpath, String ip, int port) {
            this.dirpath = dirpath;
            this.port = port;
            this.ip = ip;
        }

        /**
         * Resolves a sent file name inside dirpath and refuses any name that leaves it. Both paths
         * are made canonical, and the target must start with the base path plus a separator. With
         * dirpath "/sd/lazy", "a.txt" gives "/sd/lazy/a.txt", while "../x" gives "/sd/x" and "."
         * gives "/sd/lazy" itself; both fail and throw.
         */
        private File resolveInDir(String fileName) throws IOException {
            File base = new File(this.dirpath + "/").getCanonicalFile();
            File target = new File(this.dirpath + "/" + fileName).getCanonicalFile();
            String basePath = base.getPath();
            // The added separator stops a sibling such as "/sd/lazyOld/x" from passing a plain
            // prefix test against "/sd/lazy".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!target.getPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            return target;
        }

        /** Closes the connection and the file being written, so the next pass connects again. */
        void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
                // These streams are replaced with each new socket and read only while that socket
                // is open, so no read happens before a connection exists.
                DataInputStream in = null;
                DataOutputStream dout = null;
                while (!Thread.currentThread().isInterrupted()) {
                    if (socket != null && !socket.isClosed()) {
                        try {
                            // The file name is taken as UTF-8 from one read of up to 1024 bytes;
                            // trim drops the zero bytes left in the unused tail of the buffer as
                            // well as spaces.
                            byte[] buffer = new byte[1024];
                            in.read(buffer);
                            String fileName = new String(buffer, "utf-8").trim();
                            // One byte of value 1 acknowledges each header before the sender goes
                            // on.
                            dout.write(1);
                            buffer = new byte[1024];
                            in.read(buffer);
                            // The size arrives as decimal text. A value that is not a number
                            // throws, and the connection is closed and made again.
                            long fileSize = Long.parseLong(new String(buffer, "utf-8").trim());
                            // totalSize keeps the announced size for the percentage while fileSize
                            // counts down.
                            long totalSize = fileSize;
                            dout.write(1);

                            fileEntity = new FileEntity();
                            fileEntity.setName(fileName);
                            fileEntity.setSize(fileSize + "");
                            // Progress codes on the entity: 0 at start, a percentage while
                            // receiving, 101 once the file is complete.
                            fileEntity.setIsSuccess(0);
                            // The final copy lets the posted runnable add this entity even after
                            // the field is reassigned for the next file.
                            final FileEntity received = fileEntity;
                            // The list and its adapter may only be changed on the UI thread, so the
                            // row is added there and every refresh is posted through the handler.
                            updateUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fileList.add(received);
                                    receiveFileAdapter.notifyDataSetChanged();
                                }
                            });
                            // Opened only after the name passes resolveInDir; an existing file of
                            // that name is overwritten.
                            out = new BufferedOutputStream(new FileOutputStream(resolveInDir(fileName)));
                            buffer = new byte[1024];
                            int len = -1;
                            // Reads until the announced size has been counted down to zero or the
                            // stream ends; a stream that ends first is a failed file, not a done one.
                            while (fileSize > 0 && ((len = in.read(buffer, 0, buffer.length)) != -1)) {
                                // At most the remaining announced size is written, so bytes read
                                // past this file's end are not stored in it; fileSize can then
                                // drop below zero, which ends the loop. With 100 bytes left, a
                                // 1024-byte read writes 100.
                                out.write(buffer, 0, (int) Math.min(fileSize, len));
                                fileSize -= len;
                                // Percent is rounded to one decimal: with a total of 3000 and 1976
                                // left, 1024/3000*100 = 34.13 becomes 34.1. A refresh is posted
                                // only when that rounded value changes.
                                float percent = ((float) totalSize - fileSize) / totalSize * 100;
                                percent = (float) Math.round(percent * 10) / 10;
                                if (percent != fileEntity.getIsSuccess()) {
                                    fileEntity.setIsSuccess(percent);
                                    updateUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            receiveFileAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                buffer = new byte[1024];
                            }
                            if (fileSize > 0) {
                                throw new EOFException();
                            }
                            // 101 marks completion, apart from any percentage up to 100.
                            fileEntity.setIsSuccess(101);
                            updateUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    receiveFileAdapter.notifyDataSetChanged();
                                    Toast.makeText(ReceiveFileActivity.this, "收到文件，保存路径:" + MyApplication.lazyPath, Toast.LENGTH_LONG).show();
                                }
                            });
                            out.close();
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            close();
                            continue;
                        } catch (Exception e) {
                            close();
                            continue;
                        }
                    }
                    //未连接时尝试连接电脑
                    try {
                        // A failed connect is ignored, and the loop tries again on its next pass.
                        socket = new Socket(ip,port);
                        in = new DataInputStream(socket.getInputStream());
                        dout = new DataOutputStream(socket.getOutputStream());
                    } catch (Exception e) {
                    }
                }
                // A connection made after the screen closed the last one is closed here.
                close();
        }
    }

}
