/*
 * Holds one decoded server message: an event code, the seq_id text used to match a request, an
 * action name for pushes, and the resp payload as raw JSON text.
 */
package com.caldatec.websocket.response;

import com.google.gson.annotations.SerializedName;

/**
 * description : 接收服务器返回的数据
 */
public class ResponseMessage {

    @SerializedName("resp_event")
    private int respEvent;

    /**
     * Kept as text, so a numeric seq_id such as 42 arrives as "42" through MessageParser.
     */
    @SerializedName("seq_id")
    private String seqId;

    private String action;

    private String resp;

    public int getRespEvent() {
        return respEvent;
    }

    public void setRespEvent(int respEvent) {
        this.respEvent = respEvent;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }
}
