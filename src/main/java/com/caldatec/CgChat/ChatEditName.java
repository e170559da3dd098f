/*
 * Shows a dialog for setting or restoring a chat user's display name, and sends the name to the
 * server. newInstance packs the uid, old name and real name into arguments, and onCreateDialog
 * reads them back. The dialog is editable or read-only depending on the real name, and it also
 * looks up the server domain. The positive button calls submitName, which sends an async GET. On
 * status 200 the result goes to the hosting activity through NameChangeListener, which the host
 * must implement.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.logging.TagLogger;
import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.ChatJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.codec.AesCipher;
import com.caldatec.codec.Base64Util;
import com.caldatec.websocket.WsApplication;
import com.squareup.okhttp.Request;

public class ChatEditName extends DialogFragment {

	private NameChangeListener listener;
	private String uid,oldName,realName;
	private Activity activity;
	private EditText nameEdit;
	private String domain;
	/**
	 * These argument keys, "setuid", "setname" and "zhenname", are the ones onCreateDialog reads
	 * back.
	 */
	public static ChatEditName newInstance(String uid, String oldname, String zhenname) {
		ChatEditName fragment =  new ChatEditName();
		Bundle args = new Bundle();
		args.putString("setuid", uid);
		args.putString("setname", oldname);
		args.putString("zhenname", zhenname);
		fragment.setArguments(args);
		return fragment;
	}

	//在Fragment首次附加到Activity上时调用，也就是说Activity作为参数传入，在一个Fragment的生命周期中，该方法只被调用一次。
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the alerts in submitName's callbacks, which can fire after the dialog has
		// closed.
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context= WsApplication.getAppContext();
		// domain falls back to empty when not stored; submitName builds its URL from it.
		domain = context.getSharedPreferences("userSP", Activity.MODE_PRIVATE).getString("domain", "");

		// The cast throws ClassCastException unless the host activity implements
		// NameChangeListener; ChatActivity and ChatAdminActivity both do.
		this.listener = (NameChangeListener) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.chat_editname, null);
		TextView titleName = (TextView) view.findViewById(R.id.chatusername);
		nameEdit = (EditText) view.findViewById(R.id.chat_edit_name);
		uid = getArguments().getString("setuid");
		oldName = getArguments().getString("setname");
		realName = getArguments().getString("zhenname");
		TagLogger.tag("1111").log(oldName+"="+uid+"="+realName);
		
		String submitLabel;
		// An empty or "0" real name means none is set, so the field is editable and focused and
		// the button reads 提交. Otherwise the real name is shown read-only and the button reads
		// 还原账号. realName must be non-null here.
		if(realName.equals("") || realName.equals("0")){
			nameEdit.setFocusableInTouchMode(true);
			nameEdit.setFocusable(true);
			nameEdit.requestFocus();
			titleName.setText(R.string.lang_chateditname1l);
			submitLabel="提交";
		}else{
			titleName.setText(R.string.lang_chateditname12);
			nameEdit.setText(realName);
			nameEdit.setFocusable(false);
			nameEdit.setFocusableInTouchMode(false);
			submitLabel="还原账号";
		}

		builder.setView(view)
				.setPositiveButton(submitLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						submitName();
					}
				})
				.setNegativeButton(" 取消 ", null);
		return builder.create();
	}




	public void submitName(){
		String nameParam = nameEdit.getText().toString();

		if(!nameParam.equals("")){
			// Each value is Base64-encoded by Base64Util and then hex-encoded by AesCipher.toHex.
			// An empty name leaves the chatsetname parameter out of the URL entirely.
			nameParam =   "&chatsetname=" + AesCipher.toHex(Base64Util.encode(nameParam.getBytes()).getBytes());
		}else {
			nameParam="";
		}
		String url="http://" + domain + "/appchat.php?action=chatsetname&uid="+AesCipher.toHex(Base64Util.encode(uid.getBytes()).getBytes())+"&zhenname="+AesCipher.toHex(Base64Util.encode(realName.getBytes()).getBytes())+nameParam;
		OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<ChatJson>() {
			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
			}

			@Override
			public void onResponse(ChatJson response) {
				if (response != null) {
					// A status above 9000 shows the server's msg in an alert with exit; 200
					// reports to the listener; any other status does nothing.
					if(response.status > 9000){
						DialogUtils.showAlertWithExit(activity, "提示框", response.msg+"");
					}else if (response.status == 200)  {
						String newName = response.d;
						String nameState=response.st;
						String name = "";
						// An empty or "0" st passes an empty name, otherwise the old name, with
						// the server's d as the new name; both hosts ignore these and reload
						// users.
						if(nameState.equals("") || nameState.equals("0")) {
							name="";
						}
						else {
							name=oldName;
						}
						listener.onNameChanged(name,newName);
					}
				} else {
					DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
				}
			}

		});
	}

	//定义一个便于获取用户选择的结构体
	public interface NameChangeListener {
		void onNameChanged(String name,String newName);
	}


}
