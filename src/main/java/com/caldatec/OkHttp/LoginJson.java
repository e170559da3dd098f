package com.caldatec.OkHttp;

/** Reply of applogin.php (domains, public key, handshake, LogApp) and app_jinru.php. */
public class LoginJson {
    public int s;
    public Integer status;
    public String msg;
    public String publickey;
    public String challenge;
    public String[] urls;
    public String qh;
    public int seccdoestat;
    public int uid;
    public int my_levelid;
    public int my_adminid;
    public String my_user;
    public int caizhongselect;
    public String redisws;
    public String chatuiduniqid;
    public String chatuniqid;
    public String inter_str;
    public String inter_jinru_str;
    public int onlinehold;
    public String credits_use;
    public String cg_time;
    public String cg_stattime;
    public String cg_endtime;
    public int cg_start;
    public String issueno;
    public int chatconut;
}
