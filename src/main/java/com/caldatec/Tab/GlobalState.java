package com.caldatec.Tab;

/**
 * 全局状态
 */

public class GlobalState {
    /**
     * Process-wide static state shared across screens, with no synchronization.
     */
    public static int playMode = 0;
    public static int playSubMode = 0;
    public static int ticketCount = 0;
    /**
     * Strings start empty rather than null.
     */
    public static String numbers = "";
    public static String selectTime = "";
    public static String betCode = "";
    public static String logs = "";
    public static String logDetail = "";
    public static String remark = "";
    public static int logClassId = 0;
    /**
     * Stays null until setNumberList is called.
     */
    public static String [] numberList = null;
    public static int moneyMode = 0;
    public static int multiplier = 0;

    public static int getPlayMode() {
        return playMode;
    }

    public static void setPlayMode(int playMode) {
        GlobalState.playMode = playMode;
    }

    public static int getTicketCount() {
        return ticketCount;
    }

    public static void setTicketCount(int ticketCount) {
        GlobalState.ticketCount = ticketCount;
    }

    public static String getNumbers() {
        return numbers;
    }

    public static void setNumbers(String numbers) {
        GlobalState.numbers = numbers;
    }

    public static String getSelectTime() {
        return selectTime;
    }

    public static void setSelectTime(String selectTime) {
        GlobalState.selectTime = selectTime;
    }

    public static String getBetCode() {
        return betCode;
    }

    public static void setBetCode(String betCode) {
        GlobalState.betCode = betCode;
    }

    public static String getLogs() {
        return logs;
    }

    public static void setLogs(String logs) {
        GlobalState.logs = logs;
    }

    public static String getLogDetail() {
        return logDetail;
    }

    public static void setLogDetail(String logDetail) {
        GlobalState.logDetail = logDetail;
    }

    public static String getRemark() {
        return remark;
    }

    public static void setRemark(String remark) {
        GlobalState.remark = remark;
    }

    public static int getLogClassId() {
        return logClassId;
    }

    public static void setLogClassId(int logClassId) {
        GlobalState.logClassId = logClassId;
    }

    public static String[] getNumberList() {
        return numberList;
    }

    public static void setNumberList(String [] numberList) {
        // Stores the caller's array itself, so later changes to it show through here.
        GlobalState.numberList = numberList;
    }

    public static int getMoneyMode() {
        return moneyMode;
    }

    public static void setMoneyMode(int moneyMode) {
        GlobalState.moneyMode = moneyMode;
    }
}
