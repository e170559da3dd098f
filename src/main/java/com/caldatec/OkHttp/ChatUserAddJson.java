package com.caldatec.OkHttp;

/** Result of the add-chat-user dialog. */
public class ChatUserAddJson {
    public int status;
    public String msg;
}
