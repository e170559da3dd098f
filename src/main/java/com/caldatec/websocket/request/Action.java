package com.caldatec.websocket.request;

/** The requests the app sends over the WebSocket: action name, request event and reply data class. */
public enum Action {
    LOGIN("login", 1, Object.class),
    HEARTBEAT("heartbeat", 1, Object.class),
    SAY("say", 1, Object.class),
    ChatDel("chatdel", 1, Object.class);

    private final String action;
    private final int reqEvent;
    private final Class<?> respClazz;

    Action(String action, int reqEvent, Class<?> respClazz) {
        this.action = action;
        this.reqEvent = reqEvent;
        this.respClazz = respClazz;
    }

    public String getAction() {
        return action;
    }

    public int getReqEvent() {
        return reqEvent;
    }

    public Class<?> getRespClazz() {
        return respClazz;
    }
}
