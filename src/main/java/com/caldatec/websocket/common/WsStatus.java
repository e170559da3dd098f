package com.caldatec.websocket.common;

/**
 * description : 长连接状态
 */
public enum WsStatus {
    /**
     * 鉴权成功
     */
    AUTH_SUCCESS,
    /**
     * 连接成功
     */
    CONNECT_SUCCESS,
    /**
     * 连接失败
     */
    CONNECT_FAIL,
    /**
     * 连接中
     */
    CONNECTING;


}
