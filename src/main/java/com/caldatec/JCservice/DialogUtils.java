/*
 * Static helpers shared by the page code: alert dialogs (one of which hands the activity to
 * MainExit.logout on confirm), dp-to-pixel conversion, decimal arithmetic on doubles, and an
 * AmountKeypad launcher. The arithmetic helpers build each BigDecimal from Double.toString, so 0.1
 * is treated as exactly 0.1 rather than its binary expansion. Add and subtract turn the exact
 * result back into a double and pass it through roundDouble, while divide rounds within the
 * BigDecimal division itself.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.caldatec.R;
import com.caldatec.keyboard.AmountKeypad;
import com.caldatec.view.MainExit;

import java.math.BigDecimal;

public class DialogUtils {

    /**
     * 将float数字转换成字符串，小数部分为零时去掉小数点
     *
     * @param data 转换的数值
     */
    public static String floatToPlainString(float data) {
        // String.valueOf gives the float's shortest decimal form, and toPlainString removes
        // exponent notation, so 1e10f becomes "10000000000" rather than "1.0E10".
        String originData = new BigDecimal(String.valueOf(data)).toPlainString();
        if (originData.contains(".")) {
            String string[] = originData.split("\\.");
            // Example: "2.0" splits into "2" and "0", the fraction parses to 0, and "2" is
            // returned, while "2.5" is returned unchanged.
            int afterPoint = Integer.parseInt(string[1]);
            if (afterPoint <= 0)
                return string[0];
        }
        return originData;
    }

    public static void showAlert(Activity context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    public static String getContextSimpleName(Context context) {
        String name = context.toString();
        // Takes the text between the last dot and the "@" of Object.toString output, so
        // "pkg.MainActivity@1a2b" yields "MainActivity". Without an "@", indexOf returns -1 and
        // substring throws.
        String resultName = name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
        return resultName;
    }

    public static void showAlertWithExit(final Activity activity, String title, String msg) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The logout call runs before the dismiss, so the dialog is still open while
                // MainExit.logout works with the activity.
                MainExit.logout(activity);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 11 dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divideDouble(double v1, double v2, int scale) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(v1));
        // The quotient is rounded half up to scale places, so divideDouble(1, 3, 2) returns 0.33.
        // A zero divisor makes BigDecimal.divide throw ArithmeticException.
        return bigDecimal.divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();//BigDecimal.ROUND_HALF_UP,四舍五入
    }

    /***
     * 减法：
     * @param v1 被减数
     * @param v2 减数
     * @param scale 表示表示需要精确到小数点以后几位。
     * */
    public static double subtractDouble(double v1, double v2, int scale) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(v1));
        // The exact difference is converted to a double first, and roundDouble then re-parses that
        // double from its string form.
        double dv = bigDecimal.subtract(new BigDecimal(Double.toString(v2))).doubleValue();
        return roundDouble(dv, scale, BigDecimal.ROUND_HALF_UP);
    }

    /***
     * 加法：
     * @param v1 被增数
     * @param v2 加数
     * @param scale 表示表示需要精确到小数点以后几位。
     * */
    public static double addDouble(double v1, double v2, int scale) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(v1));
        double dv = bigDecimal.add(new BigDecimal(Double.toString(v2))).doubleValue();
        return roundDouble(dv, scale, BigDecimal.ROUND_HALF_UP);//四舍五入;
    }

    /**
     * @param d     需要进行四舍五入的数字
     * @param scale 表示表示需要精确到小数点以后几位
     * @param mode  四舍五入的处理方式
     * @return 四舍五入后的结果
     */
    public static double roundDouble(double d, int scale, int mode) {
        // Building from Double.toString keeps the printed decimal digits, so 2.345 at scale 2 with
        // ROUND_HALF_UP gives 2.35.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(d));
        return bigDecimal.setScale(scale, mode).doubleValue();
    }

    public static void showKeyboardFor(final Activity activity, final EditText editText, final View rootView) {
        editText.requestFocus();
        // TYPE_NULL keeps the system soft keyboard from opening, so only the AmountKeypad writes
        // into the field.
        editText.setInputType(InputType.TYPE_NULL);
        AmountKeypad amountKeypad = new AmountKeypad(activity, activity, rootView, editText, 1);
        amountKeypad.show();
        // The field is cleared after the keypad is shown, so every call starts from an empty
        // amount.
        editText.setText("");
        editText.setInputType(editText.getInputType());
    }
}
