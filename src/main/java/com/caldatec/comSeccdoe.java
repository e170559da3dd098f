/*
 * A DialogFragment that asks for a captcha code. newInstance stores the url and status as
 * arguments and keeps the activity and the newest instance in static fields. bindViews loads the
 * captcha image from the current domain's seccode.php and attaches an AmountKeypad for input
 * instead of the system keyboard. OK passes the url and the typed code to the target fragment's
 * onActivityResult, with status as the request code, and then dismisses the dialog.
 */
package com.caldatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.Tab.GlobalState;
import com.caldatec.keyboard.AmountKeypad;

public class comSeccdoe extends DialogFragment {
	private View rootView;

	private String seccode;
	private String url;
	private int status;

	private EditText input;
	private ImageView seccodeImage;
	/**
	 * Static, so each call to newInstance overwrites both values, and they are shared by every
	 * dialog of this class.
	 */
	static private Activity activity;
	static private comSeccdoe instance;

	public static comSeccdoe newInstance(Activity aActivity, String aUrl, int aStatus) {
		activity = aActivity;
		instance = new comSeccdoe();
		Bundle args = new Bundle();
		args.putString("url", aUrl);
		args.putInt("status", aStatus);
		instance.setArguments(args);

		return instance;
	}

	public void loadSeccode(ImageView imageView) {
		// The current time is appended as the update parameter, so each load requests a distinct
		// URL and the "change" link fetches a new image instead of a cached one.
		long cur = System.currentTimeMillis();
		String url = "http://" + GlobalState.getDomain() + "/seccode.php" + "?update=" + cur;
		OkHttpClientManager
				.displayImage(imageView, url);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_comseccdoe, null);
		rootView = view;
		bindViews(view);
		// Restores the text saved under "seccdoe" by onSaveInstanceState after a recreation.
		// bindViews has already run, so this overrides what setupInput left in the field.
		if (savedInstanceState != null ){
			String savedVerify = savedInstanceState.getString("seccdoe");
			if (savedVerify != null){
				input.setText(savedVerify);
			}
		}
		builder.setView(view);

		return builder.create();
	}

	/**
	 * 绑定控件事件
	 */
	private void bindViews(View rootView) {
		if (rootView != null) {
            seccode = getArguments().getString("seccdoe");
			url = getArguments().getString("url");
			status = getArguments().getInt("status");
			input = (EditText) rootView.findViewById(R.id.seccodeverify);
            seccodeImage = (ImageView) rootView.findViewById(R.id.imageView_seccode);
            TextView huantImage = (TextView) rootView.findViewById(R.id.seccodeHuant);
            TextView closeText = (TextView) rootView.findViewById(R.id.titleclose);
            Button okButton = (Button) rootView.findViewById(R.id.loginuserurlBut);

			input.setText(seccode);
			loadSeccode(seccodeImage);

			// TYPE_NULL keeps the system soft keyboard from opening, so text comes only from the
			// AmountKeypad.
			input.setInputType(InputType.TYPE_NULL);
			setupInput(input, this.rootView);
			input.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping the field clears whatever has been entered.
					input.setText("");
				}
			});
			huantImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadSeccode(seccodeImage);
				}
			});
			closeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is read before the field is cleared, and both happen before
					// submitSeccode, so the result carries what was typed.
					String seccdoe = String.valueOf(input.getText());
					input.setText("");
					submitSeccode(seccdoe, url, status);
				}
			});
		}

	}

	private void submitSeccode(String seccode, String url, int status) {
		// With no target fragment set, nothing is delivered and the dialog stays open.
		Fragment target = getTargetFragment();
		if (target != null) {
			Intent data = new Intent();
			data.putExtra("url", url);
			data.putExtra("seccode", seccode);
			target.onActivityResult(status, Activity.RESULT_OK, data);
			dismiss();
		}
	}

	/**
	 * input 获取焦点 调取键盘
	 */
	public void setupInput(EditText editText, View view) {
		editText.requestFocus();
		editText.setInputType(InputType.TYPE_NULL);

		// The keypad is built with this fragment's activity and the dialog's root view and writes
		// into editText. keypad.show() opens it right away.
		AmountKeypad keypad = new AmountKeypad(this.getActivity(),
				getActivity(), view, editText, 2);
		keypad.show();
		editText.setText("");
		// Re-applies the current input type, which is still TYPE_NULL from the line above.
		editText.setInputType(editText.getInputType());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the typed text under the same "seccdoe" key that onCreateDialog reads on restore.
		outState.putString("seccdoe", input.getText().toString());
	}

}
