package com.example.yzker.lazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yzker.lazy.dialog.HelpDialog;
import com.example.yzker.lazy.dialog.SetDialog;
import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.util.FileUtil;
import com.example.yzker.lazy.view.GuideView;
import com.example.yzker.lazy.view.PercentageRing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        Peers.noService();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<GuideView> guides(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<GuideView> guides = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                guides.add((GuideView) decor.getChildAt(i));
            }
        }
        return guides;
    }

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void helpOpensAndCopiesTheSite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(HelpDialog.class.getName(), help.getComponent().getClassName());
        HelpDialog dialog = Robolectric.buildActivity(HelpDialog.class, help).setup().get();
        dialog.findViewById(R.id.tv_clickCopyHttp).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://203.0.113.10:81/", clipboard.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteLinkStartsAView() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_officeHttp).performClick();
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://203.0.113.10:81/", view.getDataString());
    }

    @Test
    public void guideShowsThreeStepsOnFirstStartOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<GuideView> first = guides(main);
        assertEquals(1, first.size());
        first.get(0).performClick();
        List<GuideView> second = guides(main);
        assertEquals(1, second.size());
        assertTrue(second.get(0) != first.get(0));
        second.get(0).performClick();
        assertEquals(1, guides(main).size());
        guides(main).get(0).performClick();
        assertTrue(guides(main).isEmpty());
        assertEquals(2, main.getSharedPreferences("phoneInfo", Context.MODE_PRIVATE).getInt("openCount", 0));
        assertTrue(guides(Robolectric.buildActivity(MainActivity.class).setup().get()).isEmpty());
    }

    @Test
    public void fanMenuOpensOnAQuarterCircleAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View back = main.findViewById(R.id.iv_bottomBack);
        int[] ids = {R.id.iv_bottomKeyBoard, R.id.iv_bottomSet, R.id.iv_bottomHelp, R.id.iv_bottomFile,
                R.id.iv_bottomFeedBack};
        float radius = main.getScreenShortSide() * 0.4f;
        back.performClick();
        assertNotNull(back.getAnimation());
        animate();
        for (int i = 0; i < ids.length; i++) {
            View item = main.findViewById(ids[i]);
            double angle = Math.toRadians(22 * i);
            assertEquals(View.VISIBLE, item.getVisibility());
            assertEquals(Math.cos(angle) * radius, item.getTranslationX(), 0.5);
            assertEquals(-Math.sin(angle) * radius, item.getTranslationY(), 0.5);
        }
        back.performClick();
        animate();
        for (int id : ids) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        back.performClick();
        animate();
        main.findViewById(R.id.iv_bottomSet).performClick();
        animate();
        assertEquals(SetDialog.class.getName(), started(main));
        assertEquals(View.GONE, main.findViewById(R.id.iv_bottomSet).getVisibility());
        main.findViewById(R.id.iv_bottomHelp).performClick();
        assertEquals(HelpDialog.class.getName(), started(main));
    }

    @Test
    public void fileMenuOpensEachScreen() {
        ChooseFileModelActivity menu = Robolectric.buildActivity(ChooseFileModelActivity.class).setup().get();
        menu.findViewById(R.id.btn_fileSend).performClick();
        assertEquals(ChooseFileSendActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btn_fileRecevie).performClick();
        assertEquals(ReceiveFileActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btn_offLineFile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OffLineFileActivity.class.getName(), started(menu));
        menu.findViewById(R.id.iv_title_left).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void browserListsFoldersFirstAndKeepsTicks() throws Exception {
        File root = new File(FileUtil.getSdCardPath());
        File music = new File(root, "Music");
        music.mkdirs();
        Peers.file(music, "song.mp3", 1536);
        Peers.file(root, "note.txt", 1536);
        ChooseFileSendActivity browser = Robolectric.buildActivity(ChooseFileSendActivity.class).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.lv_file);
        TextView title = (TextView) browser.findViewById(R.id.tv_title);
        List<FileEntity> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((FileEntity) list.getAdapter().getItem(i));
        }
        assertFalse(rows.get(0).getIsFile());
        assertTrue(rows.get(rows.size() - 1).getIsFile());
        assertEquals("1.5KB", rows.get(rows.size() - 1).getSize());

        FileTransferTest.tick(list, "note.txt");
        int musicRow = 0;
        while (!rows.get(musicRow).getName().equals("Music")) {
            musicRow++;
        }
        list.performItemClick(null, musicRow, musicRow);
        assertEquals("Music", title.getText().toString());
        list = (ListView) browser.findViewById(R.id.lv_file);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("song.mp3", ((FileEntity) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        assertEquals("Music", title.getText().toString());

        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(root.getName(), title.getText().toString());
        list = (ListView) browser.findViewById(R.id.lv_file);
        FileEntity note = (FileEntity) list.getAdapter().getItem(rows.size() - 1);
        assertTrue(note.getIsChoose());
        assertEquals(1, ChooseFileSendActivity.choosedFileList.size());
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void ringsStartAtTheirPercentsAndTheFourthRisesPerTap() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        int[] ids = {R.id.Circle, R.id.Circle2, R.id.Circle3, R.id.Circle4};
        float[] percents = {30f, 50f, 70f, 0f};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(percents[i], (float) ReflectionHelpers.getField(test.findViewById(ids[i]), "percent"), 0f);
        }
        PercentageRing fourth = (PercentageRing) test.findViewById(R.id.Circle4);
        test.findViewById(R.id.btn).performClick();
        test.findViewById(R.id.btn).performClick();
        assertEquals(2f, (float) ReflectionHelpers.getField(fourth, "percent"), 0f);
        assertEquals("2sss", ShadowToast.getTextOfLatestToast());
    }
}
