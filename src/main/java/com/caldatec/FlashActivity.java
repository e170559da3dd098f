/*
 * Login screen that guards entry to the app with two passwords from the "password"
 * SharedPreferences file: an entry password and a destroy password. Typing the destroy password
 * deletes all records through UserUrlDao and then opens UserUrlActivity, while the entry password
 * opens it directly. On creation the screen also starts an update check. On stop it saves the
 * remember-password checkbox, and on resume it asks for location and storage permissions. Leaving
 * the app takes two back presses.
 */
package com.caldatec;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.caldatec.Update.UpdateChecker;
import com.caldatec.login.UserUrlDao;

import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends AppCompatActivity {
	private Button setPassButton;
	private Button cleanButton;
	private Button loginButton;
	private EditText passInput;
	private CheckBox rememberCheckBox;
	private SharedPreferences prefs;
	/**
	 * This is static, so the double-back state is shared by every instance of the activity in the
	 * process.
	 */
	private static Boolean backPressed = false;// 标记是否已经返回键已被点过一次
	/**
	 * onKeyDown schedules exitTask only while this is false, and exitTask sets it to true once it
	 * has run.
	 */
	private static Boolean exitTimedOut = false;// 标记是否不用定时退出timer
	private UpdateChecker updateTask = null;

	/**
	 * There is one TimerTask instance per activity, and a TimerTask can be scheduled only once,
	 * which is why onKeyDown checks exitTimedOut first.
	 */
	TimerTask exitTask = new TimerTask() {
		public void run() {
			// 如果2秒内没有再次点击返回键，则标记2秒前点击返回键无效
			backPressed = false;
			exitTimedOut = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		// The layout must be inflated before the findViewById calls below, and setupListeners
		// needs those views to be non-null.
		setContentView(R.layout.activity_flash);

		passInput = findViewById(R.id.pass_input);
		cleanButton = findViewById(R.id.clean);
		loginButton = findViewById(R.id.loginBtn);
		setPassButton = findViewById(R.id.setpassBtn);
		rememberCheckBox = findViewById(R.id.isRempass);

		setupListeners();

		// The checker gets the same version URL both in its constructor and as the execute
		// argument.
		updateTask = new UpdateChecker(FlashActivity.this, "http://www.appupdate.example:/update/version.xml");
		updateTask.execute("http://www.appupdate.example:/update/version.xml");
	}

	@Override
	protected void onStop() {
		// 保存是否记住密码
		prefs = getSharedPreferences("password", MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("isRempass", rememberCheckBox.isChecked());
		editor.commit();
		super.onStop();
	}

	private void setupListeners() {

		// The login listener below reads prefs when it is clicked, so this must be assigned before
		// any click.
		prefs = getSharedPreferences("password", MODE_PRIVATE);
		// 设置密码的点击事件
		setPassButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FlashActivity.this, FlashSetPassActivity.class);
				startActivity(intent);
			}
		});

		cleanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passInput.setText("");

			}
		});

		/***** 登录：进入密码或销毁密码 *****/
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read on each click, so passwords changed in FlashSetPassActivity
				// take effect without recreating this screen.
				String password = prefs.getString("password", "");
				String destpassword = prefs.getString("destpassword", "");
				// An empty stored entry password means none has been set yet, so login is refused
				// whatever is typed.
				if ("".equals(password)) {
					Toast.makeText(FlashActivity.this, "请点击设置密码，后才可以登录!", Toast.LENGTH_LONG).show();
				} else {
					// The input may match either stored password. With no destroy password stored,
					// destpassword is "" and empty input matches it, so the next check is what
					// rejects empty input.
					if (passInput.getText().toString().equals(password)
							|| passInput.getText().toString()
									.equals(destpassword)) {
						if ("".equals(passInput.getText().toString())) {
							Toast.makeText(FlashActivity.this, "密码不能为空!", Toast.LENGTH_LONG)
									.show();
						} else {

							// 输入的是销毁密码时先清除数据
							if (passInput.getText().toString()
									.equals(destpassword)) {
								// The wipe runs before navigation, so UserUrlActivity opens on an
								// empty store.
								UserUrlDao urlDao = new UserUrlDao(
										getApplicationContext());
								urlDao.deleteAll();
							}
							Intent intent = new Intent();
							intent.setClass(FlashActivity.this,
									UserUrlActivity.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack, so going
							// back from UserUrlActivity does not return here.
							finish();
							System.gc();
						}
					} else {
						Toast.makeText(FlashActivity.this, "密码错误!", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

		// 如果记住了用户登录密码, Set the password into the password input
		if (prefs.getBoolean("isRempass", false)) {
			// With remember on, only the entry password is filled in, never the destroy password,
			// and the checkbox is restored to match.
			passInput.setText(prefs.getString("password", ""));
			rememberCheckBox.setChecked(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A new Timer is created on every key press; it is used only when the exit task gets
		// scheduled.
		Timer timer = new Timer();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows the hint and marks the press. Any later back press while
			// the mark is still set calls SysApplication's exit.
			if (!backPressed) {
				backPressed = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

				if (!exitTimedOut) { // 装填定时任务
					timer.schedule(exitTask, 2000);
				}
			} else {
				SysApplication.getInstance().exit();
			}
		}
		// Reports every key as unhandled.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runtime permission requests exist from API 23 (M) on; below that, the manifest grants
		// them at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions();
		}

	}

	private void requestPermissions() {

		// This runs on every resume while the permission is still denied. Request code 1000 is
		// used here and 2000 for storage, and onRequestPermissionsResult matches both.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				Toast.makeText(this, "自Android 6.0开始需要打开位置权限才可以搜索到Ble设备",
						Toast.LENGTH_SHORT).show();
			}
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
					1000);

		}

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, "自Android 6.0开始需要打开权限才升级系统。",
						Toast.LENGTH_SHORT).show();
			}
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					2000);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Both request codes from requestPermissions land here and return.
		case 2000:
		case 1000:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}

			return;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
