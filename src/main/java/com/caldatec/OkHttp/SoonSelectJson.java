/*
 * Plain data holder whose public fields carry values, with no logic or accessors.
 */
package com.caldatec.OkHttp;

public class SoonSelectJson {
    public int s;
    public int sendtotal;
    public String selectnumber;//选中数字
    public String strarray;//选中数字价格数组
    public String logsszd;
    public String logsstr;
    public Object setsoon;
    public String m;
    public String credits_remaining;
    public String credits_use;
    public int isnumbermoney;
    /**
     * Set explicitly to 0, the same as the int default.
     */
    public int sidingwei = 0;

}
