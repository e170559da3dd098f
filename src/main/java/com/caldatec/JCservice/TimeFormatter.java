/*
 * Turns a Unix timestamp in seconds, given as text, into a local date-time string.
 */
package com.caldatec.JCservice;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具类
 */
public class TimeFormatter {

    /**
     * 将时间戳转换为格式化时间字符串
     *
     * @param timestampStr 时间戳字符串
     * @return 格式化后的时间字符串，格式为：yyyy-MM-dd HH:mm:ss
     */
    public static String formatTimestamp(String timestampStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int seconds = Integer.parseInt(timestampStr);
        // The 1000L literal widens the product to long, so the millisecond value does not overflow
        // int.
        return simpleDateFormat.format(new Date(seconds * 1000L));
    }

}
