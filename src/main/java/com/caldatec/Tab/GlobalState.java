/*
 * Holds app-wide values in public static fields, most with a plain static getter and setter, so
 * screens can hand values to one another without intents. The values cover bet-change and detail
 * hand-off flags, the current issue details, domain, login and account values. Fields can be read
 * or written directly or through the accessors, and they last only as long as the process.
 */
package com.caldatec.Tab;

/**
 * 全局状态
 */

public class GlobalState {
    /** 1 once bets are sent or refunded: the fast-betting tab rebuilds when it is shown next. */
    public static int betsChanged = 0;
    public static int playSubMode = 0;
    /** 2 when a bill row hands its issue (detailIssueNo, detailDocom, detailComId) to the detail tab. */
    public static int detailSource = 0;
    /**
     * Filled together with detailSource = 2. The defaults are empty strings, not null.
     */
    public static String detailIssueNo = "";
    public static String detailDocom = "";
    public static String detailComId = "";
    public static String logId = "";
    /**
     * FgSoonSelectNumber and FgTbtx read their domain from the "userSP" preferences, not from this
     * field.
     */
    public static String domain = "";
    public static String loginType = "";
    public static int passChangeForced = 0;
    /**
     * Stays null until setDomainList is called.
     */
    public static String [] domainList = null;
    public static int accountId = 0;
    public static int noticeShown = 0;

    public static int getBetsChanged() {
        return betsChanged;
    }

    public static void setBetsChanged(int betsChanged) {
        GlobalState.betsChanged = betsChanged;
    }

    public static int getDetailSource() {
        return detailSource;
    }

    public static void setDetailSource(int detailSource) {
        GlobalState.detailSource = detailSource;
    }

    public static String getDetailIssueNo() {
        return detailIssueNo;
    }

    public static void setDetailIssueNo(String detailIssueNo) {
        GlobalState.detailIssueNo = detailIssueNo;
    }

    public static String getDetailDocom() {
        return detailDocom;
    }

    public static void setDetailDocom(String detailDocom) {
        GlobalState.detailDocom = detailDocom;
    }

    public static String getDetailComId() {
        return detailComId;
    }

    public static void setDetailComId(String detailComId) {
        GlobalState.detailComId = detailComId;
    }

    public static String getLogId() {
        return logId;
    }

    public static void setLogId(String logId) {
        GlobalState.logId = logId;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String domain) {
        GlobalState.domain = domain;
    }

    public static String getLoginType() {
        return loginType;
    }

    public static void setLoginType(String loginType) {
        GlobalState.loginType = loginType;
    }

    public static int getPassChangeForced() {
        return passChangeForced;
    }

    public static void setPassChangeForced(int passChangeForced) {
        GlobalState.passChangeForced = passChangeForced;
    }

    public static String[] getDomainList() {
        return domainList;
    }

    /**
     * Stores the array reference as given, so a caller that later changes its array changes what
     * getDomainList returns.
     */
    public static void setDomainList(String [] domainList) {
        GlobalState.domainList = domainList;
    }

    public static int getAccountId() {
        return accountId;
    }

    public static void setAccountId(int accountId) {
        GlobalState.accountId = accountId;
    }
}
