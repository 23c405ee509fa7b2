/*
 * Turns touches on an on-screen keyboard into press and release messages sent over a PC
 * connection. One instance acts as the touch listener for many key views, and onTouch picks the
 * key by the touched view's id. For each ordinary key it calls sendStr with the key's id name and
 * either "ACTION_DOWN" or "ACTION_UP". sendStr writes that pair into one shared JsonEntity,
 * serializes it with Gson and passes the JSON text to ConnectPC.sendStrToPC, so each message
 * carries only the pair from that call. One key, btn_line1_15, sends nothing and instead hides the
 * keyboard container given to the constructor, which this class never replaces afterwards.
 */
package com.example.yzker.lazy.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.yzker.lazy.R;
import com.example.yzker.lazy.entity.JsonEntity;
import com.example.yzker.lazy.net.ConnectPC;
import com.google.gson.Gson;

/**
 * Android calls onTouch for every event on any view this listener is attached to. The class keeps
 * no per-touch state, so presses on different keys are told apart only by view id. Their messages
 * interleave in whatever order the events arrive.
 */
public class KeyboardOnTouch implements View.OnTouchListener{
    private Context mcontext;
    /**
     * The keyboard container; only the btn_line1_15 case uses it, setting it to GONE, and nothing
     * in this class sets it visible again, so it stays hidden until other code changes its
     * visibility.
     */
    private LinearLayout llKeyboard;
    /**
     * Outgoing channel for every key message; sendStrToPC is called directly inside onTouch, so it
     * runs on the thread that delivers touch events and any time it spends there delays handling
     * of the next event.
     */
    private ConnectPC connectPC;
    /**
     * One entity reused for every message: sendStr overwrites both its key and its value before
     * serializing, so nothing from an earlier message carries into a later one and no new object
     * is allocated per touch.
     */
    private JsonEntity jsonEntity;
    /**
     * Built once and reused for every message; the JSON text is whatever Gson produces from
     * JsonEntity's fields with its default settings.
     */
    private Gson gson;

    /**
     * Stores the collaborators without checking them: a null connectPC fails only when the first
     * key message is sent, and a null llKeyboard only when btn_line1_15 is touched, each as a
     * NullPointerException thrown inside onTouch.
     */
    public KeyboardOnTouch(Context context, ConnectPC connectPC, LinearLayout llKeyboard)
    {
        this.mcontext=context;
        this.llKeyboard=llKeyboard;
        this.gson=new Gson();
        this.jsonEntity=new JsonEntity();
        this.connectPC=connectPC;
    }

    /**
     * Builds and sends one message whose key is the view's id name as a string and whose value is
     * a fixed action label; for example sendStr("btn_line3_4","ACTION_DOWN") sets the entity to
     * that pair, Gson turns it into a single JSON string, and that string is the only argument
     * passed to sendStrToPC.
     */
    private void sendStr(String key,String action){
        jsonEntity.setKey(key);
        // The value is a text label, not MotionEvent's integer code, and onTouch only ever passes
        // "ACTION_DOWN" or "ACTION_UP", so those two strings are the only values the receiver
        // sees; a cancel arrives as "ACTION_UP".
        jsonEntity.setValue(action);
        // Serialization finishes here, before sendStr returns, so the next call can overwrite the
        // shared entity without changing the text already handed to connectPC, since Java strings
        // are immutable.
        connectPC.sendStrToPC(gson.toJson(jsonEntity));
    }


