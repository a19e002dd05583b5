/*
 * Drives the story page of HomeAct (type START) through Robolectric and checks how it turns typed
 * text into a streamed script. Before each test, Services.start points the app at the shared local
 * server and the page is opened over MainActivity. Each test then types into content_tv, clicks
 * next_tv and idles the main looper. Results are read through toasts and lastToast, which collect
 * toast texts from the shadow application, and through nextStarted, which pops the next started
 * intent. The last test swaps in its own HttpServer through the manju.ai.url property to feed
 * streams that end badly.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.MainActivity;
import com.melnomex.manjusc.ui.dialog.TipDialog;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the story page (StartFrag inside HomeAct type 0) turns a story into a streamed script. */
@RunWith(RobolectricTestRunner.class)
public class ScriptFlowTest {
    private HomeAct activity;

    /** Texts of every toast shown so far (blankj toasts carry their text in a custom view). */
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View v = t.getView();
            // A toast with no custom view, or whose view lacks android.R.id.message, is recorded
            // as "", so the list keeps one entry per shown toast.
            TextView message = v == null ? null : v.findViewById(android.R.id.message);
            texts.add(message != null ? message.getText().toString() : "");
        }
        return texts;
    }

    static String lastToast() {
        List<String> all = toasts();
        // Returns null when no toast has been shown yet, so an equality assert fails cleanly
        // instead of throwing.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Opens HomeAct over the main screen, as the app does (HomeAct.start uses the top activity). */
    static ActivityController<HomeAct> open(int type, String content) {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAct.class).putExtra("type", type);
        // The extra is added only when given, so the START page opens with no "content" extra at
        // all.
        if (content != null) intent.putExtra("content", content);
        ActivityController<HomeAct> controller = Robolectric.buildActivity(HomeAct.class, intent).setup();
        // Flushes work posted during setup, so the caller finds the views ready.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns, so a later assertNull(nextStarted()) means no
        // activity was started since the previous call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void openStartPage() {
        Services.start();
        activity = open(HomeAct.START, null).get();
    }

    private EditText input() {
        return activity.findViewById(R.id.content_tv);
    }

    private void next(String text) {
        input().setText(text);
        activity.findViewById(R.id.next_tv).performClick();
        // Idling runs the click's posted work, such as toasts and counter updates, before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void inputChecksCounterAndPaste() {
        activity.findViewById(R.id.clear).performClick();
        // Clicking clear on the empty page already gives the empty-input toast.
        assertEquals("请输入内容", lastToast());
        // Counting toasts first proves that whitespace-only input adds one new empty-input toast,
        // rather than the assert matching the one left by clear.
        int shown = toasts().size();
        next("   ");
        assertEquals(shown + 1, toasts().size());
        assertEquals("请输入内容", lastToast());

        next("他是个傻逼。");
        // This input is stopped with a TipDialog instead of moving on; the dialog is dismissed so
        // the next case starts from plain input.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipDialog && tip.isShowing());
        tip.dismiss();

        StringBuilder longText = new StringBuilder();
        // 1001 characters is one past the limit: the counter shows 1001/1000, the "too long" toast
        // appears and no page is started.
        for (int i = 0; i < 1001; i++) longText.append('字');
        next(longText.toString());
        assertEquals("1001/1000", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("内容太长", lastToast());
        assertNull(nextStarted());

        input().setText("前后");
        // The cursor sits between the two characters, so pasting "中间" gives "前中间后" and the counter
        // reads 4/1000.
        input().setSelection(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("story", "中间"));
        activity.findViewById(R.id.paste).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("前中间后", input().getText().toString());
        assertEquals("4/1000", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void storyStreamsScriptAndOpensGeneration() {
        // Three sentences give at least three shots; the last assert looks for 镜头3 and for the
        // third sentence as a voice line.
        next("小猫在河边钓鱼。一只鸟飞来抢走了鱼！小猫笑着又钓了一条。");
        // The page finishes itself once the stream completes; the wait uses real time, up to 20 s,
        // because streaming runs off the main thread.
        Services.idleUntil(() -> activity.isFinishing(), 20);
        TextView script = activity.findViewById(R.id.content_text_tv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint2).getVisibility());
        Intent started = nextStarted();
        assertEquals(HomeAct.class.getName(), started.getComponent().getClassName());
        assertEquals(HomeAct.GENERATE, started.getIntExtra("type", -1));
        String content = started.getStringExtra("content");
        // The next page receives exactly the script text shown on screen.
        assertEquals(script.getText().toString(), content);
        assertTrue(content, content.contains("镜头3") && content.contains("配音: 小猫笑着又钓了一条"));
    }

    @Test
    public void refusalBringsInputBack() {
        // A punctuation-only story is refused: the failure toast shows, the input panel
        // (constraint) comes back, the script panel (constraint2) hides and no page is started.
        next("。。。");
        Services.idleUntil(() -> "剧本生成失败，请重新输入".equals(lastToast()), 20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.constraint2).getVisibility());
        assertNull(nextStarted());
    }

    /** A stream that ends without [DONE], or breaks off midway, brings the input panel back. */
    @Test
    public void brokenStreamBringsInputBack() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A single streamed chunk with one content piece and no [DONE] line.
            byte[] chunk = "data: {\"choices\":[{\"delta\":{\"content\":\"镜头1\"}}]}\n\n".getBytes(StandardCharsets.UTF_8);
            // For /cut the declared length is twice the bytes written, so the body breaks off; for
            // /end the body is complete but the stream never says [DONE].
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().startsWith("/cut") ? chunk.length * 2 : chunk.length);
            ex.getResponseBody().write(chunk);
            ex.close();
        });
        server.start();
        try {
            for (String path : new String[] {"/end", "/cut"}) {
                System.setProperty("manju.ai.url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
                // The count is taken per round so that round two waits for its own toast, not the
                // one left by round one.
                int shown = toasts().size();
                next("小猫在河边钓鱼。");
                Services.idleUntil(() -> toasts().size() > shown
                        && activity.findViewById(R.id.constraint).getVisibility() == View.VISIBLE, 10);
                assertEquals("生成失败，请重试", lastToast());
                assertEquals(View.GONE, activity.findViewById(R.id.constraint2).getVisibility());
                assertNull(nextStarted());
            }
        } finally {
            // Runs Services.start again so that later tests go back to the shared server's
            // settings instead of this local one.
            Services.start();
            server.stop(0);
        }
    }
}
