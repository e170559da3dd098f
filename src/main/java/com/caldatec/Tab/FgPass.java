/*
 * Runs the password-change screen. On creation it reads the server domain from the "userSP"
 * preferences, wires the submit and cancel buttons, and starts an asynchronous GET whose answer
 * can write the list of forbidden passwords into the title view. Submitting calls checkInputs,
 * which validates the three fields in a fixed order and only on success calls submitChange to POST
 * them. Cancel and the back key both close the screen only while GlobalState.getPassChangeForced()
 * returns 0, so a forced change keeps the user here until the server's success dialog exits.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.BillJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class FgPass extends AppCompatActivity {

    private View rootView;
    private Context context;
    private Activity activity;

    private SharedPreferences preferences;
    private String domain;

    private EditText oldPassEdit;
    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        getSupportActionBar().hide();
        rootView = LayoutInflater.from(context).inflate(R.layout.fg_pass, null);
        setContentView(rootView);
        // 初始化
        preferences = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = preferences.getString("domain", "");
        titleView = (TextView)findViewById(R.id.text4);
        oldPassEdit = (EditText)findViewById(R.id.oldpass);
        newPassEdit = (EditText)findViewById(R.id.setpass);
        confirmPassEdit = (EditText)findViewById(R.id.confirmpass);
        Button submitBtn = (Button)findViewById(R.id.editpass);
        Button cancelBtn = (Button)findViewById(R.id.button_cancel);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInputs();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than 0 makes this click do nothing, so a forced password change
                // cannot be cancelled.
                if (GlobalState.getPassChangeForced() == 0) {
                    finish();
                }
            }
        });

        // The request runs asynchronously, so the title text can change after the screen is
        // already shown.
        loadForbiddenPassword();
    }

    /**
     * Checks run in order: old, new, then confirm, each for empty and then for length, and finally
     * new against confirm. Only the first failing check sets an error and focus. For example, old
     * "abc12" (5 chars) stops at the old field, and the new field is not examined.
     */
    private void checkInputs() {
        boolean valid = true;
        View focusView = null;

        // Clearing all three first removes stale error markers left by a previous attempt, since
        // only one field gets a new error per call.
        oldPassEdit.setError(null);
        newPassEdit.setError(null);
        confirmPassEdit.setError(null);

        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        String confirmPass = confirmPassEdit.getText().toString();

        if ("".equals(oldPass)) {
            oldPassEdit.setError("请输入原密码!");
            focusView = oldPassEdit;
            valid = false;
        } else if (!isLongEnough(oldPass)) {
            oldPassEdit.setError("原密码至少6位!");
            focusView = oldPassEdit;
            valid = false;
        } else if ("".equals(newPass)) {
            newPassEdit.setError("新密码不能为空!");
            focusView = newPassEdit;
            valid = false;
        } else if (!isLongEnough(newPass)) {
            newPassEdit.setError("新密码至少6位!");
            focusView = newPassEdit;
            valid = false;
        } else if ("".equals(confirmPass)) {
            confirmPassEdit.setError("确认新密码不能为空!");
            focusView = confirmPassEdit;
            valid = false;
        } else if (!isLongEnough(confirmPass)) {
            confirmPassEdit.setError("确认新密码至少6位!");
            focusView = confirmPassEdit;
            valid = false;
        } else if (!newPass.equals(confirmPass)) {
            newPassEdit.setError("两次输入不一致!");
            focusView = newPassEdit;
            valid = false;
        }

        // focusView is non-null here whenever valid is false, because every failing branch sets
        // both.
        if (!valid) {
            focusView.requestFocus();
        } else {
            submitChange();
        }
    }

    public void loadForbiddenPassword() {
        OkHttpClientManager.getAsyn("http://" + domain + "/appindex.php?action=pass&doaction=init", new OkHttpClientManager.ResultCallback<BillJson>() {
            @Override
            public void onResponse(BillJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            }

            // A status above 9000 shows the server message in a dialog that exits. Status 200
            // fills the title only when teshupasswd is non-empty. Any other status is ignored
            // without a message.
            public void handleResponse(BillJson obj) {
                if (obj != null) {
                    if (obj.s > 9000) {
                        DialogUtils.showAlertWithExit(activity, "提示框", "" + obj.m);
                    } else if (obj.s == 200) {
                        if (!obj.teshupasswd.equals("")) {
                            titleView.setText("系统禁止不可用密码:" + obj.teshupasswd);
                        }
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                }
            }
        });
    }

    private void submitChange() {
        // The fields are read again rather than passed from checkInputs, so the values posted are
        // whatever the fields hold at this moment. The confirmation is sent as well.
        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        String confirmPass = confirmPassEdit.getText().toString();
        Map<String, String> params = new HashMap<String, String>();

        params.put("oldpassword", oldPass);
        params.put("newpassword", newPass);
        params.put("newpassword2", confirmPass);

        OkHttpClientManager.postAsyn("http://" + domain + "/appindex.php?action=pass", new OkHttpClientManager.ResultCallback<SoonHitJson>() {
            @Override
            public void onResponse(SoonHitJson response) {
               handleResponse(response);
            }
            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "错误提示", "手机网络不稳定，请重新登录！");
            }

            // Order matters. 9001 hits the exit branch before the "> 8000" test, while 8500 only
            // shows an alert. Status 4 shows an alert. Every other status, including 200, is
            // treated as success and shown in an exiting dialog.
            public void handleResponse(SoonHitJson obj) {
                if (obj == null) {
                    DialogUtils.showAlert(activity, "错误提示", "手机网络不稳定，请重新登录！");
                } else if (obj.s > 9000) {
                    DialogUtils.showAlertWithExit(activity, "提示框", "" + obj.m);
                } else if (obj.s > 8000) {
                    DialogUtils.showAlert(activity, "错误提示", obj.m);
                } else if (obj.s == 4) {
                    DialogUtils.showAlert(activity, "错误提示", obj.m);
                } else {
                    DialogUtils.showAlertWithExit(activity, "成功提示", obj.m);
                }
            }
        }, params);
    }

    private boolean isLongEnough(String password) {
        // "Greater than 5" means at least 6 characters: "12345" fails and "123456" passes.
        return password.length() > 5;
    }

    /**
     * Returns false for every key, back included, and never calls the superclass. Back is routed
     * through back() and its forced-change gate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(rootView);
        }
        return false;
    }

    /**
     * Applies the same gate as the cancel button: the screen closes only when the forced flag is
     * 0.
     */
    public void back(View view) {
        if (GlobalState.getPassChangeForced() == 0) {
            finish();
        }
    }
}
