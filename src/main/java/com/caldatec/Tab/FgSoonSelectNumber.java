/*
 * Screen where the user enters a per-number stake for numbers passed in by intent, sees the total
 * and sends the bet. onCreate reads the domain and theme id from the "userSP" preferences and the
 * numbers and bet details from the intent extras, then wires the stake field and the send and
 * reset buttons. The stake watcher multiplies each valid entry by SoonSelectAdapter.totalCount
 * into the total label. The send button checks that total against SoonHitJson.getCreditsRemaining
 * before BetValidator and SoonSelectTask run. When the isnumbermoney extra is 1, leaving goes
 * through a confirm dialog that asks the server to reset unsent numbers, and the screen closes
 * only on success.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldatec.JCservice.BetValidator;
import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.SoonSelectTask;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.Tab.adapter.SoonSelectAdapter;
import com.caldatec.theme.ThemeSwitcher;
import com.squareup.okhttp.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选号界面
 */
public class FgSoonSelectNumber extends AppCompatActivity {
    public ThemeSwitcher themeSwitcher;
    private Activity activity;
    private Context context;
    private SharedPreferences prefs;
    private String domain;
    private int lotteryId;
    private static int pageIndex = 0;
    private static String selectedNumbers;
    private View rootView;
    // 金额显示
    private TextView moneyText;
    // 金额输入框
    private EditText moneyInput;
    // 选号布局
    private SoonSelectAdapter numberPicker;
    // 确认按钮
    private Button selectButton;
    private Button resetButton;
    /**
     * From the extra "selectlogsclassid"; the value 6 turns on money mode for validation and
     * sending.
     */
    private int selectLogClassId;
    /**
     * From the extra "isnumbermoney": 1 shows the reset button and makes back open the reset
     * dialog. A successful reset sets it to 0, so back then finishes.
     */
    private int numberMoneyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = FgSoonSelectNumber.this;

        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        lotteryId = prefs.getInt("caizhongselect", 0);
        themeSwitcher = new ThemeSwitcher.Builder(activity).build();
        themeSwitcher.selectTheme(lotteryId);
        getSupportActionBar().hide();

        rootView = LayoutInflater.from(context).inflate(R.layout.fg_soonselectnumber, null);

        setContentView(rootView);

        // 金额显示
        moneyText = (TextView) findViewById(R.id.tvsoonselectmoney);

