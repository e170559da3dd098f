/*
 * Settings screen for the two passwords kept in the "password" SharedPreferences file: the entry
 * password and the destroy password. Each password has its own form with old, new and confirm
 * fields, and the old-value row shows only when that password is already stored. Each confirm
 * button checks its form in a fixed order and stops at the first failure, showing a toast and
 * focusing that field. Once every check passes, it commits the value and closes the screen.
 * Neither form accepts a new value equal to the other stored password.
 */
package com.caldatec;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

public class FlashSetPassActivity extends AppCompatActivity {

//密码文件与销毁密码文件
	private SharedPreferences prefs;
	/**
	 * This is read once in setupViews. The destroy form checks the old input against this copy,
	 * while the entry form re-reads the destroy password from prefs on each click.
	 */
	private String destpassword;
	//初始化密码控件
	private EditText oldPassInput;
	private EditText newPassInput;
	private EditText confirmPassInput;
	private Button setPassSureButton;
	private Button setPassCancelButton;
    //初始化销毁密码控件
	private EditText destOldPassInput;
	private EditText destNewPassInput;
	private EditText destConfirmPassInput;
	private Button destSureButton;
	private Button destCancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flashsetpass);
         // This must run after setContentView, because findViewById needs the inflated layout.
         setupViews();
	}
	
	private void setupViews() {
		/*******↓界面控件初始化********/
		//密码控件赋值
		setPassCancelButton=findViewById(R.id.setpass_cancel);
		setPassSureButton=findViewById(R.id.setpass_sure);
		//销毁密码控件赋值
		destCancelButton=findViewById(R.id.destsetpass_cancel);
		destSureButton=findViewById(R.id.destsetpass_sure);
		//初始化密码input
		oldPassInput=findViewById(R.id.oldpass);
		newPassInput=findViewById(R.id.setpass);
		confirmPassInput=findViewById(R.id.confirmpass);
		//初始化销毁密码input
		destOldPassInput=findViewById(R.id.destoldpass);
		destNewPassInput=findViewById(R.id.destsetpass);
		destConfirmPassInput=findViewById(R.id.destconfirmpass);
		//如果不是第一次设置密码,显示输入旧密码控件
		prefs = getSharedPreferences("password", MODE_PRIVATE);
		TableRow oldPassTableRow = (TableRow) findViewById(R.id.tableoldpass);//布局中旧密码行
		TableRow destOldPassTableRow = (TableRow) findViewById(R.id.desttableoldpass);//布局中旧销毁密码行
		// An empty string means that password has never been set, so no old value is asked for.
		String password = prefs.getString("password", "");
		destpassword = prefs.getString("destpassword", "");
		if ("".equals(password)) {
			// INVISIBLE keeps the row's space in the layout, unlike GONE, so the rows below do not
			// shift.
			oldPassTableRow.setVisibility(View.INVISIBLE);
		} else {
			oldPassTableRow.setVisibility(View.VISIBLE);
		}
		if ("".equals(destpassword)) {
			destOldPassTableRow.setVisibility(View.INVISIBLE);
		} else {
			destOldPassTableRow.setVisibility(View.VISIBLE);
		}
		/*******↑界面控件初始化********/
		
		//设置销毁密码的确认事件
		destSureButton.setOnClickListener(new OnClickListener(){
            @Override
			public void onClick(View v) {
            	/**************设置销毁密码填写验证****************/
            	Boolean hasError = false;
                // hasError and isSuccess are always changed together, so any path that reaches the
                // save block has isSuccess still true.
                Boolean isSuccess = true;
            	View focusView = null;
            	// The entry password is read on each click so the no-match rule sees the latest
            	// saved value.
            	String password = prefs.getString("password", "");

				//已有销毁密码时先验证原密码
            	/*********↓输入验证*************/
            	if (!"".equals(destpassword)) {
            		if ("".equals(destOldPassInput.getText().toString())){
            			hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "请输入销毁原密码",
								Toast.LENGTH_LONG).show();
						focusView = destOldPassInput;
					}else if(!isValidPassword(destpassword)){
						// This runs when the old field is non-empty, and it tests the length of
						// the stored destroy password, not of the typed one.
						hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "销毁原密码至少4位！",
								Toast.LENGTH_LONG).show();
						focusView = destOldPassInput;
					}else if (!destOldPassInput.getText().toString().equals(destpassword)){
            			hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "销毁原密码输入错误！",
								Toast.LENGTH_LONG).show();
						focusView = destOldPassInput;
					}
					// Old-password errors return here, so the new-password checks never run and
					// only one toast shows.
					if (hasError) {
						focusView.requestFocus();
						return;
					}
				}
            	// Checks run in order: empty, length, clash with the entry password, empty
            	// confirm, confirm length, mismatch. For example, a new value "abc" fails the
            	// length check, since 3 > 3 is false.
            	if ("".equals(destNewPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "销毁新密码不能为空!",
							Toast.LENGTH_LONG).show();
					focusView = destNewPassInput;
				}
				else if(!isValidPassword( destNewPassInput.getText()
						.toString())){
					hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "销毁新密码至少4位！",
							Toast.LENGTH_LONG).show();
					focusView = destNewPassInput;
				}else if (destNewPassInput.getText()
					.toString().equals(password)){
					// When no entry password is set, password is "" and cannot match here, because
					// an empty new value was already rejected above.
					hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "销毁密码不能和进入密码相同！",
						Toast.LENGTH_LONG).show();
					focusView = destNewPassInput;
				}else if ("".equals(destConfirmPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "确认销毁新密码不能为空!",
							Toast.LENGTH_LONG).show();
					focusView = destConfirmPassInput;
				}
            	else if(!isValidPassword( destConfirmPassInput.getText()
              			.toString())){
            		hasError=true;
    				isSuccess = false;
    				Toast.makeText(FlashSetPassActivity.this, "确认销毁新密码至少4位！",
                       Toast.LENGTH_LONG).show();
            		focusView = destConfirmPassInput;
            	}
            	else if(!destNewPassInput.getText().toString().equals(destConfirmPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "销毁密码两次输入不一致!",
							Toast.LENGTH_LONG).show();
					// A mismatch puts focus on the new field, not on the confirm field.
					focusView = destNewPassInput;
				}
				if (hasError) {
					focusView.requestFocus();
					return;
				}
				/*********↓保存销毁密码*********/
            	if(isSuccess){
				   Editor editor = prefs.edit();
				   // The confirm text is saved; the mismatch check above guarantees it equals the
				   // new field.
				   editor.putString("destpassword", destConfirmPassInput.getText().toString());
				   editor.commit();
                 //返回上一页
				   FlashSetPassActivity.this.finish();
				   System.gc();
				   Toast.makeText(FlashSetPassActivity.this, "设置销毁密码成功,请记住哦..",
						   Toast.LENGTH_LONG).show();
            	}
			}
        });
			
      //设置进入密码的确认事件
		setPassSureButton.setOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View v) {
            	/**************设置密码填写验证****************/
            	Boolean hasError = false;
                Boolean isSuccess = true;
            	View focusView = null;
            	String password = prefs.getString("password", "");
            	// Same gate as the destroy form: old-value checks run only when an entry password
            	// is already stored.
            	if (!"".equals(password)) {
               		if ("".equals(oldPassInput.getText().toString())){
            			hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "请输入进入原密码",
								Toast.LENGTH_LONG).show();
						focusView = oldPassInput;
					}else if(!isValidPassword(password)){
						// This tests the stored entry password's length, not the typed old value.
						hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "进入原密码至少4位！",
								Toast.LENGTH_LONG).show();
						focusView = oldPassInput;
					}else if (!oldPassInput.getText().toString().equals(password)){
            			hasError=true;
						isSuccess = false;
						Toast.makeText(FlashSetPassActivity.this, "进入原密码输入错误！",
								Toast.LENGTH_LONG).show();
						focusView = oldPassInput;
					}
					if (hasError) {
						focusView.requestFocus();
						return;
					}
				}
            	if ("".equals(newPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "进入新密码不能为空!",
							Toast.LENGTH_LONG).show();
					focusView = newPassInput;
				}else if(!isValidPassword(newPassInput.getText()
						.toString())){
					hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "进入新密码至少4位！",
							Toast.LENGTH_LONG).show();
					focusView = newPassInput;
				}else if (newPassInput.getText().toString().equals(prefs.getString("destpassword", ""))){
					// Unlike the destroy form, this reads the destroy password from prefs when
					// clicked rather than from the field.
					hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "进入密码不能和销毁密码相同！",
							Toast.LENGTH_LONG).show();
					focusView = newPassInput;
				}else if ("".equals(confirmPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "确认进入新密码不能为空!",
							Toast.LENGTH_LONG).show();
					focusView = confirmPassInput;
				}else if(!isValidPassword(confirmPassInput.getText()
              			.toString())){
            		hasError=true;
    				isSuccess = false;
    				Toast.makeText(FlashSetPassActivity.this, "确认进入新密码至少4位！",
                       Toast.LENGTH_LONG).show();
            		focusView = confirmPassInput;
            	}else if(!newPassInput.getText().toString().equals(confirmPassInput.getText().toString())){
            		hasError=true;
					isSuccess = false;
					Toast.makeText(FlashSetPassActivity.this, "进入密码两次输入不一致!",
							Toast.LENGTH_LONG).show();
					focusView = newPassInput;
				}
           	    if (hasError) {
					focusView.requestFocus();
					return;
				}
            	/**************设置密码填写验证****************/
            	
            	/***********保存密码**********/
				if(isSuccess){
				   Editor editor = prefs.edit();
				   // The confirm text is saved, and it equals the new field at this point.
				   editor.putString("password", confirmPassInput.getText().toString());
				   // Clears the remember flag that FlashActivity reads before filling in the
				   // stored entry password.
				   editor.putBoolean("isRempass", false);
				   editor.commit();
                   //返回上一页
				   FlashSetPassActivity.this.finish();
				   System.gc();
				   Toast.makeText(FlashSetPassActivity.this, "设置进入密码成功,请记住哦..",
						   Toast.LENGTH_LONG).show();
				}
			}
		});
		//设置密码取消按钮
		  setPassCancelButton.setOnClickListener(new OnClickListener() {
				// Cancel closes the screen without writing anything; System.gc is only a hint to
				// the runtime.
				public void onClick(View v) {
					//返回上一页
					 FlashSetPassActivity.this.finish();
					 System.gc();
				}
			 });
		  
		//设置销毁密码取消按钮
		  destCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//返回上一页
					FlashSetPassActivity.this.finish();
					System.gc();
				}
			 });
		
	}

	// 验证密码是否长度是否大于3位
	private boolean isValidPassword(String password) {
		// A password is valid when it has at least 4 characters: "1234" has length 4 > 3 and
		// passes, while "123" fails.
		return password.length() > 3;
	}
}
