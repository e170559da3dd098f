/*
 * Static logout helpers. A normal logout reads the saved domain, sends the server logout request,
 * clears the "userSP" preferences, resets two GlobalState flags and stops TimeService. The move to
 * UserUrlActivity then happens in the request's callback, on either an error or any response. With
 * isChange true no request is sent, and the move happens at once after the same cleanup.
 */
package com.caldatec.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.caldatec.JCservice.TimeService;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.Tab.GlobalState;
import com.caldatec.UserUrlActivity;
import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;
import com.caldatec.websocket.WsApplication;
import com.squareup.okhttp.Request;

public class MainExit extends AppCompatActivity {

	public static void logout(Activity activity, boolean isChange) {
		// The domain must be read before the preferences are cleared below, or the lookup would
		// fall back to "".
		SharedPreferences sharedPreferences = activity.getSharedPreferences("userSP", MODE_PRIVATE);
		String domain = sharedPreferences.getString("domain", "");
		if (!isChange) {
			requestLogout(activity, domain);
		}

		// Same preference name under the application context, so this clears the file just read.
		SharedPreferences appPreferences = WsApplication.getAppContext().getSharedPreferences("userSP", MODE_PRIVATE);
		SharedPreferences.Editor editor = appPreferences.edit();
		editor.clear();
		editor.commit();
		// a forced password change and a refund's pending tab refresh end with this logout
		GlobalState.setPassChangeForced(0);
		GlobalState.setBetsChanged(0);

		// 停止TimeService
		activity.stopService(new Intent(activity, TimeService.class));

		if (isChange) {
			goToUserUrl(activity);
		}
	}

	public static void logout(Activity activity) {
		logout(activity, false);
	}

	public static void goToUserUrl(Activity activity) {
		// 跳转到UserUrlActivity并结束当前界面
		Intent intent = new Intent();
		intent.setClass(activity, UserUrlActivity.class);
		activity.startActivity(intent);
		activity.finish();
		System.gc();
	}

	public static void requestLogout(final Activity activity, String domain) {
		String url = "http://" + domain + "/appindex.php?action=logout";
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<LogoutResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				goToUserUrl(activity);
			}

			@Override
			public void onResponse(LogoutResponse response) {
				handleLogoutResponse(response);
			}

			public void handleLogoutResponse(LogoutResponse logoutResponse) {
				// Every response, whatever its code, resets the current account's stored send
				// settings to empty strings and zero flags before leaving the screen.
				UserUrlDao userUrlDao = new UserUrlDao(activity.getApplicationContext());
				UpdateInfo updateInfo = new UpdateInfo();
				updateInfo.setId(GlobalState.getAccountId());
				updateInfo.setInterStr("");
				updateInfo.setOnlineHold(0);
				updateInfo.setLoginType(0);
				updateInfo.setSendUrl("");
				userUrlDao.updateSendSettings(updateInfo);
				if (logoutResponse.code > 8000) {
				} else {
					switch (logoutResponse.code) {
					case 200:// 退出成功
						break;
					}
				}
				goToUserUrl(activity);
			}
		});
	}

	/**
	 * The response body is delivered as this type, and only code is read from it.
	 */
	class LogoutResponse {
		public int code;
	}
}
