/*
 * Each test logs in through Peers.logIn with a code and an address, then checks both sides: lines
 * in the PC's log and the activity's toasts, dialogs, progress bar and started intents. Outcomes
 * decided before any network call are checked right after the click, while outcomes that need the
 * PC are awaited with Peers.waitUntil.
 */
package com.example.yzker.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.example.yzker.lazy.net.ConnectPC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import peers.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PcStandIn pc;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Peers.noService();
        pc = Peers.pc();
        // Set to another value first, so the last assertion of the right-code test shows login
        // replaced it with the typed address.
        ConnectPC.ip = "192.0.2.1";
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        pc.close();
    }

    @Test
    public void rightCodeSendsSettingsAndOpensMain() throws Exception {
        Peers.logIn(login, Peers.CODE, "127.0.0.1");
        Peers.waitUntil("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The settings go as one JSON array in the order pictureLevel, mouseOptionModel, frame,
        // with these values on a fresh install.
        assertTrue(pc.log.contains("settings [{\"key\":\"pictureLevel\",\"value\":\"true\"},"
                + "{\"key\":\"mouseOptionModel\",\"value\":\"false\"},{\"key\":\"frame\",\"value\":\"9\"}]"));
        assertEquals("127.0.0.1", ConnectPC.ip);
    }

    @Test
    public void wrongCodeIsToasted() throws Exception {
        Peers.logIn(login, "1111", "127.0.0.1");
        Peers.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.pwdIsError), ShadowToast.getTextOfLatestToast());
        assertTrue(pc.log.contains("login 1111 wrong"));
    }

    @Test
    public void emptyCodeAsksForIt() {
        Peers.logIn(login, "", null);
        // No wait is needed: the empty-code toast comes before any connection.
        assertEquals(login.getString(R.string.inputPwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ipFieldTogglesWithTheIcon() {
        View ip = login.findViewById(R.id.et_ip);
        // The address field starts hidden, and each tap on the icon flips it.
        assertEquals(View.GONE, ip.getVisibility());
        login.findViewById(R.id.iv_loginIco).performClick();
        assertEquals(View.VISIBLE, ip.getVisibility());
        login.findViewById(R.id.iv_loginIco).performClick();
        assertEquals(View.GONE, ip.getVisibility());
    }

    @Test
    public void wifiOffShowsItsDialog() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Peers.logIn(login, Peers.CODE, "127.0.0.1");
        // Runs pending main-looper work so the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.wifiIsClose), dialogMessage());
        // No login line means the Wi-Fi check stopped the attempt before any connection.
        assertTrue(pc.log.stream().noneMatch(line -> line.startsWith("login")));
    }

    @Test
    public void noPcWithinTenSecondsShowsTheConnectError() throws Exception {
        // With the PC closed, nothing answers; the dialog must come within ten seconds, as the
        // test's name gives.
        pc.close();
        Peers.logIn(login, Peers.CODE, "127.0.0.1");
        Peers.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.connectError), dialogMessage());
    }

    @Test
    public void pcThatClosesWithoutAnswerShowsTheConnectError() throws Exception {
        pc.close();
        // Listens on loopback port 10001, where the login connects, and closes every connection
        // without a reply.
        try (ServerSocket silent = new ServerSocket(10001, 50, InetAddress.getLoopbackAddress())) {
            Thread closer = new Thread(() -> {
                while (true) {
                    try {
                        silent.accept().close();
                    } catch (IOException e) {
                        // Closing the server socket at the end of the try block makes accept
                        // throw, which ends this thread.
                        return;
                    }
                }
            });
            closer.start();
            Peers.logIn(login, Peers.CODE, "127.0.0.1");
            Peers.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        }
        assertEquals(login.getString(R.string.connectError), dialogMessage());
        // The progress bar must be hidden again after the failure.
        assertEquals(View.GONE, login.findViewById(R.id.pb_login).getVisibility());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
