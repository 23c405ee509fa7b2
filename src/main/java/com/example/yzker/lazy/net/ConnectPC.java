/*
 * Keeps one TCP connection to the PC at the static ip and the given port, opening it on first use
 * and reopening it whenever it is missing or closed. All send and receive methods share the socket
 * and the writer and data streams that initSocket creates together. sendFileToPC does a handshake:
 * wait for one byte, send "name byte length|file length", wait again, send the name bytes, then
 * stream the content in 4 KB chunks with progress callbacks. receiveFromPC reads a decimal length
 * line and then exactly that many bytes. receiveFromPC_bak instead takes an 8-byte low-first
 * length from its first read. closeAll releases the connection.
 */
package com.example.yzker.lazy.net;

import android.util.Log;

import com.example.yzker.lazy.entity.FileEntity;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;

public class ConnectPC implements Serializable {
    /**
     * socket链接管理类
     */
    private int port = 10001; //socket通信端口
    /**
     * Static, so every instance connects to the same host; a change only affects sockets opened
     * afterwards by initSocket or getSocket.
     */
    public static String ip = "192.168.155.1"; //电脑的ip地址
    private Socket socket = null; //socket套接字
    private PrintWriter out = null; // =发送字符串到服务器=
    private DataInputStream dis = null; // =接收服务器传来的数据=
    private DataOutputStream dos = null;
    InputStream inputStream ;



    /**
     * Only stores the port; nothing connects until a method finds the socket missing or closed.
     */
    public ConnectPC(int port) { //构造函数
        this.port = port;
    }

