package com.caldatec.OkHttp;

import java.util.List;

/** Reply of appchat.php: chatsetname (d, st) and chatuser (the chat users). */
public class ChatJson {
    public int status;
    public String msg;
    public String d;
    public String st;
    public List<PapItems> users;

    public static class PapItems {
        public String id;
        public String name;
        public String uid;
        public String zhenname;
    }
}
