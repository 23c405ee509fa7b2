/*
 * Screen that only shows the click-copy dialog layout.
 */
package com.example.yzker.lazy.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.yzker.lazy.R;

public class ClickCopyDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_copy_dialog);
    }
}
