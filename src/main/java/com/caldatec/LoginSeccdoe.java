/*
 * Dialog that shows a captcha image from the current GlobalState domain and collects the code
 * through a custom AmountKeypad instead of the system keyboard. It then hands the stored url,
 * credentials, comm and id, plus the typed code, to LoginManager to log in. Login details travel
 * in the fragment arguments set by newInstance and are read back in bindViews. The typed code is
 * kept across recreation under the key "seccdoe".
 */
package com.caldatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.JCservice.LoginManager;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.Tab.GlobalState;
import com.caldatec.keyboard.AmountKeypad;

public class LoginSeccdoe extends DialogFragment {
    private ImageView mSeccodeView;
    private EditText seccodeverify;
    private String seccode;
    private String url;
    private String username;
    private String userPass;
    private String commArg;
    private int urlId;
    private View rootView;

    /**
     * Arguments are stored in a Bundle so they survive fragment recreation. The comm value uses
     * the key "getcomm", which bindViews reads back.
     */
    public static LoginSeccdoe newInstance(Activity parent, String url, String username, String userpass, String commArg, int urlid) {
        LoginSeccdoe dialog = new LoginSeccdoe();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("username", username);
        args.putString("userpass", userpass);
        args.putString("getcomm", commArg);
        args.putInt("urlid", urlid);
        dialog.setArguments(args);
        return dialog;
    }

    public void refreshSeccode(ImageView iv) {
        // The current time as the "update" query value makes every request URL distinct, so each
        // call fetches a new image.
        String seccodeUrl = "http://" + GlobalState.getDomain() + "/seccode.php?update=" + System.currentTimeMillis();
        OkHttpClientManager.displayImage(iv, seccodeUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.activity_loginseccdoe, null);
        bindViews(rootView);
        // Runs after bindViews, which empties the field, so a restored code is what the user sees.
        if (savedInstanceState != null) {
            final String contentString = savedInstanceState.getString("seccdoe");
            if (contentString != null) {
                seccodeverify.setText(contentString);
            }
        }
        builder.setView(rootView);
        return builder.create();
    }

    private void bindViews(View rootView) {
        if (rootView != null) {
            seccode = getArguments().getString("seccdoe");
            url = getArguments().getString("url");
            username = getArguments().getString("username");
            userPass = getArguments().getString("userpass");
            commArg = getArguments().getString("getcomm");
            urlId = getArguments().getInt("urlid");
            seccodeverify = (EditText) rootView.findViewById(R.id.seccodeverify);
            mSeccodeView = (ImageView) rootView.findViewById(R.id.imageView_seccode);
            TextView seccodeHuant = (TextView) rootView.findViewById(R.id.seccodeHuant); //刷新验证码
            TextView titleclose = (TextView) rootView.findViewById(R.id.titleclose);
            Button loginuserurlBut = (Button) rootView.findViewById(R.id.loginuserurlBut);
            seccodeverify.setText(seccode);
            refreshSeccode(mSeccodeView);
            // TYPE_NULL keeps the system keyboard from opening; input comes from the AmountKeypad
            // started on the next line.
            seccodeverify.setInputType(InputType.TYPE_NULL); //禁用系统键盘
            openSoftKeyboard(seccodeverify, this.rootView); //自定义安全键盘

            seccodeverify.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the field discards what was entered so far.
                    seccodeverify.setText("");
                }
            });
            //刷新验证码
            seccodeHuant.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    refreshSeccode(mSeccodeView);
                }
            });

            titleclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            loginuserurlBut.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The field is cleared before logging in, so a retry needs a freshly entered
                    // code.
                    String code = String.valueOf(seccodeverify.getText());
                    seccodeverify.setText("");
                    LoginManager lm = new LoginManager(getActivity(),
                            url, username, userPass, commArg, code, mSeccodeView, urlId);
                    lm.showProgress();
                    // The static reference is set before login() runs, so it already points at
                    // this dialog when the login proceeds.
                    LoginManager.loginDialog = LoginSeccdoe.this;
                    lm.login();
                }
            });
        }
    }

    /**
     * Focuses the field, then shows AmountKeypad bound to it and to rootView. The final line sets
     * the input type to its own current value, leaving it TYPE_NULL.
     */
    public void openSoftKeyboard(EditText edittext, View rootView) {
        edittext.requestFocus(); // 需要这行代码
        edittext.setInputType(InputType.TYPE_NULL);
        new AmountKeypad(getActivity(), getActivity(), rootView, edittext, 2).show();
        edittext.setText("");
        edittext.setInputType(edittext.getInputType());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateDialog under the same "seccdoe" key.
        outState.putString("seccdoe", seccodeverify.getText().toString());
    }
}
