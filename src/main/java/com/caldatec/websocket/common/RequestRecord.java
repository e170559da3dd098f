package com.caldatec.websocket.common;

import com.caldatec.websocket.request.Action;
import com.caldatec.websocket.request.Request;

import java.util.concurrent.ScheduledFuture;

/**
 * description : Record the request time, you need to know the destination and details of the request
 */

public class RequestRecord {
    /**
     * All fields are final, so a record is fixed once made. The listener, its request, action and
     * timeout future stay together.
     */
    private final ResponseListener listener;
    private final ScheduledFuture timeout;//请求超时检测
    private final Action action;//请求事件
    private final Request request;//请求内容


    public RequestRecord(ResponseListener listener,ScheduledFuture timeout,Action action,Request request){

        this.listener = listener;
        this.timeout = timeout;
        this.action = action;
        this.request =request;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public ScheduledFuture getTimeout() {
        return timeout;
    }

    public Action getAction() {
        return action;
    }

    public Request getRequest() {
        return request;
    }
}
