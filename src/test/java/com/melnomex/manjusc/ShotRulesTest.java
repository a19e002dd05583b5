/*
 * Checks the rules that generation rests on. Script splitting and voice-line extraction run the
 * same cases through GenerateFrag and WorkEventQueue.INSTANCE, so the two must agree. Image-format
 * detection is private and is reached by reflection. The retry test starts a local HttpServer with
 * an image-generation endpoint whose answer depends on the shot, points manju.ai.url at it and
 * opens HomeAct GENERATE with a three-shot script. It then checks request timings, toasts, cached
 * image files and the video length through the GenerateFlowTest helpers.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.frag.GenerateFrag;
import com.melnomex.manjusc.ui.frag.WorkEventQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the generation rests on: shots, voice lines, image formats and image-request retries. */
@RunWith(RobolectricTestRunner.class)
public class ShotRulesTest {
    /**
     * Uses bold "**镜头N**" markers and a heading before the first marker, to show that the heading
     * is dropped and that marker decoration leaks into the shot text.
     */
    private static final String BOLD = "剧本\n**镜头1**\n画面: 河边\n配音: 你好\n**镜头2**\n画面: 山上\n配音: 再见";

    @Test
    public void splitsScriptsIntoShots() {
        GenerateFrag frag = new GenerateFrag();
        List<Function<String, List<String>>> splitters =
                Arrays.asList(frag::splitScriptToShots, WorkEventQueue.INSTANCE::splitScriptToShots);
        for (Function<String, List<String>> split : splitters) {
            // Each shot starts at the number after 镜头, so "1**" stays at its front, while the "**"
            // before the next marker and the line breaks around it are not kept.
            assertEquals(Arrays.asList("1**\n画面: 河边\n配音: 你好", "2**\n画面: 山上\n配音: 再见"), split.apply(BOLD));
            assertEquals(Arrays.asList("1 画面: 甲 配音: 乙", "2 画面: 丙 配音: 丁"),
                    split.apply("开场白 镜头1 画面: 甲 配音: 乙 镜头2 画面: 丙 配音: 丁"));
            // Text with no marker comes back whole as one shot, and empty text gives no shots.
            assertEquals(Collections.singletonList("只是一个故事"), split.apply("只是一个故事"));
            assertEquals(Collections.emptyList(), split.apply(""));
        }
    }

    @Test
    public void extractsVoiceLines() {
        GenerateFrag frag = new GenerateFrag();
        List<Function<String, String>> extractors =
                Arrays.asList(frag::extractVoiceText, WorkEventQueue.INSTANCE::extractVoiceText);
        for (Function<String, String> voice : extractors) {
            // The voice line is the text after "配音: " with parenthesised asides removed and
            // trailing space trimmed, so "你好(轻声)世界 (笑声)" becomes "你好世界".
            assertEquals("你好世界", voice.apply("画面: 河边\n配音: 你好(轻声)世界 (笑声)"));
            // The full-width colon form is not recognised and yields "", the same as having no
            // voice line.
            assertEquals("", voice.apply("画面: 河边\n配音：你好"));
            assertEquals("", voice.apply("画面: 河边"));
        }
    }

