package com.caldatec.model;

/**
 * One saved account of the grid, a row of table userurl: versionCode id (0 for an empty slot),
 * priority setid (slot no.), versionName comm, fileName url, loadUrl username, description userpass
 * (MD5), md5 interstr (re-entry token), size onlinehold (expiry, unix s), status qh (1 web, 2 chat),
 * title sendurl (logged-in domain), updateTime szyxdoorkey (door key).
 */
public class UpdateInfo {
    private int versionCode;
    private int priority;
    private String versionName = "";
    private String fileName = "";
    private String loadUrl = "";
    private String description = "";
    private String md5 = "";
    private int size;
    private int status;
    private String title = "";
    private String updateTime = "";

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
