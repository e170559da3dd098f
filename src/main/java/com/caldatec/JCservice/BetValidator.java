/*
 * Checks a bet entry, made of a number string and an amount, and shows a Chinese alert dialog for
 * the first problem found. validate runs checkNumber, which counts X wildcards, checks the length
 * and stores the chosen bet class id in selectedId. Only when that returns 200 does checkAmount
 * look up that class in SoonHitJson's class map and test the amount against its limits. The two
 * checks share selectedId and limitText, so checkAmount depends on checkNumber having run first in
 * the same validate call.
 */
package com.caldatec.JCservice;

import android.app.Activity;

import com.caldatec.OkHttp.SoonHitJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BetValidator {

    private Activity activity;
    private String numberInput;
    private String amountInput;
    /**
     * When true, a four-digit number without X maps to class 107 instead of 5.
     */
    private boolean allowSpecial;

    private Map<Integer, SoonHitJson.ClassList> classes;
    /**
     * Class key chosen by checkNumber. A value of 0 means no class matched, which checkAmount
     * reports as code 4.
     */
    private int selectedId = 0;
    private ArrayList<Integer> digits;
    /**
     * Formatted limit inserted into the amount alerts; it is set only for codes 1 and 2.
     */
    private String limitText = "";

    public BetValidator(Activity activity, String number, String amount, boolean allowXNum) {
        this.activity = activity;
        this.numberInput = number;
        this.amountInput = amount;
        this.allowSpecial = allowXNum;
    }

    /**
     * Returns true only when both checks return 200. On failure it shows the alert for the failing
     * check and returns false.
     */
    public boolean validate() {
        boolean valid = false;
        int numberError = checkNumber();
        if (numberError == 200) {
            int amountError = checkAmount();
            if (amountError == 200) {
                valid = true;
            } else {
                showAmountError(amountError);
            }
        } else {
            showNumberError(numberError);
        }
        return valid;
    }

    private void showNumberError(int error) {
        switch (error) {
            case 0:
                DialogUtils.showAlert(activity, "提示框", "请填写号码！");
                break;
            case 1:
                DialogUtils.showAlert(activity, "提示框", "没有该号码！");
                break;
            case 2:
                DialogUtils.showAlert(activity, "提示框", "号码只允许数字和X号！");
                break;
            case 3:
                DialogUtils.showAlert(activity, "提示框", "号码最多2个X号！");
                break;
            case 4:
                DialogUtils.showAlert(activity, "提示框", "没有该号码！");
                break;
        }
    }

    private void showAmountError(int error) {
        switch (error) {
            case 1:
                DialogUtils.showAlert(activity, "提示框", "不能超出单注上限" + limitText + "！");
                break;
            case 2:
                DialogUtils.showAlert(activity, "提示框", "下注金额不能低于" + limitText + "！");
                break;
            case 3:
                DialogUtils.showAlert(activity, "提示框", "金额不能带小数点！");
                break;
            case 4:
                DialogUtils.showAlert(activity, "提示框", "没有该号码！");
                break;
            case 5:
                DialogUtils.showAlert(activity, "提示框", "金额必须为数字！");
                break;
            case 6:
                DialogUtils.showAlert(activity, "提示框", "金额不能为空！");
                break;
        }
    }

    /**
     * Codes: 2 when anything other than digits and X appears, 1 for a wrong length or an X in a
     * number shorter than four, 3 for more than two X. Examples: 123 gives 200 and id 7; 1X2 gives
     * 1; 1X34 gives 200 with the id found under parent 4; XXX4 gives 3.
     */
    private int checkNumber() {
        int code = 200;
        if (!this.numberInput.matches("^[xX0-9]+$")) {
            code = 2;
        } else {
            int len = this.numberInput.length();
            int xCount = parseDigits();
            if (len == 0) code = 0;
            else if (len <= 1 || len > 4 || (xCount > 0 && len < 4)) code = 1;
            else if (xCount > 2) code = 3;
            if ((xCount == 0) && (len <= 3 || this.allowSpecial)) {
                joinDigits();
            }
            // Two X pick from classes whose parent id is 1 and one X from parent id 4. Without X,
            // the id is fixed by length: 2 gives 6, 3 gives 7, and 4 gives 5, or 107 when
            // allowSpecial is set.
            if (xCount > 0) {
                if (xCount == 2) selectedId = findClassId(1);
                else selectedId = findClassId(4);
            } else {
                if (len == 4 && this.allowSpecial) selectedId = 107;
                else if (len == 4) selectedId = 5;
                else if (len == 3) selectedId = 7;
                else if (len == 2) selectedId = 6;
            }
        }
        return code;
    }

    /**
     * Returns the first key, in the map's iteration order, whose class has parent id pid and a
     * name n equal to the number's pattern. Returns 0 when none matches.
     */
    private int findClassId(int pid) {
        this.classes = SoonHitJson.getClassList();
        int key = 0;
        for (Integer id : this.classes.keySet()) {
            if (this.classes.get(id).pid == pid && this.classes.get(id).n.equals(stripNonLetters(this.numberInput).toUpperCase())) {
                key = id;
                break;
            }
        }
        return key;
    }

    /**
     * Replaces each non-letter with the character 口 and keeps letters, so 12X4 becomes 口口X口.
     * findClassId then upper-cases the result so that x and X match alike.
     */
    private static String stripNonLetters(String input) {
        Pattern pattern = Pattern.compile("[^A-Za-z]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("口").trim();
    }

    private String joinDigits() {
        Collections.sort(this.digits);
        Iterator<Integer> it = this.digits.iterator();
        String str = "";
        while (it.hasNext()) {
            str += it.next();
        }
        return str;
    }

    /**
     * Rebuilds digits from numberInput and returns the X count. Every other character is parsed as
     * one digit, which holds because checkNumber first matched the digits-and-X pattern.
     */
    private int parseDigits() {
        int xCount = 0;
        digits = new ArrayList<Integer>();
        for (int i = 0; i < this.numberInput.length(); i++) {
            String str = this.numberInput.substring(i, i + 1);
            if (str.equals("x") || str.equals("X")) {
                xCount++;
            } else {
                digits.add(Integer.parseInt(str));
            }
        }
        return xCount;
    }

    /**
     * Codes: 5 for a non-numeric amount, 6 for an empty one, 4 when there is no class, 1 above the
     * class's o, 2 below its l, and 3 for a fractional amount when the minimum has no fraction.
     * Example: a minimum of 1.0 gives minText 1.0, which counts as whole, so 5.5 yields 3 while
     * 5.0 passes.
     */
    private int checkAmount() {
        int code = 200;
        if (!isNumeric(this.amountInput)) {
            code = 5;
        } else if (this.amountInput.equals("")) {
            code = 6;
        } else {
            classes = SoonHitJson.getClassList();
            if (selectedId > 0) {
                float amount = Float.parseFloat(this.amountInput);
                float max = classes.get(selectedId).o;
                float min = classes.get(selectedId).l;
                System.out.println(selectedId + "====================" + min);
                String minText= String.valueOf(min);
                if (amount > max) {
                    code = 1;
                    limitText = DialogUtils.floatToPlainString(max);
                } else if (amount < min) {
                    code = 2;
                    limitText = DialogUtils.floatToPlainString(min);
                } else if (!hasNonZeroDecimal(minText) && hasNonZeroDecimal(this.amountInput)) {
                    code = 3;
                }
            } else {
                code = 4;
            }
        }
        return code;
    }

    private boolean isNumeric(String value) {
        // Allows an optional leading minus, digits and at most one dot, with at least one digit;
        // the empty string also matches.
        return Pattern.compile("^(-?(\\d+\\.?\\d*|\\.\\d+))?$").matcher(value).matches();
    }

    /**
     * True only when the text after the first dot parses to a positive integer: 2.50 is true,
     * while 3.0, 4. and text without a dot are false.
     */
    private boolean hasNonZeroDecimal(String number) {
        boolean hasDecimal = true;
        String str = String.valueOf(number);
        if (str.contains(".")) {
            String[] parts = str.split("\\.");
            if ((parts != null) && (parts.length > 1)) {
                int dec = Integer.parseInt(parts[1]);
                if (dec <= 0) {
                    hasDecimal = false;
                }
            } else {
                hasDecimal = false;
            }
        } else {
            hasDecimal = false;
        }
        return hasDecimal;
    }
}
