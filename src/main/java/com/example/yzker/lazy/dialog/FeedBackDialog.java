/*
 * Feedback screen. A button press reads the message and a QQ number, checks them in order, then
 * posts them with the stored device id and the current time to the server's insertFeedback.do. The
 * post runs on a new thread, while the screen shows its success toast and closes without waiting
 * for a result.
 */
package com.example.yzker.lazy.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.net.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedBackDialog extends AppCompatActivity implements View.OnClickListener{

    private TextView etContent, etQq;
    private Button btnFeedBack;
    private String content, qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        findView();
        init();
    }

    private void findView(){
        btnFeedBack = (Button) findViewById(R.id.btn_feedBack);
        etContent = (EditText) findViewById(R.id.et_content);
        etQq = (EditText) findViewById(R.id.et_qq);
    }

    private void init(){
        btnFeedBack.setOnClickListener(this);
    }

    private void sendFeedBack(){
        // The device id comes from the "phoneInfo" preferences; an empty string is sent if none
        // was stored.
        String meid = getSharedPreferences("phoneInfo", Context.MODE_PRIVATE).getString("meid", "");
        String url = "insertFeedback.do";
        Map<String, String> map = new HashMap<String, String>();
        map.put("meid", meid);
        map.put("userQq", qq);
        map.put("feedbackContent", content);
        // The time is formatted as year-month-day hour:minute:second in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        map.put("feedbackTime", sdf.format(new Date()));
        HttpUtil.execute(map, null, url, null);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_feedBack:
                // These are kept in fields so that sendFeedBack, running on the background thread,
                // sees the values read here.
                content = etContent.getText().toString();
                qq = etQq.getText().toString();
                if (qq==null || qq.equals("")){
                    Toast.makeText(this, R.string.qqIsNull, Toast.LENGTH_LONG).show();
                }else if (qq.length() <= 6 || qq.length() >= 12){
                    Toast.makeText(this, R.string.qqError, Toast.LENGTH_LONG).show();
                }else if (content == null || content.equals("")){
                    Toast.makeText(this, R.string.contentIsNull, Toast.LENGTH_LONG).show();
                }else {
                    // The network post runs off the main thread, since Android does not allow
                    // network calls on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendFeedBack();
                        }
                    }).start();
                    Toast.makeText(this, R.string.feedBackSuccess, Toast.LENGTH_LONG).show();
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
