/*
 * Holds a server reply's status code, message and data text, filled by MessageParser.parseResult.
 */
package com.caldatec.websocket.response;

public class Result {

    private int code;
    private String msg;
    private String data;

    /**
     * Only code 200 counts as success; a missing code reads as -1.
     */
    public boolean isSuccess(){
        return code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
