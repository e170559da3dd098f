/*
 * Drives a number-and-amount entry form. Touching either field opens a custom NumberKeypad, and
 * onInputDone moves from the number field to the amount field and then on to validation and
 * submission. Number validation sets classId from the digit count, the X count and the szx
 * checkbox, and looks up X patterns in the class list cached in SoonHitJson. Amount validation
 * then checks the limits of that class, so validateNumber must run first. A submission posts
 * either a single entry or, when qz is checked on a four-digit number, every distinct permutation,
 * and only after comparing the total with the remaining credits. Server replies refresh the order,
 * print and stop-number adapters, the tabCallback message and the static credit value held in
 * SoonHitJson.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.Tab.FgPass;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners;
import com.caldatec.Tab.adapter.OrderListAdapter;
import com.caldatec.Tab.adapter.PrintListAdapter;
import com.caldatec.Tab.adapter.StopNumberAdapter;
import com.caldatec.keyboard.NumberKeypad;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendNumberPage {
    protected View rootView;
    protected Activity activity;
    protected Context context;
    /**
     * The two checkboxes exclude each other through their listeners, and szx also decides whether
     * the showxian label is visible.
     */
    private CheckBox szxCheckBox, qzCheckBox;
    private EditText moneyEdit, numberEdit;
    private TextView showXianText;
    private LinearLayout jiaopiaoLayout;
    /**
     * number and money are snapshots of the field text. They are re-read at several points before
     * validation and submission, not kept in sync live.
     */
    private String host, money, number;
    private Map<Integer, SoonHitJson.ClassList> classMap;
    /**
     * Set to 1 when szx is checked and 0 otherwise; it is sent in the chacknumbermoney query and
     * in the single-entry post string.
     */
    private int szxFlag = 0;
    /**
     * Filled by parseNumberDigits with the non-X digits of number, and read by sortAndShowNumbers.
     */
    private ArrayList<Integer> numberDigits;
    /**
     * credits is parsed from SoonHitJson in onMoneyEntered. totalAmount is the stake compared with
     * it, set by buildCombinations or submitOrder.
     */
    private float credits = 0, totalAmount = 0;
    /**
     * Written by validateNumber and read by checkMoneyAmount. It keeps its earlier value when no
     * branch in validateNumber assigns it, for example for a five-digit number without X.
     */
    private int classId = 0;
    /**
     * The formatted limit that checkMoneyAmount stores for the messages in showMoneyError.
     */
    private String limitText = "";
    private OrderListAdapter orderList;
    private PrintListAdapter printPanel;
    private StopNumberAdapter stopNumberPanel;
    private TabListeners.TabCallback tabCallback;

    public SendNumberPage(Activity activity, Context context, View view, OrderListAdapter orderList,
                          PrintListAdapter printPanel, StopNumberAdapter stopNumberPanel,
                          String host, TabListeners.TabCallback tabCallback) {
        this.activity = activity;
        this.context = context;
        this.rootView = view;
        this.orderList = orderList;
        this.printPanel = printPanel;
        this.stopNumberPanel = stopNumberPanel;
        this.host = host;
        this.tabCallback = tabCallback;

        // Views are looked up at once, so rootView must already contain the send form.
        initViews();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        numberEdit = rootView.findViewById(R.id.sendnumber);
        // These are only the starting snapshots; later steps read the fields again.
        number = numberEdit.getText().toString().toUpperCase();

        moneyEdit = rootView.findViewById(R.id.sendmoney);
        money = moneyEdit.getText().toString();

        szxCheckBox = rootView.findViewById(R.id.sendszx);
        qzCheckBox = rootView.findViewById(R.id.sendqz);
        showXianText = rootView.findViewById(R.id.showxian);

        // Only showFrankMoney makes this row visible again, and only when the reply carries a jiao
        // type and a jiao number.
        hideJiaopiaoLayout();
        setupCheckBoxListeners();
    }

    /**
     * 隐藏交票布局
     */
    private void hideJiaopiaoLayout() {
        jiaopiaoLayout = rootView.findViewById(R.id.L_jiaopiao_text);
        jiaopiaoLayout.setVisibility(View.GONE);
    }

    /**
     * 设置复选框监听器
     */
    private void setupCheckBoxListeners() {
        // Checking szx first unchecks qz. If that fires qz's listener and hides showxian, the next
        // line shows it again, so showxian ends visible.
        szxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    qzCheckBox.setChecked(false);
                    showXianText.setVisibility(View.VISIBLE);
                } else {
                    showXianText.setVisibility(View.GONE);
                }
            }
        });

        qzCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking qz unchecks szx, and both states of qz hide showxian.
                    szxCheckBox.setChecked(false);
                    showXianText.setVisibility(View.GONE);
                } else {
                    showXianText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 绑定触摸事件监听器
     */
    public void bindTouchListeners() {
        numberEdit = rootView.findViewById(R.id.sendnumber);
        // On ACTION_DOWN the keypad opens and false is returned, so the EditText still receives
        // the event. ACTION_UP is consumed by returning true, and other actions pass through.
        numberEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showNumberKeyboard();
                    return false;
                }
                return event.getAction() == MotionEvent.ACTION_UP;
            }
        });

        moneyEdit = rootView.findViewById(R.id.sendmoney);
        moneyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The old amount is cleared before the keypad opens, so each touch starts a
                    // new amount.
                    moneyEdit.setText("");
                    showMoneyKeyboard();
                    return false;
                }
                return event.getAction() == MotionEvent.ACTION_UP;
            }
        });
    }

    /**
     * 获取视图ID
     */
    private int getViewId(EditText editText) {
        return editText.getId();
    }

    /**
     * 显示数字键盘
     */
    public void showNumberKeyboard() {
        numberEdit = rootView.findViewById(R.id.sendnumber);
        numberEdit.requestFocus();
        // TYPE_NULL keeps the system keyboard away. The keypad gets mode 1 here and mode 2 in
        // showMoneyKeyboard, and this page is passed to it.
        numberEdit.setInputType(InputType.TYPE_NULL);

        NumberKeypad numberKeypad = new NumberKeypad(activity, context, rootView, numberEdit, 1, this);
        numberKeypad.show();
        // Clearing after show means that reopening the number keypad discards the previous number.
        numberEdit.setText("");
    }

    /**
     * 显示金额键盘
     */
    public void showMoneyKeyboard() {
        moneyEdit = rootView.findViewById(R.id.sendmoney);
        moneyEdit.requestFocus();
        moneyEdit.setInputType(InputType.TYPE_NULL);

        int inputType = moneyEdit.getInputType();
        moneyEdit.setInputType(InputType.TYPE_NULL);

        NumberKeypad amountKeypad = new NumberKeypad(activity, context, rootView, moneyEdit, 2, this);
        amountKeypad.show();

        moneyEdit.setInputType(inputType);

        // Opening the amount keypad also re-checks the current number. A valid number triggers
        // checkNumberMoney, while an invalid one shows its error and reopens the number keypad.
        numberEdit = rootView.findViewById(R.id.sendnumber);
        number = numberEdit.getText().toString();

        int numberStatus = validateNumber();
        if (numberStatus == 200) {
            checkNumberMoney();
        } else {
            showNumberError(numberStatus);
            showNumberKeyboard();
        }
    }

    /**
     * 输入完成回调
     */
    public void onInputDone(EditText inputEdit) {
        // The choice depends on the view id: finishing the number opens the amount keypad, and
        // finishing the amount runs validation and submission.
        int viewId = getViewId(inputEdit);
        if (viewId == R.id.sendnumber) {
            showMoneyKeyboard();
        } else if (viewId == R.id.sendmoney) {
            onMoneyEntered();
        }
    }

    /**
     * 检查号码和金额
     */
    public void checkNumberMoney() {
        number = numberEdit.getText().toString();
        szxFlag = szxCheckBox.isChecked() ? 1 : 0;

        // The number and szxFlag are appended directly to the GET query string.
        String url = "http://" + host + "/appindex.php?action=chacknumbermoney&post_number=" + number + "&sizixian=" + szxFlag;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SoonHitJson>() {
            @Override
            public void onResponse(SoonHitJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳定，请重新获取赔率！");
            }

            public void handleResponse(SoonHitJson hitJson) {
                // A status above 9000 shows an alert whose confirm logs out. A status of 200
                // stores credits_remaining and shows an entry of w. Any other status shows m.
                if (hitJson.s > 9000) {
                    DialogUtils.showAlertWithExit(activity, "提示框", hitJson.m + "");
                } else if (hitJson.s == 200) {
                    // 记录信用额度
                    SoonHitJson.setCreditsRemaining(hitJson.credits_remaining);

                    // Only the first element of w is displayed.
                    if (hitJson.w != null && hitJson.w.size() > 0) {
                        SoonHitJson.frankMoneyJiao frankMoney = hitJson.w.get(0);
                        showFrankMoney(frankMoney);
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", hitJson.m + "");
                }
            }
        });
    }

    /**
     * 显示金额
     */
    public void showFrankMoney(SoonHitJson.frankMoneyJiao frankMoneyJiao) {
        String frank = frankMoneyJiao.frank;
        String moneyText = frankMoneyJiao.money;
        String jiaoNumber = frankMoneyJiao.j;
        int jiaoType = frankMoneyJiao.js;

        // Indexed by js: 1 or 2 picks a label, while 0 keeps the row hidden.
        String[] jiaoTypeArr = new String[]{"", "角票", "随机"};
        TextView jiaopiaoText = rootView.findViewById(R.id.jiaopiao_text);
        TextView jiaopiaoValue = rootView.findViewById(R.id.jiaopiao);

        // The row is shown only when js is positive and j is non-empty. Otherwise it is hidden
        // again, so a row from an earlier reply does not stay on screen.
        if (jiaoType > 0 && !jiaoNumber.equals("")) {
            jiaopiaoText.setText(jiaoTypeArr[jiaoType] + ":");
            jiaopiaoValue.setText(jiaoNumber);
            jiaopiaoLayout.setVisibility(View.VISIBLE);
        } else {
            jiaopiaoLayout.setVisibility(View.GONE);
        }

        TextView tvFrank = rootView.findViewById(R.id.frank);
        TextView tvMoney = rootView.findViewById(R.id.kexia);

        tvFrank.setText(frank);
        tvMoney.setText(moneyText);
    }

    /**
     * 构建组合号码
     */
    private String buildCombinations() {
        // Returns an empty string unless the number has exactly four characters, qz is checked and
        // szx is not. In that case submitOrder falls back to the single-entry string.
        String result = "";
        if (number.length() == 4 && qzCheckBox.isChecked() && !szxCheckBox.isChecked()) {
            // Keys 1 to 4 hold the characters of number in order.
            Hashtable<Integer, String> resttable = new Hashtable<>();
            for (int i = 1; i <= 4; i++) {
                resttable.put(i, number.substring(i - 1, i));
            }

            Iterator<Map.Entry<Integer, String>> it = resttable.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                if (entry.getValue().equals("")) {
                    return result;
                }
            }

            String tempnumber = "", str = "";
            double summoney = 0.0;

            // Four nested loops with all indices distinct visit the 24 orderings. tempnumber
            // records the strings already emitted, so repeated digits give each distinct string
            // once; for example "1123" gives 12 entries.
            for (int a = 1; a <= 4; a++) {
                for (int b = 1; b <= 4; b++) {
                    for (int c = 1; c <= 4; c++) {
                        for (int d = 1; d <= 4; d++) {
                            if (a == b || a == c || a == d || b == c || b == d || c == d) {
                                continue;
                            }
                            String tmp = resttable.get(a) + resttable.get(b) + resttable.get(c) + resttable.get(d);
                            if (tempnumber == null || !tempnumber.contains(tmp)) {
                                tempnumber += tmp + ",";

                                // summoney adds money once for each distinct permutation and is
                                // rounded to two places each time, so 12 permutations of 5 give
                                // 60.
                                summoney = DialogUtils.addDouble(summoney, Double.parseDouble(money), 2);

                                // Entries have the form "digits,money,0" joined by "|", such as
                                // "1234,5,0|1243,5,0". The last field is 0 because this path
                                // requires szx to be unchecked.
                                result += str + tmp + "," + money + ",0";
                                str = "|";
                            }
                        }
                    }
                }
            }
            // This is the total that submitOrder compares with credits.
            totalAmount = Float.parseFloat(String.valueOf(summoney));
        }
        return result;
    }

    /**
     * 加载秒接注单
     */
    public void loadSoonOrder() {
        // Loads the page's starting data. The reply caches the class list and caizhong in
        // SoonHitJson statics, which findClassId and checkMoneyAmount later read.
        String url = "http://" + host + "/appindex.php?action=soonorder";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SoonHitJson>() {
            @Override
            public void onResponse(SoonHitJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，无法获取数据，请退出重新登录！" + e);
            }

            public void handleResponse(SoonHitJson hitJson) {
                if (hitJson == null) {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，无法获取数据，请退出重新登录！");
                    return;
                }

                // Checked in this order: a status above 9000 logs out on confirm; isnumbermoney
                // equal to 1 sets the forced flag and opens FgPass; otherwise every panel is
                // refreshed.
                if (hitJson.s > 9000) {
                    DialogUtils.showAlertWithExit(activity, "提示框", hitJson.m + "");
                } else if (hitJson.isnumbermoney == 1) {
                    GlobalState.setPassChangeForced(hitJson.isnumbermoney);
                    Intent intent = new Intent(activity, FgPass.class);
                    activity.startActivity(intent);
                } else {
                    SoonHitJson.setClassList(hitJson.classList);
                    SoonHitJson.setcaizhong(hitJson.caizhongselect);

                    // 更新订单列表
                    orderList.setWebs(hitJson);

                    // 更新打印列表
                    printPanel.loadPrintTop(hitJson.caizhongselect, hitJson.printitem);

                    // 更新停单
                    if (!hitJson.stopnumber.isEmpty()) {
                        // Only the first stopnumber entry fills the panel.
                        stopNumberPanel.fillRows(hitJson.stopnumber.get(0));
                    }

                    // 更新金额
                    tabCallback.onMessage(hitJson.credits_use + "");
                    // 记录信用额度
                    SoonHitJson.setCreditsRemaining(hitJson.credits_remaining);

                    // Setting GlobalState.noticeShown to 1 stops later loads from showing the
                    // notice again, and the notice is shown only when jsggmode is 1.
                    if (GlobalState.noticeShown == 0 && hitJson.jsggmode == 1) {
                        GlobalState.noticeShown = 1;
                        NoticeDialog.showNotice(activity, hitJson.jsgg);
                    }
                }
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Reset so the credit check below never sees a total from an earlier submit, because
        // buildCombinations sets totalAmount only on its permutation path.
        totalAmount = 0;
        showXianText.setVisibility(View.GONE);

        szxFlag = szxCheckBox.isChecked() ? 1 : 0;
        // The single-entry form "number,money,szxFlag", used when buildCombinations returns an
        // empty string.
        String numberstr = number + "," + money + "," + szxFlag;

        String tempnumberstr = buildCombinations();

        if (tempnumberstr.equals("")) {
            // For a single entry, the stake is the amount itself.
            totalAmount = Float.parseFloat(money);
            tempnumberstr = numberstr;
        }

        // credits was read in onMoneyEntered, and totalAmount is either the amount or the
        // permutation sum.
        if (credits < totalAmount) {
            DialogUtils.showAlert(activity, "提示框", "信用额度不足！");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("post_number", tempnumberstr);

            // The number keypad is reopened before the post is sent, ready for the next entry.
            showNumberKeyboard();

            String url = "http://" + host + "/appindex.php?action=soonsend";
            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<SoonHitJson>() {
                @Override
                public void onResponse(SoonHitJson response) {
                    handleResponse(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    DialogUtils.showAlert(activity, request + "错误提示", "发送号码时候，手机网络不稳定，请重新登录！");
                }

                public void handleResponse(SoonHitJson hitJson) {
                    // A status above 9000 logs out on confirm, and a status above 8000 or exactly
                    // 4 shows m. Otherwise, 1 refreshes stop numbers, 2 refreshes orders (when
                    // present) and stop numbers, and any other value refreshes orders when
                    // present. All of these then update credits and the detail source.
                    if (hitJson.s > 9000) {
                        DialogUtils.showAlertWithExit(activity, "提示框", hitJson.m + "");
                    } else if (hitJson.s > 8000) {
                        DialogUtils.showAlert(activity, "错误提示", hitJson.m);
                    } else if (hitJson.s == 4) {
                        DialogUtils.showAlert(activity, "错误提示", hitJson.m);
                    } else {
                        boolean hasOrders = !hitJson.orders.j.isEmpty();
                        if (hitJson.s == 1) {
                            handleStopNumber(hitJson);
                        } else if (hitJson.s == 2) {
                            if (hasOrders) {
                                handleOrderResult(hitJson);
                            }
                            handleStopNumber(hitJson);
                        } else {
                            if (hasOrders) {
                                handleOrderResult(hitJson);
                            }
                        }
                        tabCallback.onMessage(hitJson.credits_use + "");
                        // 记录信用额度
                        SoonHitJson.setCreditsRemaining(hitJson.credits_remaining);
                        // 成功下注
                        GlobalState.setDetailSource(1);
                    }
                }
            }, params);
        }
    }

    /**
     * 处理订单结果
     */
    private void handleOrderResult(SoonHitJson hitJson) {
        // The orders go to the list adapter and the whole reply goes to the print panel.
        orderList.loadOrders(hitJson.orders);
        printPanel.handlePrintResponse(hitJson);
    }

    /**
     * 处理停止号码
     */
    private void handleStopNumber(SoonHitJson hitJson) {
        // Here the stop panel is refreshed through reload, where loadSoonOrder uses fillRows. Only
        // the first entry is used.
        if (!hitJson.stopnumber.isEmpty()) {
            stopNumberPanel.reload(hitJson.stopnumber.get(0));
        }
    }

    /**
     * 处理金额输入完成
     */
    private void onMoneyEntered() {
        // Both fields are re-read because the keypads edited them after the last snapshot.
        number = numberEdit.getText().toString();
        money = moneyEdit.getText().toString();

        // Parses the value stored from the last server reply; parseFloat throws if that value is
        // not a numeric string.
        credits = Float.parseFloat(SoonHitJson.getCreditsRemaining());
        // The alert does not stop the flow. Validation continues, and submitOrder checks credits
        // again against the actual total.
        if (credits <= 0) {
            DialogUtils.showAlert(activity, "提示框", "信用额度不足！");
        }

        // validateNumber must run first because it sets classId, which checkMoneyAmount reads.
        int numberStatus = validateNumber();
        if (numberStatus == 200) {
            int moneyStatus = checkMoneyAmount();
            if (moneyStatus == 200) {
                submitOrder();
            } else {
                showMoneyError(moneyStatus);
                // Both error paths reopen the amount keypad.
                showMoneyKeyboard();
            }
        } else {
            showNumberError(numberStatus);
            showMoneyKeyboard();
        }
    }

    /**
     * 显示号码错误
     */
    private void showNumberError(int status) {
        // The codes come from validateNumber, and codes not listed here show nothing.
        switch (status) {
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
            case 7:
                DialogUtils.showAlert(activity, "提示框", "金额不能超出小数点位数！");
                break;
            case 8:
                DialogUtils.showAlert(activity, "提示框", "获取类别失败，请重新登录！");
                break;
        }
    }

    /**
     * 显示金额错误
     */
    private void showMoneyError(int status) {
        // The codes come from checkMoneyAmount; codes 1 and 2 include the limitText set just
        // before.
        switch (status) {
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
            case 7:
                DialogUtils.showAlert(activity, "提示框", "金额不能超出小数点位数！");
                break;
        }
    }

    /**
     * 验证号码
     */
    private int validateNumber() {
        // Returns 200 when valid, 2 for any character other than a digit or X, 1 for a length
        // outside 2 to 4 or for X in a number shorter than four, 3 for more than two X, and 8
        // while classId is 0. Code 8 overrides the earlier codes because it is assigned later.
        int result = 200;
        if (number.matches("^[xX0-9]+$")) {
            int length = number.length();
            int isx = parseNumberDigits();

            if (length != 0) {
                // Valid lengths are 2 to 4, and a number containing X must have exactly four
                // characters.
                if (length <= 1 || length > 4) {
                    result = 1;
                } else if (isx > 0 && length < 4) {
                    result = 1;
                } else if (isx > 2) {
                    result = 3;
                }
            } else {
                result = 0;
            }

            // Only X-free numbers are rewritten into ascending digit order, and only when they
            // have at most three digits or szx is checked; for example "321" becomes "123" in the
            // field.
            if (isx == 0 && (length <= 3 || szxCheckBox.isChecked())) {
                sortAndShowNumbers();
            }

            // Exactly two X look up pid 1, and any other positive X count looks up pid 4. For
            // example "1X3X" compares class names with "口X口X". With no X, the id follows the
            // length and szx.
            if (isx > 0) {
                classId = (isx == 2) ? findClassId(1) : findClassId(4);
            } else if (length == 4 && szxCheckBox.isChecked()) {
                classId = 107;
            } else if (length == 4) {
                classId = 5;
            } else if (length == 3) {
                classId = 7;
            } else if (length == 2) {
                classId = 6;
            }

            // Because classId is a field, it may still hold the id from an earlier number, so code
            // 8 appears only while it is 0.
            if (classId == 0) {
                result = 8;
            }

            // showxian ends visible only for X-free numbers of at most three digits, or for X-free
            // numbers with szx checked.
            if (isx > 0) {
                showXianText.setVisibility(View.GONE);
            } else if (length > 3 && !szxCheckBox.isChecked()) {
                showXianText.setVisibility(View.GONE);
            } else {
                showXianText.setVisibility(View.VISIBLE);
            }
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * 查找类别ID
     */
    public int findClassId(int pid) {
        // Returns the first key, in map iteration order, whose pid matches and whose n equals the
        // number's letter pattern. Returns 0 when nothing matches or the list is null or empty.
        classMap = SoonHitJson.getClassList();
        if (classMap != null && classMap.size() > 0) {
            Iterator<Integer> it = classMap.keySet().iterator();
            while (it.hasNext()) {
                int key = it.next();
                if (classMap.get(key).pid == pid && classMap.get(key).n.equals(stripNonLetters(number).toUpperCase())) {
                    return key;
                }
            }
        }
        return 0;
    }

    /**
     * 将非字母字符替换为“口”
     */
    public static String stripNonLetters(String str) {
        // Every character other than an ASCII letter becomes "口", so "12X4" becomes "口口X口".
        String regEx = "[^A-Za-z]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("口").trim();
    }

    /**
     * 排序并显示号码
     */
    private void sortAndShowNumbers() {
        // Relies on parseNumberDigits having just filled numberDigits for the current number.
        Collections.sort(numberDigits);
        Iterator<Integer> it = numberDigits.iterator();
        String numstr = "";
        while (it.hasNext()) {
            numstr += it.next();
        }
        numberEdit.setText(numstr);
    }

    /**
     * 解析号码数字
     */
    private int parseNumberDigits() {
        numberDigits = new ArrayList<>();
        int isx = 0;
        for (int i = 0; i < number.length(); i++) {
            // Any character other than x or X goes to Integer.parseInt, so this must run only
            // after the digits-and-X pattern check has passed.
            String num = number.substring(i, i + 1);
            if (num.equals("x") || num.equals("X")) {
                isx++;
            } else {
                numberDigits.add(Integer.parseInt(num));
            }
        }
        return isx;
    }

    /**
     * 检查金额
     */
    private int checkMoneyAmount() {
        int result = 200;
        // An empty amount does not match the pattern, so it returns 5.
        if (!isValidMoney(money)) {
            result = 5;
        } else if (money.equals("")) {
            result = 6;
        } else {
            classMap = SoonHitJson.getClassList();
            if (classId > 0) {
                float fmoney = Float.parseFloat(money);
                // o is the upper limit and l the lower limit of the class chosen by
                // validateNumber.
                float max = classMap.get(classId).o;
                float min = classMap.get(classId).l;
                String smin = String.valueOf(min);
                int mindigit = countDecimalDigits(smin);
                int payprice = countDecimalDigits(money);

                if (fmoney > max) {
                    limitText = DialogUtils.floatToPlainString(max);
                    result = 1;
                } else if (fmoney < min) {
                    limitText = DialogUtils.floatToPlainString(min);
                    result = 2;
                } else if (!hasNonZeroDecimal(smin) && hasNonZeroDecimal(money)) {
                    result = 3;
                } else if (!(mindigit > 0 && payprice > 0 && mindigit != payprice)) {
                    result = 200;
                } else {
                    result = 7;
                }
            } else {
                result = 4;
            }
        }
        return result;
    }

    /**
     * 检查是否是有效金额
     */
    private boolean isValidMoney(String money) {
        // Accepts plain digits or comma-grouped thousands, with an optional fraction of one or two
        // digits, so "12", "1,000" and "3.50" all match.
        Pattern p = Pattern.compile("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$");
        return p.matcher(money).matches();
    }

    /**
     * 检查是否有非零小数
     */
    private boolean hasNonZeroDecimal(String s) {
        // "1.00" and "1." return false and "1.05" returns true. The fraction must be digits, or
        // Integer.parseInt throws.
        s = String.valueOf(s);
        if (s.contains(".")) {
            String str[] = s.split("\\.");
            if (str.length > 1) {
                int s1 = Integer.parseInt(str[1]);
                if (s1 > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算小数位数
     */
    private int countDecimalDigits(String s) {
        // A fraction that parses to zero, as in "2.00", counts as no decimal places.
        s = String.valueOf(s);
        if (s.contains(".")) {
            String str[] = s.split("\\.");
            if (str.length > 1) {
                int s1 = Integer.parseInt(str[1]);
                if (s1 > 0) {
                    // "1.05" has two places, "1.50" one
                    return str[1].replaceAll("0+$", "").length();
                }
            }
        }
        return 0;
    }
}
