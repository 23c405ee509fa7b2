package com.example.yzker.lazy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yzker.lazy.dialog.ClickCopyDialog;
import com.example.yzker.lazy.dialog.FeedBackDialog;
import com.example.yzker.lazy.service.UploadFileService;
import com.example.yzker.lazy.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import peers.PcStandIn;
import peers.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private ServiceStandIn service;
    private String meid;

    @Before
    public void setUp() throws Exception {
        service = Peers.service();
        meid = RuntimeEnvironment.getApplication().getSharedPreferences("phoneInfo", Context.MODE_PRIVATE)
                .getString("meid", null);
        OffLineFileActivity.chooseFile = null;
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private Map<String, String> waitForRecord(String endpoint) throws InterruptedException {
        Peers.waitUntil(endpoint, () -> service.records.stream().anyMatch(r -> r.get("endpoint").equals(endpoint)));
        return service.records.stream().filter(r -> r.get("endpoint").equals(endpoint)).findFirst().get();
    }

    private void feedBack(FeedBackDialog dialog, String qq, String content) {
        ((EditText) dialog.findViewById(R.id.et_qq)).setText(qq);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(content);
        dialog.findViewById(R.id.btn_feedBack).performClick();
    }

    @Test
    public void feedbackIsCheckedThenPosted() throws Exception {
        FeedBackDialog dialog = Robolectric.buildActivity(FeedBackDialog.class).setup().get();
        feedBack(dialog, "", "很好用");
        assertEquals(dialog.getString(R.string.qqIsNull), ShadowToast.getTextOfLatestToast());
        feedBack(dialog, "123456", "很好用");
        assertEquals(dialog.getString(R.string.qqError), ShadowToast.getTextOfLatestToast());
        feedBack(dialog, "12345678", "");
        assertEquals(dialog.getString(R.string.contentIsNull), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        feedBack(dialog, "12345678", "很好用");
        assertEquals(dialog.getString(R.string.feedBackSuccess), ShadowToast.getTextOfLatestToast());
        Map<String, String> record = waitForRecord("insertFeedback.do");
        assertEquals(meid, record.get("meid"));
        assertEquals("12345678", record.get("userQq"));
        assertEquals("很好用", record.get("feedbackContent"));
        assertTrue(record.get("feedbackTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, service.records.size());
    }

    @Test
    public void uploadedFileIsListedAndItsLinkCopied() throws Exception {
        File root = new File(FileUtil.getSdCardPath());
        File report = Peers.file(root, "report.pdf", 40000);
        Peers.file(root, "other.txt", 10);
        OffLineFileActivity offline = Robolectric.buildActivity(OffLineFileActivity.class).setup().get();
        ListView list = (ListView) offline.findViewById(R.id.lv_file);
        FileTransferTest.tick(list, "report.pdf");
        assertTrue(offline.findViewById(R.id.btn_upload).isEnabled());
        FileTransferTest.tick(list, "other.txt");
        assertEquals(offline.getString(R.string.uploadOne), ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.btn_upload).performClick();

        Intent started = shadowOf(offline).getNextStartedService();
        assertEquals(UploadFileService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UploadFileService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) offline.getSystemService(Context.NOTIFICATION_SERVICE);
        Peers.waitUntil("the upload", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.contentIntent != null));
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        View progress = done.contentView.apply(offline, null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_uploading)).getText().toString());
        Intent tapped = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(ClickCopyDialog.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(ClickCopyDialog.class, tapped).setup();
        assertEquals(1, service.uploads.size());
        assertEquals(meid, service.uploads.get(0).get("meid"));

        offline.findViewById(R.id.tv_title_right).performClick();
        MyOffLineFileActivity mine = Robolectric.buildActivity(MyOffLineFileActivity.class,
                shadowOf(offline).getNextStartedActivity()).setup().get();
        ListView files = (ListView) mine.findViewById(R.id.lv_myOffLineFile);
        Peers.waitUntil("the list", () -> files.getAdapter() != null);
        View row = files.getAdapter().getView(0, null, files);
        assertEquals("report.pdf", ((TextView) row.findViewById(R.id.tv_fileName)).getText().toString());
        assertEquals(service.uploads.get(0).get("uploadTime"),
                ((TextView) row.findViewById(R.id.tv_uploadTime)).getText().toString());
        row.findViewById(R.id.tv_copyHttp).performClick();
        String link = ((ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(report.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void failedListRequestIsToasted() throws Exception {
        Peers.noService();
        Robolectric.buildActivity(MyOffLineFileActivity.class).setup();
        Peers.waitUntil("the toast", () -> "请求出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usageAndErrorsAreRecorded() throws Exception {
        PcStandIn pc = Peers.pc();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.iv_bottomKeyBoard).performClick();
            Map<String, String> usage = waitForRecord("insertUsingTime.do");
            assertEquals(meid, usage.get("meid"));
            assertEquals("MainActivity", usage.get("activity"));
            assertEquals("使用模拟键盘", usage.get("func"));
            assertTrue(usage.containsKey("usingTime"));

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Peers.logIn(login, "1111", "127.0.0.1");
            Map<String, String> error = waitForRecord("insertError.do");
            assertEquals(meid, error.get("meid"));
            assertEquals("LoginActivity", error.get("activity"));
            assertEquals("口令与电脑不相符", error.get("errorContent"));
            assertTrue(error.containsKey("errorTime"));
        } finally {
            pc.close();
        }
    }
}
