package com.caldatec.model;

/**
 * One saved account of the grid, a row of table userurl: id (0 for an empty slot), slot (column
 * setid), comm, url, username, userpass (MD5), interStr (re-entry token), onlineHold (expiry, unix
 * s), loginType (column qh: 1 web, 2 chat), sendUrl (logged-in domain), doorKey (szyxdoorkey).
 */
public class UpdateInfo {
    private int id;
    private int slot;
    private String comm = "";
    private String url = "";
    private String username = "";
    private String userpass = "";
    private String interStr = "";
    private int onlineHold;
    private int loginType;
    private String sendUrl = "";
    private String doorKey = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getComm() {
        return comm;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpass() {
        return userpass;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public String getInterStr() {
        return interStr;
    }

    public void setInterStr(String interStr) {
        this.interStr = interStr;
    }

    public int getOnlineHold() {
        return onlineHold;
    }

    public void setOnlineHold(int onlineHold) {
        this.onlineHold = onlineHold;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getSendUrl() {
        return sendUrl;
    }

    public void setSendUrl(String sendUrl) {
        this.sendUrl = sendUrl;
    }

    public String getDoorKey() {
        return doorKey;
    }

    public void setDoorKey(String doorKey) {
        this.doorKey = doorKey;
    }
}
