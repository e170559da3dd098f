/*
 * STAND-IN part: the agent's betting server, appindex.php and appnews.php. Per account it keeps
 * credits, bets, stopped numbers, logs and bills in memory, and the market's issue and times.
 */
package standin;

import com.google.gson.JsonObject;

public class Game {
    private final StandIn standIn;
    public int issue = 24001;
    /** Seconds from now until the market stops taking bets, and until it opens again. */
    public long stopIn = 3600;
    public long openIn = 7200;
    public int open = 1;
    public String announcement = "欢迎使用，今天正常开盘。";

    Game(StandIn standIn) {
        this.standIn = standIn;
    }

    /** The header's fields: credits, issue and the market times (unix seconds). */
    void header(StandIn.Account a, JsonObject r) {
        long now = System.currentTimeMillis() / 1000;
        r.addProperty("credits_use", money(a.credits));
        r.addProperty("issueno", String.valueOf(issue));
        r.addProperty("cg_time", String.valueOf(now));
        r.addProperty("cg_stattime", String.valueOf(now + stopIn));
        r.addProperty("cg_endtime", String.valueOf(now + openIn));
        r.addProperty("cg_start", open);
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    private static JsonObject expired() {
        JsonObject r = new JsonObject();
        r.addProperty("s", 9001);
        r.addProperty("status", 9001);
        r.addProperty("m", "登录已过期，请重新登录");
        return r;
    }

    Object news(StandIn.Call c) {
        StandIn.Account a = c.session.account;
        if (a == null) {
            return expired();
        }
        JsonObject r = new JsonObject();
        if (c.get("jaction").equals("1")) {
            r.addProperty("content", announcement);
            return r;
        }
        header(a, r);
        r.addProperty("custat", 1);
        r.addProperty("chatcount", standIn.chat.unread(a.uid));
        return r;
    }

    Object appindex(StandIn.Call c) throws Exception {
        if (c.get("action").equals("logout")) {
            return standIn.logout(c);
        }
        StandIn.Account a = c.session.account;
        if (a == null) {
            return expired();
        }
        switch (c.get("action")) {
            default:
                return null;
        }
    }
}
