/*
 * Lists the kinds of WebSocket failure, each with a message for display.
 */
package com.caldatec.websocket.common;

/** Why a WebSocket request failed. */
public enum ErrorCode {
    BUSINESS_EXCEPTION("业务异常"),
    PARSE_EXCEPTION("数据解析异常");

    private final String msg;

    ErrorCode(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
