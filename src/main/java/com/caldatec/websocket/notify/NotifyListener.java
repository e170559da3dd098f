package com.caldatec.websocket.notify;

/**
 * T should equal the listener's PayloadType class, which decides what it receives.
 */
public interface NotifyListener<T> {

    void onMessage(T data);

}
