/*
 * Stand-in for the AI service the app calls (chat completions streamed as server-sent events, and
 * image generation). The script is computed from the user's story, one shot per sentence; the
 * image is a PNG rendered from the prompt and served by the same server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

final class AiService {
    /** What StartFrag appends to the story; everything before it is the user's text. */
    static final String SCRIPT_INSTRUCTION = "根据以上内容生成";
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_IMAGE = new AtomicInteger();

    private AiService() {}

    static void register(HttpServer server, String base) {
        // This endpoint always answers with an event stream built from the last message alone,
        // ignoring model, stream and earlier messages. A chat completions service returns a single
        // JSON body when stream is false.
        server.createContext("/api/paas/v4/chat/completions", ex -> {
            JsonObject request = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
            JsonArray messages = request.getAsJsonArray("messages");
            String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
            streamChat(ex, script(prompt));
        });
        server.createContext("/api/paas/v4/images/generations", ex -> {
            JsonObject request = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
            String prompt = request.has("prompt") ? request.get("prompt").getAsString() : "";
            if (prompt.trim().isEmpty()) {
                StubServer.sendJson(ex, 400, "{\"error\":{\"code\":\"1214\",\"message\":\"prompt is empty\"}}");
                return;
            }
            String name = "img_" + NEXT_IMAGE.incrementAndGet() + ".png";
            IMAGES.put(name, render(prompt));
            JsonObject item = new JsonObject();
            item.addProperty("url", base + "/files/" + name);
            JsonArray data = new JsonArray();
            data.add(item);
            JsonObject reply = new JsonObject();
            reply.addProperty("created", System.currentTimeMillis() / 1000);
            reply.add("data", data);
            StubServer.sendJson(ex, 200, reply.toString());
        });
        server.createContext("/files/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] png = IMAGES.get(name);
            if (png == null) StubServer.sendJson(ex, 404, "{\"error\":\"not found\"}");
            else StubServer.send(ex, 200, "image/png", png);
        });
    }

    /** The user's story split into sentences; each becomes a shot with a picture and a voice line. */
    static String script(String prompt) {
        int cut = prompt.indexOf(SCRIPT_INSTRUCTION);
        String story = (cut >= 0 ? prompt.substring(0, cut) : prompt).trim();
        List<String> sentences = new ArrayList<>();
        for (String s : story.split("[。！？!?；;\\n]+")) {
            if (s.trim().codePoints().anyMatch(Character::isLetter)) sentences.add(s.trim());
        }
        if (sentences.isEmpty()) return "很抱歉，我无法根据这段内容生成剧本，请提供一段完整的故事。";
        StringBuilder out = new StringBuilder("漫剧剧本\n\n");
        for (int i = 0; i < sentences.size(); i++) {
            String s = sentences.get(i);
            out.append("镜头").append(i + 1).append("\n")
                    .append("画面: ").append(s).append("的场景，漫画风格，人物表情生动\n")
                    .append("配音: ").append(s).append("。\n\n");
        }
        return out.toString().trim();
    }

    private static void streamChat(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            int[] cps = text.codePoints().toArray();
            for (int i = 0; i < cps.length; i += 8) {
                JsonObject delta = new JsonObject();
                delta.addProperty("content", new String(cps, i, Math.min(8, cps.length - i)));
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("delta", delta);
                JsonArray choices = new JsonArray();
                choices.add(choice);
                // Each chunk carries only choices with index and delta. The id, created, model and
                // final finish_reason fields that a real chat completions stream sends never
                // appear.
                JsonObject chunk = new JsonObject();
                chunk.add("choices", choices);
                out.write(("data: " + chunk + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 640x360 picture whose colours and shapes follow from the prompt's characters. */
    static byte[] render(String prompt) throws IOException {
        int w = 640, h = 360, seed = prompt.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, w, h);
        int[] cps = prompt.codePoints().toArray();
        for (int i = 0; i < Math.min(cps.length, 24); i++) {
            int c = cps[i] * 31 + i;
            g.setColor(Color.getHSBColor((c % 360) / 360f, 0.6f, 0.8f));
            int x = Math.floorMod(c * 7, w - 60), y = Math.floorMod(c * 13, h - 60), size = 20 + Math.floorMod(c, 60);
            if (i % 2 == 0) g.fillOval(x, y, size, size);
            else g.fillRect(x, y, size, size / 2 * 2);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
}
