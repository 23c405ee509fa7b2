package com.example.yzker.lazy;

import static org.junit.Assert.fail;

import android.widget.EditText;

import com.example.yzker.lazy.net.ConnectPC;
import com.example.yzker.lazy.net.HttpUtil;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import peers.PcStandIn;
import peers.ServiceStandIn;

/**
 * Starts the stand-ins from stubs/ and points the app at them, as a user does with the IP field
 * and the service setting.
 */
final class Peers {
    static final String CODE = "2468";

    private Peers() {
    }

    static PcStandIn pc(File... toPhone) throws Exception {
        ConnectPC.ip = "127.0.0.1";
        return new PcStandIn(CODE, null, Files.createTempDirectory("pc").toFile(), Arrays.asList(toPhone)).start();
    }

    static ServiceStandIn service() throws Exception {
        ServiceStandIn service = new ServiceStandIn(0, Files.createTempDirectory("service").toFile()).start();
        HttpUtil.serviceUrl = "http://127.0.0.1:" + service.port() + "/LazyService/";
        return service;
    }

    /** Points the app's records at a closed port, for tests that use no service. */
    static void noService() {
        HttpUtil.serviceUrl = "http://127.0.0.1:9/LazyService/";
    }

    /** Types the code, and the IP when given, on the login screen and taps the login button. */
    static void logIn(LoginActivity login, String code, String ip) {
        ((EditText) login.findViewById(R.id.et_pwd)).setText(code);
        if (ip != null) {
            login.findViewById(R.id.iv_loginIco).performClick();
            ((EditText) login.findViewById(R.id.et_ip)).setText(ip);
        }
        login.findViewById(R.id.btn_enterMain).performClick();
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitForLine(PcStandIn pc, String line) throws InterruptedException {
        waitUntil(line, () -> pc.log.contains(line));
    }

    static File file(File dir, String name, int size) throws Exception {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 31 + name.length());
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }
}
