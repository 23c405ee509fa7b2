package com.example.yzker.lazy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Spinner;

import com.example.yzker.lazy.dialog.SetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peers.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetDialogTest {
    private PcStandIn pc;

    @Before
    public void setUp() throws Exception {
        Peers.noService();
        pc = Peers.pc();
    }

    @After
    public void tearDown() {
        pc.close();
    }

    @Test
    public void choicesReachThePcAndTheNextLogin() throws Exception {
        SetDialog set = Robolectric.buildActivity(SetDialog.class).setup().get();
        set.findViewById(R.id.rb_pictureFluent).performClick();
        Peers.waitForLine(pc, "pictureLevel false");
        set.findViewById(R.id.rb_mouseFollow).performClick();
        Peers.waitForLine(pc, "mouseOptionModel true");
        ((Spinner) set.findViewById(R.id.sp_frame)).setSelection(2);
        Peers.waitForLine(pc, "frame 2");
        SharedPreferences settings = set.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals("false", settings.getString("pictureLevel", null));
        assertEquals("true", settings.getString("mouseOptionModel", null));
        assertEquals("2", settings.getString("frame", null));

        set.findViewById(R.id.rl_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Peers.logIn(login, Peers.CODE, "127.0.0.1");
        Peers.waitForLine(pc, "settings [{\"key\":\"pictureLevel\",\"value\":\"false\"},"
                + "{\"key\":\"mouseOptionModel\",\"value\":\"true\"},{\"key\":\"frame\",\"value\":\"2\"}]");
    }
}
