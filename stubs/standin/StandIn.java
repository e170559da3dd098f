/*
 * STAND-IN: a plain replacement for the app's server (the agent's HTTP *.php endpoints, the
 * update file and the WebSocket), which cannot be had. It keeps its state in memory and computes
 * every reply from what was sent to it. The app reaches it through the JVM's proxy setting
 * (http.proxyHost / http.proxyPort): every host name the app uses lands here, and the login reply
 * names the WebSocket address (redisws) on this machine.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandIn {
    /** One account of the agent: its login, password, chat-or-web type and lottery. */
    public static class Account {
        public final int uid;
        public final String user;
        public String password;
        public final int lottery;
        public double credits = 10000;
        public String reentryToken = "";
        public String socketToken = "";

        Account(int uid, String user, String password, int lottery) {
            this.uid = uid;
            this.user = user;
            this.password = password;
            this.lottery = lottery;
        }
    }

    /** What a cookie session holds: the handshake key, the image code and the logged-in account. */
    static class Session {
        String aesKeyHex;
        String seccode;
        Account account;
    }

    static final Gson gson = new Gson();
    static final SecureRandom random = new SecureRandom();

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The login type a host's domain lookup answers: "1" web (default), "2" chat. */
    public final Map<String, String> hostTypes = new ConcurrentHashMap<>();
    /** Hosts that answer every request with 503, as a server that is down. */
    public final java.util.Set<String> downHosts = ConcurrentHashMap.newKeySet();
    /** Actions answered with an empty body, as a server that breaks off its reply. */
    public final java.util.Set<String> blankActions = ConcurrentHashMap.newKeySet();
    /** Image codes are asked for at login when set. */
    public volatile boolean captcha = false;
    /** The code of the image drawn last (what a person reads off the image). */
    public volatile String lastSeccode;
    /** The versionCode the update file offers. */
    public volatile int latestVersion = 1;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Game game = new Game(this);
    public final ChatServer chat;
    final KeyPair rsa;
    private final HttpServer http;

    public StandIn(int httpPort, int wsPort, String accountSetting) throws Exception {
        for (String entry : accountSetting.split(",")) {
            String[] f = entry.split(":");
            Account a = new Account(accounts.size() + 1, f[0], f[1], Integer.parseInt(f[2]));
            accounts.put(a.user, a);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
        chat = new ChatServer(this, wsPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
        chat.start();
    }

    public void stop() throws Exception {
        http.stop(0);
        chat.shutdown();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public Account account(String user) {
        return accounts.get(user);
    }


    // ---------------------------------------------------------------- HTTP

    static class Call {
        final HttpExchange ex;
        final String host;
        final String path;
        final Map<String, String> q = new HashMap<>();
        final Session session;
        final String sid;

        Call(HttpExchange ex, Map<String, Session> sessions) throws IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();
            String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":.*", "");
            path = uri.getRawPath().replaceAll("/+", "/");
            parse(uri.getRawQuery(), q);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), q);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String found = null;
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv[0].equals("SID") && kv.length == 2) {
                        // an id this server has not seen starts a session under that id, so
                        // requests sent together with it share one session
                        found = kv[1];
                        sessions.putIfAbsent(found, new Session());
                    }
                }
            }
            if (found == null) {
                found = UUID.randomUUID().toString();
                sessions.put(found, new Session());
                ex.getResponseHeaders().add("Set-Cookie", "SID=" + found + "; Path=/");
            }
            sid = found;
            session = sessions.get(found);
        }

        String get(String key) {
            String v = q.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int dflt) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        static void parse(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex, sessions);
            Object reply = downHosts.contains(c.host) ? null : blankActions.contains(c.get("action")) ? "" : route(c);
            if (reply == null) {
                send(ex, downHosts.contains(c.host) ? 503 : 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(ex, 200, c.path.endsWith(".png") || c.path.endsWith("seccode.php") ? "image/png" : "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(Call c) throws Exception {
        switch (c.path) {
            case "/applogin.php":
                return applogin(c);
            case "/admincg/images/test2.gif":
            case "/images/test2.gif":
                return Images.probe();
            case "/domainapi123.php":
                return doorkey(c);
            case "/seccode.php":
                c.session.seccode = String.format("%04d", random.nextInt(10000));
                lastSeccode = c.session.seccode;
                return Images.digits(c.session.seccode);
            case "/app_jinru.php":
                return reentry(c);
            case "/appnews.php":
                return game.news(c);
            case "/appindex.php":
                return game.appindex(c);
            case "/appchat.php":
                return chat.appchat(c);
            case "/update/version.xml":
                return "<update><versionCode>" + latestVersion + "</versionCode><versionName>1." + (latestVersion - 1) + "</versionName><url>http://"
                        + c.host + "/update/app.apk</url></update>";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login

    private Object applogin(Call c) throws Exception {
        JsonObject r = new JsonObject();
        String action = c.get("appaction");
        if (action.equals("domain")) {
            r.addProperty("s", 9997);
            r.add("urls", gson.toJsonTree(new String[]{c.host + "/"}));
            r.addProperty("qh", hostTypes.getOrDefault(c.host, "1"));
            r.addProperty("seccdoestat", captcha ? 1 : 0);
        } else if (action.equals("CryptionData") && c.get("getPublicKey").equals("true")) {
            String b64 = Base64.getMimeEncoder(64, "\r\n".getBytes()).encodeToString(rsa.getPublic().getEncoded());
            r.addProperty("publickey", "-----BEGIN PUBLIC KEY-----\r\n" + b64 + "\r\n-----END PUBLIC KEY-----");
        } else if (action.equals("CryptionData") && c.get("handshake").equals("true")) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            c.session.aesKeyHex = new String(cipher.doFinal(Base64.getDecoder().decode(c.get("keycryp"))), StandardCharsets.US_ASCII);
            r.addProperty("challenge", aesEncrypt(c.session.aesKeyHex, c.session.aesKeyHex));
        } else if (action.equals("LogApp")) {
            return logApp(c);
        } else {
            r.addProperty("s", 9999);
        }
        return r;
    }

    private Object logApp(Call c) throws Exception {
        JsonObject r = new JsonObject();
        String key = c.session.aesKeyHex;
        if (key == null || !key.equals(aesDecrypt(c.get("md5Signature"), key))) {
            r.addProperty("status", 8003);
            r.addProperty("msg", "请先握手");
            return r;
        }
        String user = aesDecrypt(c.get("username"), key);
        String passwordMd5 = aesDecrypt(c.get("password"), key);
        if (captcha) {
            String code = c.get("loginseccodeverify").isEmpty() ? "" : aesDecrypt(c.get("loginseccodeverify"), key);
            if (c.session.seccode == null || !c.session.seccode.equals(code)) {
                r.addProperty("status", 8001);
                r.addProperty("msg", "验证码错误");
                return r;
            }
        }
        Account a = accounts.get(user);
        if (a == null || !md5(a.password).equals(passwordMd5)) {
            r.addProperty("status", 8002);
            r.addProperty("msg", "用户名或密码错误");
            return r;
        }
        return loggedIn(c, a, r);
    }

    private JsonObject loggedIn(Call c, Account a, JsonObject r) {
        c.session.account = a;
        a.reentryToken = UUID.randomUUID().toString().replace("-", "");
        a.socketToken = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis() / 1000;
        r.addProperty("status", 200);
        r.addProperty("uid", a.uid);
        r.addProperty("my_user", a.user);
        r.addProperty("my_levelid", 1);
        r.addProperty("my_adminid", 0);
        r.addProperty("caizhongselect", a.lottery);
        r.addProperty("redisws", "127.0.0.1:" + chat.port());
        r.addProperty("chatuiduniqid", md5("chat-uid:" + a.uid));
        r.addProperty("chatuniqid", a.socketToken);
        r.addProperty("inter_str", a.socketToken);
        r.addProperty("inter_jinru_str", a.reentryToken);
        r.addProperty("onlinehold", now + 86400);
        r.addProperty("chatconut", chat.unread(a.uid));
        game.header(a, r);
        return r;
    }

    private Object reentry(Call c) {
        JsonObject r = new JsonObject();
        Account a = accounts.get(c.get("inter_username"));
        if (a == null || a.reentryToken.isEmpty() || !a.reentryToken.equals(c.get("inter_str"))) {
            r.addProperty("status", 8004);
            r.addProperty("msg", "请重新登录");
            return r;
        }
        return loggedIn(c, a, r);
    }

    private Object doorkey(Call c) {
        JsonObject r = new JsonObject();
        String domain = c.get("domain");
        if (domain.isEmpty()) {
            r.addProperty("code", 400);
            r.addProperty("msg", "缺少域名");
            return r;
        }
        r.addProperty("code", 200);
        JsonObject data = new JsonObject();
        data.addProperty("szyxdoorkey", md5("doorkey:" + domain).substring(0, 16));
        r.add("data", data);
        return r;
    }

    /** Logs the session's account out: its tokens no longer let it in. */
    Object logout(Call c) {
        JsonObject r = new JsonObject();
        if (c.session.account != null) {
            c.session.account.reentryToken = "";
            c.session.account = null;
        }
        r.addProperty("code", 200);
        return r;
    }

    // ---------------------------------------------------------------- crypto, same scheme as the app

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** AES-128/CBC/PKCS5 with a random IV in front, as hex. */
    public static String aesEncrypt(String plain, String keyHex) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(keyHex), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return hex(iv) + hex(body);
    }

    public static String aesDecrypt(String cipherHex, String keyHex) throws Exception {
        byte[] in = unhex(cipherHex);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(keyHex), "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** java standin.StandIn [httpPort] [wsPort] [accounts user:password:lottery,...] */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        String accounts = args.length > 2 ? args[2] : "alice001:pass1234:1,bob002:pass1234:1,carol003:pass1234:2";
        StandIn s = new StandIn(httpPort, wsPort, accounts);
        s.start();
        System.out.println("stand-in on 127.0.0.1:" + httpPort + " (HTTP proxy), WebSocket 127.0.0.1:" + wsPort);
    }
}
