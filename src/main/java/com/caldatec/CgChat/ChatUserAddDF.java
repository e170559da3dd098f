/*
 * A dialog with name and uid fields, prefilled from the arguments that newInstance stores.
 * Confirming calls submit, which posts the signed-in uid from userSP, the typed name and the typed
 * uid as touid. The reply is routed by status: above 9000 an alert that exits, 200 to the host's
 * onResult, anything else an alert with the server's msg; a network error shows a retry alert.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.ChatUserAddJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.websocket.WsApplication;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a chat user (name and uid empty) or edits one: posts appchat.php?action=chatuseradd and
 * hands a 200 reply to the host, a ChatUserAddListener; a refusal is alerted.
 */
public class ChatUserAddDF extends DialogFragment {

    public interface ChatUserAddListener {
        void onResult(ChatUserAddJson response);
    }

    /**
     * Name and uid go into the arguments Bundle because arguments survive the fragment being
     * recreated, while constructor fields do not.
     */
    public static ChatUserAddDF newInstance(String name, String uid) {
        ChatUserAddDF fragment = new ChatUserAddDF();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(getActivity());
        final EditText uidEdit = new EditText(getActivity());
        nameEdit.setHint("昵称");
        uidEdit.setHint("用户ID");
        nameEdit.setText(getArguments().getString("name"));
        uidEdit.setText(getArguments().getString("uid"));
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(nameEdit);
        view.addView(uidEdit);
        // The title is 添加用户 only when the uid argument is exactly the empty string; a null uid
        // gives 修改用户.
        return new AlertDialog.Builder(getActivity())
                .setTitle("".equals(getArguments().getString("uid")) ? "添加用户" : "修改用户")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the fields as typed, with no trimming or empty check; validation
                        // is left to the server.
                        submit(nameEdit.getText().toString(), uidEdit.getText().toString());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    private void submit(String name, String uid) {
        // The host activity must implement ChatUserAddListener, or this cast throws before any
        // request is sent. Both are read now, while the fragment is attached, because the reply
        // arrives later.
        final ChatUserAddListener listener = (ChatUserAddListener) getActivity();
        final Activity activity = getActivity();
        SharedPreferences prefs = WsApplication.getAppContext().getSharedPreferences("userSP", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        // uid is the stored user's id, 0 if unset; touid carries the uid typed in the dialog.
        params.put("uid", String.valueOf(prefs.getInt("uid", 0)));
        params.put("name", name);
        params.put("touid", uid);
        OkHttpClientManager.postAsyn("http://" + prefs.getString("domain", "") + "/appchat.php?action=chatuseradd",
                new OkHttpClientManager.ResultCallback<ChatUserAddJson>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                    }

                    @Override
                    public void onResponse(ChatUserAddJson response) {
                        // Checked before 200, so for example 9002 always takes the exiting alert;
                        // any other non-200 status, such as 400, only alerts msg and the listener
                        // is not called.
                        if (response.status > 9000) {
                            DialogUtils.showAlertWithExit(activity, "提示框", response.msg + "");
                        } else if (response.status == 200) {
                            listener.onResult(response);
                        } else {
                            DialogUtils.showAlert(activity, "提示框", response.msg + "");
                        }
                    }
                }, params);
    }
}
