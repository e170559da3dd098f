package com.caldatec.Bluetooth;

import android.annotation.SuppressLint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 格式化打印内容
 */
public class ReceiptFormatter {

    /**
     * 小票打印宽度
     */
    private int width = 30;

    private final List<Object> items = new ArrayList<Object>();

    /**
     * Shared by every instance and cleared at the start of each call, so calls must not overlap.
     * toString returns a separate copy.
     */
    private static StringBuffer sb = new StringBuffer();

    /**
     * 设置打印内容垂直位置居中
     *
     * @param str  居中的串
     */
    public String center(String str) {
        sb.delete(0, sb.length());
        int l = byteLength(str);

        // Width is counted in GB2312 bytes, where a Chinese character counts as 2. For example,
        // "测试" is 4 bytes, giving (30-4)/2 = 13 spaces. A string wider than 30 gets no padding.
        int start = (width - l) / 2;
        for (int i = 0; i < start; i++) {
            sb.append(" ");
        }
        sb.append(str);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 附加显示文本
     */
    public String line(String str) {
        sb.delete(0, sb.length());
        sb.append(str);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 格式化显示表格
     */
    public String table(LinkedHashMap<String, List<String>> datas) {
        sb.delete(0, sb.length());
        List<Object> values = new ArrayList<Object>();
        List<Object> kv = new ArrayList<Object>();

        // 计算每列宽度

        Iterator<List<String>> values1 = datas.values().iterator();
        while (values1.hasNext()) {
            List<String> entryValue = values1.next();
            for (String value : entryValue) {
                // Priced entries have the form "number$odds$amount". Index 2 is read, so all three
                // parts must be present.
                if (value.contains("$")) {
                    String[] tempPrice = value.split("[$]");
                    if (tempPrice == null || tempPrice.length == 0) {
                        continue;
                    }
                    values.add(tempPrice[0]);
                    kv.add(tempPrice[2]);
                }
            }
        }
        int maxLength0 = maxWidth(values.toArray());
        int maxLength2 = maxWidth(kv.toArray());

        // The amount column is never narrower than its header "金额\n", which is 5 bytes.
        if (maxLength2 < byteLength("金额" + "\n")) {
            maxLength2 = byteLength("金额" + "\n");
        }

        int lenl = byteLength("号码");
        int len1 = (maxLength0 - lenl) / 2;
        for (int i = 0; i < len1; i++) {
            sb.append(" ");
        }
        sb.append("号码");

        int lenll = byteLength("赔率");
        // This is half the space left for the odds column. For example, with maxLength0=6 and
        // maxLength2=5: (30-6-5-4)/2 = 7.
        int len1l = (width - maxLength0 - maxLength2 - lenll) / 2;
        for (int i = 0; i < len1l + len1; i++) {
            sb.append(" ");
        }
        sb.append("赔率");

        int lenlll = byteLength("金额" + "\n");
        int len1ll = (maxLength2 - lenlll) / 2;
        for (int i = 0; i < len1l + len1ll; i++) {
            sb.append(" ");
        }
        sb.append("金额" + "\n");

        // 设置表格内容

        Set<Map.Entry<String, List<String>>> entrys = datas.entrySet();
        for (Map.Entry<String, List<String>> entry : entrys) {
            // An empty key prints its rows with no group heading.
            if (!"".equals(entry.getKey())) {
                sb.append(entry.getKey() + "\n");
            }

            List<String> entryValue = entry.getValue();
            for (String value : entryValue) {
                if (value.contains("$")) {
                    String[] tempPrice = value.split("[$]");
                    if (tempPrice == null || tempPrice.length == 0) {
                        continue;
                    }
                    sb.append(tempPrice[0]);
                    for (int i = 0; i < (maxLength0
                            - byteLength(tempPrice[0]) + len1l + byteLength("赔率") / 2) - 2; i++) { // 前半段还剩下的宽度-自身的一半宽度
                        sb.append(" ");
                    }
                    sb.append(tempPrice[1]);
                    for (int i = 0; i < byteLength("赔率") / 2 + len1l + 2
                            - byteLength(tempPrice[1]) + len1ll; i++) {
                        sb.append(" ");
                    }
                    sb.append(tempPrice[2] + "\n");
                } else {
                    // A plain value is repeated to fill a separator line. For example, "-" is 1
                    // byte, so it is printed 30/1-1 = 29 times before the newline.
                    for (int i = 0; i < width / byteLength(value)
                            - byteLength("\n"); i++) {
                        sb.append(value);
                    }
                    sb.append("\n");
                }

            }

        }

        return sb.toString();
    }

    /**
     * 得出最大长度
     */
    private static int maxWidth(Object[] values) {
        int len = 0;
        for (Object o : values) {
            int byteLength = byteLength(o.toString());
            if (byteLength > len) {
                len = byteLength;
            }
        }

        return len;
    }

    /**
     * GB2312 编码下的字节长度
     */
    @SuppressLint("NewApi")
    private static int byteLength(String str) {
        // null is measured as "null", 4 bytes, which is what StringBuffer.append writes for it.
        return str == null ? "null".getBytes(Charset.forName("GB2312")).length
                : str.getBytes(Charset.forName("GB2312")).length;
    }


}
