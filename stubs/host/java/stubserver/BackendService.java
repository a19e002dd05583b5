/*
 * Stand-in for the wslib backend (sign-in, user info, VIP products, points and free uses, pay
 * methods and orders, uploads, address look-up and place search, the app's agreement pages, usage
 * records) and for the chat service that WStandard.blockSensitive asks whether a text is
 * compliant. Every answer is computed from the request and this server's in-memory state; the VIP
 * products come from the data file stubs/data/vip_list.json (or the system property
 * stubserver.data: that file, or the folder holding it). Sign-in is a plain stand-in: any
 * non-empty code signs a user in. Orders stay unpaid.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendService {
    /** What blockSensitive puts before the user's text; only the text after it is judged. */
    static final String CHECK_MARK = "我的描述词是：";
    static final List<String> VIOLATING_WORDS = List.of("暴力", "色情", "赌博", "毒品", "血腥");

    static final String DATA_FILE = "stubs/data/vip_list.json";
    static final String DATA_PROPERTY = "stubserver.data";

    private static final int OK = 200;
    /** Points a new user starts with, and what each function costs. */
    private static final int START_FREE_POINT = 50;
    private static final Map<String, Integer> POINT_CONFIG = new LinkedHashMap<>();
    /** Free uses per feature key for a new user. */
    private static final int FREE_USES = 3;

    static {
        POINT_CONFIG.put("ai_text", 2);
        POINT_CONFIG.put("ai_image", 10);
        POINT_CONFIG.put("ai_video", 30);
    }

    private BackendService() {}

    static void register(HttpServer server, String base) {
        Backend backend = new Backend(base);
        server.createContext("/ws/", backend::handle);
        server.createContext("/api/v3/chat/completions", BackendService::chatCheck);
    }

    // ---- the chat check ------------------------------------------------------------------------

    /** Answers "违规" when the judged text holds a violating word, else "不违规", as SSE lines. */
    static void chatCheck(HttpExchange ex) throws IOException {
        String prompt;
        String model;
        try {
            JsonObject request = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
            JsonArray messages = request.getAsJsonArray("messages");
            prompt = text(messages.get(messages.size() - 1).getAsJsonObject().get("content"));
            model = request.has("model") ? request.get("model").getAsString() : "";
        } catch (RuntimeException e) {
            StubServer.sendJson(ex, 400, "{\"error\":{\"message\":\"messages missing\"}}");
            return;
        }
        String answer = violates(prompt) ? "违规" : "不违规";
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", answer);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.add("delta", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject reply = new JsonObject();
        reply.add("choices", choices);
        reply.addProperty("created", System.currentTimeMillis() / 1000);
        reply.addProperty("id", "check-" + UUID.randomUUID());
        reply.addProperty("model", model);
        // In this stub the reply is always an event stream holding one chunk and then [DONE],
        // whatever the request's stream field says, and the full answer goes into both message and
        // delta. A chat-completions service in this request and reply format streams only when
        // stream is true; otherwise it returns a single JSON body.
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(("data: " + reply + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean violates(String prompt) {
        int mark = prompt.lastIndexOf(CHECK_MARK);
        String judged = mark >= 0 ? prompt.substring(mark + CHECK_MARK.length()) : prompt;
        return VIOLATING_WORDS.stream().anyMatch(judged::contains);
    }

    /** A message's content: a plain string, or the text parts of a part list joined. */
    private static String text(JsonElement content) {
        if (content.isJsonPrimitive()) return content.getAsString();
        StringBuilder sb = new StringBuilder();
        for (JsonElement part : content.getAsJsonArray()) {
            JsonObject o = part.getAsJsonObject();
            if (o.has("text")) sb.append(o.get("text").getAsString());
        }
        return sb.toString();
    }

    // ---- the backend ---------------------------------------------------------------------------

    private static final class User {
        final String userId;
        final boolean visitor;
        String token;
        String nickName;
        String plateFormId = "";
        String phone = "";
        String openId = "";
        String deviceCode = "";
        String membershipLevel;
        Integer status;
        String endTime;
        int vipUseCount;
        int vipUsePoint;
        int freePoint = START_FREE_POINT;
        final Map<String, Integer> freeCount = new LinkedHashMap<>();

        User(String userId, boolean visitor) {
            this.userId = userId;
            this.visitor = visitor;
        }

        boolean vipValid() {
            return membershipLevel != null && !membershipLevel.isEmpty() && !Integer.valueOf(1).equals(status);
        }
    }

    /** A request: its method, headers, and the query and form fields together. */
    private static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> params = new HashMap<>();
        byte[] body = new byte[0];

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            this.path = path;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        int appId() {
            try {
                return Integer.parseInt(header("appId"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A reply before it is wrapped: the code, the message and the data. */
    private static final class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(JsonElement data) {
            return new Reply(OK, "success", data);
        }

        static Reply error(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    private static final class Backend {
        private final String base;
        private final Map<String, User> usersByToken = new HashMap<>();
        /** Users by how they sign in: "device:", "phone:", "wx:" followed by the key. */
        private final Map<String, User> usersByKey = new HashMap<>();
        private final Map<String, JsonObject> orders = new LinkedHashMap<>();
        private final List<String> events = new ArrayList<>();
        private int nextUser = 10000;
        private int nextOrder = 1;
        private int nextUpload = 1;
        private Path uploadDir;

        Backend(String base) {
            this.base = base;
        }

        void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath().substring("/ws/".length());
            Req req = new Req(ex, path);
            Reply reply;
            String page = null;
            try {
                readParams(req);
                synchronized (this) {
                    if (path.startsWith("page/")) {
                        page = page(req);
                        reply = null;
                    } else {
                        reply = route(req);
                    }
                }
            } catch (RuntimeException e) {
                reply = Reply.error(500, "服务异常：" + e.getMessage());
            }
            if (page != null) {
                StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (reply == null) {
                StubServer.sendJson(ex, 404, "{\"code\":404,\"msg\":\"no such call\",\"data\":null}");
                return;
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", reply.code);
            json.addProperty("msg", reply.msg);
            json.add("data", reply.data);
            StubServer.sendJson(ex, 200, json.toString());
        }

        private Reply route(Req req) throws RuntimeException {
            switch (req.path) {
                case "login/types": return loginTypes(req);
                case "login/visitor": return visitorLogin(req);
                case "login/sms": return smsLogin(req);
                case "login/wechat": return wechatLogin(req);
                case "login/onekey": return oneKeyLogin(req);
                case "user/info": return userInfo(req);
                case "vip/list": return vipList();
                case "point/vip": return usePoint(req, true);
                case "point/free": return usePoint(req, false);
                case "free/use": return freeUse(req);
                case "upload": return upload(req);
                case "geocoder": return geocoder(req);
                case "search": return search(req);
                case "app/info": return appInfo(req);
                case "pay/methods": return Reply.ok(payMethods());
                case "pay/order": return createOrder(req);
                case "log/event": return eventLog(req);
                case "log/login": return loginLog(req);
                default: return null;
            }
        }

        // -- sign-in

        private Reply loginTypes(Req req) {
            String[][] types = {{"oneclick", "一键登录"}, {"wx", "微信登录"}, {"phone", "手机号登录"}};
            JsonArray list = new JsonArray();
            for (int i = 0; i < types.length; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("appId", req.appId());
                t.addProperty("id", i + 1);
                t.addProperty("isCheck", i == 0 ? 1 : 0);
                t.addProperty("loginName", types[i][1]);
                t.addProperty("loginStatus", 1);
                t.addProperty("loginType", types[i][0]);
                t.addProperty("sortNum", i + 1);
                list.add(t);
            }
            return Reply.ok(list);
        }

        /** The same device comes back as the same visitor, with a new token. */
        private Reply visitorLogin(Req req) {
            String device = req.header("deviceCode");
            if (device.isEmpty()) device = "anonymous-" + UUID.randomUUID();
            User user = usersByKey.get("device:" + device);
            if (user == null) {
                user = newUser("device:" + device, true);
                user.nickName = "游客" + user.userId.substring(user.userId.length() - 4);
                user.plateFormId = "visitor";
            }
            user.deviceCode = device;
            return Reply.ok(signIn(req, user));
        }

        private Reply smsLogin(Req req) {
            String phone = req.param("phone");
            if (phone.isEmpty()) return Reply.error(400, "请输入手机号~");
            if (req.param("code").isEmpty()) return Reply.error(400, "请输入验证码~");
            User user = signedUser("phone:" + phone, "phone");
            user.phone = phone;
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            user.deviceCode = req.header("deviceCode");
            return Reply.ok(signIn(req, user));
        }

        /** The WeChat code stands for the account; the same code signs the same user in. */
        private Reply wechatLogin(Req req) {
            String code = req.param("code");
            if (code.isEmpty()) return Reply.error(400, "微信授权失败~");
            String openId = "o" + Integer.toHexString(code.hashCode());
            User user = signedUser("wx:" + openId, "wx");
            user.openId = openId;
            user.nickName = "微信用户" + openId.substring(Math.max(0, openId.length() - 4));
            user.deviceCode = req.header("deviceCode");
            return Reply.ok(signIn(req, user));
        }

        /** The carrier's token stands for a phone number, derived from it. */
        private Reply oneKeyLogin(Req req) {
            String token = req.param("token");
            String carrier = req.param("carrier");
            if (token.isEmpty() || carrier.isEmpty()) return Reply.error(400, "获取手机号失败~");
            String phone = "13" + String.format("%09d", Math.abs((long) (carrier + ":" + token).hashCode()) % 1_000_000_000L);
            User user = signedUser("phone:" + phone, "oneclick");
            user.phone = phone;
            user.nickName = "用户" + phone.substring(phone.length() - 4);
            user.deviceCode = req.header("deviceCode");
            return Reply.ok(signIn(req, user));
        }

        private User signedUser(String key, String platform) {
            User user = usersByKey.get(key);
            if (user == null) {
                user = newUser(key, false);
                user.plateFormId = platform;
            }
            return user;
        }

        private User newUser(String key, boolean visitor) {
            User user = new User(String.valueOf(nextUser++), visitor);
            for (String function : POINT_CONFIG.keySet()) user.freeCount.put(function, FREE_USES);
            usersByKey.put(key, user);
            return user;
        }

        /** A new token for the user (the old one stops working) and the sign-in reply. */
        private JsonObject signIn(Req req, User user) {
            if (user.token != null) usersByToken.remove(user.token);
            user.token = UUID.randomUUID().toString().replace("-", "");
            usersByToken.put(user.token, user);
            JsonObject info = new JsonObject();
            info.addProperty("appId", req.appId());
            info.addProperty("appUserToken", user.token);
            info.addProperty("channelId", req.header("channelId"));
            info.addProperty("deviceCode", user.deviceCode);
            info.addProperty("nickname", user.nickName);
            info.addProperty("plateFormId", user.plateFormId);
            info.addProperty("userId", user.userId);
            info.addProperty("phone", user.phone);
            info.addProperty("errmsg", "");
            return info;
        }

        private User user(Req req) {
            return usersByToken.get(req.header("token"));
        }

        // -- user, VIP and points

        private Reply userInfo(Req req) {
            User user = user(req);
            if (user == null) return Reply.error(401, "请先登录~");
            JsonObject data = new JsonObject();
            data.addProperty("appId", req.appId());
            data.addProperty("endTime", user.endTime);
            data.addProperty("endTimeFlag", user.endTime == null ? "0" : "1");
            data.addProperty("headImgUrl", "");
            data.addProperty("membershipLevel", user.membershipLevel);
            data.addProperty("nickName", user.nickName);
            data.addProperty("status", user.status);
            data.addProperty("userId", user.userId);
            data.addProperty("phone", user.phone);
            data.addProperty("openId", user.openId);
            data.addProperty("vipUseCount", user.vipUseCount);
            data.addProperty("freeCount", freeCountJson(user));
            data.addProperty("auditflag", 0);
            data.addProperty("freePoint", user.freePoint);
            data.addProperty("vipUsePoint", user.vipUsePoint);
            JsonArray config = new JsonArray();
            POINT_CONFIG.forEach((code, point) -> {
                JsonObject c = new JsonObject();
                c.addProperty("functionCode", code);
                c.addProperty("point", point);
                config.add(c);
            });
            data.add("pointConfig", config);
            return Reply.ok(data);
        }

        private String freeCountJson(User user) {
            JsonObject counts = new JsonObject();
            user.freeCount.forEach(counts::addProperty);
            return counts.toString();
        }

        private Reply usePoint(Req req, boolean vip) {
            User user = user(req);
            if (user == null) return Reply.error(401, "请先登录~");
            Integer cost = POINT_CONFIG.get(req.param("functionCode"));
            if (cost == null) return Reply.error(400, "未知的功能~");
            if (vip) {
                if (user.membershipLevel == null || user.membershipLevel.isEmpty()) return Reply.error(403, "开通会员后可用~");
                if (!user.vipValid()) return Reply.error(403, "会员已到期~");
                if (user.vipUsePoint < cost) return Reply.error(400, "会员积分不足~");
                user.vipUsePoint -= cost;
                user.vipUseCount++;
            } else {
                if (user.freePoint < cost) return Reply.error(400, "积分不足~");
                user.freePoint -= cost;
            }
            JsonObject data = new JsonObject();
            data.addProperty("vipUsePoint", user.vipUsePoint);
            data.addProperty("freePoint", user.freePoint);
            return Reply.ok(data);
        }

        private Reply freeUse(Req req) {
            User user = user(req);
            if (user == null) return Reply.error(401, "请先登录~");
            String key = req.param("useKey");
            if (key.isEmpty()) return Reply.error(400, "未知的功能~");
            int left = user.freeCount.getOrDefault(key, FREE_USES);
            if (left <= 0) return Reply.error(400, "试用次数已用完~");
            user.freeCount.put(key, left - 1);
            JsonObject data = new JsonObject();
            data.addProperty("freeCount", freeCountJson(user));
            return Reply.ok(data);
        }

        private Reply vipList() {
            try {
                return Reply.ok(readVipList());
            } catch (IOException | RuntimeException e) {
                return Reply.error(500, "会员商品读取失败：" + e.getMessage());
            }
        }

        // -- pay

        private JsonArray payMethods() {
            String[][] methods = {{"wx", "0", "1"}, {"zfb", "0", "0"}};
            JsonArray list = new JsonArray();
            for (String[] m : methods) {
                JsonObject o = new JsonObject();
                o.addProperty("payType", m[0]);
                o.addProperty("payStatus", m[1]);
                o.addProperty("isCheck", m[2]);
                list.add(o);
            }
            return list;
        }

        /** Makes an order for a known product and an available method; it stays unpaid. */
        private Reply createOrder(Req req) {
            User user = user(req);
            if (user == null || user.visitor) return Reply.error(401, "请先登录~");
            String productId = req.param("productId");
            String payType = req.param("payType");
            JsonObject product = null;
            try {
                for (JsonElement e : readVipList()) {
                    if (productId.equals(e.getAsJsonObject().get("productId").getAsString())) {
                        product = e.getAsJsonObject();
                    }
                }
            } catch (IOException e) {
                return Reply.error(500, "会员商品读取失败：" + e.getMessage());
            }
            if (product == null) return Reply.error(400, "商品不存在~");
            boolean methodOk = false;
            for (JsonElement m : payMethods()) {
                JsonObject o = m.getAsJsonObject();
                if (payType.equals(o.get("payType").getAsString()) && !"1".equals(o.get("payStatus").getAsString())) {
                    methodOk = true;
                }
            }
            if (!methodOk) return Reply.error(400, "不支持的支付方式~");
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", String.format("WS%08d", nextOrder++));
            order.addProperty("productId", productId);
            order.addProperty("payType", payType);
            order.addProperty("amount", product.get("vipPrice").getAsString());
            order.addProperty("userId", user.userId);
            order.addProperty("payStatus", "0");
            orders.put(order.get("orderNo").getAsString(), order);
            return Reply.ok(order);
        }

        // -- uploads

        /** Keeps each file part in a temporary folder and answers the names it was kept under. */
        private Reply upload(Req req) throws RuntimeException {
            String type = req.header("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!type.startsWith("multipart/form-data") || !b.find()) return Reply.error(400, "没有上传文件~");
            String dir = req.param("dir").replaceAll("[^A-Za-z0-9_-]", "_");
            JsonArray names = new JsonArray();
            try {
                if (uploadDir == null) uploadDir = Files.createTempDirectory("stubserver-uploads");
                Path folder = dir.isEmpty() ? uploadDir : uploadDir.resolve(dir);
                Files.createDirectories(folder);
                for (Part part : multipart(req.body, b.group(1))) {
                    if (part.filename == null) continue;
                    String clean = Paths.get(part.filename).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
                    String name = (nextUpload++) + "_" + clean;
                    Files.write(folder.resolve(name), part.content);
                    names.add(dir.isEmpty() ? name : dir + "/" + name);
                }
            } catch (IOException e) {
                return Reply.error(500, "文件保存失败：" + e.getMessage());
            }
            if (names.size() == 0) return Reply.error(400, "没有上传文件~");
            JsonObject data = new JsonObject();
            data.add("uploadFile", names);
            return Reply.ok(data);
        }

        // -- map look-ups

        /** An address made from the point: the nearest large city, and the way and distance to it. */
        private Reply geocoder(Req req) {
            if (req.param("tk").isEmpty()) return Reply.error(401, "缺少地图服务密钥~");
            double lon;
            double lat;
            try {
                JsonObject post = JsonParser.parseString(req.param("postStr")).getAsJsonObject();
                lon = post.get("lon").getAsDouble();
                lat = post.get("lat").getAsDouble();
            } catch (RuntimeException e) {
                return Reply.error(400, "坐标无效~");
            }
            JsonObject component = new JsonObject();
            String formatted;
            City city = City.nearest(lon, lat);
            if (City.inChina(lon, lat) && city != null) {
                double km = distanceMeters(city.lon, city.lat, lon, lat) / 1000;
                String poi = String.format("%s中心%s方向%.1f公里", city.city, direction(city.lon, city.lat, lon, lat), km);
                component.addProperty("nation", "中国");
                component.addProperty("province", city.province);
                component.addProperty("city", city.city);
                component.addProperty("county", city.county);
                component.addProperty("road", "");
                component.addProperty("poi", poi);
                formatted = city.province.equals(city.city) ? city.city + city.county + poi : city.province + city.city + city.county + poi;
            } else {
                for (String k : new String[]{"nation", "province", "city", "county", "road", "poi"}) component.addProperty(k, "");
                formatted = String.format("经度%.5f，纬度%.5f", lon, lat);
            }
            JsonObject location = new JsonObject();
            location.addProperty("lon", lon);
            location.addProperty("lat", lat);
            JsonObject data = new JsonObject();
            data.addProperty("formatted_address", formatted);
            data.add("location", location);
            data.add("addressComponent", component);
            return Reply.ok(data);
        }

        /** Places named after the key word, spread round the point inside the query radius. */
        private Reply search(Req req) {
            if (req.param("tk").isEmpty()) return Reply.error(401, "缺少地图服务密钥~");
            String keyWord;
            double lon;
            double lat;
            int radius;
            int start;
            int count;
            try {
                JsonObject post = JsonParser.parseString(req.param("postStr")).getAsJsonObject();
                keyWord = post.has("keyWord") ? post.get("keyWord").getAsString().trim() : "";
                String[] point = post.get("pointLonlat").getAsString().split(",");
                lon = Double.parseDouble(point[0].trim());
                lat = Double.parseDouble(point[1].trim());
                radius = post.has("queryRadius") ? post.get("queryRadius").getAsInt() : 5000;
                start = post.has("start") ? post.get("start").getAsInt() : 0;
                count = post.has("count") ? post.get("count").getAsInt() : 10;
            } catch (RuntimeException e) {
                return Reply.error(400, "查询参数无效~");
            }
            JsonArray list = new JsonArray();
            String[] ways = {"东", "东南", "南", "西南", "西", "西北", "北", "东北"};
            int total = keyWord.isEmpty() ? 0 : ways.length;
            City city = City.nearest(lon, lat);
            for (int i = start; i < total && list.size() < count; i++) {
                double meters = radius * (i + 1.0) / (total + 1);
                double angle = Math.toRadians(i * 45.0);
                double dLat = meters * -Math.sin(angle) / 111_320.0;
                double dLon = meters * Math.cos(angle) / (111_320.0 * Math.cos(Math.toRadians(lat)));
                JsonObject poi = new JsonObject();
                poi.addProperty("name", keyWord + "（" + ways[i] + "）");
                poi.addProperty("address", (city != null && City.inChina(lon, lat) ? city.city + city.county : "") + ways[i] + "方向" + Math.round(meters) + "米");
                poi.addProperty("distance", Math.round(meters) + "m");
                poi.addProperty("hotPointID", Integer.toHexString((keyWord + i + lon + lat).hashCode()));
                poi.addProperty("lonlat", String.format("%.6f,%.6f", lon + dLon, lat + dLat));
                poi.addProperty("phone", "");
                poi.addProperty("poiType", "101");
                poi.addProperty("source", "0");
                list.add(poi);
            }
            return Reply.ok(list);
        }

        // -- app info and pages

        private Reply appInfo(Req req) {
            String q = "?appId=" + req.appId();
            JsonObject data = new JsonObject();
            data.addProperty("privacyUrl", base + "/ws/page/privacy" + q);
            data.addProperty("userAgreementUrl", base + "/ws/page/user" + q);
            data.addProperty("vipAgreementUrl", base + "/ws/page/vip" + q);
            return Reply.ok(data);
        }

        private String page(Req req) {
            String title;
            switch (req.path) {
                case "page/privacy": title = "隐私政策"; break;
                case "page/user": title = "用户协议"; break;
                case "page/vip": title = "会员服务协议"; break;
                default: return null;
            }
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>应用编号 " + escape(req.param("appId")) + " 的" + title + "。</p></body></html>";
        }

        // -- usage records

        private Reply eventLog(Req req) {
            String event = req.param("event");
            if (event.isEmpty()) return Reply.error(400, "事件为空~");
            User user = user(req);
            events.add((user == null ? "-" : user.userId) + " " + event);
            JsonObject data = new JsonObject();
            data.addProperty("count", events.size());
            return Reply.ok(data);
        }

        private Reply loginLog(Req req) {
            User user = user(req);
            if (user == null) return Reply.error(401, "请先登录~");
            events.add(user.userId + " 登录");
            JsonObject data = new JsonObject();
            data.addProperty("count", events.size());
            return Reply.ok(data);
        }

        // -- request reading

        private void readParams(Req req) {
            parseForm(req.ex.getRequestURI().getRawQuery(), req.params);
            try {
                req.body = req.ex.getRequestBody().readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException("request body unreadable", e);
            }
            if (req.header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static JsonArray readVipList() throws IOException {
        Path file = Paths.get(DATA_FILE);
        if (!Files.isRegularFile(file)) {
            String setting = System.getProperty(DATA_PROPERTY);
            if (setting == null) throw new IOException(DATA_FILE + " not found");
            Path p = Paths.get(setting);
            file = Files.isDirectory(p) ? p.resolve("vip_list.json") : p;
        }
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- multipart ---------------------------------------------------------------------------

    private static final class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static List<Part> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher m = FILENAME.matcher(headers);
            parts.add(new Part(m.find() ? m.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- geography ---------------------------------------------------------------------------

    private static final class City {
        final String province;
        final String city;
        final String county;
        final double lon;
        final double lat;

        City(String province, String city, String county, double lon, double lat) {
            this.province = province;
            this.city = city;
            this.county = county;
            this.lon = lon;
            this.lat = lat;
        }

        static final List<City> ALL = List.of(
                new City("北京市", "北京市", "东城区", 116.407, 39.904),
                new City("上海市", "上海市", "黄浦区", 121.473, 31.230),
                new City("广东省", "广州市", "越秀区", 113.264, 23.129),
                new City("广东省", "深圳市", "福田区", 114.055, 22.543),
                new City("浙江省", "杭州市", "上城区", 120.155, 30.274),
                new City("江苏省", "南京市", "玄武区", 118.797, 32.060),
                new City("湖北省", "武汉市", "江岸区", 114.305, 30.593),
                new City("四川省", "成都市", "锦江区", 104.066, 30.572),
                new City("重庆市", "重庆市", "渝中区", 106.551, 29.563),
                new City("陕西省", "西安市", "雁塔区", 108.940, 34.341));

        static City nearest(double lon, double lat) {
            City best = null;
            double bestDistance = Double.MAX_VALUE;
            for (City c : ALL) {
                double d = distanceMeters(c.lon, c.lat, lon, lat);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            }
            return best;
        }

        static boolean inChina(double lon, double lat) {
            return lon >= 73 && lon <= 135 && lat >= 18 && lat <= 54;
        }
    }

    static double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The compass way from the first point to the second, in eight ways. */
    static String direction(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = lat2 - lat1;
        if (Math.abs(dx) < 1e-9 && Math.abs(dy) < 1e-9) return "";
        String[] ways = {"东", "东北", "北", "西北", "西", "西南", "南", "东南"};
        double deg = (Math.toDegrees(Math.atan2(dy, dx)) + 360 + 22.5) % 360;
        return ways[(int) (deg / 45)];
    }
}
