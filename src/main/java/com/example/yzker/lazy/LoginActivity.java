/*
 * Takes the verification code shown by a remote computer, finds that computer on the local network
 * and opens MainActivity once it accepts the code. On the login button, checkWifi builds the
 * phone's three-segment network prefix. Then either one Test thread per host 0 to 254, or a single
 * Test for a typed IP, tries port 10001, and any that connects writes successIp. A Send thread
 * polls successIp for up to ten seconds, sends the code and the user's settings over a fresh
 * socket, and reports progress to handler with message codes 1 to 5. Codes 3 to 5 also post an
 * error record to insertError.do.
 */
package com.example.yzker.lazy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.dialog.HelpDialog;
import com.example.yzker.lazy.entity.JsonEntity;
import com.example.yzker.lazy.net.ConnectPC;
import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.net.WifiAdmin;
import com.example.yzker.lazy.util.DateUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//主要功能是输入远程电脑发过来的验证码
//这个类实现了用户输入验证码以及点击登录后，自动搜索服务端地址的功能，登录成功后，自动登录主界面
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvHelp;//登录窗口提示信息
    private Button btnEnterMain;//登录主按钮
    private ProgressBar pbLogin;//登录进度条
    private TextView tvPrompt;//顶部提示信息
    private EditText etPwd;//输入的验证码
    private EditText etIp;//输入的ip
    private ImageView ivLoginIco;//用来输入ip的按钮
    /**
     * Opened as "phoneInfo"; only its meid value is read here, to tag each error report.
     */
    private SharedPreferences sharedPreferences;//共享文件类
    Handler handler;//更新ui处理消息队列用
    private WifiAdmin wifiAdmin;//wifi管理类

    private TextView tvOfficeHttp;//官网链接

    /**
     * Opened as "settings"; Send reads pictureLevel, mouseOptionModel and frame from it after the
     * code is accepted.
     */
    SharedPreferences spSet;//共享文件
    SharedPreferences.Editor editor;//共享文件编辑类

    /**
     * Network prefix ending in a dot, for example "192.168.1.", to which the scan appends the host
     * numbers 0 to 254.
     */
    private String testIp;//测试ip
    private String password;//从输入框获取的密码
    /**
     * Written by Test threads and polled by the Send thread; volatile so the polling loop sees a
     * write made on another thread.
     */
    private volatile String successIp;//成功连接上的服务端ip
    private String ip;//ip输入框中的ip
    /**
     * Shared by the Send thread and the click handler, but each send builds a new Message first,
     * so a message already queued is never changed.
     */
    private Message msg;//消息队列更新用的变量

    private Map<String,String> reqMap = new HashMap<>();//网络请求map

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();//findview
        init();//初始化
        sharedPreferences = getSharedPreferences("phoneInfo", MODE_PRIVATE);//获取共享文件实例

        // Created on the main thread, so handleMessage runs there; the worker threads post codes
        // here because views may only be touched on the UI thread.
        handler = new Handler() {//handler更新ui用
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {//服务器正在连接
                    tvPrompt.setText(R.string.connectServer);
                } else if (msg.what == 2) {//正在发送初始化指令
                    tvPrompt.setText(R.string.initSet);
                } else if (msg.what == 3) {//验证服务器连接错误
                    pbLogin.setVisibility(View.GONE);
                    tvPrompt.setText("Lazy");
                    // reqMap is reused by every error branch, so it is cleared first to keep
                    // earlier keys out of this report.
                    reqMap.clear();
                    reqMap.put("meid",sharedPreferences.getString("meid",""));
                    reqMap.put("activity","LoginActivity");
                    reqMap.put("errorContent","服务器连接错误");
                    reqMap.put("errorTime",DateUtil.getNowDate());
                    // Passing a null listener makes the report fire-and-forget: no reply is read
                    // and a failed report is not shown to the user.
                    HttpUtil.execute(reqMap,"insertError.do",null);
                    Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this).
                            setMessage(R.string.connectError).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).
                            create();
                    alertDialog.show();
                } else if (msg.what == 4) {//手机未开启wifi
                    tvPrompt.setText("Lazy");
                    pbLogin.setVisibility(View.GONE);
                    reqMap.clear();
                    reqMap.put("meid",sharedPreferences.getString("meid",""));
                    reqMap.put("activity","LoginActivity");
                    reqMap.put("errorContent","wifi没有打开");
                    reqMap.put("errorTime",DateUtil.getNowDate());
                    HttpUtil.execute(reqMap,"insertError.do",null);
                    Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this).
                            setMessage(R.string.wifiIsClose).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog opens the system Wi-Fi settings so the
                                    // user can switch Wi-Fi on.
                                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                                }
                            }).create();
                    alertDialog.show();
                } else if (msg.what == 5){//远程电脑告诉手机：输入的验证码不正确，用toast提示
                    pbLogin.setVisibility(View.GONE);
                    tvPrompt.setText("Lazy");
                    reqMap.clear();
                    reqMap.put("meid",sharedPreferences.getString("meid",""));
                    reqMap.put("activity","LoginActivity");
                    reqMap.put("errorContent","口令与电脑不相符");
                    reqMap.put("errorTime",DateUtil.getNowDate());
                    HttpUtil.execute(reqMap,"insertError.do",null);
                    Toast.makeText(LoginActivity.this, R.string.pwdIsError, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    //view实例化
    private void findView() {
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        tvHelp = (TextView) findViewById(R.id.tv_help);
        btnEnterMain = (Button) findViewById(R.id.btn_enterMain);
        pbLogin = (ProgressBar) findViewById(R.id.pb_login);
        tvOfficeHttp = (TextView)findViewById(R.id.tv_officeHttp);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etIp = (EditText) findViewById(R.id.et_ip);
        ivLoginIco = (ImageView) findViewById(R.id.iv_loginIco);
    }

    //初始化
    private void init() {
        spSet = getSharedPreferences("settings",MODE_PRIVATE);
        editor = spSet.edit();
        tvHelp.setOnClickListener(this);
        btnEnterMain.setOnClickListener(this);
        tvOfficeHttp.setOnClickListener(this);
        ivLoginIco.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //检查手机是否打开wifi
    private boolean checkWifi() {
        // Returns false before testIp is computed when Wi-Fi is off, so testIp keeps its previous
        // value (null on the first call); onClick only uses testIp after a true result.
        boolean wifiIsOpen = true;
        wifiAdmin = new WifiAdmin(this);
        if(wifiAdmin.getWifiEnabled()){
            wifiIsOpen = true;
        }else{
            wifiIsOpen = false;
            return wifiIsOpen;
        }
        //获取手机ip地址，取前三段作为局域网网段，用来逐个尝试连接局域网内的服务端
        int ip = wifiAdmin.getIpAddress();
        // Takes the low three bytes as the first three segments and drops the top byte, which the
        // scan replaces with 0 to 254. Example: bytes 192, 168, 1, 23 from low to high give
        // "192.168.1.".
        testIp = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".";
        return wifiIsOpen;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help:
                Intent intent1 = new Intent(this,HelpDialog.class);
                startActivity(intent1);
                break;
            case R.id.iv_loginIco:
                // Each toggle also clears the text, so a hidden IP field always reads as empty and
                // the login falls back to scanning the whole network.
                if (etIp.getVisibility() == View.VISIBLE) {
                    etIp.setText("");
                    ivLoginIco.setBackgroundResource(R.drawable.login_ico);
                    etIp.setVisibility(View.GONE);
                } else {
                    ivLoginIco.setBackgroundResource(R.drawable.login_ico_2);
                    etIp.setText("");
                    etIp.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.btn_enterMain://点击登录主页按钮
                password = etPwd.getText().toString();
                ip = etIp.getText().toString().trim();
                // getText().toString() does not return null here, so the empty-string test is the
                // check that matters.
                if(password ==null||password.equals("")){//如果输入为空，则弹出toast提示输入
                    Toast.makeText(LoginActivity.this, R.string.inputPwd, Toast.LENGTH_LONG).show();
                } else {//输入有值 检查wifi
                    if(!checkWifi()){//wifi是否打开
                        msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);//未打开，返回即可
                        return;
                    }
                    tvPrompt.setText(R.string.findServer);
                    pbLogin.setVisibility(View.VISIBLE);
                    //逐个尝试用socket连接局域网内的ip来搜索服务端，看看哪个连接成功
                    if (ip == null || ip.equals("")) {
                        // Starts 255 threads at once without waiting for them. Send starts right
                        // after and polls successIp instead of joining the scans.
                        for (int i = 0; i <= 254; i++) {
                            Test test = new Test(testIp + i);
                            test.start();
                        }
                    } else {
                        Test test = new Test(ip);
                        test.start();
                    }
                    Send send = new Send();
                    send.start();
                }

                break;

            case R.id.tv_officeHttp:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://203.0.113.10:81/");
                intent.setData(content_url);
                startActivity(intent);
                break;
        }
    }

    class Send extends Thread {//给服务端发送验证码的Thread类
        Socket socket = null;
        PrintWriter out = null;

        @Override
        public void run() {
            long startTime = Calendar.getInstance().getTimeInMillis();
            long now;
            // Loops without sleeping, rechecking successIp until a server is found or ten seconds
            // pass.
            while (true) {
                now = Calendar.getInstance().getTimeInMillis();//获取当前系统时间，如果这个函数运行了10秒，则说明服务器连接无效
                if (successIp != null && !successIp.equals("")) {//如果成功了，就取出ip地址
                    Log.d("successIp",successIp);
                    msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);//更新ui
                    try {
                        Thread.sleep(1000);
                        // Opens a new connection on the same port, because each Test thread closes
                        // its probe socket as soon as it connects.
                        socket = new Socket(successIp, 10001);//给服务器的ip地址发socket 验证码
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream())),
                                true);
                        out.println(password);//发送验证码
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(socket.getInputStream()));

                        // If the server closes without sending a line, result is null and equals
                        // throws; the catch then reports code 3 (connection error).
                        String result = br.readLine();//获取服务器的反馈
                        if (result.equals("0")) {//服务器判定密码错误
                            msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                            break;
                        }
                        /**
                         * 登录成功后，从共享文件获取用户设置，流畅设置、鼠标模式、视窗了，并且制作为json格式字符串
                         * 发给服务器端
                         */
                        String pictureLevel = spSet.getString("pictureLevel","true");
                        String mouseOptionModel = spSet.getString("mouseOptionModel","false");
                        String frame = spSet.getString("frame","9");
                        JsonEntity jsonEntity1 = new JsonEntity("pictureLevel",pictureLevel);
                        JsonEntity jsonEntity2 = new JsonEntity("mouseOptionModel",mouseOptionModel);
                        JsonEntity jsonEntity3 = new JsonEntity("frame",frame);
                        List<JsonEntity> list = new ArrayList<JsonEntity>();
                        list.add(jsonEntity1);
                        list.add(jsonEntity2);
                        list.add(jsonEntity3);
                        Gson gson = new Gson();
                        out.println(gson.toJson(list));
                        msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        Thread.sleep(1000);
                        // Runs on the Send thread; finish closes the login screen so Back does not
                        // return to it.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));//密码正确，跳入主界面
                        finish();
                    } catch (Exception e) {
                        msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } finally {//关闭socket，io流去对象
                        try {

                            if (out != null) {
                                out.close();
                            }
                            if (socket != null) {
                                socket.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Leaves after one attempt whatever the outcome, so a failure does not lead to
                    // another try, even if a different Test thread sets successIp later.
                    break;
                }

                // The 10,000 ms limit counts from when Send started, and it is only checked while
                // no server has been found yet.
                if (now - startTime > 10 * 1000) {
                    msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }

    class Test extends Thread {//尝试连接某个ip的10001端口，连接成功则记为服务端ip的Thread类
        String ip;

        public Test(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            Socket socket = null;
            try {
                Log.d("ip:",ip);
                // No connect timeout is given, so an unreachable host waits for the system default
                // before throwing, while a refused port fails at once.
                socket = new Socket(ip, 10001);
                // Several hosts may accept. Each success overwrites successIp and ConnectPC.ip, so
                // the last one to connect wins, even though Send may already have used an earlier
                // value.
                successIp = ip;//记录连接成功的ip
                ConnectPC.ip=successIp;
            } catch (Exception e) {
                Log.d("ip结束:",ip);
            } finally {
                try {

                    if (socket != null) {
                        socket.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
