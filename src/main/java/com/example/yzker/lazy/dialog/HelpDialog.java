/*
 * Help screen whose one action copies a fixed server link to the clipboard and confirms with a
 * toast.
 */
package com.example.yzker.lazy.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.example.yzker.lazy.R;

public class HelpDialog extends AppCompatActivity {

    ClipboardManager cmb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The clipboard service is fetched once here and then reused on every click.
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        findViewById(R.id.tv_clickCopyHttp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmb.setText("http://203.0.113.10:81/");
                Toast.makeText(HelpDialog.this, "复制成功！", Toast.LENGTH_LONG).show();

            }
        });
    }
}
