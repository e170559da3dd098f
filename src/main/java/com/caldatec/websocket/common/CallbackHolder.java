/*
 * Pairs a typed callback with an arbitrary tag object; both are set once in the constructor and
 * only read afterwards.
 */
package com.caldatec.websocket.common;

/**
 * description : Holds a callback together with its tag.
 */
public class CallbackHolder<T> {

    private Callback<T> callback;
    private Object tag;


    public CallbackHolder(Callback<T> callback,Object tag){
        this.callback = callback;
        this.tag = tag;
    }



    public Callback<T> getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }
}
