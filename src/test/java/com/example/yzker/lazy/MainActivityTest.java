/*
 * Exercises MainActivity against a PcStandIn: the screen switch and its frame stream, the mouse in
 * relative and absolute modes, the on-screen keyboard, back-to-exit and clipboard forwarding.
 * start writes mouseOptionModel to the settings preferences before building the activity, so each
 * test picks the mode before the activity reads it. Background work is observed by polling the
 * PC's log or view state. tearDown clears the static thdReceiveRunning flag and closes the PC, so
 * one test's flag doesn't carry over to the next.
 */
package com.example.yzker.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.example.yzker.lazy.dialog.HelpDialog;
import com.example.yzker.lazy.service.ClipDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import peers.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PcStandIn pc;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Peers.noService();
        pc = Peers.pc();
    }

    @After
    public void tearDown() {
        MainActivity.thdReceiveRunning = false;
        pc.close();
    }

    private void start(String mouseOptionModel) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("mouseOptionModel", mouseOptionModel).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Starts the screen, turns its switch on and waits for the first frame. */
    private Switch screenOn() throws InterruptedException {
        start("false");
        ImageView screen = (ImageView) main.findViewById(R.id.iv_windowsScreen);
        Switch sw = (Switch) main.findViewById(R.id.sw_openWindowsScreen);
        sw.setChecked(true);
        // A non-null drawable means at least one frame was decoded and shown.
        Peers.waitUntil("a frame", () -> screen.getDrawable() != null);
        return sw;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event comes from a shared pool and is recycled after dispatch, so the test keeps no
        // reference to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void screenShowsFramesWhileSwitchedOn() throws Exception {
        Switch sw = screenOn();
        ImageView screen = (ImageView) main.findViewById(R.id.iv_windowsScreen);
        sw.setChecked(false);
        // Switching off leaves a BitmapDrawable with no bitmap rather than no drawable, so the
        // check reads its bitmap.
        Peers.waitUntil("a cleared screen", () -> ((BitmapDrawable) screen.getDrawable()).getBitmap() == null);
    }

    @Test
    public void lostPcSwitchesOffAndShowsTheDialog() throws Exception {
        start("false");
        Switch sw = (Switch) main.findViewById(R.id.sw_openWindowsScreen);
        sw.setChecked(true);
        // Waits until the screen connection is open, so closing the PC drops a live stream.
        Peers.waitForLine(pc, "screen open");
        pc.close();
        Peers.waitUntil("the switch off", () -> !sw.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button must start HelpDialog as an activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(HelpDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void singleFailedFramesFarApartKeepTheScreenOn() throws Exception {
        Switch sw = screenOn();
        // Two dropped frames 4.5 seconds apart, then 0.8 seconds after the second: a lone failed
        // frame must neither switch the screen off nor show the dialog.
        for (long gap : new long[]{4500, 800}) {
            pc.badFrame = true;
            long until = System.currentTimeMillis() + gap;
            Peers.waitUntil("frames after the drop", () -> System.currentTimeMillis() > until);
        }
        assertTrue(sw.isChecked());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void receiveLoopEndsOnSwitchOffAndOnDestroy() throws Exception {
        Switch sw = screenOn();
        sw.setChecked(false);
        sw.setChecked(true);
        // Off then on must close the first screen connection and open a second one.
        Peers.waitUntil("a fresh screen connection", () -> count("screen open") == 2 && count("screen closed") == 1);
        controller.pause().stop().destroy();
        // destroy clears the static flag at once, while the PC sees the socket close later.
        assertFalse(MainActivity.thdReceiveRunning);
        Peers.waitUntil("the screen connection closed", () -> count("screen closed") == 2);
    }

    private long count(String line) {
        // Streamed while holding the log's monitor, so the count isn't taken while another thread
        // appends.
        synchronized (pc.log) {
            return pc.log.stream().filter(line::equals).count();
        }
    }

    @Test
    public void relativeMouseSendsMovesAndClicks() throws Exception {
        start("false");
        View screen = main.findViewById(R.id.iv_windowsScreen);
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        // The PC must log a single move of 12|-3, the offset from the down point at 100,100 to
        // 112,97.
        touch(screen, MotionEvent.ACTION_MOVE, 101, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 112, 97);
        touch(screen, MotionEvent.ACTION_UP, 112, 97);
        Peers.waitForLine(pc, "move 12|-3");
        touch(screen, MotionEvent.ACTION_DOWN, 50, 50);
        // A down and an up at one point with no move counts as a click.
        touch(screen, MotionEvent.ACTION_UP, 50, 50);
        Peers.waitForLine(pc, "onclick onclick");
    }

    @Test
    public void absoluteMouseSendsCoordinates() throws Exception {
        start("true");
        View screen = main.findViewById(R.id.iv_windowsScreen);
        touch(screen, MotionEvent.ACTION_DOWN, 30, 40);
        touch(screen, MotionEvent.ACTION_MOVE, 60, 80);
        touch(screen, MotionEvent.ACTION_UP, 60, 80);
        // Absolute mode sends the view coordinates themselves: the last point 60,80 here, and
        // 20,25 for the click below.
        Peers.waitForLine(pc, "move 60|80");
        touch(screen, MotionEvent.ACTION_DOWN, 20, 25);
        touch(screen, MotionEvent.ACTION_UP, 20, 25);
        Peers.waitForLine(pc, "onclick 20|25");
    }

    @Test
    public void keyboardSendsPressAndReleaseAndHides() throws Exception {
        start("false");
        View keyboard = main.findViewById(R.id.ll_keyboard);
        main.findViewById(R.id.iv_bottomKeyBoard).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        View key = main.findViewById(R.id.btn_line2_3);
        touch(key, MotionEvent.ACTION_DOWN, 1, 1);
        touch(key, MotionEvent.ACTION_UP, 1, 1);
        Peers.waitForLine(pc, "key btn_line2_3 ACTION_DOWN");
        Peers.waitForLine(pc, "key btn_line2_3 ACTION_UP");
        View held = main.findViewById(R.id.btn_line4_2);
        touch(held, MotionEvent.ACTION_DOWN, 1, 1);
        // A cancelled touch must still send the release, so the key is not left held down on the
        // PC.
        touch(held, MotionEvent.ACTION_CANCEL, 1, 1);
        Peers.waitForLine(pc, "key btn_line4_2 ACTION_UP");
        // Touching btn_line1_15 must hide the keyboard at once.
        touch(main.findViewById(R.id.btn_line1_15), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void doubleBackLeaves() {
        start("false");
        // Set by hand, so the test can see the exit path clear it.
        MainActivity.thdReceiveRunning = true;
        // The first back only toasts; the second finishes the activity and clears the flag.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertFalse(MainActivity.thdReceiveRunning);
    }

    @Test
    public void copiedTextReachesThePc() throws Exception {
        start("false");
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(ClipDataService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started service without running it, so the test creates it from
        // the captured intent.
        Robolectric.buildService(ClipDataService.class, started).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "你好 PC"));
        Peers.waitForLine(pc, "clip 你好 PC");
    }
}