    /**
     * 初始化套接字
     */
    private void initSocket() { //初始化socket
        Log.d("============ConnectPC", "initSocket");
        try {
            // Blocks until connected; an IOException here or below is only logged, so the stream
            // fields can stay null, which sendStrToPC reports by returning false.
            socket = new Socket(ip, port); //创建一个流套接字并将其连接到指定主机上的指定端口号
            // Autoflush is on, so every println is pushed to the socket.
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true); //获得套接字输出流
            dis = new DataInputStream(socket.getInputStream()); //数据输入流
            dos = new DataOutputStream(socket.getOutputStream());//数据输出流
            // DataInputStream adds no buffer of its own, so bytes read through dis and through
            // inputStream come from one ordered sequence.
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            Log.d("============ConnectPC", e.getMessage());
        }
    }

    /**
     * 发送字符串
     *
     * @param sendStr 要发送的字符串
     * @return 是否发送成功
     */
    public boolean sendStrToPC(String sendStr) {
        // Returns false only when no writer exists even after reconnecting; true does not prove
        // delivery, because PrintWriter records write errors instead of throwing them.
        boolean isSuccess = true;
        if (socket == null || socket.isClosed() || out == null) {
            initSocket();
        }
        if (out != null) {
            out.println(sendStr);
            out.flush(); //不会等到缓冲区满了才发送
        } else
            isSuccess = false;
        return isSuccess;
    }

    /**
     * 接收字节
     */
    public void receiveByte() {
        if (socket == null || socket.isClosed() || dis == null) {
            initSocket();
        }
        // Blocks until at least one byte arrives or the stream ends, then discards up to 10 bytes;
        // any error is ignored.
        byte[] buff = new byte[10];
        try {
            dis.read(buff, 0, buff.length);   // 等待输入
        } catch (Exception e) {
            // 读取数据失败时忽略
        }
    }

    public void sendFileToPC(FileEntity fileEntity, OnSendFileListener listener) {
        if (socket == null || socket.isClosed() || out == null) {
            initSocket();
        }
        File file = new File(fileEntity.getPathName());

        if (file.exists()) {
            // 缓冲读取FileInputStream输出流; it is closed when the send ends, whether it succeeds or fails.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {

                // First handshake byte from the peer. The header then sent for a 1500-byte file
                // "a.txt" is "5|1500", with no terminator.
                dis.read();
                // 发送文件长度与文件名称，用于构建字节数组及文件名称
                dos.write((file.getName().getBytes("utf-8").length + "|" + file.length()).getBytes("utf-8"));
                // 等待对方回馈
                dis.read();
                // Sent only after the second handshake byte; the name has no separator, so the
                // peer has to use the name length from the header.
                dos.write(file.getName().getBytes("utf-8"));
                // For an empty file the first read returns -1, so the percentage division below
                // never runs and only onStart and onSuccess fire.
                long size = file.length();
                long rest = size; // 剩余的没有上传的文件长度
                // 初始化
                listener.onStart();
                byte[] buff = new byte[1024 * 4];
                while (true) {
                    int len = bis.read(buff, 0, buff.length);
                    if (len == -1) {
                        break;
                    }
                    dos.write(buff, 0, len);
                    dos.flush(); // 立即发送
                    rest -= len;
                    // 设置进度条
                    float percent = ((float) size - rest) / size * 100;
                    // Rounds to one decimal: with size 10000 and 4096 bytes sent, 40.96 becomes
                    // round(409.6) = 410, which gives 41.0.
                    percent = (float) (Math.round(percent * 10)) / 10; // percent保留一位小数
                    // fileEntity keeps the last reported value, so onProgress fires only when the
                    // rounded percentage changes, at most about 1001 times.
                    if (percent != fileEntity.getIsSuccess()) {
                        fileEntity.setIsSuccess(percent);
                        listener.onProgress(percent);
                    }
                }
                // Reached after every byte is written. The socket stays open, and a file that does
                // not exist gets no listener call at all.
                listener.onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                // 遇到异常
                listener.onError(e);
            }
        }
    }


    public byte[] receiveFromPC() {//接收字节流
        int len;
        byte[] buf = null;
        if (socket == null || socket.isClosed() || dis == null) {
            initSocket();
        }
        try {
            // Expects the length as decimal text ending in a line break, for example "20000\n".
            String head = dis.readLine();// 解析文件大小
            // A missing or non-numeric line makes parseInt throw, which the catch turns into a
            // null result.
            len = Integer.parseInt(head);
            if (len < 0) {
                throw new IOException("invalid length: " + len);
            }
            Log.d("*********ConnectPC", "" + len );
            byte[] chunk = new byte[8192];
            // Initial capacity is capped at 8192, so a large declared length is not allocated
            // before its data arrives.
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(len, chunk.length));
            int rest = len;
            while (rest > 0) {
                // For 20000 bytes it asks for 8192, 8192 and then 3616; a read may return fewer,
                // and the loop runs until rest is 0.
                int n = dis.read(chunk, 0, Math.min(chunk.length, rest));
                if (n == -1) {
                    // The stream ended before len bytes arrived; this is caught below, so the
                    // method returns null.
                    throw new EOFException();
                }
                received.write(chunk, 0, n);
                rest -= n;
            }
            buf = received.toByteArray();
        } catch (Exception e) {
            // 读取数据失败
            e.printStackTrace();
        }

        // Null on any failure; a declared length of 0 gives an empty array.
        return buf;
    }

    /**
     *
     * 接收PC发来的字节流
     *
     * @return 接收到的字节
     */
    public byte[] receiveFromPC_bak(){
        if (socket == null || socket.isClosed()) {
            initSocket();
        }
        ByteArrayOutputStream swapStream = null;
        byte[] bytes = null;
        try {
            swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            // A single read of up to 1024 bytes; only its first 8 bytes form the length, and any
            // content bytes in the same read are not kept.
            inputStream.read(buff);
            long fileSize = byte2Long(buff);
            buff = new byte[1024];
            int len = 0;
            while (fileSize > 0) { // 按头信息中的长度读取
                // Asks for at most the remaining length, so bytes after this payload stay in the
                // stream.
                len = inputStream.read(buff, 0, (int) (buff.length < fileSize ? buff.length : fileSize));
                swapStream.write(buff, 0, len);
                fileSize -= len;
            }
            bytes = swapStream.toByteArray();
            Log.d("bytes.size", bytes.length+"");
            Thread.sleep(1);
        } catch (Exception io) {
            io.printStackTrace();
        } finally {
            try {
                swapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Builds a long from b[0..7] with b[0] as the lowest byte; bytes 0x10 0x27 followed by six
     * zeros give 0x2710 = 10000. The array needs at least 8 entries.
     */
    public long byte2Long(byte[] b) { // 头信息字节转long
        long s = 0;
        // Masking with 0xff stops sign extension, so a byte 0xff adds 255 instead of setting every
        // high bit.
        long s0 = b[0] & 0xff;// 最低位
        long s1 = b[1] & 0xff;
        long s2 = b[2] & 0xff;
        long s3 = b[3] & 0xff;
        long s4 = b[4] & 0xff;
        long s5 = b[5] & 0xff;
        long s6 = b[6] & 0xff;
        long s7 = b[7] & 0xff;
        // s0不变
        s1 <<= 8;
        s2 <<= 16;
        s3 <<= 24;
        s4 <<= 8 * 4;
        s5 <<= 8 * 5;
        s6 <<= 8 * 6;
        s7 <<= 8 * 7;
        s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
        return s;
    }

    /**
     * Closing the socket also closes its streams, including dos. Errors are swallowed, and the
     * fields keep their closed objects, so later calls see isClosed() and reconnect.
     */
    public void closeAll() {
        if (out != null) {

            out.close();
        }
        try {
            if (dis != null) {
                dis.close();
            }
            if (socket != null)
                socket.close();
        } catch (Exception e) {
        }
    }

    /**
     * Opens only the socket, not the stream fields; if connecting fails it returns the previous
     * value, null or closed.
     */
    public Socket getSocket() {
        if (socket == null || socket.isClosed()) {
            try {
                socket = new Socket(ip, port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return socket;
    }

}
