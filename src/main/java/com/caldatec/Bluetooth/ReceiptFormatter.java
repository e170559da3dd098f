/*
 * Builds plain-text receipt lines padded with spaces for a 30-column printer. Width is measured as
 * GB2312 byte length, so each Chinese character counts as two columns. center and line each return
 * one newline-terminated string, and table lays out a header row plus "number$odds$amount" rows
 * grouped under section keys. All three reuse one static StringBuffer, cleared at the start of
 * every call and shared by all instances.
 */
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

    private static StringBuffer sb = new StringBuffer();

    /**
     * 设置打印内容垂直位置居中
     *
     * @param str  居中的串
     */
    public String center(String str) {
        sb.delete(0, sb.length());
        int l = byteLength(str);

        // Left padding is half the free width, rounded down: a 10-byte string gets (30-10)/2 = 10
        // spaces. A string wider than 30 gives a negative start and no padding.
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
        List<Object> numbers = new ArrayList<Object>();
        List<Object> amounts = new ArrayList<Object>();

        // 计算每列宽度

        Iterator<List<String>> groups = datas.values().iterator();
        // This first pass only measures. The widest number (part 0) and the widest amount (part 2)
        // across all groups set the column widths used by the header and every row.
        while (groups.hasNext()) {
            List<String> entryValue = groups.next();
            for (String value : entryValue) {
                if (value.contains("$")) {
                    String[] parts = value.split("[$]");
                    if (parts == null || parts.length == 0) {
                        continue;
                    }
                    numbers.add(parts[0]);
                    amounts.add(parts[2]);
                }
            }
        }
        int numberWidth = maxWidth(numbers.toArray());
        int amountWidth = maxWidth(amounts.toArray());

        // The amount column is at least as wide as its header plus the newline, which is 5 bytes.
        if (amountWidth < byteLength("金额" + "\n")) {
            amountWidth = byteLength("金额" + "\n");
        }

        int numberHeaderWidth = byteLength("号码");
        int numberPad = (numberWidth - numberHeaderWidth) / 2;
        for (int i = 0; i < numberPad; i++) {
            sb.append(" ");
        }
        sb.append("号码");

        int oddsHeaderWidth = byteLength("赔率");
        // This is half the space left for the odds column. For example, with numberWidth=6 and
        // amountWidth=5: (30-6-5-4)/2 = 7.
        int oddsGap = (width - numberWidth - amountWidth - oddsHeaderWidth) / 2;
        for (int i = 0; i < oddsGap + numberPad; i++) {
            sb.append(" ");
        }
        sb.append("赔率");

        int amountHeaderWidth = byteLength("金额" + "\n");
        int amountPad = (amountWidth - amountHeaderWidth) / 2;
        for (int i = 0; i < oddsGap + amountPad; i++) {
            sb.append(" ");
        }
        sb.append("金额" + "\n");

        // 设置表格内容

        Set<Map.Entry<String, List<String>>> entries = datas.entrySet();
        // Each non-empty key is printed on its own line before its rows. An empty key lets its
        // rows follow the previous ones directly.
        for (Map.Entry<String, List<String>> entry : entries) {
            if (!"".equals(entry.getKey())) {
                sb.append(entry.getKey() + "\n");
            }

            List<String> entryValue = entry.getValue();
            for (String value : entryValue) {
                if (value.contains("$")) {
                    String[] parts = value.split("[$]");
                    if (parts == null || parts.length == 0) {
                        continue;
                    }
                    sb.append(parts[0]);
                    // Fills the rest of the number column, then the gap, then half of the 4-byte
                    // odds header, less 2. With numberWidth 6, a 2-byte number and oddsGap 7, that
                    // gives 6-2+7+2-2 = 11 spaces.
                    for (int i = 0; i < (numberWidth
                            - byteLength(parts[0]) + oddsGap + byteLength("赔率") / 2) - 2; i++) { // 前半段还剩下的宽度-自身的一半宽度
                        sb.append(" ");
                    }
                    sb.append(parts[1]);
                    // Pads by the other half of the header, the gap, 2 more and amountPad, less
                    // the odds value's width, to line the amount up under its header. With oddsGap
                    // 7, amountPad 0 and 4-byte odds, that gives 2+7+2-4 = 7 spaces.
                    for (int i = 0; i < byteLength("赔率") / 2 + oddsGap + 2
                            - byteLength(parts[1]) + amountPad; i++) {
                        sb.append(" ");
                    }
                    sb.append(parts[2] + "\n");
                } else {
                    // A value without "$" is treated as a separator and repeated
                    // width/byteLength-1 times; for example, "-" gives 30/1-1 = 29 copies.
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
        // Starts at 0, so an empty array yields a width of 0.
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
        // A null string is measured as the four-byte text "null", which is what
        // StringBuffer.append prints for it.
        return str == null ? "null".getBytes(Charset.forName("GB2312")).length
                : str.getBytes(Charset.forName("GB2312")).length;
    }


}
