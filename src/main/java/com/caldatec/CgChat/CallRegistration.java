package com.caldatec.CgChat;

import com.caldatec.websocket.common.Callback;

/** A chat callback with the action it was registered for. */
public class CallRegistration {
    private final Callback callback;
    private final CallAction action;

    public CallRegistration(Callback callback, CallAction action) {
        this.callback = callback;
        this.action = action;
    }

    public Callback getCallback() {
        return callback;
    }

    public CallAction getAction() {
        return action;
    }
}
