package com.caldatec.OkHttp;

import java.util.List;

/** Reply of action=member: the member's print settings and per-type rebates. */
public class MemberJson {
    public int s;
    public String m;
    public String credits;
    public String xiaoshou;
    public int isfpfrankhotzhuan;
    public String printbishu;
    public List<Fix> mfix;
    public List<MemberItme> memberitme;

    public static class Fix {
        public double hj;
        public double hb;
        public double hs;
        public double fj;
        public double fb;
        public double fs;
    }

    public static class MemberItme {
        public String id;
        public String n;
        public String l;
        public String o;
        public String s;
        public String sf;
        public String p;
    }
}
