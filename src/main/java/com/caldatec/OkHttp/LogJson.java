package com.caldatec.OkHttp;

import java.util.ArrayList;
import java.util.List;

/** Reply of action=logs. */
public class LogJson {
    public int s;
    public String m;
    public int secstat;
    public String securl;
    public List<LogItems> logItems = new ArrayList<LogItems>();
    public int zallnum;
    public int pages;
    public int numpage;
    public int allpage;

    public static class LogItems {
        public String bs;
        public String m;
        public String str;
        public String dt;
        public String cy;
        public int id;
    }
}
