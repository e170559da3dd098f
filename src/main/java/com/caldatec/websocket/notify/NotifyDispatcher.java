/*
 * Routes server push messages to a listener chosen by the message's action string, and uses Gson
 * to decode the resp payload into the class that listener declares through PayloadType. The single
 * shared instance builds its action-to-listener map once in its constructor. Every registered
 * listener class must carry PayloadType, since getAnnotation returns null without it.
 */
package com.caldatec.websocket.notify;

import com.app.logging.TagLogger;
import com.caldatec.websocket.response.ResponseMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

/**
 * The push message is distributed to the corresponding listener
 */
public class NotifyDispatcher {


    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NotifyDispatcher instance;

    private final String tag = getClass().getSimpleName();

    private Map<String,NotifyListener> listeners = new HashMap<>();


    private NotifyDispatcher(){
        registerListeners();
    }


    public static NotifyDispatcher getInstance(){
        if (instance == null){
            synchronized (NotifyDispatcher.class){
                if (instance == null){
                    instance = new NotifyDispatcher();
                }
            }
        }
        return instance;
    }


    /**
     * register listeners
     */
    private void registerListeners(){
        listeners.put("notifyAnnounceMsg",new AnnounceListener());//公告

    }



    public void dispatch(ResponseMessage msg){
        String action = msg.getAction();
        String result = msg.getResp();
        // Unregistered actions, including a null action, are logged and dropped.
        NotifyListener listener = listeners.get(action);
        if (listener == null){
            TagLogger.tag(tag).debug("no found notify listener");
            return;
        }

        // the payload class is declared on the listener through @PayloadType
        Class<?> type = listener.getClass().getAnnotation(PayloadType.class).type();
        // Stays null when resp is malformed JSON, and the listener is then called with null.
        Object object = null;
        try {
            object = new Gson().fromJson(result,type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        TagLogger.tag(tag).debug(object);
        listener.onMessage(object);

    }





}
