/*
 * Shows four PercentageRing views with fixed targets of 30, 50, 70 and 0, and a button that moves
 * the fourth ring's target up by one per tap.
 */
package com.example.yzker.lazy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.yzker.lazy.view.PercentageRing;

public class TestActivity extends Activity {

    private PercentageRing mPercentageRing1;
    private PercentageRing mPercentageRing2;
    private PercentageRing mPercentageRing3;
    private PercentageRing mPercentageRing4;
    /**
     * Starts at 0, like the fourth ring's target, so the first tap sets that target to 1.
     */
    int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mPercentageRing1=(PercentageRing) findViewById(R.id.Circle);
        mPercentageRing1.setTargetPercent(30f);
        mPercentageRing2=(PercentageRing)findViewById(R.id.Circle2);
        mPercentageRing2.setTargetPercent(50f);
        mPercentageRing3=(PercentageRing)findViewById(R.id.Circle3);
        mPercentageRing3.setTargetPercent(70f);
        mPercentageRing4=(PercentageRing)findViewById(R.id.Circle4);
        // The fourth ring starts empty, so the button's taps raise it from zero, one step each.
        mPercentageRing4.setTargetPercent(0f);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises the count by one; the toast shows it and the ring receives it.
                count++;
                Toast.makeText(TestActivity.this, count + "sss", Toast.LENGTH_SHORT).show();
                mPercentageRing4.setTargetPercent(count);
            }
        });

    }
}
