/*
 * Carries one client-to-server request, which Gson writes as a JSON object with keys action,
 * req_event, seq_id and req. The seq_id lets a reply carrying the same id be matched to this
 * request. Instances come from the five-argument constructor or from Builder and are only read
 * afterwards.
 */
package com.caldatec.websocket.request;

import com.google.gson.annotations.SerializedName;

/**
 * description : 是在通过WebSocket连接向服务端发送请求的内容
 * WebSocket发送的是一个String类型的JSON串,
 */
public class Request<T> {
    @SerializedName("action")
    private String action;

    @SerializedName("req_event")
    private int reqEvent;

    @SerializedName("seq_id")
    private long seqId;//用于标记是request对应的response


    /**
     * The generic payload is serialized as a nested JSON value under req, so a map {"id":7} gives
     * "req":{"id":7}.
     */
    @SerializedName("req")
    private T payload;


    /**
     * transient keeps the attempt count (1 for the first send, one more for each resend after a timeout) out of the serialized JSON, so it is never sent.
     */
    private transient int attempt;


    /**
     * Gson uses a no-argument constructor, when present, to create instances during
     * deserialization.
     */
    public Request() {

    }

    public Request(String action, int reqEvent, long seqId, T payload, int attempt) {
        this.action = action;
        this.reqEvent = reqEvent;
        this.seqId = seqId;
        this.payload = payload;
        this.attempt = attempt;
    }

    public long getSeqId() {
        return seqId;
    }

    public T getPayload() {
        return payload;
    }

    public int getAttempt() {
        return attempt;
    }

    /**
     * Unset builder fields keep Java defaults, so calling build() without withSeqId yields seq_id
     * 0 and a null action.
     */
    public static class Builder<T> {

        private String action;
        private int reqEvent;
        private long seqId;
        private T payload;
        private int attempt;

        public Builder withAction(String action) {
            this.action = action;
            return this;
        }

        public Builder withReqEvent(int reqEvent) {
            this.reqEvent = reqEvent;
            return this;
        }

        public Builder withSeqId(long seqId) {
            this.seqId = seqId;
            return this;
        }

        public Builder withPayload(T payload) {
            this.payload = payload;
            return this;
        }

        public Builder withAttempt(int attempt) {
            this.attempt = attempt;
            return this;
        }

        public Request build() {
            return new Request<>(action, reqEvent, seqId, payload, attempt);
        }
    }

}
