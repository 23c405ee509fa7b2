/*
 * Runs the file screens under Robolectric against a PcStandIn peer and checks the bytes end to
 * end. The sending test ticks rows in ChooseFileSendActivity, follows its started intent into
 * SendFileActivity and compares the PC's copies. The receiving tests start ReceiveFileActivity and
 * poll across threads for adapter rows to reach 101 and for the files in MyApplication.lazyPath.
 * Each test that opens a PC keeps it in pc, so tearDown closes it even after a failure.
 */
package com.example.yzker.lazy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yzker.lazy.entity.FileEntity;
import com.example.yzker.lazy.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import peers.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    private PcStandIn pc;

    @Before
    public void setUp() {
        Peers.noService();
    }

    @After
    public void tearDown() {
        // The empty-choice test never opens a PC, so pc can be null here.
        if (pc != null) {
            pc.close();
        }
    }

    /** Ticks the row that shows name, through its check box. */
    static void tick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileEntity) list.getAdapter().getItem(i)).getName().equals(name)) {
                // getView with no convertView inflates a fresh row for item i, so its check box
                // can be clicked without the list being laid out.
                View row = list.getAdapter().getView(i, null, list);
                ((CheckBox) row.findViewById(R.id.cb_isChoose)).performClick();
                return;
            }
        }
        // Fails at once rather than sending with fewer ticks than the test expects.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void tickedFilesReachThePc() throws Exception {
        pc = Peers.pc();
        File root = new File(FileUtil.getSdCardPath());
        // The files go under the storage root, where the chooser starts listing, so both show up
        // in lv_file.
        File a = Peers.file(root, "a.txt", 3000);
        File b = Peers.file(root, "b.bin", 70000);
        ChooseFileSendActivity choose = Robolectric.buildActivity(ChooseFileSendActivity.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.lv_file);
        tick(list, "a.txt");
        tick(list, "b.bin");
        choose.findViewById(R.id.btn_send).performClick();
        // The send button only records a started intent; the test builds SendFileActivity from
        // that intent itself.
        Intent next = shadowOf(choose).getNextStartedActivity();
        SendFileActivity send = Robolectric.buildActivity(SendFileActivity.class, next).setup().get();
        TextView notice = (TextView) send.findViewById(R.id.tv_notice);
        Peers.waitUntil("the notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals("已发送2个文件", notice.getText().toString());
        for (File sent : new File[]{a, b}) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()),
                    Files.readAllBytes(new File(pc.dir, sent.getName()).toPath()));
        }
        // After the send, every chosen row must be in the done state, 101.
        for (FileEntity row : ChooseFileSendActivity.choosedFileList) {
            assertEquals(101f, row.getIsSuccess(), 0f);
        }
    }

    @Test
    public void sendWithNothingTickedAsksForAChoice() {
        ChooseFileSendActivity choose = Robolectric.buildActivity(ChooseFileSendActivity.class).setup().get();
        choose.findViewById(R.id.btn_send).performClick();
        assertEquals(choose.getString(R.string.pleaseChoose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesFromThePcAreSaved() throws Exception {
        // The sources sit in a temporary folder, apart from lazyPath, so the saved copies can't be
        // mistaken for them.
        File outbox = Files.createTempDirectory("outbox").toFile();
        File one = Peers.file(outbox, "one.txt", 2500);
        File two = Peers.file(outbox, "two.dat", 50000);
        pc = Peers.pc(one, two);
        ActivityController<ReceiveFileActivity> controller = Robolectric.buildActivity(ReceiveFileActivity.class).setup();
        ReceiveFileActivity receive = controller.get();
        Peers.waitUntil("the first file done", () -> receive.receiveFileAdapter.getCount() > 0
                && ((FileEntity) receive.receiveFileAdapter.getItem(0)).getIsSuccess() == 101);
        // The second file comes while the list is shown, and the list lays out before the main
        // thread has run what the receiver posted.
        long end = System.currentTimeMillis() + 15000;
        // Polls the PC's log for up to 15 seconds until two.dat has gone out, so the relayout
        // below comes after it.
        while (!pc.log.contains("sent two.dat") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ListView list = (ListView) receive.findViewById(R.id.lv_receiveFile);
        // Changing the bounds by one pixel forces a layout pass now, while the second row may
        // still be only posted; the wait below then checks the adapter settles at two done rows.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        Peers.waitUntil("two files done", () -> receive.receiveFileAdapter.getCount() == 2
                && ((FileEntity) receive.receiveFileAdapter.getItem(1)).getIsSuccess() == 101);
        for (File sent : new File[]{one, two}) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()),
                    Files.readAllBytes(new File(MyApplication.lazyPath, sent.getName()).toPath()));
        }
        assertEquals(101f, ((FileEntity) receive.receiveFileAdapter.getItem(0)).getIsSuccess(), 0f);
        // Back must finish the activity, and destroying it must close the connection, which the PC
        // logs as phone closed.
        receive.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(receive.isFinishing());
        controller.pause().stop().destroy();
        Peers.waitForLine(pc, "phone closed");
    }

    @Test
    public void aPcThatStopsMidFileIsNotShownAsDoneAndIsReachedAgain() throws Exception {
        File outbox = Files.createTempDirectory("outbox").toFile();
        // 1 << 20 is 1 MiB, so closing the PC after the first progress lands in the middle of the
        // file.
        pc = Peers.pc(Peers.file(outbox, "big.bin", 1 << 20));
        ActivityController<ReceiveFileActivity> controller = Robolectric.buildActivity(ReceiveFileActivity.class).setup();
        ReceiveFileActivity receive = controller.get();
        Peers.waitUntil("part of big.bin", () -> receive.receiveFileAdapter.getCount() == 1
                && ((FileEntity) receive.receiveFileAdapter.getItem(0)).getIsSuccess() > 0);
        // Closing the PC cuts big.bin off; a new PC with one small file then shows the receiver
        // connects again.
        pc.close();
        File small = Peers.file(outbox, "small.txt", 700);
        pc = Peers.pc(small);
        Peers.waitUntil("small.txt done", () -> receive.receiveFileAdapter.getCount() == 2
                && ((FileEntity) receive.receiveFileAdapter.getItem(1)).getIsSuccess() == 101);
        // The cut file must stay below 101 and never read as done.
        assertTrue(((FileEntity) receive.receiveFileAdapter.getItem(0)).getIsSuccess() < 101);
        assertArrayEquals(Files.readAllBytes(small.toPath()),
                Files.readAllBytes(new File(MyApplication.lazyPath, "small.txt").toPath()));
        controller.pause().stop().destroy();
    }
}
