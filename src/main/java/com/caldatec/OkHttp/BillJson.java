/*
 * Holds the reply as public fields with no behaviour: a status s and message m, issue-number lists
 * and a start and end range, two keys, and two nested item lists.
 */
package com.caldatec.OkHttp;

import java.util.List;

/** Reply of the bill, draw result and password-init calls. */
public class BillJson {
    public int s;
    public String m;
    public String teshupasswd;
    public String[] IssueNoSelect;
    public int[] IssueNo;
    public int s_issueno_start;
    public int s_issueno_end;
    public int lastKey;
    public int firstKey;
    public List<BillItem> billitem;
    public List<NumberAwarditem> numberawarditem;

    public static class BillItem {
        public String i;
        public String m;
        public String hs;
        public String am;
        public String zyk;
        public String s;
        public String cid;
    }

    /**
     * One draw record: n0 to n7 hold eight values as strings, with at, is and stat beside them.
     */
    public static class NumberAwarditem {
        public String at;
        public String is;
        public String n0;
        public String n1;
        public String n2;
        public String n3;
        public String n4;
        public String n5;
        public String n6;
        public String n7;
        public String stat;
    }
}
