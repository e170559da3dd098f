package com.caldatec.CgChat;

import com.caldatec.OkHttp.ChatSay;

/** Keys of the chat's WebSocket callbacks: SAY gets the pushed messages, CHECKCHAT the connection state. */
public enum CallAction {
    SAY("say", ChatSay.SayItems.class),
    CHECKCHAT("checkchat", Object.class);

    private final String action;
    private final Class<?> respClazz;

    CallAction(String action, Class<?> respClazz) {
        this.action = action;
        this.respClazz = respClazz;
    }

    public String getAction() {
        return action;
    }

    public Class<?> getRespClazz() {
        return respClazz;
    }
}
