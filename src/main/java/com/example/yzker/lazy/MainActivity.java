/*
 * Turns the phone into a remote control for a PC. It shows screen frames read from a ConnectPC on
 * port 10002, and sends touch gestures and key presses as JSON strings over a second ConnectPC on
 * port 10003. Checking the switch opens a fresh receive connection and starts a ThdReceive loop.
 * The loop posts each result to the updateWindowsScreen handler on the main thread, which shows
 * the frame or times a run of failures and turns the switch off after too long. The static
 * thdReceiveRunning flag and the beginReceive reference together decide which loop may keep
 * running. Usage and error events are reported through HttpUtil, tagged with the "meid" value
 * stored in the "phoneInfo" preferences.
 */
package com.example.yzker.lazy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yzker.lazy.dialog.FeedBackDialog;
import com.example.yzker.lazy.dialog.HelpDialog;
import com.example.yzker.lazy.dialog.SetDialog;
import com.example.yzker.lazy.entity.JsonEntity;
import com.example.yzker.lazy.net.ConnectPC;
import com.example.yzker.lazy.net.HttpUtil;
import com.example.yzker.lazy.net.WifiAdmin;
import com.example.yzker.lazy.service.ClipDataService;
import com.example.yzker.lazy.util.DateUtil;
import com.example.yzker.lazy.util.ImageUtil;
import com.example.yzker.lazy.util.KeyboardOnTouch;
import com.example.yzker.lazy.view.GuideView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout llKeyboard;
    private ImageView ivBottomBack;
    private ImageView ivBottomKeyBoard;
    private ImageView ivBottomSet;
    private ImageView ivBottomHelp;
    private ImageView ivBottomFile;
    private ImageView ivBottomFeedBack;
    private ImageView ivWindowsScreen;
    private Switch swOpenWindowsScreen;
    private Animation animShow;
    private Animation animClose;
    private Button btnLine1_1;
    private Button btnLine1_2;
    private Button btnLine1_3;
    private Button btnLine1_4;
    private Button btnLine1_5;
    private Button btnLine1_6;
    private Button btnLine1_7;
    private Button btnLine1_8;
    private Button btnLine1_9;
    private Button btnLine1_10;
    private Button btnLine1_11;
    private Button btnLine1_12;
    private Button btnLine1_13;
    private Button btnLine1_14;
    private Button btnLine1_15;
    private Button btnLine2_1;
    private Button btnLine2_2;
    private Button btnLine2_3;
    private Button btnLine2_4;
    private Button btnLine2_5;
    private Button btnLine2_6;
    private Button btnLine2_7;
    private Button btnLine2_8;
    private Button btnLine2_9;
    private Button btnLine2_10;
    private Button btnLine2_11;
    private Button btnLine2_12;
    private Button btnLine2_13;
    private Button btnLine2_14;
    private Button btnLine3_1;
    private Button btnLine3_2;
    private Button btnLine3_3;
    private Button btnLine3_4;
    private Button btnLine3_5;
    private Button btnLine3_6;
    private Button btnLine3_7;
    private Button btnLine3_8;
    private Button btnLine3_9;
    private Button btnLine3_10;
    private Button btnLine3_11;
    private Button btnLine3_12;
    private Button btnLine3_13;
    private Button btnLine4_1;
    private Button btnLine4_2;
    private Button btnLine4_3;
    private Button btnLine4_4;
    private Button btnLine4_5;
    private Button btnLine4_6;
    private Button btnLine4_7;
    private Button btnLine4_8;
    private Button btnLine4_9;
    private Button btnLine4_10;
    private Button btnLine4_11;
    private Button btnLine4_12;
    private Button btnLine5_1;
    private Button btnLine5_2;
    private Button btnLine5_3;
    private Button btnLine5_4;
    private Button btnLine5_5;
    private Button btnLine5_6;
    private Button btnLine5_7;
    private Button btnLine5_8;
    private Button btnLine5_9;
    private Button btnLine5_10;
    private Button btnLine5_11;
    /**
     * The five menu items that fan out from ivBottomBack; list order sets each item's angle, from
     * index 0 along the horizontal to the last item near vertical.
     */
    private List<ImageView> bottomMenus = new ArrayList<ImageView>();
    /**
     * A lift within 300 ms of the touch down counts as a click.
     */
    private static final long CLICK_SPACING_TIME = 300;
    /**
     * A lift at least 500 ms after the touch down counts as a long press, so a press lasting 301
     * to 499 ms sends neither.
     */
    private static final long LONG_PRESS_TIME = 500;
    /**
     * Time of the latest ACTION_DOWN on the screen image, in milliseconds.
     */
    private long mCurrentClickTime;
    /**
     * Raw screen position of the touch down; in absolute mouse mode each move and lift overwrites
     * it with the latest position.
     */
    int mDownInScreenX, mDownInScreenY;
    /**
     * Raw screen position of the latest touch event of any kind, compared against the down
     * position by isMove().
     */
    int mCurrentInScreenX, mCurrentInScreenY;
    /**
     * Distance each menu item travels from its pivot; on a screen whose short side is 1080 px it
     * is 0.4 × 1080 = 432 px.
     */
    private float menuRadius;
    /**
     * Set by ThdReceive to whatever receiveFromPC() returns. Each frame message carries its own
     * bytes, so the handler never decodes a later receive's result from this field.
     */
    byte[] bytes;
    /**
     * Static, so it outlives this screen; it becomes true only when the switch is checked while
     * Wi-Fi is on, and every receive loop tests it on each pass.
     */
    public static boolean thdReceiveRunning = false;
    /**
     * One connection shared by every keyboard key listener and every SendStrThread started from
     * touch gestures.
     */
    private ConnectPC sendStrToPC;
    /**
     * Created in onCreate on the main thread, so its handleMessage may touch views; what 1 carries
     * a frame, -2 means a loop ended, and any other code is a failed receive.
     */
    private Handler updateWindowsScreen;
    /**
     * Replaced by a new connection each time the switch is checked; onDestroy closes whichever one
     * is current.
     */
    private ConnectPC receivePictureFromPC;
    private Gson gson;
    private WifiAdmin wifiAdmin;
    private SharedPreferences settings;
    private SharedPreferences spPhoneInfo;
    /**
     * Reread from settings in onResume; the value "false" (also the default) selects relative
     * mouse moves, and any other value selects absolute screen coordinates.
     */
    private String mouseOptionModel;
    /**
     * The only loop allowed to keep running; a loop that is no longer referenced here leaves its
     * while loop at the next check.
     */
    private ThdReceive beginReceive;
    /**
     * Three guide overlays shown one after another; each one's click callback hides it and shows
     * the next.
     */
    GuideView guideView;
    GuideView guideView2;
    GuideView guideView3;
    /**
     * Zero while there is no run of receive failures; otherwise the time in milliseconds of the
     * first failure in the current run.
     */
    long firstErrorTime = 0;
    /**
     * True while the fan menu is out; AnimatorListener reads it when an animation ends to decide
     * whether the items stay visible.
     */
    private boolean isOpenMenu = false;
    /**
     * One map reused for every report; each use clears it first so keys from an earlier report are
     * not sent again.
     */
    private Map<String, String> reqMap = new HashMap<String, String>();
    /**
     * Last position seen in relative mode; (0, 0) means no move has been recorded since the last
     * lift.
     */
    private int mouse_X = 0;
    private int mouse_Y = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView() must run before init(), because init() attaches listeners to the views and
        // the clipboard manager that findView() looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        init();
        updateWindowsScreen = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Decodes the bytes carried in this message, not the shared bytes field.
                    Bitmap bitmap = ImageUtil.BytesToBitmap((byte[]) msg.obj);
                    // A frame that cannot be decoded is only reported; the previous image stays on
                    // screen and the failure timer is not started.
                    if (bitmap == null) {
                        reqMap.clear();
                        reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                        reqMap.put("activity", "MainActivity");
                        reqMap.put("errorContent", "byte[]转bitmap失败");
                        reqMap.put("errorTime", DateUtil.getNowDate());
                        HttpUtil.execute(reqMap, "insertError.do", null);
                    } else {
                        // A good frame ends a failure run, so only failures lasting over 4000 ms
                        // in a row switch the screen off.
                        firstErrorTime = 0;
                        ivWindowsScreen.setImageBitmap(bitmap);
                    }
                } else if (msg.what == -2) {
                    // Sent by a loop as it exits, so the last frame is not left on screen after
                    // streaming stops.
                    ivWindowsScreen.setImageBitmap(null);
                } else {
                    // Failures are timed from the first one. The switch is turned off only after
                    // they have lasted more than 4000 ms, so brief drops are ignored. A shown
                    // frame resets firstErrorTime to 0.
                    if (firstErrorTime == 0) {
                        firstErrorTime = Calendar.getInstance().getTimeInMillis();
                    }
                    // Example: first failure at 10000 ms; a failure at 14000 gives 4000, which is
                    // not greater than 4000, while one at 14001 turns the switch off.
                    if (Calendar.getInstance().getTimeInMillis() - firstErrorTime > 4000) {
                        ivWindowsScreen.setImageBitmap(null);
                        // Unchecking the switch runs SwOpenWindowsScreenOncheck, which clears
                        // thdReceiveRunning and ends the receive loop.
                        swOpenWindowsScreen.setChecked(false);
                        firstErrorTime = 0;
                        reqMap.clear();
                        reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                        reqMap.put("activity", "MainActivity");
                        reqMap.put("errorContent", "与电脑断开连接");
                        reqMap.put("errorTime", DateUtil.getNowDate());
                        HttpUtil.execute(reqMap, "insertError.do", null);
                        // OK only dismisses the dialog; the neutral button opens HelpDialog for
                        // more details.
                        Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).
                                setTitle(R.string.connectErrorDialogTitle).
                                setMessage(R.string.connectErrorDialogMessage).
                                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).
                                setNeutralButton(R.string.details, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(new Intent(MainActivity.this, HelpDialog.class));
                                    }
                                }).
                                create();
                        alertDialog.show();
                    }
                }
            }
        };
        // Runs after the views and listeners exist, because the guide overlays point at those
        // views.
        setGuideView();
        // Started on every creation of this screen; Android keeps a single instance of a started
        // service and calls its onStartCommand again.
        Intent intent = new Intent(this,ClipDataService.class);
        startService(intent);
    }

    /**
     * Each keyboard row is looked up in order: 15 keys in row one, then 14, 13, 12 and 11 in rows
     * two to five.
     */
    private void findView() {
        llKeyboard = (LinearLayout) findViewById(R.id.ll_keyboard);
        ivBottomBack = (ImageView) findViewById(R.id.iv_bottomBack);
        ivBottomKeyBoard = (ImageView) findViewById(R.id.iv_bottomKeyBoard);
        ivBottomSet = (ImageView) findViewById(R.id.iv_bottomSet);
        ivBottomHelp = (ImageView) findViewById(R.id.iv_bottomHelp);
        ivBottomFile = (ImageView) findViewById(R.id.iv_bottomFile);
        ivBottomFeedBack = (ImageView) findViewById(R.id.iv_bottomFeedBack);
        ivWindowsScreen = (ImageView) findViewById(R.id.iv_windowsScreen);
        swOpenWindowsScreen = (Switch) findViewById(R.id.sw_openWindowsScreen);
        // Looked up here so it is ready before init() clears the clipboard and registers its
        // listener.
        clipboardManager= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        btnLine1_1 = (Button) findViewById(R.id.btn_line1_1);
        btnLine1_2 = (Button) findViewById(R.id.btn_line1_2);
        btnLine1_3 = (Button) findViewById(R.id.btn_line1_3);
        btnLine1_4 = (Button) findViewById(R.id.btn_line1_4);
        btnLine1_5 = (Button) findViewById(R.id.btn_line1_5);
        btnLine1_6 = (Button) findViewById(R.id.btn_line1_6);
        btnLine1_7 = (Button) findViewById(R.id.btn_line1_7);
        btnLine1_8 = (Button) findViewById(R.id.btn_line1_8);
        btnLine1_9 = (Button) findViewById(R.id.btn_line1_9);
        btnLine1_10 = (Button) findViewById(R.id.btn_line1_10);
        btnLine1_11 = (Button) findViewById(R.id.btn_line1_11);
        btnLine1_12 = (Button) findViewById(R.id.btn_line1_12);
        btnLine1_13 = (Button) findViewById(R.id.btn_line1_13);
        btnLine1_14 = (Button) findViewById(R.id.btn_line1_14);
        btnLine1_15 = (Button) findViewById(R.id.btn_line1_15);
        btnLine2_1 = (Button) findViewById(R.id.btn_line2_1);
        btnLine2_2 = (Button) findViewById(R.id.btn_line2_2);
        btnLine2_3 = (Button) findViewById(R.id.btn_line2_3);
        btnLine2_4 = (Button) findViewById(R.id.btn_line2_4);
        btnLine2_5 = (Button) findViewById(R.id.btn_line2_5);
        btnLine2_6 = (Button) findViewById(R.id.btn_line2_6);
        btnLine2_7 = (Button) findViewById(R.id.btn_line2_7);
        btnLine2_8 = (Button) findViewById(R.id.btn_line2_8);
        btnLine2_9 = (Button) findViewById(R.id.btn_line2_9);
        btnLine2_10 = (Button) findViewById(R.id.btn_line2_10);
        btnLine2_11 = (Button) findViewById(R.id.btn_line2_11);
        btnLine2_12 = (Button) findViewById(R.id.btn_line2_12);
        btnLine2_13 = (Button) findViewById(R.id.btn_line2_13);
        btnLine2_14 = (Button) findViewById(R.id.btn_line2_14);
        btnLine3_1 = (Button) findViewById(R.id.btn_line3_1);
        btnLine3_2 = (Button) findViewById(R.id.btn_line3_2);
        btnLine3_3 = (Button) findViewById(R.id.btn_line3_3);
        btnLine3_4 = (Button) findViewById(R.id.btn_line3_4);
        btnLine3_5 = (Button) findViewById(R.id.btn_line3_5);
        btnLine3_6 = (Button) findViewById(R.id.btn_line3_6);
        btnLine3_7 = (Button) findViewById(R.id.btn_line3_7);
        btnLine3_8 = (Button) findViewById(R.id.btn_line3_8);
        btnLine3_9 = (Button) findViewById(R.id.btn_line3_9);
        btnLine3_10 = (Button) findViewById(R.id.btn_line3_10);
        btnLine3_11 = (Button) findViewById(R.id.btn_line3_11);
        btnLine3_12 = (Button) findViewById(R.id.btn_line3_12);
        btnLine3_13 = (Button) findViewById(R.id.btn_line3_13);
        btnLine4_1 = (Button) findViewById(R.id.btn_line4_1);
        btnLine4_2 = (Button) findViewById(R.id.btn_line4_2);
        btnLine4_3 = (Button) findViewById(R.id.btn_line4_3);
        btnLine4_4 = (Button) findViewById(R.id.btn_line4_4);
        btnLine4_5 = (Button) findViewById(R.id.btn_line4_5);
        btnLine4_6 = (Button) findViewById(R.id.btn_line4_6);
        btnLine4_7 = (Button) findViewById(R.id.btn_line4_7);
        btnLine4_8 = (Button) findViewById(R.id.btn_line4_8);
        btnLine4_9 = (Button) findViewById(R.id.btn_line4_9);
        btnLine4_10 = (Button) findViewById(R.id.btn_line4_10);
        btnLine4_11 = (Button) findViewById(R.id.btn_line4_11);
        btnLine4_12 = (Button) findViewById(R.id.btn_line4_12);
        btnLine5_1 = (Button) findViewById(R.id.btn_line5_1);
        btnLine5_2 = (Button) findViewById(R.id.btn_line5_2);
        btnLine5_3 = (Button) findViewById(R.id.btn_line5_3);
        btnLine5_4 = (Button) findViewById(R.id.btn_line5_4);
        btnLine5_5 = (Button) findViewById(R.id.btn_line5_5);
        btnLine5_6 = (Button) findViewById(R.id.btn_line5_6);
        btnLine5_7 = (Button) findViewById(R.id.btn_line5_7);
        btnLine5_8 = (Button) findViewById(R.id.btn_line5_8);
        btnLine5_9 = (Button) findViewById(R.id.btn_line5_9);
        btnLine5_10 = (Button) findViewById(R.id.btn_line5_10);
        btnLine5_11 = (Button) findViewById(R.id.btn_line5_11);
    }

    private void init() {
        // Port 10002 carries screen frames and port 10003 carries commands; the receive connection
        // made here is replaced on the first check of the switch.
        receivePictureFromPC = new ConnectPC(10002);
        sendStrToPC = new ConnectPC(10003);
        wifiAdmin = new WifiAdmin(this);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        spPhoneInfo = getSharedPreferences("phoneInfo",MODE_PRIVATE);
        // Needs the window manager, which is ready once setContentView has run in onCreate.
        menuRadius = getScreenShortSide() * 0.4F;
        // Each key gets its own KeyboardOnTouch, but all of them share the command connection and
        // the keyboard layout.
        btnLine1_1.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_2.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_3.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_4.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_5.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_6.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_7.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_8.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_9.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_10.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_11.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_12.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_13.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_14.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine1_15.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_1.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_2.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_3.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_4.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_5.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_6.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_7.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_8.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_9.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_10.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_11.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_12.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_13.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine2_14.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_1.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_2.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_3.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_4.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_5.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_6.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_7.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_8.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_9.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_10.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_11.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_12.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine3_13.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_1.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_2.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_3.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_4.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_5.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_6.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_7.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_8.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_9.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_10.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_11.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine4_12.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_1.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_2.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_3.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_4.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_5.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_6.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_7.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_8.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_9.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_10.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        btnLine5_11.setOnTouchListener(new KeyboardOnTouch(this, sendStrToPC, llKeyboard));
        // All six bottom images go to onClick, but only the five added to bottomMenus below move;
        // ivBottomBack stays put as the fan's pivot and toggle.
        ivBottomBack.setOnClickListener(this);
        ivBottomKeyBoard.setOnClickListener(this);
        ivBottomSet.setOnClickListener(this);
        ivBottomHelp.setOnClickListener(this);
        ivBottomFile.setOnClickListener(this);
        ivBottomFeedBack.setOnClickListener(this);
        bottomMenus.add(ivBottomKeyBoard);
        bottomMenus.add(ivBottomSet);
        bottomMenus.add(ivBottomHelp);
        bottomMenus.add(ivBottomFile);
        bottomMenus.add(ivBottomFeedBack);
        // Loads the toggle icon animations before any click can use them.
        initAnim();
        ivWindowsScreen.setOnTouchListener(new IvTouchOnTouchListener());
        swOpenWindowsScreen.setOnCheckedChangeListener(new SwOpenWindowsScreenOncheck());
        // Replaces whatever the clipboard held when this screen opened; the listener registered
        // next only writes a debug log entry.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("",""));
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                Log.d("ssss","ssss");
            }
        });
        gson = new Gson();
        // Built but not started; until the switch is first checked, beginReceive points at this
        // idle thread, which holds the first receive connection.
        beginReceive = new ThdReceive();

    }

    /**
     * Shows the three-step guide when the stored "openCount" is anything other than 2 (it defaults
     * to 0), then stores 2 so later launches skip it.
     */
    private void setGuideView(){
        int open = spPhoneInfo.getInt("openCount",0);
        Log.d("open",""+open);
        if(open != 2){
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.tishi1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300,150);
            iv.setLayoutParams(params);
            TextView tv = new TextView(this);
            tv.setText("最宽敞的地方当然留给显示电脑画面，\n当然你也可以不接收画面直接控制电脑，效果更佳哦");
            tv.setTextColor(getResources().getColor(R.color.colorWhite));
            tv.setTextSize(18);
            tv.setPadding(0,0,0,0);
            tv.setGravity(Gravity.CENTER);
            TextView tv2 = new TextView(this);
            tv2.setText("这里有许多有小工具，等你发现哦");
            tv2.setTextColor(getResources().getColor(R.color.colorWhite));
            tv2.setTextSize(18);
            tv2.setGravity(Gravity.CENTER);
            // The callbacks refer to guideView2 and guideView3 before they are built, which works
            // because the callbacks only run on a click, after all three exist.
            guideView = GuideView.Builder.
                    newInstance(this).
                    setTargetView(swOpenWindowsScreen).
                    setCustomGuideView(iv).
                    setDirection(GuideView.Direction.LEFT_BOTTOM).
                    setShape(GuideView.MyShape.RECTANGULAR).
                    setRadius(50).
                    setBgColor(getResources().getColor(R.color.colorTranslucent)).
                    setOnclickListener(new GuideView.OnClickCallback() {
                @Override
                public void onClickedGuideView() {
                    guideView.hide();
                    guideView2.show();
                }
            }).
                    build();
            guideView2 = GuideView.Builder.
                    newInstance(this).
                    setTargetView(ivWindowsScreen).
                    setCustomGuideView(tv).
                    setDirection(GuideView.Direction.BOTTOM).
                    setShape(GuideView.MyShape.RECTANGULAR).
                    setRadius(60).
                    setBgColor(getResources().getColor(R.color.colorTranslucent)).
                    setOnclickListener(new GuideView.OnClickCallback() {
                @Override
                public void onClickedGuideView() {
                    guideView2.hide();
                    guideView3.show();
                }
            }).
                    build();
            guideView3 = GuideView.Builder.
                    newInstance(this).
                    setTargetView(ivBottomBack).
                    setCustomGuideView(tv2).
                    setDirection(GuideView.Direction.RIGHT_TOP).
                    setShape(GuideView.MyShape.CIRCULAR).
                    setRadius(40).
                    setBgColor(getResources().getColor(R.color.colorTranslucent)).
                    setOnclickListener(new GuideView.OnClickCallback() {
                        @Override
                        public void onClickedGuideView() {
                            guideView3.hide();
                        }
                    }).build();
            // Only the first overlay is shown; each click moves the guide one step along the
            // chain.
            guideView.show();
            SharedPreferences.Editor editor = spPhoneInfo.edit();
            editor.putInt("openCount",2);
            // commit writes the preference synchronously, so the guide is marked as seen even if
            // the app ends right after.
            editor.commit();
        }
    }

    /**
     * Returns the smaller of width and height.
     */
    public int getScreenShortSide() {
        int screenWidth = 0, screenHeight = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        int shortSide;
        // Example: a 1920×1080 display gives 1080; when both sides are equal, the width is
        // returned.
        if (screenWidth > screenHeight) {
            shortSide = screenHeight;
        } else {
            shortSide = screenWidth;
        }
        return shortSide;
    }

    /**
     * Moves each menu item from its pivot out to a point on a quarter circle of radius menuRadius,
     * all five in parallel over 300 ms.
     */
    private void showSectorMenu() {
        for (int i = 0; i < bottomMenus.size(); i++) {
            PointF point = new PointF();
            // Integer division, so five items give 90 / 4 = 22 and angles of 0, 22, 44, 66 and 88
            // degrees; the list needs at least two items for this to divide.
            int avgAngle = 90 / (bottomMenus.size() - 1);
            int angle = avgAngle * i;
            // Converts degrees to radians; at 0 degrees the item moves menuRadius to the right
            // with no vertical shift.
            point.x = (float) Math.cos(angle * (Math.PI / 180)) * menuRadius;
            // Negated because screen y grows downward, so a positive sine moves the item up.
            point.y = (float) -Math.sin(angle * (Math.PI / 180)) * menuRadius;
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(
                    bottomMenus.get(i), "translationX", 0.0f, point.x);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(
                    bottomMenus.get(i), "translationY", 0.0f, point.y);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(objectAnimatorX).with(objectAnimatorY);
            // The listener shows the item as the animation starts, so it is visible while it flies
            // out.
            animatorSet.addListener(new AnimatorListener(bottomMenus.get(i)));
            animatorSet.start();
        }
    }

    /**
     * Plays the same offsets in reverse, back to the pivot; callers clear isOpenMenu right after
     * calling, so each item is hidden when its animation ends.
     */
    private void closeSectorMenu() {
        for (int i = 0; i < bottomMenus.size(); i++) {
            PointF point = new PointF();
            int avgAngle = 90 / (bottomMenus.size() - 1);
            int angle = avgAngle * i;
            point.x = (float) Math.cos(angle * (Math.PI / 180)) * menuRadius;
            point.y = (float) -Math.sin(angle * (Math.PI / 180)) * menuRadius;
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(
                    bottomMenus.get(i), "translationX", point.x, 0.0f);
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(
                    bottomMenus.get(i), "translationY", point.y, 0.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.play(objectAnimatorX).with(objectAnimatorY);
            animatorSet.addListener(new AnimatorListener(bottomMenus.get(i)));
            animatorSet.start();
        }
    }

    private void initAnim() {
        // The resource names are crossed: animShow plays the close animation and runs when the
        // menu folds, and animClose plays the show animation and runs when it opens.
        animShow = AnimationUtils.loadAnimation(this, R.anim.close);
        animShow.setInterpolator(new LinearInterpolator());
        // Inverts the fill-after setting the resource gave, which decides whether the icon holds
        // its end pose after the animation.
        animShow.setFillAfter(!animShow.getFillAfter());
        animClose = AnimationUtils.loadAnimation(this, R.anim.show);
        animClose.setInterpolator(new LinearInterpolator());
        animClose.setFillAfter(!animClose.getFillAfter());
    }

    /**
     * The back icon toggles the fan; each other item first folds the fan if it is open and then
     * does its own action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bottomBack:
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                } else {
                    showSectorMenu();
                    isOpenMenu = true;
                    ivBottomBack.startAnimation(animClose);
                }
                break;
            // Reports the use of the keyboard, then shows the on-screen keyboard whose keys were
            // wired in init().
            case R.id.iv_bottomKeyBoard:
                reqMap.clear();
                reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                reqMap.put("func", "使用模拟键盘");
                reqMap.put("activity", "MainActivity");
                reqMap.put("usingTime", DateUtil.getNowDate());
                HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                llKeyboard.setVisibility(View.VISIBLE);
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                }
                break;
            case R.id.iv_bottomSet:
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                }
                Intent intent = new Intent(this, SetDialog.class);
                startActivity(intent);
                break;
            case R.id.iv_bottomHelp:
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                }
                startActivity(new Intent(this, HelpDialog.class));
                break;
            case R.id.iv_bottomFile:
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                }
                startActivity(new Intent(this, ChooseFileModelActivity.class));
                break;
            case R.id.iv_bottomFeedBack:
                if (isOpenMenu) {
                    closeSectorMenu();
                    isOpenMenu = false;
                    ivBottomBack.startAnimation(animShow);
                }
                startActivity(new Intent(this, FeedBackDialog.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press goes to the two-press exit check instead of closing the screen at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * True for 2 seconds after a first back press, during which a second press ends the screen.
     */
    private Boolean isExit = false;
    ClipboardManager clipboardManager;
    /** Kept so that onDestroy() can remove it, and the clipboard holds no ended screen. */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    /**
     * Example: a press at 0 s shows the toast; another at 1.5 s stops streaming and finishes, but
     * one at 2.5 s finds the flag reset by the timer and shows the toast again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            thdReceiveRunning = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Reread on each return, so a change made in SetDialog takes effect as soon as the user
        // comes back.
        mouseOptionModel = settings.getString("mouseOptionModel", "false");
        // If streaming stopped while the screen was hidden, unchecking brings the switch in line;
        // when the switch is already off, no change event fires.
        if (!thdReceiveRunning) {
            swOpenWindowsScreen.setChecked(false);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the receive loop and closes its connection, which also frees a read that waits on
        // it, so no frame is posted to an ended screen.
        thdReceiveRunning = false;
        receivePictureFromPC.closeAll();
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        super.onDestroy();
    }

    /**
     * Shared by the open and close fan animations; what it does at the end depends on isOpenMenu
     * at that moment, not when the animation started.
     */
    class AnimatorListener implements Animator.AnimatorListener {
        private ImageView imageView;

        public AnimatorListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (!isOpenMenu) {
                // GONE keeps the folded items out of layout and touch handling.
                imageView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }


    class ThdReceive extends Thread {
        int errCount = 0;
        /** Each loop reads its own connection, so a loop that has not yet ended shares none. */
        ConnectPC connectPC = receivePictureFromPC;

        @Override
        public void run() {
            super.run();
            // Runs until the flag is cleared by the switch, by a double back press, by Wi-Fi
            // turning off or by the screen's end, or until a newer loop has been started.
            while (thdReceiveRunning && beginReceive == this) {
                // Checked on every pass; this exit returns at once, without sending the -2 message
                // or closing the connection below.
                if (!wifiAdmin.getWifiEnabled()) {
                    thdReceiveRunning = false;
                    return;
                }
                bytes = connectPC.receiveFromPC();
                // A null read is posted as code -1, which starts or continues the handler's
                // failure timer.
                if (bytes == null) {
                    Message msg = new Message();
                    msg.what = -1;
                    updateWindowsScreen.sendMessage(msg);
                } else {
                    errCount = 0;
                    Message msg = new Message();
                    msg.what = 1;
                    // Each message carries the array from this read.
                    msg.obj = bytes;
                    updateWindowsScreen.sendMessage(msg);
                }
                if (errCount > 5) {
                    thdReceiveRunning = false;
                }
            }
            // Sent after the loop exits so the handler clears the image; then this loop's own
            // connection is closed, not the one held in the current field.
            Message msg = new Message();
            msg.what = -2;
            updateWindowsScreen.sendMessage(msg);
            connectPC.closeAll();
        }
    }

    class SwOpenWindowsScreenOncheck implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // A new ThdReceive with a new connection is created for every check. Unchecking only
            // clears the flag and leaves the running thread to exit by itself.
            if (isChecked) {
                // Streaming starts only while Wi-Fi is on; otherwise an error is reported and the
                // switch is pushed back off.
                if (wifiAdmin.getWifiEnabled()) {
                    reqMap.clear();
                    reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                    reqMap.put("activity", "MainActivity");
                    reqMap.put("func", "接收电脑画面");
                    reqMap.put("usingTime", DateUtil.getNowDate());
                    HttpUtil.execute(reqMap, "insertUsingTime.do", null);
                    // Set before the thread starts so the loop's first test passes.
                    thdReceiveRunning = true;
                    // Must come before the new ThdReceive, whose field initializer captures
                    // receivePictureFromPC when it is built.
                    receivePictureFromPC = new ConnectPC(10002);
                    // Replacing beginReceive makes any older loop fail its identity test and exit.
                    beginReceive = new ThdReceive();
                    beginReceive.start();
                } else {
                    reqMap.clear();
                    reqMap.put("meid", spPhoneInfo.getString("meid", ""));
                    reqMap.put("activity", "MainActivity");
                    reqMap.put("errorContent", "wifi没有打开");
                    reqMap.put("errorTime", DateUtil.getNowDate());
                    HttpUtil.execute(reqMap, "insertError.do", null);
                    Toast.makeText(MainActivity.this,R.string.wifiIsClose,Toast.LENGTH_LONG).show();
                    // Calling this inside the listener fires it again with false, which clears
                    // thdReceiveRunning.
                    swOpenWindowsScreen.setChecked(false);
                }
            } else {
                thdReceiveRunning = false;
            }
        }
    }

    /**
     * Each command gets its own thread, which sends the JSON over the given connection and then
     * reads one reply, whose value is discarded.
     */
    class SendStrThread extends Thread {

        String json;
        ConnectPC connectPC;

        public SendStrThread(String json, ConnectPC connectPC) {
            this.json = json;
            this.connectPC = connectPC;
        }

        @Override
        public void run() {
            super.run();
            Log.d("MainActivity", "\tJSON\t\t" + json);
            connectPC.sendStrToPC(json);
            connectPC.receiveByte();
        }
    }

    class IvTouchOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Updated on every event, so isMove() at lift compares against the final position.
            mCurrentInScreenX = (int) event.getRawX();
            mCurrentInScreenY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownInScreenX = (int) event.getRawX();
                    mDownInScreenY = (int) event.getRawY();
                    mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Relative mode: the first move event only stores the down point as a
                    // baseline, and later moves send the change since the previous move.
                    if (mouseOptionModel.equals("false")) {
                        // Relative mode: send the offset since the last move event
                        if (mouse_X == 0 && mouse_Y == 0) {
                            mouse_X = mDownInScreenX;
                            mouse_Y = mDownInScreenY;
                        } else {
                            int pos_X = (int) event.getRawX();
                            int pos_Y = (int) event.getRawY();
                            // Example: baseline (100, 200) and a move to (110, 195) send "10|-5",
                            // and (110, 195) becomes the new baseline.
                            int distance_X = pos_X - mouse_X;
                            int distance_Y = pos_Y - mouse_Y;
                            mouse_X = (int) event.getRawX();
                            mouse_Y = (int) event.getRawY();
                            new SendStrThread(gson.toJson(new JsonEntity("move", distance_X + "|" + distance_Y)), sendStrToPC).start();
                        }
                    } else {
                        // Absolute mode sends the raw screen position of each move and overwrites
                        // the down position, so at lift isMove() measures only from the last move.
                        mDownInScreenX = (int) event.getRawX();
                        mDownInScreenY = (int) event.getRawY();
                        new SendStrThread(gson.toJson(
                                new JsonEntity("move", mDownInScreenX + "|" + mDownInScreenY)), sendStrToPC)
                                .start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Resets the relative baseline so the next gesture does not continue from this
                    // one's last point.
                    mouse_X = 0;
                    mouse_Y = 0;
                    // Click and long press are sent only when the finger stayed within 5 px on
                    // both axes.
                    if (!isMove()) {
                        // Example: down at 1000 ms and lift at 1250 ms gives 250 ≤ 300, a click; a
                        // lift at 1600 ms gives 600 ≥ 500, a long press.
                        if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= CLICK_SPACING_TIME) {
                            if (mouseOptionModel.equals("false")) {
                                // Relative mode sends a fixed click command with no position;
                                // absolute mode sends the lift position.
                                new SendStrThread("{\"key\":\"onclick\",\"value\":\"onclick\"}", sendStrToPC).start();
                            } else {
                                mDownInScreenX = (int) event.getRawX();
                                mDownInScreenY = (int) event.getRawY();
                                new SendStrThread(gson.toJson(new JsonEntity("onclick", mDownInScreenX + "|" + mDownInScreenY)), sendStrToPC).start();
                            }
                        }
                        if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime >= LONG_PRESS_TIME) {
                            if (mouseOptionModel.equals("false")) {
                                new SendStrThread("{\"key\":\"longClick\",\"value\":\"longClick\"}", sendStrToPC).start();
                            } else {
                                mDownInScreenX = (int) event.getRawX();
                                mDownInScreenY = (int) event.getRawY();
                                new SendStrThread(gson.toJson(
                                        new JsonEntity("longClick", mDownInScreenX + "|" + mDownInScreenY)), sendStrToPC)
                                        .start();
                            }
                        }
                    }
                    break;
                default:
                    Log.d("MainActivity", event.getAction() + "");
                    break;
            }
            // Returning true also for ACTION_DOWN is what makes the view receive the later move
            // and lift events of the gesture.
            return true;
        }

        /**
         * Example: down at (100, 100) and current at (104, 106) gives a y change of 6 > 5, so the
         * touch counts as a move.
         */
        private boolean isMove() {
            return (Math.abs(mDownInScreenX - mCurrentInScreenX) > 5
                    || Math.abs(mDownInScreenY - mCurrentInScreenY) > 5);
        }

    }
}