    /**
     * Dispatches on the id of the view that received the event, so one listener serves the whole
     * keyboard; the key name sent is written out as a literal in each case rather than derived
     * from the id, so a new key view needs both a new case and a matching string.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // An id that matches no case, for example a view given this listener but not listed below,
        // falls through the switch, sends nothing and still reaches the final return true.
        switch (view.getId())
        {
            // Each case compares the whole action value, so only the exact ACTION_DOWN, ACTION_UP
            // and ACTION_CANCEL codes produce a message; a cancelled press is released like
            // ACTION_UP, so the PC does not keep the key down. ACTION_MOVE and the multi-pointer
            // codes (ACTION_POINTER_DOWN and ACTION_POINTER_UP) fall through both tests and send
            // nothing.
            case R.id.btn_line1_1:{
                // Trace for a tap on btn_line1_1: the press delivers ACTION_DOWN and sends
                // ("btn_line1_1","ACTION_DOWN"); ACTION_MOVE events while the finger stays down
                // send nothing; lifting delivers ACTION_UP and sends ("btn_line1_1","ACTION_UP").
                // Holding the key therefore produces one down message and one up message, however
                // long it is held.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_1","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_1","ACTION_UP");
                // Each case needs its break: the braces only scope the block, so without it
                // control would fall into the next case and btn_line1_1 would also send messages
                // for btn_line1_2.
                break;
            }
            // Every sending case repeats the same two tests; changing the message for one key
            // means editing only its case, while changing the format for all keys means changing
            // sendStr.
            case R.id.btn_line1_2:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_2","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_2","ACTION_UP");
                break;
            }
            case R.id.btn_line1_3:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_3","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_3","ACTION_UP");
                break;
            }
            case R.id.btn_line1_4:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_4","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_4","ACTION_UP");
                break;
            }
            case R.id.btn_line1_5:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_5","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_5","ACTION_UP");
                break;
            }
            case R.id.btn_line1_6:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_6","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_6","ACTION_UP");
                break;
            }
            case R.id.btn_line1_7:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_7","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_7","ACTION_UP");
                break;
            }
            case R.id.btn_line1_8:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_8","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_8","ACTION_UP");
                break;
            }
            case R.id.btn_line1_9:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_9","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_9","ACTION_UP");
                break;
            }
            case R.id.btn_line1_10:{
                // Two-digit names such as "btn_line1_10" are separate literals compared by the
                // receiver as whole strings; nothing here parses a prefix, so "btn_line1_1" and
                // "btn_line1_10" stay distinct.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_10","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_10","ACTION_UP");
                break;
            }
            case R.id.btn_line1_11:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_11","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_11","ACTION_UP");
                break;
            }
            case R.id.btn_line1_12:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_12","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_12","ACTION_UP");
                break;
            }
            case R.id.btn_line1_13:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_13","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_13","ACTION_UP");
                break;
            }
            case R.id.btn_line1_14:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line1_14","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line1_14","ACTION_UP");
                // Case order in the switch has no effect on which branch runs, and two cases with
                // the same R.id constant would not compile, so each id is handled in exactly one
                // place.
                break;
            }
            // The close key runs on every event for this view, not only ACTION_DOWN, so
            // setVisibility(View.GONE) repeats for the press, each move and the release; repeating
            // it changes nothing once the layout is already gone. No message goes to the PC for
            // this key.
            case R.id.btn_line1_15:{
                llKeyboard.setVisibility(View.GONE);
                break;
            }
            // Second row: fourteen keys, btn_line2_1 to btn_line2_14, each following the first-row
            // pattern with its own name string; the first row sends for btn_line1_1 to
            // btn_line1_14 and uses btn_line1_15 only to hide the keyboard.
            case R.id.btn_line2_1:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_1","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_1","ACTION_UP");
                break;
            }
            case R.id.btn_line2_2:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_2","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_2","ACTION_UP");
                break;
            }
            case R.id.btn_line2_3:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_3","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_3","ACTION_UP");
                break;
            }
            case R.id.btn_line2_4:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_4","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_4","ACTION_UP");
                break;
            }
            case R.id.btn_line2_5:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_5","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_5","ACTION_UP");
                break;
            }
            case R.id.btn_line2_6:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_6","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_6","ACTION_UP");
                break;
            }
            case R.id.btn_line2_7:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_7","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_7","ACTION_UP");
                break;
            }
            case R.id.btn_line2_8:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_8","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_8","ACTION_UP");
                break;
            }
            case R.id.btn_line2_9:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_9","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_9","ACTION_UP");
                break;
            }
            case R.id.btn_line2_10:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_10","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_10","ACTION_UP");
                break;
            }
            case R.id.btn_line2_11:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_11","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_11","ACTION_UP");
                break;
            }
            case R.id.btn_line2_12:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_12","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_12","ACTION_UP");
                break;
            }
            case R.id.btn_line2_13:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_13","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_13","ACTION_UP");
                break;
            }
            case R.id.btn_line2_14:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line2_14","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line2_14","ACTION_UP");
                break;
            }
            // Third row: thirteen keys, btn_line3_1 to btn_line3_13; a press on btn_line3_7, for
            // example, carries the string "btn_line3_7" and never the numeric R.id value, which
            // the build generates and may renumber.
            case R.id.btn_line3_1:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_1","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_1","ACTION_UP");
                break;
            }
            case R.id.btn_line3_2:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_2","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_2","ACTION_UP");
                break;
            }
            case R.id.btn_line3_3:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_3","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_3","ACTION_UP");
                break;
            }
            case R.id.btn_line3_4:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_4","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_4","ACTION_UP");
                break;
            }
            case R.id.btn_line3_5:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_5","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_5","ACTION_UP");
                break;
            }
            case R.id.btn_line3_6:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_6","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_6","ACTION_UP");
                break;
            }
            case R.id.btn_line3_7:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_7","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_7","ACTION_UP");
                break;
            }
            case R.id.btn_line3_8:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_8","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_8","ACTION_UP");
                break;
            }
            case R.id.btn_line3_9:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_9","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_9","ACTION_UP");
                break;
            }
            case R.id.btn_line3_10:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_10","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_10","ACTION_UP");
                break;
            }
            case R.id.btn_line3_11:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_11","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_11","ACTION_UP");
                break;
            }
            case R.id.btn_line3_12:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_12","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_12","ACTION_UP");
                break;
            }
            case R.id.btn_line3_13:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line3_13","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line3_13","ACTION_UP");
                break;
            }
            // Fourth row: twelve keys, btn_line4_1 to btn_line4_12; as in every row, a down for
            // one key and an up for another can arrive in any order, since the listener keeps no
            // record of which keys are currently held.
            case R.id.btn_line4_1:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_1","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_1","ACTION_UP");
                break;
            }
            case R.id.btn_line4_2:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_2","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_2","ACTION_UP");
                break;
            }
            case R.id.btn_line4_3:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_3","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_3","ACTION_UP");
                break;
            }
            case R.id.btn_line4_4:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_4","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_4","ACTION_UP");
                break;
            }
            case R.id.btn_line4_5:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_5","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_5","ACTION_UP");
                break;
            }
            case R.id.btn_line4_6:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_6","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_6","ACTION_UP");
                break;
            }
            case R.id.btn_line4_7:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_7","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_7","ACTION_UP");
                break;
            }
            case R.id.btn_line4_8:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_8","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_8","ACTION_UP");
                break;
            }
            case R.id.btn_line4_9:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_9","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_9","ACTION_UP");
                break;
            }
            case R.id.btn_line4_10:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_10","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_10","ACTION_UP");
                break;
            }
            case R.id.btn_line4_11:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_11","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_11","ACTION_UP");
                break;
            }
            case R.id.btn_line4_12:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line4_12","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line4_12","ACTION_UP");
                break;
            }
            // Last row: eleven keys, btn_line5_1 to btn_line5_11, making 64 message-sending keys
            // in all (14 + 14 + 13 + 12 + 11) plus the close key.
            case R.id.btn_line5_1:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_1","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_1","ACTION_UP");
                break;
            }
            case R.id.btn_line5_2:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_2","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_2","ACTION_UP");
                break;
            }
            case R.id.btn_line5_3:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_3","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_3","ACTION_UP");
                break;
            }
            case R.id.btn_line5_4:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_4","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_4","ACTION_UP");
                break;
            }
            case R.id.btn_line5_5:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_5","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_5","ACTION_UP");
                break;
            }
            case R.id.btn_line5_6:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_6","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_6","ACTION_UP");
                break;
            }
            case R.id.btn_line5_7:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_7","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_7","ACTION_UP");
                break;
            }
            case R.id.btn_line5_8:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_8","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_8","ACTION_UP");
                break;
            }
            case R.id.btn_line5_9:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_9","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_9","ACTION_UP");
                break;
            }
            case R.id.btn_line5_10:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_10","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_10","ACTION_UP");
                break;
            }
            case R.id.btn_line5_11:{
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    sendStr("btn_line5_11","ACTION_DOWN");
                else if(motionEvent.getAction()==MotionEvent.ACTION_UP||motionEvent.getAction()==MotionEvent.ACTION_CANCEL)
                    sendStr("btn_line5_11","ACTION_UP");
                // The switch ends here, so this break changes nothing today, but a case added
                // below btn_line5_11 would otherwise receive its fall-through.
                break;
            }
        }
        // Returning true marks every event as consumed, including events for unmatched ids, so the
        // view's own onTouchEvent does not run: these views get no pressed-state change from touch
        // and no OnClickListener or long-click callbacks.
        return true;
    }
}
