package com.caldatec.OkHttp;

/** The WebSocket LOGIN request. */
public class ChatMsg {
    public String client_uid;
    public String client_str;
    public String room_id;
}
