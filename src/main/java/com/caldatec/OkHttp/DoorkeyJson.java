package com.caldatec.OkHttp;

/** Reply of domainapi123.php: the door key of a domain. */
public class DoorkeyJson {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String szyxdoorkey;
    }
}
