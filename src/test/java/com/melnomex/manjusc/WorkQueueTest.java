/*
 * Checks WorkEventQueue, the singleton that carries a generation on after its page closes,
 * together with the "work_list" it stores through SharedPreferencesUtil. The first test leaves the
 * GENERATE page through the confirm dialog and follows the queued event until its stored work
 * turns from type 0 (running) to type 1 with a real video file. The other tests hand events
 * straight to addWork while a local HttpServer behind manju.ai.url refuses or breaks the image
 * steps. They expect event status 2 and stored type 2. The queue outlives each test, so sizes are
 * read before acting and new entries are found by index.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.melnomex.manjusc.model.workBean;
import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.dialog.TitleDialog;
import com.melnomex.manjusc.ui.frag.WorkEventQueue;
import com.melnomex.manjusc.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: leaving mid-generation hands the work to WorkEventQueue, which saves it into the works list. */
@RunWith(RobolectricTestRunner.class)
public class WorkQueueTest {
    private static List<workBean> works() {
        // A missing list is treated as empty, so callers can call isEmpty and size without a null
        // check.
        List<workBean> list = SharedPreferencesUtil.INSTANCE.getList("work_list");
        return list == null ? Collections.emptyList() : list;
    }

    private static Dialog leaveDialog() {
        // Idles first so that the dialog opened by the preceding click is showing before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TitleDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void leavingMidGenerationQueuesTheWork() {
        Services.start();
        ActivityController<HomeAct> page = ScriptFlowTest.open(HomeAct.GENERATE, GenerateFlowTest.SCRIPT);
        HomeAct act = page.get();
        int queued = WorkEventQueue.INSTANCE.getWorkQueue().size();

        // Back opens the leave dialog, and cancelling it keeps the page open.
        act.getOnBackPressedDispatcher().onBackPressed();
        leaveDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(act.isFinishing());

        // Generation is started first, so going home now asks to leave mid-generation; confirming
        // finishes the page.
        act.findViewById(R.id.generate_video_tv).performClick();
        act.findViewById(R.id.go_home_tv).performClick();
        leaveDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(act.isFinishing());
        // Runs the page down to destroy before the queue is read, as when the activity really
        // closes.
        page.pause().stop().destroy();

        List<WorkEventQueue.WorkEvent> queue = WorkEventQueue.INSTANCE.getWorkQueue();
        // Exactly one event was added, and it sits at the index equal to the earlier size.
        assertEquals(queued + 1, queue.size());
        WorkEventQueue.WorkEvent event = queue.get(queued);
        assertEquals(GenerateFlowTest.SCRIPT, event.getContent());
        Set<Integer> types = new HashSet<>();
        // Every type seen while polling is collected, so the running state 0 is caught even though
        // the work ends as 1; 90 s allows for building the real video.
        Services.idleUntil(() -> {
            for (workBean w : works()) types.add(w.getType());
            return !works().isEmpty() && works().get(0).getType() != 0;
        }, 90);
        assertEquals(1, event.getStatus());
        assertTrue(types.toString(), types.contains(0));
        // Only one stored work: the running entry was updated in place, not appended a second
        // time.
        assertEquals(1, works().size());
        workBean work = works().get(0);
        assertEquals(1, work.getType());
        assertEquals(event.getWorkId(), work.getId());
        assertEquals(GenerateFlowTest.SCRIPT, work.getText());
        assertEquals(event.getVideoUrl(), work.getVideoUrl());
        assertTrue(new File(work.getVideoUrl()).isFile());
    }

    /** A queued work whose images are refused is added after the existing work and then marked failed. */
    @Test
    public void failedWorkIsAddedThenUpdated() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 sends the 500 with no body, so every request to this server fails.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        String saved = System.getProperty("manju.ai.url");
        System.setProperty("manju.ai.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // One seeded work named "创作一 " makes the new work come after it and be named "创作二 ".
            workBean old = new workBean("work_1", "创作一 ", "/old.mp4", "2025-01-01", "旧故事", 1);
            List<workBean> seeded = new ArrayList<>(Collections.singletonList(old));
            SharedPreferencesUtil.INSTANCE.putList("work_list", seeded);
            WorkEventQueue.WorkEvent event = new WorkEventQueue.WorkEvent(GenerateFlowTest.SCRIPT, "", 0, 1, 3, 0, 0, "",
                    WorkEventQueue.INSTANCE.getWorkQueue().size(), "");
            WorkEventQueue.INSTANCE.addWork(event);
            // Status stays 0 while the event runs; the wait ends on any other value.
            Services.idleUntil(() -> event.getStatus() != 0, 30);

            assertEquals(2, event.getStatus());
            List<workBean> list = works();
            assertEquals(2, list.size());
            // The earlier work is left unchanged in first place, and the failed one is appended
            // after it.
            assertEquals(old, list.get(0));
            workBean failed = list.get(1);
            assertEquals(event.getWorkId(), failed.getId());
            assertEquals("创作二 ", failed.getName());
            assertEquals(GenerateFlowTest.SCRIPT, failed.getText());
            assertEquals(2, failed.getType());
            assertEquals("", failed.getVideoUrl());
        } finally {
            if (saved == null) System.clearProperty("manju.ai.url");
            else System.setProperty("manju.ai.url", saved);
            server.stop(0);
        }
    }

    /** A work with no shots, or whose every image download fails, is stored as failed, not running. */
    @Test
    public void workWithoutImagesIsStoredFailed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            // Generation requests get a JSON reply pointing at /missing.png, and that path answers
            // 404, so every image download fails.
            byte[] reply = ("{\"data\":[{\"url\":\"" + base + "/missing.png\"}]}").getBytes(StandardCharsets.UTF_8);
            boolean image = ex.getRequestURI().getPath().endsWith(".png");
            ex.sendResponseHeaders(image ? 404 : 200, image ? -1 : reply.length);
            if (!image) ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String saved = System.getProperty("manju.ai.url");
        System.setProperty("manju.ai.url", base);
        try {
            SharedPreferencesUtil.INSTANCE.putList("work_list", new ArrayList<>());
            // Empty content has no shots, and SCRIPT has shots but no downloadable images; both
            // must end with status 2 and stored type 2.
            for (String content : new String[] {"", GenerateFlowTest.SCRIPT}) {
                WorkEventQueue.WorkEvent event = new WorkEventQueue.WorkEvent(content, "", 0, 1, 3, 0, 0, "",
                        WorkEventQueue.INSTANCE.getWorkQueue().size(), "");
                WorkEventQueue.INSTANCE.addWork(event);
                Services.idleUntil(() -> event.getStatus() != 0, 30);
                assertEquals(2, event.getStatus());
                // The last entry is checked because each round appends its work to the list.
                workBean stored = works().get(works().size() - 1);
                assertEquals(event.getWorkId(), stored.getId());
                assertEquals(2, stored.getType());
            }
        } finally {
            if (saved == null) System.clearProperty("manju.ai.url");
            else System.setProperty("manju.ai.url", saved);
            server.stop(0);
        }
    }
}
