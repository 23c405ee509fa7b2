/*
 * A menu screen that offers three file modes: send to the computer, receive from the computer, and
 * offline files. Each choice first posts a usage record to "insertUsingTime.do" and then starts
 * the matching screen. The record holds the stored "meid" value, a feature label, this screen's
 * name and the current time. Offline files go through a confirmation dialog first, and the title
 * bar's left icon closes the screen.
 */
package com.example.yzker.lazy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class ChooseFileModelActivity extends AppCompatActivity implements View.OnClickListener{

    private Button btnFileSend;
    private Button btnFileRecevie;
    private Button btnOffLineFile;
    private ImageView ivTitleLeft;
    private TextView tvTitle;
    private SharedPreferences spPhoneInfo;
    /**
     * One map is reused by every click. Each branch clears it before filling it, so no key from an
     * earlier click is carried into the next usage record.
     */
    private Map<String, String> reqMap=new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file_model);
        findView();//关联控件
        init();//初始化
    }

    /**关联控件*/
    private void findView(){
        tvTitle=(TextView)findViewById(R.id.tv_title);
        btnFileSend = (Button) findViewById(R.id.btn_fileSend);
        btnFileRecevie= (Button) findViewById(R.id.btn_fileRecevie);
        btnOffLineFile = (Button) findViewById(R.id.btn_offLineFile);
        ivTitleLeft=(ImageView)findViewById(R.id.iv_title_left);
    }

    /**初始化数据*/
    private void init(){
        tvTitle.setText(R.string.fileDelivery);//设置标题
        btnFileSend.setOnClickListener(this);
        btnFileRecevie.setOnClickListener(this);
        btnOffLineFile.setOnClickListener(this);
        ivTitleLeft.setOnClickListener(this);
        // onClick reads "meid" from these preferences. When that key is missing, the default given
        // in each getString call is sent instead.
        spPhoneInfo=getSharedPreferences("phoneInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //发送文件
            case R.id.btn_fileSend:
                reqMap.clear();
                reqMap.put("meid",spPhoneInfo.getString("meid",""));
                reqMap.put("func","发送文件给电脑");
                reqMap.put("activity","ChooseFileModelActivity");
                reqMap.put("usingTime", DateUtil.getNowDate());
                // The usage record is posted when the button is tapped, before the send screen is
                // started.
                HttpUtil.execute(reqMap, "insertUsingTime.do",null);//记录功能使用时间
                startActivity(new Intent(ChooseFileModelActivity.this,ChooseFileSendActivity.class));
                break;

            //接收文件
            case R.id.btn_fileRecevie:
                reqMap.clear();
                reqMap.put("meid",spPhoneInfo.getString("meid",""));
                reqMap.put("func","接收电脑文件");
                reqMap.put("activity","ChooseFileModelActivity");
                reqMap.put("usingTime", DateUtil.getNowDate());
                // Same four keys as the send branch; only the "func" label and the target screen
                // differ.
                HttpUtil.execute(reqMap, "insertUsingTime.do",null);//记录功能使用时间
                startActivity(new Intent(ChooseFileModelActivity.this,ReceiveFileActivity.class));
                break;

            //离线文件
            case R.id.btn_offLineFile:
                // The dialog has only a positive button. Closing it any other way neither records
                // usage nor opens OffLineFileActivity.
                Dialog dialog=new AlertDialog.Builder(ChooseFileModelActivity.this)
                        .setTitle(R.string.offLineFileIsTest)
                        .setMessage(R.string.offLineFileKeep7)
                        .setPositiveButton(R.string.saySorry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the activity's shared reqMap, filled at the moment the
                                // positive button is pressed rather than when the dialog was
                                // built.
                                reqMap.clear();
                                reqMap.put("meid",spPhoneInfo.getString("meid",""));
                                reqMap.put("func","离线文件");
                                reqMap.put("activity","ChooseFileModelActivity");
                                reqMap.put("usingTime", DateUtil.getNowDate());
                                HttpUtil.execute(reqMap, "insertUsingTime.do", null);//记录功能使用时间
                                startActivity(new Intent(ChooseFileModelActivity.this,OffLineFileActivity.class));
                            }
                        })
                        .create();
                dialog.show();
                break;
            //标题栏左图标
            case R.id.iv_title_left:
                // Closes this screen and returns to whatever started it.
                finish();
                break;
        }
    }
}
