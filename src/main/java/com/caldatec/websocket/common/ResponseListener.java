package com.caldatec.websocket.common;

import com.caldatec.websocket.request.Action;
import com.caldatec.websocket.request.Request;

/**
 *Response result returned from the server when the request is sent
 */
public interface ResponseListener<T> {

    void onTimeout(Request request, Action action);

    /**
     * 请求服务器返回的数据
     * @param element
     */
    void onResult(T  element);

    /**
     * Gets the original request and action, so callers can tell which one failed.
     */
    void onError(String msg,Request request, Action action);

}