    @Test
    public void detectsImageFormatFromHeader() throws Exception {
        Method detect = GenerateFrag.class.getDeclaredMethod("detectImageFormat", byte[].class);
        detect.setAccessible(true);
        GenerateFrag frag = new GenerateFrag();
        // The inputs are the PNG signature, the JPEG FF D8 FF start, RIFF (WebP) and GIF89a; an
        // unknown header and a two-byte PNG prefix too short to match both fall back to ".jpg".
        byte[][] headers = {{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0},
                {'R', 'I', 'F', 'F', 0, 0, 0, 0}, {'G', 'I', 'F', '8', '9', 'a', 0, 0}, {1, 2, 3, 4}, {(byte) 0x89, 'P'}};
        String[] expected = {".png", ".jpg", ".webp", ".gif", ".jpg", ".jpg"};
        for (int i = 0; i < headers.length; i++) assertEquals(expected[i], detect.invoke(frag, (Object) headers[i]));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] image(String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64×48 image is encoded by ImageIO so that the app downloads real, decodable
        // bytes in each format.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Shot 1 is first refused with 429, shot 2 always fails with 500, and shot 3's connection drops
     * for its first second; the page waits and retries, gives up on shot 2 and still makes the video
     * from the PNG of shot 1 and the JPEG of shot 3.
     */
    @Test
    public void imageRequestsRetryThenGoOn() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Request times are kept in concurrent collections because the server's handler thread
        // adds to them while the test thread reads them.
        Map<String, List<Long>> asked = new ConcurrentHashMap<>();
        server.createContext("/api/paas/v4/images/generations", ex -> {
            String prompt = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The shot is recognised by which scene text appears in the request body: 甲 for shot
            // 1, 乙 for shot 2, anything else for shot 3.
            String shot = prompt.contains("甲") ? "1" : prompt.contains("乙") ? "2" : "3";
            List<Long> times = asked.computeIfAbsent(shot, k -> Collections.synchronizedList(new ArrayList<>()));
            long now = System.currentTimeMillis();
            times.add(now);
            // A success reply points at /img<shot> on this server; only /img1 and /img3 exist,
            // matching the two shots that succeed.
            byte[] ok = ("{\"data\":[{\"url\":\"" + base + "/img" + shot + "\"}]}").getBytes(StandardCharsets.UTF_8);
            // Shot 1 gets 429 only on its first request. Shot 2 always gets 500. Shot 3's
            // connection is closed with no reply until 1000 ms after its first request.
            if (shot.equals("1") && times.size() == 1) reply(ex, 429, "application/json", "{}".getBytes());
            else if (shot.equals("2")) reply(ex, 500, "application/json", "{}".getBytes());
            else if (shot.equals("3") && now - times.get(0) < 1000) ex.close();
            else reply(ex, 200, "application/json", ok);
        });
        server.createContext("/img1", ex -> reply(ex, 200, "image/png", image("png")));
        server.createContext("/img3", ex -> reply(ex, 200, "image/jpeg", image("jpg")));
        server.start();
        // The previous value is saved so that the finally block can restore or clear it for other
        // tests.
        String saved = System.getProperty("manju.ai.url");
        System.setProperty("manju.ai.url", base);
        try {
            HomeAct act = ScriptFlowTest.open(HomeAct.GENERATE,
                    "镜头1\n画面: 甲\n配音: 一\n镜头2\n画面: 乙\n配音: 二\n镜头3\n画面: 丙\n配音: 三").get();
            // peiyin1 starts generation; awaitResult waits for the page's result and takes its
            // videoPath.
            act.findViewById(R.id.peiyin1).performClick();
            String video = GenerateFlowTest.awaitResult(act, true).getStringExtra("videoPath");

            List<Long> first = asked.get("1"), third = asked.get("3");
            assertEquals(2, first.size());
            // At least 2.9 s between shot 1's two requests shows the page waits about 3 s after a
            // 429 before retrying.
            assertTrue(first.get(1) - first.get(0) >= 2900);
            // Shot 2 is tried three times in all, then given up on while the others continue.
            assertEquals(3, asked.get("2").size());
            // Shot 3's retries run past its first second of dropped connections, so its last
            // request comes at least 1.9 s after its first.
            assertTrue(third.get(third.size() - 1) - third.get(0) >= 1900);
            List<String> toasts = ScriptFlowTest.toasts();
            assertTrue(toasts.toString(), toasts.containsAll(Arrays.asList("请求过于频繁，1号镜头正在重试...",
                    "第2个镜头请求失败：500", "第3个镜头请求超时，正在重试...")));
            // One PNG and one JPEG cached shows each file's extension follows the downloaded
            // bytes.
            assertEquals(1, GenerateFlowTest.cached("image_.*\\.png"));
            assertEquals(1, GenerateFlowTest.cached("image_.*\\.jpg"));
            assertEquals(10.0, GenerateFlowTest.duration(GenerateFlowTest.probe(video)), 0.6);
        } finally {
            if (saved == null) System.clearProperty("manju.ai.url");
            else System.setProperty("manju.ai.url", saved);
            server.stop(0);
        }
    }
}
