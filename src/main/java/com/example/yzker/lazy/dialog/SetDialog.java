/*
 * Settings screen for the PC session: picture quality, mouse mode and frame rate, plus a shortcut
 * to the system Wi-Fi page. Each choice logs a usage record through HttpUtil. It also sends a
 * one-line JSON key/value message to the PC through a ConnectPC on a new SendStrToPC thread, and
 * saves the value in the "settings" preferences. init reads the saved values back to preset the
 * controls, and the saved strings match the values sent. onDestroy closes the connection.
 */
package com.example.yzker.lazy.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.example.yzker.lazy.MainActivity;
import com.example.yzker.lazy.R;
import com.example.yzker.lazy.net.ConnectPC;
import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.net.WifiAdmin;
import com.example.yzker.lazy.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDialog extends AppCompatActivity implements View.OnClickListener{

    private RadioButton rbPictureDistinct, rbPictureFluent;
    private RadioButton rbMouseFollow, rbMouseDistance;
    private Spinner spFrame;
    private RelativeLayout rlWifi;

    private SharedPreferences spPhoneInfo;
    private ConnectPC connectPC = null;
    /**
     * Reused for every usage record. Each handler clears it first, so a record holds only its own
     * four entries.
     */
    private Map<String, String> reqMap = new HashMap<>();

    /**
     * One editor is shared by all handlers, and each change is committed at once.
     */
    private SharedPreferences.Editor setEditor;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        findView();
        init();
    }

    private void findView(){
        rbPictureDistinct = (RadioButton) findViewById(R.id.rb_pictureDistinct);        //清晰画面
        rbPictureFluent = (RadioButton) findViewById(R.id.rb_pictureFluent);            //流畅画面
        rbMouseFollow = (RadioButton) findViewById(R.id.rb_mouseFollow);                //精准模式
        rbMouseDistance = (RadioButton) findViewById(R.id.rb_mouseDistance);            //简易模式
        spFrame = (Spinner) findViewById(R.id.sp_frame);                                //帧率
        rlWifi = (RelativeLayout) findViewById(R.id.rl_wifi);
    }

    private void init(){
        // The connection object is created once per screen and closed in onDestroy(), which also
        // runs when the system ends the screen without finish().
        connectPC = new ConnectPC(10003);
        spPhoneInfo = getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);
        rlWifi.setOnClickListener(this);
        rbPictureDistinct.setOnClickListener(this);
        rbPictureFluent.setOnClickListener(this);
        rbMouseFollow.setOnClickListener(this);
        rbMouseDistance.setOnClickListener(this);


        //适配帧率下拉框
        List<String> data_list = new ArrayList<String>();
        data_list.add("10");
        data_list.add("20");
        data_list.add("30");
        data_list.add("40");
        data_list.add("50");
        data_list.add("60");
        data_list.add("70");
        data_list.add("80");
        data_list.add("90");
        data_list.add("100");
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFrame.setAdapter(arr_adapter);
        spFrame.setOnItemSelectedListener(new SpFrameOnSelect());

        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        setEditor = settings.edit();
        // Defaults when nothing is saved: position 9 ("100"), the clear picture and the simple
        // mouse mode.
        String frame = settings.getString("frame", "9");
        String pictureLevel = settings.getString("pictureLevel", "true");
        String mouseOptionModel = settings.getString("mouseOptionModel", "false");

        // The saved frame is a position, so "2" selects "30". The listener is already attached,
        // and Spinner reports its initial selection after layout, so opening the screen also logs
        // and sends the frame.
        spFrame.setSelection(Integer.parseInt(frame));
        if (pictureLevel.equals("true")){
            rbPictureDistinct.setChecked(true);
        }else {
            rbPictureFluent.setChecked(true);
        }
        if (mouseOptionModel.equals("true")){
            rbMouseFollow.setChecked(true);
        }else {
            rbMouseDistance.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rb_pictureDistinct:
                reqMap.clear();
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                // The func text names the setting in the usage log; each case sends its own text.
                reqMap.put("func", "设置高清画面");
                reqMap.put("activity", "SetDialog");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                // The JSON value is the same string that is saved to preferences, here "true" for
                // the clear picture.
                new SendStrToPC("{\"key\":\"pictureLevel\",\"value\":\"true\"}").start();
                setEditor.putString("pictureLevel", "true");
                setEditor.commit();

                break;
            case R.id.rb_pictureFluent:
                reqMap.clear();
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                reqMap.put("func", "设置清晰画面");
                reqMap.put("activity", "SetDialog");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                setEditor.putString("pictureLevel", "false");
                setEditor.commit();
                new SendStrToPC("{\"key\":\"pictureLevel\",\"value\":\"false\"}").start();
                break;
            case R.id.rb_mouseFollow:
                reqMap.clear();
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                reqMap.put("func", "设置鼠标精准模式");
                reqMap.put("activity", "SetDialog");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                setEditor.putString("mouseOptionModel", "true");
                setEditor.commit();
                new SendStrToPC("{\"key\":\"mouseOptionModel\",\"value\":\"true\"}").start();
                break;
            case R.id.rb_mouseDistance:
                reqMap.clear();
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                reqMap.put("func", "设置鼠标简易模式");
                reqMap.put("activity", "SetDialog");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                setEditor.putString("mouseOptionModel", "false");
                setEditor.commit();
                new SendStrToPC("{\"key\":\"mouseOptionModel\",\"value\":\"false\"}").start();
                break;
            case R.id.rl_wifi:
                // Opens the system Wi-Fi page; this choice is not logged or saved.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                break;
        }
    }

    /**
     * Each message gets its own thread, so the send and the wait for the PC's reply stay off the
     * main thread. All of these threads use the one connectPC.
     */
    class SendStrToPC extends Thread{
        String str;
        public SendStrToPC(String str) {
            this.str = str;
        }
        @Override
        public void run() {
            super.run();
            connectPC.sendStrToPC(str);
            // Reads the PC's reply after sending; the result is not used.
            connectPC.receiveByte();
        }
    }
    class SpFrameOnSelect implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            reqMap.clear();
            reqMap.put("meid", spPhoneInfo.getString("meid", ""));
            reqMap.put("func", "设置帧率:");
            reqMap.put("activity", "SetDialog");
            reqMap.put("usingTime", DateUtil.getNowDate());
            HttpUtil.execute(reqMap, "insertUsingTime.do", null);
            // Sends the position, so choosing "30" sends {"key":"frame","value":"2"}.
            new SendStrToPC("{\"key\":\"frame\",\"value\":\"" + i + "\"}").start();
            setEditor.putString("frame", i+"");
            setEditor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    @Override
    protected void onResume() {
        // If Wi-Fi is off, MainActivity.thdReceiveRunning is cleared before resuming.
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        if (!wifiAdmin.getWifiEnabled()){
            MainActivity.thdReceiveRunning = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectPC.closeAll();
    }
}
