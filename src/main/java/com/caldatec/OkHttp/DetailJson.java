package com.caldatec.OkHttp;

import java.util.List;

/** Reply of action=detail and action=ordertuima. */
public class DetailJson {
    public int s;
    public String m;
    public int secstat;
    public String securl;
    public String issueno;
    public String docom;
    public String comid;
    public String issueno_now;
    public String doaction;
    public List<DetailItem> detailitem;
    public int allnum;
    public String allmoney;
    public String allawrdmoney;
    public int yansenum;
    public int yansetime;
    public int zallnum;
    public int pages;
    public int numpage;
    public int allpage;
    public String credits_use;

    public static class DetailItem {
        public int id;
        public String n;
        public String m;
        public String f;
        public int hs;
        public int sz;
        public int st;
        public int sm;
        public String dt;
        public String am;
        public int ys;
        public int pn;
    }
}
