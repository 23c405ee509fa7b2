/*
 * Lists the offline files the server holds for this phone. init sends the stored meid to
 * myOffLineFile.do. onResponseListener shows WaitDialog while the request runs, parses the JSON
 * reply into OffLineFile objects with fastjson, and binds them to the ListView through
 * OffLineFileAdapter. The back arrow in the title bar only finishes the activity.
 */
package com.example.yzker.lazy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.yzker.lazy.adapter.OffLineFileAdapter;
import com.example.yzker.lazy.dialog.WaitDialog;
import com.example.yzker.lazy.entity.OffLineFile;
import com.example.yzker.lazy.net.HttpUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOffLineFileActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivTitleLeft;//左边返回按钮
    private TextView tvTitle;//标题
    private ListView lvMyOffLineFile;//用来显示用户创建的远程脱机文件

    private List<OffLineFile> offLineFileList;//网络数据实体列表
    private OffLineFileAdapter offLineFileAdapter;//显示脱机文件的adapter

    private WaitDialog mWaitDialog;//等待弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_off_line_file);
        findView();//view初始化
        init();//初始化
    }

    private void findView(){//__________________________________________view初始化
        ivTitleLeft = (ImageView)findViewById(R.id.iv_title_left);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        lvMyOffLineFile = (ListView)findViewById(R.id.lv_myOffLineFile);
    }

    private void init(){//_________________________________________________初始化
        ivTitleLeft.setOnClickListener(this);
        tvTitle.setText(R.string.myOffLineFile);
        mWaitDialog = new WaitDialog(this);
        offLineFileList = new ArrayList<>();
        SharedPreferences spSet = getSharedPreferences("phoneInfo",MODE_PRIVATE);
        Map<String,String> map = new HashMap<>();
        // Sends an empty meid if the phone has never stored one.
        map.put("meid",spSet.getString("meid",""));
        HttpUtil.execute(map,"myOffLineFile.do",onResponseListener);
    }

    @Override
    public void onClick(View view) {//_______________________________________________________click事件处理
        switch (view.getId()){
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when init hands it
     * to HttpUtil.
     */
    private OnResponseListener<String> onResponseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

            mWaitDialog.show();
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            // Replaces the empty list created in init with the parsed server data.
            offLineFileList = JSON.parseArray(result,OffLineFile.class);
            Log.d("MyOffLineFileActivity",""+offLineFileList.size());
            // An empty result sets no adapter, so the list simply stays blank with no message.
            if(offLineFileList.size()>0){
                offLineFileAdapter = new OffLineFileAdapter(MyOffLineFileActivity.this,offLineFileList);
                lvMyOffLineFile.setAdapter(offLineFileAdapter);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Failure only shows a toast; the list keeps whatever it showed before.
            Toast.makeText(MyOffLineFileActivity.this, "请求出错", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFinish(int what) {

            // onFinish follows both success and failure, so the wait dialog is dismissed in either
            // case.
            mWaitDialog.dismiss();
        }
    };
}
