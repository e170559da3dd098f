/*
 * Turns raw JSON text from the connection into ResponseMessage or Result objects, reading each
 * known key through two lenient helpers so that missing or mistyped fields become defaults rather
 * than exceptions. Malformed text still makes the Gson parser throw to the caller.
 */
package com.caldatec.websocket.common;

import com.caldatec.websocket.response.ResponseMessage;
import com.caldatec.websocket.response.Result;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * description : Used to parse received JSON data
 */
public class MessageParser {

    /**
     * 解析远程端发来的数据(此处是JSON格式)
     */
    public static ResponseMessage parseEvent(String json){
        ResponseMessage msg = new ResponseMessage();
        JsonElement element = new JsonParser().parse(json);
        // A top-level array or primitive skips every setter, so respEvent stays 0 and the strings
        // stay null.
        if (element.isJsonObject()){
            JsonObject obj = (JsonObject) element;
            msg.setRespEvent(getInt(obj,"resp_event"));
            msg.setAction(getString(obj,"action"));
            msg.setSeqId(getString(obj,"seq_id"));
            msg.setResp(getString(obj,"resp"));
        }
        return msg;
    }


    /**
     * Returns -1 when the key is absent or its value cannot be read as an int, for example a value
     * of "abc".
     */
    private static int getInt(JsonObject obj,String key){
        int result = -1;
        JsonElement element = obj.get(key);
        if (element != null){
            try{
                result = element.getAsInt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String getString(JsonObject obj,String key){
        String result = "";
        try{
            JsonElement element = obj.get(key);
            if (element != null && element.isJsonPrimitive()){
                result = element.getAsString();
            }else if (element != null && element.isJsonObject()){
                result = element.getAsJsonObject().toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    public static Result parseResult(String json){
        Result result = new Result();
        JsonElement element = new JsonParser().parse(json);
        if (element.isJsonObject()){
            JsonObject obj = (JsonObject) element;
            // A missing code gives -1, which Result.isSuccess treats as failure.
            result.setCode(getInt(obj,"code"));
            result.setMsg(getString(obj,"msg"));
            result.setData(getString(obj,"data"));
        }
        return result;
    }

}
