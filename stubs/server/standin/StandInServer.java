/*
 * Stand-in for the app's backend servers (common/Define.java: URL_AGENT_ACCOUNT, URL_XINGFUKE,
 * URL_PUSH, URL_FILE_SERVER, URL_NEW_HOUSE_IMG, UPDATE_SERVER, URL_GET_COPY_TEMPLATE and the
 * agreement page). It is not the real service: a small working replacement that listens on
 * 127.0.0.1:80 for every *.housing-one.example name (see stubs/hosts), keeps its state in memory,
 * seeds it from stubs/server-data.json and computes every answer from that state and the request.
 * This file holds the HTTP side, the account and push servers and the static files; Api.java
 * holds the /api/mobile/ routes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StandInServer {
    static final long DAY = 24L * 3600 * 1000;
    static final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Paths (with a leading "/") of the pictures the image hosts serve: seed placeholders and uploads. */
    static final Map<String, byte[]> files = new HashMap<>();
    /** The seed's plain settings (version file, report template, role names...); tests may change them. */
    public static JsonObject settings = new JsonObject();
    static long seq;
    private static final Random random = new Random();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    private static HttpServer server;

    private StandInServer() {
    }

    /** Binds 127.0.0.1:80 the first time it is called in this JVM, and (re)seeds the state every time. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server cannot bind 127.0.0.1:80", e);
            }
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        reset();
    }

    /** Drops everything stored and loads stubs/server-data.json again. */
    public static synchronized void reset() {
        JsonObject data;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tables.clear();
        files.clear();
        settings = new JsonObject();
        seq = 10000;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                settings.add(e.getKey(), e.getValue());
                continue;
            }
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                // seed times are relative, so filters by days give the same answer on any date
                if (o.has("daysAgo")) o.addProperty("time", now - o.remove("daysAgo").getAsLong() * DAY);
                table(e.getKey()).add(o);
            }
        }
        for (JsonObject a : table("agents")) image(s(a, "agentAvatar"));
        for (JsonObject f : table("follows")) for (JsonElement p : arr(f, "attachments")) image(p.getAsString());
        for (JsonObject d : table("deals")) for (String p : s(d, "dealPic").split("#")) image(p);
    }

    /** The last code resetPasswordFirstStep issued for the phone, or null. */
    public static synchronized String smsCode(String phone) {
        String code = null;
        for (JsonObject c : table("smsCodes")) if (phone.equals(s(c, "phone"))) code = s(c, "code");
        return code;
    }

    /** The live records of one kind: agents, customers, follows, templates, deals, pushTokens, notifications, tokens, smsCodes... */
    public static synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on http://127.0.0.1:80 (hosts: stubs/hosts)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    static final class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> uploads = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply out;
        synchronized (StandInServer.class) {
            try {
                out = route(parse(ex));
            } catch (Exception e) {
                e.printStackTrace();
                out = new Reply(500, "text/plain; charset=UTF-8", bytes("server error"));
            }
        }
        if (out == null) out = new Reply(404, "text/plain; charset=UTF-8", bytes("not found"));
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static Reply route(Req r) {
        switch (r.path) {
            case "/account.do":
            case "/accountV4.do":
            case "/password.do":
                return account(r);
            case "/interface.do":
                return push(r);
            case "/xfk/resources/report_template.json": {
                JsonObject t = new JsonObject();
                t.addProperty("template", settings.get("reportTemplate").getAsString());
                JsonArray list = new JsonArray();
                list.add(t);
                JsonObject o = new JsonObject();
                o.add("list", list);
                return json(o.toString());
            }
            case "/app/agreement.html": {
                JsonObject a = settings.getAsJsonObject("agreement");
                StringBuilder sb = new StringBuilder("<h3>" + html(s(a, "title")) + "</h3>");
                for (JsonElement p : arr(a, "paragraphs")) sb.append("<p>").append(html(p.getAsString())).append("</p>");
                return page(s(a, "title"), sb.toString());
            }
            default:
                break;
        }
        if (r.path.startsWith("/api/mobile/")) return Api.route(r, r.path.substring("/api/mobile/".length()));
        if (r.path.startsWith("/dl/xfk/")) return download(r.path.substring("/dl/xfk/".length()));
        byte[] f = files.get(r.path);
        return f == null ? null : new Reply(200, f[0] == (byte) 0x89 ? "image/png" : "image/jpeg", f);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = new String(decode(ex.getRequestURI().getRawPath(), false), StandardCharsets.UTF_8);
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim());
        } else if (body.length > 0) {
            form(r.p, new String(body, StandardCharsets.ISO_8859_1));
        }
        return r;
    }

    private static void form(Map<String, String> into, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(new String(decode(k, true), StandardCharsets.UTF_8), new String(decode(v, true), StandardCharsets.UTF_8));
        }
    }

    /** Percent-decodes into bytes; characters the client sent unencoded count as their own bytes. */
    private static byte[] decode(String s, boolean plus) {
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(plus && in[i] == '+' ? ' ' : in[i]);
            }
        }
        return out.toByteArray();
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int head = at + delim.length;
            if (head + 1 < body.length && body[head] == '-' && body[head + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (fileName != null) {
                r.uploads.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = headers.indexOf('"', i) + 1;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- replies

    static Reply json(String text) {
        return new Reply(200, "application/json; charset=UTF-8", bytes(text));
    }

    private static Reply envelope(int result, String content, String extend) {
        return envelope(result, result == 1 ? "" : "提示", content, extend);
    }

    private static Reply envelope(int result, String title, String content, String extend) {
        JsonObject o = new JsonObject();
        o.addProperty("StatusCode", 1);
        o.addProperty("ResultCode", result);
        o.addProperty("Title", title);
        o.addProperty("Content", content);
        o.addProperty("Extend", extend);
        return json(o.toString());
    }

    /** ResultCode 1; Extend is the JSON text of a JsonElement, or the string itself. */
    static Reply ok(Object extend) {
        return envelope(1, "操作成功", extend instanceof String ? (String) extend : String.valueOf(extend));
    }

    static Reply fail(String message) {
        return envelope(0, message, "");
    }

    static Reply warn(String message) {
        return envelope(2, message, "");
    }

    /** A warning whose Title the app sends back as `sign` when the user confirms it. */
    static Reply warn(String title, String message) {
        return envelope(2, title, message, "");
    }

    static Reply needLogin() {
        return envelope(3, "登录已失效，请重新登录", "");
    }

    private static Reply page(String title, String bodyHtml) {
        return new Reply(200, "text/html; charset=UTF-8",
                bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>" + bodyHtml + "</body></html>"));
    }

    // ---------------------------------------------------------------- account server

    private static Reply account(Req r) {
        String phone = r.get("agentTel");
        JsonObject a = find("agents", "agentTel", phone);
        switch (r.path + "?" + r.get("command")) {
            case "/account.do?checkLogin":
                if (a == null) return fail("该手机号未注册");
                if (!s(a, "password").equals(r.get("agentLoginPassword"))) return fail("密码错误");
                return ok(login(a));
            case "/accountV4.do?checkLogin":
                if (a == null) return fail("该手机号未注册");
                if (!code(phone, r.get("verifyCode"), true)) return fail("验证码错误");
                return ok(login(a));
            case "/password.do?resetPasswordFirstStep": {
                if (a == null) return fail("该手机号未注册");
                JsonObject c = new JsonObject();
                c.addProperty("phone", phone);
                // The six-digit code is only stored in memory and is not sent to the phone by SMS,
                // so a test has to read it back through smsCode(phone); reset() clears it along
                // with all other state.
                c.addProperty("code", String.format("%06d", random.nextInt(1000000)));
                c.addProperty("used", false);
                table("smsCodes").add(c);
                return ok("");
            }
            case "/account.do?verificationSMSCodeV24":
                return code(phone, r.get("verifyCode"), false) ? ok("") : fail("验证码错误");
            case "/password.do?resetPasswordThirdStep":
                if (a == null) return fail("该手机号未注册");
                if (r.get("newPassword").isEmpty()) return fail("新密码不能为空");
                if (!code(phone, r.get("verifyCode"), true)) return fail("验证码错误");
                a.addProperty("password", r.get("newPassword"));
                table("tokens").removeIf(t -> s(t, "agentId").equals(s(a, "agentId")));
                return ok("");
            case "/account.do?updateAgentInfoAll": {
                JsonObject me = agent(r);
                if (me == null) return needLogin();
                for (String k : new String[]{"agentName", "agentRealName", "agentSex"}) {
                    if (!r.get(k).isEmpty()) me.addProperty(k, r.get(k));
                }
                return ok(view(me, r.get("agentToken")));
            }
            case "/password.do?updateAgentLoginPassword": {
                JsonObject me = agent(r);
                if (me == null) return needLogin();
                if (!s(me, "password").equals(r.get("oldPassword"))) return fail("原密码错误");
                if (r.get("newPassword").isEmpty()) return fail("新密码不能为空");
                me.addProperty("password", r.get("newPassword"));
                table("tokens").removeIf(t -> s(t, "agentId").equals(s(me, "agentId")));
                return ok(s(login(me), "agentToken"));
            }
            default:
                return null;
        }
    }

    /** Checks the phone's newest unused code; a login or a reset uses it up. */
    private static boolean code(String phone, String code, boolean use) {
        JsonObject last = null;
        for (JsonObject c : table("smsCodes")) if (phone.equals(s(c, "phone"))) last = c;
        if (last == null || bool(last, "used") || code.isEmpty() || !code.equals(s(last, "code"))) return false;
        if (use) last.addProperty("used", true);
        return true;
    }

    private static JsonObject login(JsonObject a) {
        JsonObject t = new JsonObject();
        t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("agentId", s(a, "agentId"));
        table("tokens").add(t);
        a.addProperty("newLoginTime", fmt(System.currentTimeMillis()));
        return view(a, s(t, "token"));
    }

    /** AgentEntity; the app keeps agentLoginPassword for its automatic login. */
    private static JsonObject view(JsonObject a, String token) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"agentIdCard", "agentId", "agentSex", "agentUid", "sellerId", "sellerNo", "agentName",
                "agentRealName", "agentTel", "sellerShortName", "newLoginTime"}) {
            o.addProperty(k, s(a, k));
        }
        o.addProperty("agentToken", token);
        o.addProperty("agentLoginPassword", s(a, "password"));
        return o;
    }

    /** The agent owning the request's token ("token" on the api server, "agentToken" on the account server). */
    static JsonObject agent(Req r) {
        String token = r.get("token").isEmpty() ? r.get("agentToken") : r.get("token");
        JsonObject t = token.isEmpty() ? null : find("tokens", "token", token);
        return t == null ? null : find("agents", "agentId", s(t, "agentId"));
    }

    // ---------------------------------------------------------------- push server

    /**
     * getUnReadPushNotificationsCount: alias (the agent's phone), pushSystem; Extend the count.
     * getPushNotificationsList: alias, pushSystem, rowsDisplayed, pageNum; Extend {total, list of
     * PushEntity}, newest first. The page read is marked read.
     */
    private static Reply push(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : table("notifications")) {
            if (s(n, "alias").equals(r.get("alias")) && (r.get("pushSystem").isEmpty() || s(n, "pushSystem").equals(r.get("pushSystem")))) {
                mine.add(n);
            }
        }
        mine.sort((x, y) -> Long.compare(time(y), time(x)));
        switch (r.get("command")) {
            case "getUnReadPushNotificationsCount":
                return ok(String.valueOf(mine.stream().filter(n -> !bool(n, "read")).count()));
            case "getPushNotificationsList": {
                JsonArray list = new JsonArray();
                for (JsonObject n : pageOf(r, mine)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("pushTime", fmt(time(n)));
                    for (String k : new String[]{"pushTitle", "pusherName", "pusherContent", "operateObject"}) o.addProperty(k, s(n, k));
                    list.add(o);
                    n.addProperty("read", true);
                }
                return ok(listOf(mine.size(), list));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- update server

    /** ver_xfk100.json, the release notes <verCode>.html and the package named by apkname/apkname_preview. */
    private static Reply download(String name) {
        JsonObject v = settings.getAsJsonObject("version");
        if (name.equals("ver_xfk100.json")) {
            JsonObject o = v.deepCopy();
            o.remove("notes");
            JsonArray a = new JsonArray();
            a.add(o);
            return json(a.toString());
        }
        JsonObject notes = v.getAsJsonObject("notes");
        if (name.endsWith(".html") && notes.has(name.substring(0, name.length() - 5))) {
            return new Reply(200, "text/html; charset=UTF-8", bytes(notes.get(name.substring(0, name.length() - 5)).getAsString()));
        }
        if (!name.equals(s(v, "apkname")) && !name.equals(s(v, "apkname_preview"))) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The package is a zip holding only README.txt, with no manifest or code, so Android will
        // not install it even though it is served as an Android package archive.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(bytes("stand-in update package " + name));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** A plain square in a colour taken from the name, so different pictures look different. */
    static void image(String name) {
        if (name.isEmpty()) return;
        // Seed pictures are 64x64 PNGs in a single colour, chosen by hashing the name. They are
        // placeholders, not real photos, so a maintainer can check only that a picture loads and
        // that different names give different colours.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(name.startsWith("/") ? name : "/" + name, out.toByteArray());
    }

    // ---------------------------------------------------------------- state helpers

    static JsonObject find(String table, String key, String value) {
        for (JsonObject o : table(table)) if (s(o, key).equals(value)) return o;
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static long time(JsonObject o) {
        return o.has("time") ? o.get("time").getAsLong() : 0;
    }

    static String fmt(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    static String nextId(String prefix) {
        return prefix + (++seq);
    }

    static <T> List<T> pageOf(Req r, List<T> all) {
        int rows = Math.max(1, r.num("rowsDisplayed", 20));
        int from = Math.max(0, (Math.max(1, r.num("pageNum", 1)) - 1) * rows);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + rows));
    }

    static JsonObject listOf(int total, JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.add("list", list);
        return o;
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
