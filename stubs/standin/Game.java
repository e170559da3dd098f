/*
 * STAND-IN part: the agent's betting server, appindex.php and appnews.php. Per account it keeps
 * credits, bets, stopped numbers, logs and bills in memory, and the market's issue and times.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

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

    // ---------------------------------------------------------------- betting state

    /** A bet that was taken. */
    public static class Bet {
        public int id;
        public int uid;
        public int issue;
        public String number;
        public double money;
        public int szx;
        public int classid;
        public String frank;
        public String datetime;
        public int refunded;
        int ticket;
    }

    /** A bet held back because its number passed the stop limit; released ones leave the list. */
    public static class Stop {
        public int id;
        public int uid;
        public int issue;
        public String number;
        public double money;
        public int szx;
        public String datetime;
        public boolean released;
    }

    /** The open print ticket of an account: bets gather on it until it is cleared. */
    static class Ticket {
        int id;
        int prints;
        int shots;
        String datetime;
        final List<Bet> bets = new ArrayList<>();
    }

    /** A number's taken total past which its further bets are stopped. */
    public double stopLimit = 2000;
    public final List<Bet> bets = new CopyOnWriteArrayList<>();
    public final List<Stop> stops = new CopyOnWriteArrayList<>();
    private final Map<Integer, Ticket> tickets = new ConcurrentHashMap<>();
    /** Accounts that must change their password before betting. */
    public final Set<String> mustChangePassword = ConcurrentHashMap.newKeySet();
    public String forbiddenPasswords = "123456,888888";
    /** The detail and log queries ask for an image code first when set. */
    public volatile boolean queryCode = false;
    /** Per account: printbishu, strhuishui, isfpfrankhotzhuan, xiaoshou as last saved. */
    public final Map<Integer, Map<String, String>> memberSettings = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    static final int PAGE = 10;
    /** Rows on a page of the full-screen ticket (the app's fixed 500) and of its screenshot (_PrintJieTu). */
    static final int PRINT_PAGE = 500;
    static final int SCREENSHOT_PAGE = 200;

    /** Pages are counted from 1; page 0 asks for the first. */
    static int first(int page) {
        return (Math.max(page, 1) - 1) * PAGE;
    }

    /** class id: {pid, name, min, max, odds}; the X classes are named by their pattern. */
    static final Map<Integer, Object[]> CLASSES = new LinkedHashMap<>();

    static {
        CLASSES.put(5, new Object[]{0, "四定", 1, 5000, "9000"});
        CLASSES.put(7, new Object[]{0, "三定", 1, 5000, "900"});
        CLASSES.put(6, new Object[]{0, "二定", 1, 5000, "90"});
        CLASSES.put(107, new Object[]{0, "四字现", 1, 5000, "375"});
        String[] oneX = {"X口口口", "口X口口", "口口X口", "口口口X"};
        for (int i = 0; i < oneX.length; i++) {
            CLASSES.put(11 + i, new Object[]{4, oneX[i], 1, 5000, "900"});
        }
        String[] twoX = {"XX口口", "X口X口", "X口口X", "口XX口", "口X口X", "口口XX"};
        for (int i = 0; i < twoX.length; i++) {
            CLASSES.put(21 + i, new Object[]{1, twoX[i], 1, 5000, "90"});
        }
    }

    /** The class of a number, as the app finds it: by X pattern, 现, or length. */
    static int classOf(String number, int szx) {
        String upper = number.toUpperCase();
        int x = upper.length() - upper.replace("X", "").length();
        if (x > 0) {
            String pattern = upper.replaceAll("[0-9]", "口");
            for (Map.Entry<Integer, Object[]> e : CLASSES.entrySet()) {
                if (e.getValue()[1].equals(pattern)) {
                    return e.getKey();
                }
            }
            return 0;
        }
        if (upper.length() == 4) {
            return szx == 1 ? 107 : 5;
        }
        return upper.length() == 3 ? 7 : upper.length() == 2 ? 6 : 0;
    }

    private double takenTotal(int uid, String number) {
        double total = 0;
        for (Bet b : bets) {
            if (b.issue == issue && b.number.equals(number) && b.refunded == 0) {
                total += b.money;
            }
        }
        return total;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Ticket ticket(StandIn.Account a) {
        return tickets.computeIfAbsent(a.uid, k -> {
            Ticket t = new Ticket();
            t.id = ids.incrementAndGet();
            t.datetime = now();
            return t;
        });
    }

    static JsonObject web(Bet b) {
        JsonObject o = new JsonObject();
        o.addProperty("datetime", b.datetime);
        o.addProperty("frank", b.frank);
        o.addProperty("statsizi", b.szx);
        o.addProperty("hotstat", 0);
        o.addProperty("number", b.number);
        o.addProperty("money", money(b.money));
        o.addProperty("stattuima", b.refunded);
        o.addProperty("id", b.id);
        o.addProperty("orderid", String.valueOf(b.id));
        o.addProperty("classid", b.classid);
        o.addProperty("tuima", b.refunded == 0 ? 2 : 0);
        return o;
    }

    /** The ticket's head, with the bets listed: the whole ticket, or only those just taken. */
    private JsonObject printTop(StandIn.Account a, List<Bet> listed) {
        Ticket t = ticket(a);
        JsonObject p = new JsonObject();
        double sum = 0;
        for (Bet b : t.bets) {
            sum += b.money;
        }
        JsonArray j = new JsonArray();
        for (Bet b : listed) {
            j.add(web(b));
        }
        p.addProperty("u", a.user);
        p.addProperty("d", t.datetime);
        p.addProperty("o", "NO." + t.id);
        p.addProperty("oid", t.id);
        p.addProperty("i", issue);
        p.addProperty("pt", t.shots);
        p.addProperty("ps", t.prints + t.shots);
        p.addProperty("pn", t.prints);
        JsonArray n = new JsonArray();
        n.add(String.valueOf(t.bets.size()));
        n.add(money(sum));
        p.add("n", n);
        p.add("j", j);
        return p;
    }

    /** One page of the held-back (delstat 0) or released (1) list of an issue. */
    private JsonObject stopPage(StandIn.Account a, int delstat, int page, int forIssue) {
        List<Stop> list = new ArrayList<>();
        double sum = 0;
        for (Stop s : stops) {
            if (s.uid == a.uid && s.issue == forIssue && s.released == (delstat == 1)) {
                list.add(s);
                sum += s.money;
            }
        }
        JsonObject o = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = first(page); i < Math.min(list.size(), first(page) + PAGE); i++) {
            Stop s = list.get(i);
            JsonObject it = new JsonObject();
            it.addProperty("number", s.number);
            it.addProperty("money", money(s.money));
            it.addProperty("datetime", s.datetime);
            it.addProperty("hotstat", 0);
            it.addProperty("id", s.id);
            it.addProperty("statsizi", s.szx);
            it.addProperty("colorlast", 0);
            items.add(it);
        }
        o.addProperty("allmoney", money(sum));
        o.addProperty("s", 200);
        o.addProperty("pages", Math.max(page, 1));
        o.addProperty("allpage", Math.max(1, (list.size() + PAGE - 1) / PAGE));
        o.addProperty("allnum", list.size());
        o.addProperty("numpage", PAGE);
        o.add("stopnumberitem", items);
        return o;
    }

    private JsonArray stopList(StandIn.Account a, int delstat, int page, int forIssue) {
        JsonArray arr = new JsonArray();
        arr.add(stopPage(a, delstat, page, forIssue));
        return arr;
    }

    private void credits(StandIn.Account a, JsonObject r) {
        r.addProperty("credits_use", money(a.credits));
        r.addProperty("credits_remaining", money(a.credits));
    }

    private static JsonObject status(int s, String m) {
        JsonObject r = new JsonObject();
        r.addProperty("s", s);
        r.addProperty("m", m);
        return r;
    }

    // ---------------------------------------------------------------- appindex.php

    Object appindex(StandIn.Call c) throws Exception {
        if (c.get("action").equals("logout")) {
            return standIn.logout(c);
        }
        StandIn.Account a = c.session.account;
        if (a == null) {
            return expired();
        }
        switch (c.get("action")) {
            case "soonorder":
                return soonorder(a);
            case "chacknumbermoney":
                return checkNumber(a, c.get("post_number"), c.num("sizixian", 0));
            case "soonsend":
                return soonsend(a, c.get("post_number"));
            case "ordertuima":
                return refund(a, c.get("tuimaid"));
            case "stopnumberrefresh": {
                JsonObject r = status(200, "");
                String asked = c.get("s_issueon");
                int forIssue = asked.isEmpty() ? issue : Integer.parseInt(asked);
                r.add("stopnumber", stopList(a, c.num("delstat", 0), c.num("iCurrPage", 0), forIssue));
                JsonArray menu = new JsonArray();
                for (int i = issue; i > issue - 3; i--) {
                    menu.add(String.valueOf(i));
                }
                r.add("issuemenu", menu);
                return r;
            }
            case "stopnumberdel": {
                int n = 0;
                for (String id : c.get("delid").split("\\|")) {
                    for (Stop s : stops) {
                        if (String.valueOf(s.id).equals(id) && s.uid == a.uid && !s.released) {
                            s.released = true;
                            n++;
                        }
                    }
                }
                JsonObject r = status(n > 0 ? 200 : 8002, n > 0 ? "删除成功" : "没有选中的号码");
                r.add("stopnumber", stopList(a, 0, 0, issue));
                return r;
            }
            case "soonprintstat": {
                tickets.remove(a.uid);
                return status(200, "");
            }
            case "printrefresh":
            case "memberprintstat":
                return print(a, c);
            case "pass":
                return pass(a, c);
            case "numberaward":
                return draws(a);
            case "detail":
                return detail(a, c);
            case "bill":
                return bill(a, c);
            case "member":
                return member(a, c);
            case "soonselect":
                return soonselect(a, c);
            case "soonselectnumber":
                return soonselectnumber(a, c);
            case "selectreset":
                unfinishedSelect.remove(a.uid);
                return status(200, "");
            case "logs":
                return logs(a, c);
            default:
                return null;
        }
    }

    private Object soonorder(StandIn.Account a) {
        JsonObject r = status(200, "");
        r.addProperty("isnumbermoney", mustChangePassword.contains(a.user) ? 1 : 0);
        JsonObject classes = new JsonObject();
        for (Map.Entry<Integer, Object[]> e : CLASSES.entrySet()) {
            JsonObject k = new JsonObject();
            k.addProperty("pid", (Integer) e.getValue()[0]);
            k.addProperty("n", (String) e.getValue()[1]);
            k.addProperty("l", (Integer) e.getValue()[2]);
            k.addProperty("o", (Integer) e.getValue()[3]);
            classes.add(String.valueOf(e.getKey()), k);
        }
        r.add("classList", classes);
        r.addProperty("caizhongselect", a.lottery);
        JsonArray ww = new JsonArray();
        List<Bet> mine = new ArrayList<>();
        for (Bet b : bets) {
            if (b.uid == a.uid && b.issue == issue) {
                mine.add(b);
            }
        }
        for (Bet b : mine.subList(Math.max(0, mine.size() - 2), mine.size())) {
            ww.add(web(b));
        }
        r.add("ww", ww);
        r.add("printitem", printTop(a, ticket(a).bets));
        r.add("stopnumber", stopList(a, 0, 0, issue));
        credits(a, r);
        r.addProperty("jsggmode", announcement.isEmpty() ? 0 : 1);
        r.addProperty("jsgg", announcement);
        return r;
    }

    private Object checkNumber(StandIn.Account a, String number, int szx) {
        int classid = classOf(number, szx);
        if (classid == 0) {
            return status(8002, "没有该号码！");
        }
        JsonObject r = status(200, "");
        JsonObject w = new JsonObject();
        String room = money(Math.max(0, stopLimit - takenTotal(a.uid, number)));
        w.addProperty("frank", (String) CLASSES.get(classid)[4]);
        w.addProperty("money", room);
        w.addProperty("kexia", room);
        w.addProperty("js", 0);
        w.addProperty("j", "");
        JsonArray arr = new JsonArray();
        arr.add(w);
        r.add("w", arr);
        credits(a, r);
        return r;
    }

    private Object soonsend(StandIn.Account a, String post) {
        double total = 0;
        String[] parts = post.split("\\|");
        for (String part : parts) {
            String[] f = part.split(",");
            if (f.length != 3 || classOf(f[0], Integer.parseInt(f[2])) == 0) {
                return status(4, "号码格式错误：" + part);
            }
            total += Double.parseDouble(f[1]);
        }
        if (total > a.credits) {
            return status(4, "信用额度不足！");
        }
        Ticket t = ticket(a);
        int before = t.bets.size();
        JsonArray taken = new JsonArray();
        List<Bet> takenBets = new ArrayList<>();
        int stopped = 0;
        for (String part : parts) {
            String[] f = part.split(",");
            double m = Double.parseDouble(f[1]);
            int szx = Integer.parseInt(f[2]);
            if (takenTotal(a.uid, f[0]) + m > stopLimit) {
                Stop s = new Stop();
                s.id = ids.incrementAndGet();
                s.uid = a.uid;
                s.issue = issue;
                s.number = f[0];
                s.money = m;
                s.szx = szx;
                s.datetime = now();
                stops.add(s);
                stopped++;
                continue;
            }
            Bet b = new Bet();
            b.id = ids.incrementAndGet();
            b.uid = a.uid;
            b.issue = issue;
            b.number = f[0];
            b.money = m;
            b.szx = szx;
            b.classid = classOf(f[0], szx);
            b.frank = (String) CLASSES.get(b.classid)[4];
            b.datetime = now();
            b.ticket = t.id;
            bets.add(b);
            t.bets.add(b);
            a.credits -= m;
            taken.add(web(b));
            takenBets.add(b);
        }
        JsonObject r = status(stopped == parts.length ? 1 : stopped > 0 ? 2 : 0, "");
        JsonObject orders = new JsonObject();
        orders.addProperty("s", before);
        orders.add("l", new JsonArray());
        orders.add("j", taken);
        orders.add("p", printTop(a, takenBets));
        r.add("orders", orders);
        r.add("stopnumber", stopList(a, 0, 0, issue));
        r.addProperty("printnumber", t.prints);
        credits(a, r);
        return r;
    }

    private Object refund(StandIn.Account a, String ids) {
        int n = 0;
        for (String id : ids.split("\\|")) {
            for (Bet b : bets) {
                if (String.valueOf(b.id).equals(id) && b.uid == a.uid && b.refunded == 0 && b.issue == issue) {
                    b.refunded = 1;
                    a.credits += b.money;
                    Ticket t = tickets.get(a.uid);
                    if (t != null) {
                        t.bets.remove(b);
                    }
                    n++;
                }
            }
        }
        if (n == 0) {
            return status(8003, "没有可退的注单");
        }
        JsonObject r = status(200, "退码成功");
        Ticket t = ticket(a);
        r.addProperty("printdata", t.datetime);
        r.addProperty("printorders", "NO." + t.id);
        credits(a, r);
        return r;
    }

    /** printrefresh gives a page of the open ticket; memberprintstat counts a print, or with jietu a screenshot, of it. */
    private Object print(StandIn.Account a, StandIn.Call c) {
        Ticket t = ticket(a);
        JsonObject r = status(200, "");
        boolean screenshot = c.get("doaction").equals("jietu");
        if (c.get("action").equals("memberprintstat")) {
            r.addProperty("printnum", 0);
            r.addProperty("printnumber", screenshot ? ++t.shots : ++t.prints);
            return r;
        }
        if (c.get("doaction").equals("jietupdf")) {
            List<String> lines = new ArrayList<>();
            lines.add("NO." + t.id + "  " + a.user + "  " + issue);
            for (Bet b : t.bets) {
                lines.add(b.number + "  x" + b.frank + "  " + money(b.money));
            }
            return Pdf.page(lines);
        }
        // BigPrint asks from page 0, the screenshot view from 1: both mean the first page
        int page = Math.max(c.num("iCurrPage", 0), 1);
        int size = screenshot ? SCREENSHOT_PAGE : PRINT_PAGE;
        int from = Math.min((page - 1) * size, t.bets.size());
        r.addProperty("caizhongselect", a.lottery);
        r.add("printitem", printTop(a, t.bets.subList(from, Math.min(from + size, t.bets.size()))));
        r.addProperty("pages", page);
        r.addProperty("xiaoshou", "");
        r.addProperty("_PrintJieTu", SCREENSHOT_PAGE);
        return r;
    }

    private Object pass(StandIn.Account a, StandIn.Call c) {
        if (c.get("doaction").equals("init")) {
            JsonObject r = status(200, "");
            r.addProperty("teshupasswd", forbiddenPasswords);
            return r;
        }
        String fresh = c.get("newpassword");
        if (!a.password.equals(c.get("oldpassword"))) {
            return status(4, "旧密码错误");
        }
        if (!fresh.equals(c.get("newpassword2")) || fresh.length() < 6) {
            return status(4, "新密码不符合要求");
        }
        for (String forbidden : forbiddenPasswords.split(",")) {
            if (forbidden.equals(fresh)) {
                return status(4, "系统禁止不可用密码");
            }
        }
        a.password = fresh;
        mustChangePassword.remove(a.user);
        return status(200, "密码修改成功，请重新登录");
    }

    /** The digits drawn for an issue, from the issue number itself. */
    public static int[] drawOf(int forIssue) {
        Random r = new Random(forIssue * 7919L);
        int[] d = new int[8];
        for (int i = 0; i < d.length; i++) {
            d[i] = r.nextInt(10);
        }
        return d;
    }

    private Object draws(StandIn.Account a) {
        JsonObject r = status(200, "");
        JsonArray items = new JsonArray();
        for (int past = issue - 1; past > issue - 6; past--) {
            int[] d = drawOf(past);
            String first4 = "" + d[0] + d[1] + d[2] + d[3];
            boolean won = false;
            for (Bet b : bets) {
                won |= b.uid == a.uid && b.issue == past && b.refunded == 0 && b.number.equals(first4);
            }
            JsonObject it = new JsonObject();
            it.addProperty("at", "");
            it.addProperty("is", String.valueOf(past));
            for (int i = 0; i < d.length; i++) {
                it.addProperty("n" + i, String.valueOf(d[i]));
            }
            it.addProperty("stat", won ? "1" : "0");
            items.add(it);
        }
        r.add("numberawarditem", items);
        return r;
    }

    /** Won bets pay money times odds; the current issue has no draw yet. */
    private double award(Bet b) {
        int[] d = drawOf(b.issue);
        boolean won = b.issue < issue && b.refunded == 0 && b.number.equals("" + d[0] + d[1] + d[2] + d[3]);
        return won ? b.money * Double.parseDouble(b.frank) : 0;
    }

    /** The account's bets of an issue, filtered as the search dialog asks, a page at a time. */
    private Object detail(StandIn.Account a, StandIn.Call c) {
        if (queryCode && (c.session.seccode == null || !c.session.seccode.equals(c.get("seccodeverify")))) {
            JsonObject ask = status(200, "");
            ask.addProperty("secstat", 1);
            ask.addProperty("securl", "/appindex.php?action=detail&doaction=" + c.get("doaction")
                    + "&page=" + c.num("page", 0) + "&s_number=" + c.get("s_number"));
            return ask;
        }
        int forIssue = c.get("s_issueno").isEmpty() || c.get("s_issueno").equals("null") ? issue : Integer.parseInt(c.get("s_issueno"));
        boolean awardOnly = c.get("doaction").equals("award");
        List<Bet> list = new ArrayList<>();
        for (Bet b : bets) {
            if (b.uid != a.uid || b.issue != forIssue || (awardOnly && award(b) == 0)
                    || !b.number.contains(c.get("s_number"))
                    || (c.get("sizixian").equals("1") && b.szx != 1)
                    || (!c.get("s_money").isEmpty() && b.money < Double.parseDouble(c.get("s_money")))
                    || (!c.get("s_money_end").isEmpty() && b.money > Double.parseDouble(c.get("s_money_end")))
                    || (c.num("s_classid", 0) > 0 && b.classid != c.num("s_classid", 0))) {
                continue;
            }
            list.add(b);
        }
        int page = c.num("page", 0);
        JsonObject r = status(200, "");
        JsonArray items = new JsonArray();
        double sum = 0;
        double won = 0;
        for (Bet b : list) {
            if (b.refunded == 0) {
                sum += b.money;
                won += award(b);
            }
        }
        for (int i = first(page); i < Math.min(list.size(), first(page) + PAGE); i++) {
            Bet b = list.get(i);
            JsonObject it = new JsonObject();
            it.addProperty("id", b.id);
            it.addProperty("n", b.number);
            it.addProperty("m", money(b.money));
            it.addProperty("f", b.frank);
            it.addProperty("hs", award(b) > 0 ? 1 : 0);
            it.addProperty("sz", b.szx);
            it.addProperty("st", b.refunded);
            it.addProperty("sm", b.refunded == 0 && b.issue == issue ? 2 : 0);
            it.addProperty("dt", b.datetime);
            it.addProperty("am", money(award(b)));
            it.addProperty("ys", 0);
            it.addProperty("pn", 0);
            items.add(it);
        }
        r.addProperty("secstat", 0);
        r.addProperty("issueno", String.valueOf(forIssue));
        r.addProperty("issueno_now", String.valueOf(issue));
        r.addProperty("docom", c.get("docom"));
        r.addProperty("comid", c.get("comid"));
        r.addProperty("doaction", awardOnly ? "award" : "");
        r.add("detailitem", items);
        r.addProperty("allnum", list.size());
        r.addProperty("allmoney", money(sum));
        r.addProperty("allawrdmoney", money(won));
        r.addProperty("zallnum", list.size());
        r.addProperty("pages", Math.max(page, 1));
        r.addProperty("numpage", PAGE);
        r.addProperty("allpage", Math.max(1, (list.size() + PAGE - 1) / PAGE));
        credits(a, r);
        return r;
    }

    /** Per issue of the range: stakes, rebate, awards and the result. */
    private Object bill(StandIn.Account a, StandIn.Call c) {
        int first = issue - 4;
        int start = c.get("s_issueno_start").equals("null") || c.get("s_issueno_start").isEmpty() ? first : c.num("s_issueno_start", first);
        int end = c.get("s_issueno_end").equals("null") || c.get("s_issueno_end").isEmpty() ? issue : c.num("s_issueno_end", issue);
        JsonObject r = status(200, "");
        JsonArray names = new JsonArray();
        JsonArray numbers = new JsonArray();
        // newest first, as the stopped list's issue picker: the start picker opens on lastKey, the oldest
        for (int i = issue; i >= first; i--) {
            names.add(String.valueOf(i));
            numbers.add(i);
        }
        r.add("IssueNoSelect", names);
        r.add("IssueNo", numbers);
        r.addProperty("s_issueno_start", start);
        r.addProperty("s_issueno_end", end);
        r.addProperty("firstKey", 0);
        r.addProperty("lastKey", issue - first);
        JsonArray items = new JsonArray();
        for (int i = end; i >= start; i--) {
            double stake = 0;
            double won = 0;
            for (Bet b : bets) {
                if (b.uid == a.uid && b.issue == i && b.refunded == 0) {
                    stake += b.money;
                    won += award(b);
                }
            }
            if (stake == 0) {
                continue;
            }
            double rebate = stake * 0.01;
            JsonObject it = new JsonObject();
            it.addProperty("i", String.valueOf(i));
            it.addProperty("m", money(stake));
            it.addProperty("hs", money(rebate));
            it.addProperty("am", money(won));
            it.addProperty("zyk", money(won + rebate - stake));
            it.addProperty("s", won + rebate - stake < 0 ? "1" : "0");
            it.addProperty("cid", String.valueOf(i));
            items.add(it);
        }
        r.add("billitem", items);
        return r;
    }

    /** The member's print settings and per-class rebate rows; editmember stores them. */
    private Object member(StandIn.Account a, StandIn.Call c) {
        Map<String, String> m = memberSettings.computeIfAbsent(a.uid, k -> new ConcurrentHashMap<>());
        if (c.get("editmember").equals("1")) {
            for (String key : new String[]{"printbishu", "strhuishui", "isfpfrankhotzhuan", "xiaoshou"}) {
                m.put(key, c.get(key));
            }
            return status(200, "保存成功");
        }
        JsonObject r = status(200, "");
        r.addProperty("credits", money(a.credits));
        r.addProperty("xiaoshou", m.getOrDefault("xiaoshou", ""));
        r.addProperty("isfpfrankhotzhuan", Integer.parseInt(m.getOrDefault("isfpfrankhotzhuan", "1")));
        r.addProperty("printbishu", m.getOrDefault("printbishu", "10"));
        String[] rebates = m.getOrDefault("strhuishui", "").split("\\|");
        JsonArray fixes = new JsonArray();
        JsonArray rows = new JsonArray();
        int row = 0;
        for (Map.Entry<Integer, Object[]> e : CLASSES.entrySet()) {
            if ((Integer) e.getValue()[0] != 0) {
                continue;
            }
            JsonObject fix = new JsonObject();
            // rebate from hb down in steps of hj; each step raises the odds from fs by fj
            double odds = Double.parseDouble((String) e.getValue()[4]);
            fix.addProperty("hj", 0.01);
            fix.addProperty("hb", 0.05);
            fix.addProperty("hs", 0.0);
            fix.addProperty("fj", odds / 100);
            fix.addProperty("fb", 0.0);
            fix.addProperty("fs", odds);
            fixes.add(fix);
            JsonObject it = new JsonObject();
            it.addProperty("id", String.valueOf(e.getKey()));
            it.addProperty("n", (String) e.getValue()[1]);
            it.addProperty("l", String.valueOf(e.getValue()[2]));
            it.addProperty("o", String.valueOf(e.getValue()[3]));
            it.addProperty("s", row < rebates.length && !rebates[row].isEmpty() ? rebates[row] : "0");
            it.addProperty("sf", (String) e.getValue()[4]);
            it.addProperty("p", (String) e.getValue()[4]);
            rows.add(it);
            row++;
        }
        r.add("mfix", fixes);
        r.add("memberitme", rows);
        return r;
    }

    /** A quick-select send as the log list shows it. */
    public static class Log {
        int id;
        int uid;
        int classid;
        String numbers;
        double money;
        String datetime;
        public String cy = "0";
    }

    public final List<Log> logs = new CopyOnWriteArrayList<>();
    /** Per account: the numbers of a quick-select send that was refused and not yet reset. */
    public final Map<Integer, String> unfinishedSelect = new ConcurrentHashMap<>();

    private Object soonselect(StandIn.Account a, StandIn.Call c) {
        JsonObject r = status(200, "");
        credits(a, r);
        String unfinished = unfinishedSelect.get(a.uid);
        r.addProperty("isnumbermoney", unfinished == null ? 0 : 1);
        r.addProperty("selectnumber", unfinished == null ? "" : unfinished);
        for (Log l : logs) {
            if (String.valueOf(l.id).equals(c.get("logid")) && l.uid == a.uid) {
                r.addProperty("logsszd", String.valueOf(l.id));
                r.addProperty("logsstr", l.numbers);
            }
        }
        return r;
    }

    /** Each number of the selection is bet with the same amount, as soonsend would. */
    private Object soonselectnumber(StandIn.Account a, StandIn.Call c) {
        String[] numbers = c.get("post_number_money").split(",");
        StringBuilder post = new StringBuilder();
        for (String n : numbers) {
            post.append(post.length() == 0 ? "" : "|").append(n).append(',').append(c.get("post_money")).append(',').append(c.get("sizixian"));
        }
        JsonObject sent = (JsonObject) soonsend(a, post.toString());
        JsonObject r = status(sent.get("s").getAsInt() == 4 ? 4 : 200, sent.get("m").getAsString());
        if (sent.get("s").getAsInt() == 4) {
            // a refused send stays unfinished until it is sent or reset
            unfinishedSelect.put(a.uid, c.get("post_number_money"));
        } else {
            unfinishedSelect.remove(a.uid);
            Log l = new Log();
            l.id = ids.incrementAndGet();
            l.uid = a.uid;
            l.classid = Math.max(1, c.num("selectlogsclassid", 0) % 7);
            l.numbers = c.get("post_number_money");
            l.money = numbers.length * Double.parseDouble(c.get("post_money"));
            l.datetime = now();
            logs.add(l);
        }
        credits(a, r);
        return r;
    }

    /** The sends of a type (0 all), newest first, a page at a time; editCy stores the ticks. */
    private Object logs(StandIn.Account a, StandIn.Call c) {
        if (queryCode && (c.session.seccode == null || !c.session.seccode.equals(c.get("seccodeverify")))) {
            JsonObject ask = status(200, "");
            ask.addProperty("secstat", 1);
            ask.addProperty("securl", "/appindex.php?action=logs&page=" + c.num("page", 0) + "&classid=" + c.num("classid", 0));
            return ask;
        }
        if (c.get("doaction").equals("editCy")) {
            for (String pair : c.get("logcyid").split("\\|")) {
                String[] kv = pair.split("-");
                for (Log l : logs) {
                    if (kv.length == 2 && String.valueOf(l.id).equals(kv[1]) && l.uid == a.uid) {
                        l.cy = kv[0];
                    }
                }
            }
        }
        List<Log> mine = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            Log l = logs.get(i);
            if (l.uid == a.uid && (c.num("classid", 0) == 0 || l.classid == c.num("classid", 0))) {
                mine.add(l);
            }
        }
        int page = c.num("page", 0);
        JsonObject r = status(200, "");
        JsonArray items = new JsonArray();
        for (int i = first(page); i < Math.min(mine.size(), first(page) + PAGE); i++) {
            Log l = mine.get(i);
            JsonObject it = new JsonObject();
            it.addProperty("bs", String.valueOf(l.numbers.split(",").length));
            it.addProperty("m", money(l.money));
            it.addProperty("str", "<b>" + l.numbers + "</b>");
            it.addProperty("dt", l.datetime);
            it.addProperty("cy", l.cy);
            it.addProperty("id", l.id);
            items.add(it);
        }
        r.addProperty("secstat", 0);
        r.add("logItems", items);
        r.addProperty("zallnum", mine.size());
        r.addProperty("pages", Math.max(page, 1));
        r.addProperty("numpage", PAGE);
        r.addProperty("allpage", Math.max(1, (mine.size() + PAGE - 1) / PAGE));
        return r;
    }
}
