/*
 * STAND-IN part: the chat server. The WebSocket (Java-WebSocket's own server side) logs a client
 * in with its uid and token, answers heartbeats, relays SAY to sender and receiver and ChatDel to
 * both; appchat.php serves the history, the chat users and the nickname. Each relayed message's
 * text gets an outer AES layer keyed by the MD5 of the receiving client's chat token.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer extends WebSocketServer {
    /** One stored message; c is the sender's inner cipher text. */
    public static class Message {
        int mid;
        int from;
        int to;
        String fn;
        String tn;
        String c;
        String cgk;
        String stat = "1";
        String t;
        String md;
        String co;
        boolean read;
    }

    private final StandIn standIn;
    private final int port;
    private final Map<WebSocket, Integer> clients = new ConcurrentHashMap<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    /** Names an account gave its chat users (owner uid, user uid, name). */
    private final Map<Integer, Map<Integer, String>> aliases = new ConcurrentHashMap<>();
    /** Every text frame that clients sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Takes frames and answers none, as a server that hangs. */
    public volatile boolean silent = false;

    ChatServer(StandIn standIn, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.standIn = standIn;
        this.port = port;
    }

    int port() {
        return port;
    }

    int unread(int uid) {
        int n = 0;
        for (Message m : messages) {
            if (m.to == uid && !m.read) {
                n++;
            }
        }
        return n;
    }

    /** Drops every client connection, as a server restart would. */
    public void dropAll() {
        List<WebSocket> open;
        synchronized (connections()) {
            open = new ArrayList<>(connections());
        }
        for (WebSocket ws : open) {
            ws.close();
        }
    }

    /** Stops after the clients are gone (Java-WebSocket 1.3.0's stop can deadlock with a closing client). */
    void shutdown() throws Exception {
        dropAll();
        for (int i = 0; i < 100 && !connections().isEmpty(); i++) {
            Thread.sleep(20);
        }
        stop();
    }

    public boolean isOnline(int uid) {
        return clients.containsValue(uid);
    }

    /** Sends the server's ping to every client. */
    public void pingAll() {
        for (WebSocket ws : clients.keySet()) {
            ws.send("{\"action\":\"ping\"}");
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        received.add(text);
        if (silent) {
            return;
        }
        JsonObject in = new JsonParser().parse(text).getAsJsonObject();
        String action = in.get("action").getAsString();
        if (action.equals("pong")) {
            return;
        }
        long seq = in.has("seq_id") ? in.get("seq_id").getAsLong() : 0;
        JsonObject req = in.has("req") ? in.getAsJsonObject("req") : new JsonObject();
        Integer uid = clients.get(conn);
        if (action.equals("login")) {
            int claimed = Integer.parseInt(req.get("client_uid").getAsString());
            StandIn.Account a = byUid(claimed);
            if (a != null && !a.socketToken.isEmpty() && a.socketToken.equals(req.get("client_str").getAsString())) {
                clients.put(conn, claimed);
                reply(conn, action, seq, 200, "登录成功", "");
            } else {
                reply(conn, action, seq, 401, "用户授权失败", "");
            }
        } else if (uid == null) {
            reply(conn, action, seq, 401, "用户授权失败", "");
        } else if (action.equals("heartbeat")) {
            reply(conn, action, seq, 200, "pong", "");
        } else if (action.equals("say")) {
            say(conn, uid, seq, req);
        } else if (action.equals("chatdel")) {
            delete(conn, uid, seq, req);
        } else {
            reply(conn, action, seq, 404, "未知操作", "");
        }
    }

    private StandIn.Account byUid(int uid) {
        for (StandIn.Account a : standIn.accounts.values()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    private static int uidOfHex(String hex) {
        return Integer.parseInt(new String(StandIn.unhex(hex)));
    }

    private void say(WebSocket conn, int uid, long seq, JsonObject req) {
        if (uidOfHex(req.get("Fuid").getAsString()) != uid || byUid(uidOfHex(req.get("Tuid").getAsString())) == null) {
            reply(conn, "say", seq, 403, "无效的收发方", "");
            return;
        }
        Message m = new Message();
        m.mid = messages.size() + 1;
        m.from = uid;
        m.to = uidOfHex(req.get("Tuid").getAsString());
        m.fn = req.get("Fn").getAsString();
        m.tn = req.get("Tn").getAsString();
        m.c = req.get("c").getAsString();
        m.cgk = req.get("CGK").getAsString();
        Date now = new Date();
        m.t = new SimpleDateFormat("HH:mm:ss").format(now);
        m.md = new SimpleDateFormat("MM-dd").format(now);
        m.co = "0";
        for (Message earlier : messages) {
            if (sameConversation(earlier, m.from, m.to) && earlier.md.equals(m.md)) {
                m.co = "1";
            }
        }
        messages.add(m);
        reply(conn, "say", seq, 200, "ok", "");
        push(m);
    }

    private void delete(WebSocket conn, int uid, long seq, JsonObject req) {
        Message target = null;
        for (Message m : messages) {
            if (String.valueOf(m.mid).equals(req.get("FTuid").getAsString()) && (m.from == uid || m.to == uid)) {
                target = m;
            }
        }
        if (target == null) {
            reply(conn, "chatdel", seq, 404, "无此信息", "");
            return;
        }
        target.stat = "4";
        reply(conn, "chatdel", seq, 200, "ok", "");
        push(target);
    }

    private static boolean sameConversation(Message m, int a, int b) {
        return (m.from == a && m.to == b) || (m.from == b && m.to == a);
    }

    /** The message as its receiver gets it: the text wrapped in that receiver's outer layer. */
    private JsonObject item(Message m, int receiver) {
        JsonObject o = new JsonObject();
        o.addProperty("Tid", String.valueOf(m.to));
        o.addProperty("Fuid", StandIn.hex(String.valueOf(m.from).getBytes()));
        o.addProperty("Fn", m.fn);
        o.addProperty("Tuid", StandIn.hex(String.valueOf(m.to).getBytes()));
        o.addProperty("Tn", m.tn);
        try {
            o.addProperty("c", StandIn.aesEncrypt(m.c, StandIn.md5(byUid(receiver).socketToken)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("CGK", m.cgk);
        o.addProperty("mid", String.valueOf(m.mid));
        o.addProperty("stat", m.stat);
        o.addProperty("t", m.t);
        o.addProperty("co", m.co);
        o.addProperty("md", m.md);
        return o;
    }

    private void push(Message m) {
        for (Map.Entry<WebSocket, Integer> client : clients.entrySet()) {
            int uid = client.getValue();
            if (uid == m.from || uid == m.to) {
                JsonObject out = frame("say", 0, 200, "ok");
                out.getAsJsonObject("resp").add("data", item(m, uid));
                client.getKey().send(out.toString());
            }
        }
    }

    private static JsonObject frame(String action, long seq, int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("resp_event", 10);
        out.addProperty("action", action);
        out.addProperty("seq_id", seq);
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.addProperty("msg", msg);
        out.add("resp", resp);
        return out;
    }

    private static void reply(WebSocket conn, String action, long seq, int code, String msg, String data) {
        JsonObject out = frame(action, seq, code, msg);
        out.getAsJsonObject("resp").addProperty("data", data);
        conn.send(out.toString());
    }

    // ---------------------------------------------------------------- appchat.php

    Object appchat(StandIn.Call c) throws Exception {
        JsonObject r = new JsonObject();
        StandIn.Account me = c.session.account;
        if (me == null) {
            r.addProperty("status", 9001);
            r.addProperty("msg", "登录已过期，请重新登录");
            return r;
        }
        String action = c.get("action");
        if (action.equals("todata")) {
            int peer = c.num("Tuid", 0);
            Map<String, List<JsonObject>> days = new LinkedHashMap<>();
            for (Message m : messages) {
                if (sameConversation(m, me.uid, peer)) {
                    days.computeIfAbsent(m.md, k -> new ArrayList<>()).add(item(m, me.uid));
                    if (m.to == me.uid) {
                        m.read = true;
                    }
                }
            }
            r.addProperty("status", 200);
            r.addProperty("ymd", new SimpleDateFormat("MM-dd").format(new Date()));
            r.addProperty("t", System.currentTimeMillis() / 1000);
            r.add("d", StandIn.gson.toJsonTree(days));
        } else if (action.equals("chatuser")) {
            List<Map<String, String>> users = new ArrayList<>();
            Map<Integer, String> mine = aliases.getOrDefault(me.uid, new HashMap<>());
            for (StandIn.Account a : standIn.accounts.values()) {
                if (a.uid != me.uid) {
                    Map<String, String> u = new LinkedHashMap<>();
                    u.put("id", String.valueOf(users.size() + 1));
                    u.put("name", mine.getOrDefault(a.uid, a.user));
                    u.put("uid", String.valueOf(a.uid));
                    u.put("zhenname", mine.containsKey(a.uid) ? a.user : "0");
                    users.add(u);
                }
            }
            r.addProperty("status", 200);
            r.add("users", StandIn.gson.toJsonTree(users));
        } else if (action.equals("chatuseradd")) {
            StandIn.Account user = byUid(c.num("touid", 0));
            if (user == null || c.get("name").isEmpty()) {
                r.addProperty("status", 8001);
                r.addProperty("msg", "无此用户");
            } else {
                aliases.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>()).put(user.uid, c.get("name"));
                r.addProperty("status", 200);
            }
        } else if (action.equals("chatsetname")) {
            // a name given is the user's nickname here; none, or the account's own name, restores it
            StandIn.Account user = byUid(Integer.parseInt(unwrap(c.get("uid"))));
            String name = c.get("chatsetname").isEmpty() ? "" : unwrap(c.get("chatsetname"));
            if (name.equals(user.user)) {
                name = "";
            }
            Map<Integer, String> mine = aliases.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>());
            if (name.isEmpty()) {
                mine.remove(user.uid);
            } else {
                mine.put(user.uid, name);
            }
            r.addProperty("status", 200);
            r.addProperty("d", name.isEmpty() ? user.user : name);
            r.addProperty("st", name.isEmpty() ? "0" : "1");
        } else {
            return null;
        }
        return r;
    }

    /** The chat's URL parameters are hex of Base64 of the text. */
    private static String unwrap(String hexOfBase64) {
        return new String(Base64.getDecoder().decode(new String(StandIn.unhex(hexOfBase64))), java.nio.charset.StandardCharsets.UTF_8);
    }
}
