/*
 * End-to-end tests of video generation. A two-shot script is opened on HomeAct's generate page,
 * option rows are tapped and generation is started. The finished file is then checked with the
 * external ffprobe tool and by counting files in the cache directory. awaitResult is the shared
 * checkpoint: it waits for the result page to start, checks its extras and checks that the last
 * stored work points at the same video. ffprobe must be on the path, and Services.start runs
 * before each test.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.melnomex.manjusc.model.workBean;
import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.dialog.Title2Dialog;
import com.melnomex.manjusc.utils.SharedPreferencesUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2 and 4: the generation page (GenerateFrag inside HomeAct type 1) makes the video. */
@RunWith(RobolectricTestRunner.class)
public class GenerateFlowTest {
    /**
     * Two shots, each with a picture line and a voice line. The tests expect one image, one clip
     * and, with voice, one speech file per shot, and make one-shot or sound-effect variants by
     * editing this text.
     */
    static final String SCRIPT = "漫剧剧本\n\n镜头1\n画面: 小猫在河边钓鱼\n配音: 小猫在河边钓鱼。\n\n"
            + "镜头2\n画面: 鸟飞来抢走了鱼\n配音: 一只鸟飞来抢走了鱼。";

    @Before
    public void setUp() {
        Services.start();
    }

    /** ffprobe's view of a video: "duration=…" and one "codec_type=…" line per stream. */
    static String probe(String path) throws Exception {
        // -of default=nw=1 prints bare key=value lines without section wrappers, which is what
        // duration() and the contains checks parse.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type",
                "-of", "default=nw=1", path).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The combined output is the assertion message, so a failed probe shows ffprobe's error
        // text.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static double duration(String probe) {
        // (?s) lets .* span newlines, so the whole output is replaced by the number after
        // duration=. For example, "codec_type=video\nduration=10.0\n" gives 10.0.
        return Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    /** How many files of the app's cache have names matching this pattern (images, speech, clips). */
    static int cached(String pattern) {
        File[] files = RuntimeEnvironment.getApplication().getCacheDir().listFiles((d, n) -> n.matches(pattern));
        // listFiles gives null if the directory is missing or unreadable, which counts as zero
        // files.
        return files == null ? 0 : files.length;
    }

    /** Taps generate (or nothing when tap is false) and waits for the result page to be started. */
    static Intent awaitResult(HomeAct act, boolean tap) {
        if (tap) act.findViewById(R.id.generate_video_tv).performClick();
        Intent[] started = new Intent[1];
        // The lambda both stores and tests the next started intent, so polling stops at the first
        // activity start and keeps that intent for the checks below. The limit of 90 has to cover
        // a full generation.
        Services.idleUntil(() -> (started[0] = ScriptFlowTest.nextStarted()) != null, 90);
        assertEquals(HomeAct.RESULT, started[0].getIntExtra("type", -1));
        assertEquals("漫剧生成", started[0].getStringExtra("title"));
        String path = started[0].getStringExtra("videoPath");
        assertTrue(path, new File(path).isFile());
        // The stored work list must end with a type-1 entry whose video URL is the path handed to
        // the result page.
        List<workBean> works = SharedPreferencesUtil.INSTANCE.getList("work_list");
        workBean last = works.get(works.size() - 1);
        assertEquals(1, last.getType());
        assertEquals(path, last.getVideoUrl());
        return started[0];
    }

    private static void assertHighlight(HomeAct act, int on, int... off) {
        TextView sel = act.findViewById(on);
        assertEquals(0xFF101010, sel.getCurrentTextColor());
        assertEquals(R.drawable.bg_gen_text_sel, shadowOf(sel.getBackground()).getCreatedFromResId());
        for (int id : off) {
            TextView nor = act.findViewById(id);
            assertEquals(0xFF999999, nor.getCurrentTextColor());
            assertEquals(R.drawable.bg_gen_text_nor, shadowOf(nor.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void choicesMoveTheHighlight() {
        HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE, SCRIPT).get();
        // The first id of each group is the one tapped. The others must then show the unselected
        // colour and background.
        int[][] groups = {{R.id.fengge2, R.id.fengge1, R.id.fengge3}, {R.id.zimu1, R.id.zimu2},
                {R.id.buli1, R.id.buli2, R.id.buli3, R.id.buli4}, {R.id.peiyin1, R.id.peiyin2}};
        for (int[] g : groups) {
            act.findViewById(g[0]).performClick();
            int[] off = new int[g.length - 1];
            System.arraycopy(g, 1, off, 0, off.length);
            assertHighlight(act, g[0], off);
        }
    }

    @Test
    public void generatesWithoutVoice() throws Exception {
        HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE, SCRIPT).get();
        act.findViewById(R.id.peiyin1).performClick();
        String info = probe(awaitResult(act, true).getStringExtra("videoPath"));
        assertFalse(info, info.contains("codec_type=audio"));
        // Without voice the cache gets two images and two shot clips, one per shot. The duration
        // must be within 0.6 of 10 seconds.
        assertEquals(2, cached("image_.*"));
        assertEquals(2, cached("shot_.*"));
        assertEquals(10.0, duration(info), 0.6);
    }

    @Test
    public void generatesWithVoiceByDefault() throws Exception {
        HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE, SCRIPT).get();
        String info = probe(awaitResult(act, true).getStringExtra("videoPath"));
        assertTrue(info, info.contains("codec_type=video") && info.contains("codec_type=audio"));
        assertEquals(2, cached("audio_.*"));
        assertEquals(2, cached("shot_.*"));
    }

    /** Shot 1's voice line is only a sound effect, so it gets no speech; shot 2's speech still makes the video. */
    @Test
    public void shotWithoutSpeechKeepsTheOthers() throws Exception {
        // Shot 1's voice text becomes a bracketed sound effect, which leaves one speech file, yet
        // the video still carries an audio stream.
        HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE, SCRIPT.replace("配音: 小猫在河边钓鱼。", "配音: (水声)")).get();
        String info = probe(awaitResult(act, true).getStringExtra("videoPath"));
        assertTrue(info, info.contains("codec_type=audio"));
        assertEquals(1, cached("audio_.*"));
    }

    @Test
    public void rewardAdsMustBeWatchedBeforeGenerating() {
        // With this configuration the page demands two reward videos before generating, as the
        // loop asserts. The finally block clears it so later tests in the same JVM don't inherit
        // it.
        System.setProperty("zszm.config", "spMJSC=Y,number=2");
        try {
            HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE, SCRIPT.substring(0, SCRIPT.indexOf("镜头2"))).get();
            act.findViewById(R.id.peiyin1).performClick();
            for (int watched = 0; watched < 2; watched++) {
                // Only the first round taps generate. After a watched ad the dialog comes back by
                // itself with its counter raised, and no page has started yet.
                if (watched == 0) act.findViewById(R.id.generate_video_tv).performClick();
                ShadowLooper.idleMainLooper();
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof Title2Dialog && dialog.isShowing());
                TextView watch = dialog.findViewById(R.id.btnConfirm);
                assertEquals("观看视频(" + watched + "/2)", watch.getText().toString());
                assertEquals(null, ScriptFlowTest.nextStarted());
                watch.performClick();
            }
            // After the second view, generation goes ahead without another tap.
            awaitResult(act, false);
        } finally {
            System.clearProperty("zszm.config");
        }
    }
}
