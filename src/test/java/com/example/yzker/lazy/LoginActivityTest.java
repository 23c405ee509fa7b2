package com.example.yzker.lazy;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyCodeAsksForIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("");
        login.findViewById(R.id.btn_enterMain).performClick();
        assertEquals(login.getString(R.string.inputPwd), ShadowToast.getTextOfLatestToast());
    }
}
