/*
 * Reports a request's outcome: a typed value on success, or a failure message.
 */
package com.caldatec.websocket.common;

/**
 * 请求结果返回
 */
public interface Callback<T> {


    void onSuccess(T t);

    void onFailure(String msg);
}
