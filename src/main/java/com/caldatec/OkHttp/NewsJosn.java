package com.caldatec.OkHttp;

/** Reply of appnews.php: the header's times, credits and issue, or the announcement text. */
public class NewsJosn {
    public int custat;
    public String credits_use;
    public String issueno;
    public String cg_time;
    public String cg_stattime;
    public String cg_endtime;
    public int cg_start;
    public int chatcount;
    public String content;
}