        // 金额输入框
        moneyInput = (EditText) findViewById(R.id.sendmoney);
        // TYPE_NULL keeps the system soft keyboard from opening. The touch listener below shows
        // the DialogUtils keyboard on ACTION_DOWN instead and consumes ACTION_UP by returning
        // true.
        moneyInput.setInputType(InputType.TYPE_NULL);
        moneyInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DialogUtils.showKeyboardFor(activity, moneyInput, rootView);
                }
                return false;
            }
        });
        moneyInput.addTextChangedListener(moneyWatcher);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String zjzc = bundle.getString("zjzc");
        String strNumber = bundle.getString("strnumber");
        String selectTime = bundle.getString("selecttime");
        String selectLogs = bundle.getString("selectlogs");
        selectLogClassId = bundle.getInt("selectlogsclassid");
        numberMoneyMode = bundle.getInt("isnumbermoney");
        // 选号布局
        numberPicker = new SoonSelectAdapter(context, rootView);
        numberPicker.setNumbers(strNumber);

        // 确认按钮
        selectButton = (Button) findViewById(R.id.btsoonselect);
        // canSend is static on SoonSelectTask and is checked by the click handler below. Setting
        // it true here means each newly opened screen starts able to send, whatever an earlier one
        // left.
        SoonSelectTask.canSend = true;
        SoonSelectTask.enableButton(selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SoonSelectTask.canSend) {
                    String input = moneyInput.getText().toString();
                    String moneyStr = moneyText.getText().toString();
                    // An empty total label counts as 0, so with no stake entered the credit check
                    // passes and the validator decides.
                    float money = Float.parseFloat(moneyStr.equals("") ? "0" : moneyStr);
                    // Example: with 30 credits remaining, a total of 50 shows the alert and
                    // re-enables the button, while a total of 20 goes on to validation.
                    if (Float.parseFloat(SoonHitJson.getCreditsRemaining()) < money) {
                        SoonSelectTask.enableButton(selectButton);
                        DialogUtils.showAlert(activity, "提示框", "信用额度不足！");
                    } else {
                        boolean isMoneyMode = false;
                        if (selectLogClassId == 6) {
                            isMoneyMode = true;
                        }
                        // The numbers come from the adapter's static firstNumber and are kept in
                        // the static selectedNumbers. BetValidator and SoonSelectTask get the raw
                        // stake string from the input, not the total.
                        selectedNumbers = SoonSelectAdapter.firstNumber;
                        BetValidator betValidator = new BetValidator(activity, selectedNumbers, input, isMoneyMode);
                        if (betValidator.validate()) {
                            new SoonSelectTask(activity, rootView, domain, strNumber, input, isMoneyMode, selectLogClassId, selectLogs, zjzc, selectTime);
                        }
                    }
                }
            }
        });
        // 清空按钮
        resetButton = (Button) findViewById(R.id.btreset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });

        if (numberMoneyMode == 1) {
            resetButton.setVisibility(View.VISIBLE);
        } else {
            resetButton.setVisibility(View.GONE);
        }

    }

    // 是否清空未下单的号码
    public void showResetDialog() {
        // Shown from the reset button and from back in number-money mode. Only confirm calls
        // resetSelection; cancel just closes the dialog and stays on the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确定要清空未下单的号码吗？");
        builder.setTitle("发送中断");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetSelection();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 输入框监听
    TextWatcher moneyWatcher = new TextWatcher() {
        private int selStart;
        private int selEnd;
        private CharSequence previousText;

        // 输入框改变前会自动调用的方法
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keeps the sequence passed before the edit; afterTextChanged rejects the edit when
            // its length is over 5.
            previousText = s;
        }

        // 输入框改变时会自动调用的方法
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        // 输入框改变后会自动调用的方法
        public void afterTextChanged(Editable s) {
            selStart = moneyInput.getSelectionStart();
            selEnd = moneyInput.getSelectionEnd();
            String moneyStr = String.valueOf(moneyInput.getText());
            // Accepts an optional leading minus, digits and at most one decimal point, e.g.
            // "12.5", "-3" or "."; "1.2.3" fails and takes the multiple-point branch.
            Pattern p = Pattern.compile("^-?\\d*(\\.)?\\d*$");
            Matcher m = p.matcher(moneyStr);
            if (previousText.length() > 5) {
                Toast.makeText(activity, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                // A rejected edit removes the one character before the cursor, where the offending
                // key was just typed, then puts the text back and resets the cursor.
                s.delete(selStart - 1, selEnd);
                int tempSelection = selStart;
                moneyInput.setText(s);
                moneyInput.setSelection(tempSelection);
            } else if (!m.matches()) {
                Toast.makeText(activity, "你输入多个小数点了！", Toast.LENGTH_SHORT).show();
                s.delete(selStart - 1, selEnd);
                int tempSelection = selStart;
                moneyInput.setText(s);
                moneyInput.setSelection(tempSelection);
            } else {
                // Partial entries such as "", "0", ".", "0." or "-" leave the total label as it
                // was rather than being parsed, since most of them are not valid floats.
                if ((!moneyStr.equals("")) && (!moneyStr.equals("0")) && (!moneyStr.equals(".")) && (!moneyStr.equals(".0")) && (!moneyStr.equals("0.")) && (!moneyStr.equals("-")) && (!moneyStr.equals("-."))) {
                    // 计算总金额
                    float money = Float.parseFloat(moneyStr)
                            * SoonSelectAdapter.totalCount;
                    if (money > 0) {
                        moneyText.setText(DialogUtils.floatToPlainString(money));
                    } else {
                        moneyText.setText("0");
                    }
                }
            }

        }
    };

    // 清空未下单的号码
    public void resetSelection() {
        // Asks the server to clear unsent numbers with a GET on the domain read from preferences;
        // the callbacks decide whether to leave the screen.
        String url = "http://" + domain + "/appindex.php?action=selectreset";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<SoonHitJson>() {
            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，无法获取数据，请退出重新登录！");
            }

            public void onResponse(SoonHitJson response) {
                handleResponse(response);
            }

            public void handleResponse(SoonHitJson soonHitJson) {
                // An s above 9000 shows the server message m in an alert with exit. A value of 200
                // means the reset is done, so mode 0 is set before back, and back finishes instead
                // of reopening this dialog. Any other code shows the network alert.
                if (soonHitJson.s > 9000) {
                    DialogUtils.showAlertWithExit(activity, "提示框", soonHitJson.m + "");
                } else {
                    if (soonHitJson.s == 200) {
                        numberMoneyMode = 0;
                        back(rootView);
                    } else {
                        DialogUtils.showAlert(activity, "提示框", "手机网络不稳，无法获取数据，请退出重新登录！");
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super; the back key goes through back so
        // that number-money mode can ask before leaving.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back(rootView);
                break;
        }
        return false;
    }

    public void back(View v) {
        if (numberMoneyMode == 1) {
            showResetDialog();
        } else {
            finish();
        }
    }
}
