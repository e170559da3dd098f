/*
 * Plain data holder with no logic of its own: public instance fields and nested static classes
 * carry values, and nested lists and maps reuse those classes. Several static fields with static
 * getters and setters hold values that every instance and caller share. Fields of the same names,
 * such as the credits and class lists, exist in both instance and static forms, and nothing in
 * this class keeps those two forms in sync.
 */
package com.caldatec.OkHttp;

import java.util.List;
import java.util.Map;

public class SoonHitJson {

    /**
     * Shared across the whole class and reached only through getCreditsUse and setCreditsUse; it
     * is an int, while the instance field credits_use is a String, so that value needs converting
     * before it is stored here.
     */
    private static int CreditsUse;
    private static String CreditsRemaining;
    /**
     * Starts at 1 rather than the int default of 0, so a new instance reads 1 until this is
     * overwritten.
     */
    public int pages = 1;
    public int _PrintJieTu;//截图打印 1是开启并使用
    public String m;
    public String printdata;
    public String printorders;
    public String xiaoshou;
    public String kexia;
    public int kazhuan;
    /**
     * Defaults to 1, unlike the other int flags, which start at 0.
     */
    public int isnumbermoney = 1;
    public int printnumber;
    public int printnum;//打印小票份数
    public int jietunumber;
    public int jsggmode;
    public String jsgg;
    public int s;
    //彩种选择编号
    public int caizhongselect;
    /**
     * Belongs to each instance and is separate from the static sharedClassList, which setClassList
     * must be called to fill.
     */
    public Map<Integer, ClassList> classList;

    /**
     * Public as well as reachable through getClassList and setClassList, so it can also be
     * assigned directly; it is null until one of those happens.
     */
    public static Map<Integer, ClassList> sharedClassList;
    //彩种编号
    public static int caizhong;
    public List<Web> ww;
    public Orders orders;
    public PrintTop printitem;
    public List<frankMoneyJiao> w;
    public List<StopNumber> stopnumber;

    public String credits_remaining;//用户余额
    public String credits_use;//用户消费
    public String[] issuemenu;

    public static class Web {
        public String datetime;
        public String frank;
        public int statsizi;
        public int hotstat;
        public String number;
        public String money;
        public int stattuima;
        public int id;
        public String orderid;
        public int classid;
        /**
         * Defaults to 2, not 0.
         */
        public int tuima = 2;

    }

    public static class Orders {
        public int s;
        public List<Web> l;
        public List<Web> j;
        public PrintTop p;
    }

    public static class PrintTop {

        //打印头信息
        public String u;
        public String d;
        public String o;
        public int oid;
        public int i;
        public int pt;
        public int ps;
        public int pn;
        public List<String> n;
        public List<Web> j;
    }

    public static class frankMoneyJiao {
        public String money;
        public String frank;
        public String kexia;
        public int js;
        public String j;
    }


    public static class StopNumber {
        public String allmoney;//价格合计
        public int s;
        public int pages;
        public int allpage;//总页数
        public int allnum;//总数量
        public int numpage;//每页数量
        public List<StopNumberItem> stopnumberitem;
    }

    public static class StopNumberItem {
        public String number;
        public String money;
        public String datetime;
        public int hotstat;
        public int id;
        public int statsizi;
        public int colorlast;

    }

    public static class ClassList {
        public int pid;
        public String n;
        public float l;
        public float o;
    }

    public static int getcaizhong() {
        return SoonHitJson.caizhong;
    }

    public static void setcaizhong(int caizhong) {

        SoonHitJson.caizhong = caizhong;
    }

    public static String getCreditsRemaining() {
        return SoonHitJson.CreditsRemaining;
    }

    public static void setCreditsRemaining(String creditsRemaining) {

        SoonHitJson.CreditsRemaining = creditsRemaining;
    }

    public static int getCreditsUse() {
        return SoonHitJson.CreditsUse;
    }

    public static void setCreditsUse(int creditsUse) {

        SoonHitJson.CreditsUse = creditsUse;
    }

    /**
     * Returns the stored map reference itself, so any change a caller makes is seen by every other
     * caller.
     */
    public static Map<Integer, SoonHitJson.ClassList> getClassList() {
        return SoonHitJson.sharedClassList;
    }

    /**
     * Keeps the reference given without copying it; passing null empties the shared value.
     */
    public static void setClassList(Map<Integer, SoonHitJson.ClassList> classList) {

        SoonHitJson.sharedClassList = classList;
    }
}
