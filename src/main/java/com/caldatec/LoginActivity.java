/*
 * Edits or adds one saved site-account record (address, comm label, username, password), loading
 * existing values from the launching intent's extras. The record is validated and written through
 * UserUrlDao, with the address stripped of its scheme and separators. A new password is MD5-hashed
 * before it is saved. Save, Cancel and a confirmed Back all return to UserUrlActivity.
 */
package com.caldatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldatec.codec.Md5Util;
import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

public class LoginActivity extends AppCompatActivity {
    private static final String[] DUMMY_CREDENTIALS = {"foo@example.com:hello", "bar@example.com:world"};
    private EditText urlView;
    private EditText commView;
    private AutoCompleteTextView emailView;
    private EditText passwordView;
    private View mProgressView;
    private View mLoginFormView;
    private String savedPassword = null;
    /**
     * Both come from the extras "id" and "setid", and are 0 when absent. A recordId above 0 makes
     * the save an update rather than an insert, and slot supplies the default comm text.
     */
    private int recordId, slot;
    private Button btCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        emailView = (AutoCompleteTextView) findViewById(R.id.email);
        passwordView = (EditText) findViewById(R.id.password);
        urlView = (EditText) findViewById(R.id.url);
        commView = (EditText) findViewById(R.id.comm);
        btCancel = (Button) findViewById(R.id.button_cancel);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        // Also wires every button and editor listener, so it must run after all views above are
        // found.
        loadIntentData();
    }

    private void loadIntentData() {
        final Bundle extrasBundle = this.getIntent().getExtras();
        if (extrasBundle != null) {
            recordId = extrasBundle.getInt("id");
            slot = extrasBundle.getInt("setid");
            String tempComm = extrasBundle.getString("comm");
            // Only an empty string is replaced: slot 3 gives "第3". A missing key yields null,
            // which is kept.
            tempComm = "".equals(tempComm) ? "第" + slot : tempComm;
            commView.setText(tempComm);
            urlView.setText(extrasBundle.getString("url"));
            emailView.setText(extrasBundle.getString("username"));
            savedPassword = extrasBundle.getString("userpass");
            passwordView.setText(savedPassword);
        }
        // Puts the cursor after any prefilled comm text.
        commView.setSelection(commView.getText().length());
        // Leaves without saving anything.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, UserUrlActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                System.gc(); //通知系统GC
            }
        });

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login matches when the layout assigns it as the password field's IME action
                // id; IME_NULL is what a hardware Enter key reports.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Clears the fields only; recordId and slot stay, so a later save still targets the same
        // record.
        Button btnEmpty = (Button) findViewById(R.id.empty_button);
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlView.setText("");
                commView.setText("");
                emailView.setText("");
                passwordView.setText("");
            }
        });
    }

    /**
     * Validates the form and saves the record locally; no network call is made here.
     */
    private void attemptLogin() {
        UserUrlDao userUrlDao = new UserUrlDao(getBaseContext());
        UpdateInfo listItem = new UpdateInfo();
        // Reset errors.
        urlView.setError(null);
        commView.setError(null);
        emailView.setError(null);
        passwordView.setError(null);

        // Store values at the time of the login attempt.
        String url = urlView.getText().toString();
        String comm = commView.getText().toString();
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // When all four fields are empty, no check runs, cancel stays false, and blank values are
        // saved. Otherwise the first failing check in the order comm, url, username, password sets
        // the single error shown.
        if (!TextUtils.isEmpty(comm) || !TextUtils.isEmpty(url) || !TextUtils.isEmpty(email) || !TextUtils.isEmpty(password)) {
            if (!TextUtils.isEmpty(comm) && isCommTooLong(comm)) {
                commView.setError(getString(R.string.lang_comm_len));
                focusView = commView;
                cancel = true;
            } else if (TextUtils.isEmpty(url)) {
                urlView.setError(getString(R.string.error_field_required));
                focusView = urlView;
                cancel = true;
            } else if (!isUrlValid(url)) {
                urlView.setError(getString(R.string.lang_url_error_1));
                focusView = urlView;
                cancel = true;
            } else if (TextUtils.isEmpty(email)) {
                emailView.setError(getString(R.string.error_field_required));
                focusView = emailView;
                cancel = true;
            } else if (!isUsernameValid(email)) {
                emailView.setError(getString(R.string.error_invalid_email));
                focusView = emailView; //焦点显示在错误位置
                cancel = true;
            } else if (TextUtils.isEmpty(password)) {
                passwordView.setError(getString(R.string.error_field_required));
                focusView = passwordView;
                cancel = true;
            } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                passwordView.setError(getString(R.string.error_invalid_password));
                focusView = passwordView;
                cancel = true;
            }
        }

        if (cancel) {
            //有一个表单字段错误. 集中注意
            focusView.requestFocus();
        } else {
            if (url.contains("\n")) {
                url = url.replace("\n", "");
            }
            url = url.replaceAll(" ", "");
            url = url.replace("/", "");
            url = url.replace(":", "");
            url = url.replace("https", "");
            url = url.replace("http", "");
            listItem.setId(recordId);
            listItem.setSlot(slot);
            listItem.setUrl(url);
            listItem.setComm(comm);
            listItem.setUsername(email);
            // An empty password is stored as empty, not hashed.
            if (!password.equals("") && !password.equals(savedPassword))
                password = Md5Util.md5(password);
            listItem.setUserpass(password);
            if (recordId > 0)
                userUrlDao.updateUserUrl(listItem);
            else
                userUrlDao.insertUserUrl(listItem);
            // The activity is finished before the list screen is started.
            finish();//销毁当前活动
            System.gc(); //通知系统GC
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, UserUrlActivity.class);
            LoginActivity.this.startActivity(intent);
        }
    }

    /**
     * A plain substring test anywhere in the text, so "a.community" passes because it contains
     * ".com".
     */
    private boolean isUrlValid(String url) {
        return (url.contains(".com") || url.contains(".net") || url.contains(".cn") || url.contains(".xyz"));
    }

    /**
     * Four or more characters are rejected; a default such as "第100" is exactly four and fails.
     */
    private boolean isCommTooLong(String comm) {
        return comm.length() >= 4;
    }

    /**
     * Only length is checked (at least 3 characters), not address format.
     */
    private boolean isUsernameValid(String username) {
        return username.length() > 2;
    }

    /**
     * Requires at least 5 characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Back asks for confirmation, and confirming returns to UserUrlActivity. The method returns
     * false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("确定要退出吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();//销毁当前活动
                    System.gc(); //通知系统GC
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, UserUrlActivity.class);
                    LoginActivity.this.startActivity(intent);
                }

            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            builder.show();
        }
        return false;
    }
}
