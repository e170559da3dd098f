/*
 * Runs the same chat window as ChatActivity but treats leaving as logging out: the back arrow and
 * the back key both ask for confirmation, and exitChat passes unread counting to ChatNotifier and
 * then calls MainExit.logout. onCreate also starts TimeService and delays the first window build
 * by 200 ms until the unread badge is hooked to ChatNotifier. It also starts a screen-state
 * listener, DaemonService and PlayerMusicService, and schedules a JobKeeper job when
 * isPreLollipop() is false. The ready flag stops onStart from building during that delay; after
 * it, onStart, request-1 results and name changes rebuild or reload the window as in ChatActivity.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.JCservice.TimeService;
import com.caldatec.KeepAliveService.helper.JobKeeper;
import com.caldatec.KeepAliveService.helper.SinglePixelManager;
import com.caldatec.KeepAliveService.receiver.ScreenReceiverUtil;
import com.caldatec.KeepAliveService.service.DaemonService;
import com.caldatec.KeepAliveService.service.PlayerMusicService;
import com.caldatec.R;
import com.caldatec.view.MainExit;
import com.caldatec.volume.SpeakerphoneController;

public class ChatAdminActivity extends AppCompatActivity implements ChatEditName.NameChangeListener {
	private static String TAG = "CHAT6";
	private View rootView;
	private Activity activity;
	private ChatUserAdapter chatWindow;
	private Context context;
	private int uid;
	private SharedPreferences userPrefs;
	private ImageView backButton;
	private CheckBox voiceBox;
	private TextView unreadView;
	private Bundle extras;
	private int uid2;
	private int chatCount;
	private SinglePixelManager keepAliveHelper;
	private ScreenReceiverUtil screenReceiver;
	private JobKeeper daemonHelper;
	private String touid = "";
	private boolean ready = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		activity = this;
		context = this;

		// 取消顶部title
		getSupportActionBar().hide();

		// 加载视图
		rootView = LayoutInflater.from(context).inflate(R.layout.chat_main, null);
		setContentView(rootView);


		voiceBox = (CheckBox) rootView.findViewById(R.id.boxvoice);
		// As in ChatActivity, the controller is not stored; onKeyDown reaches the audio manager
		// through SpeakerphoneController.getInstance().
		SpeakerphoneController sp = new SpeakerphoneController(context, voiceBox);

		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		// The arrow and the back key show the same confirm dialog, but here the positive button
		// calls exitChat directly, while the key's button only finishes and leaves exitChat to
		// onDestroy.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("温馨提示");
				builder.setMessage("确定要退出吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						exitChat();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		userPrefs = getSharedPreferences("userSP", Activity.MODE_PRIVATE);
		// uid2 is the signed-in id (0 if none) used for the unread badge and the say listener; the
		// uid field is only filled later by exitChat.
		uid2 = userPrefs.getInt("uid", 0);
		
		extras = getIntent().getExtras();
		// The extras are read without a null check, so this screen must be launched with extras; a
		// missing "chatconut" gives a starting unread count of 0.
		chatCount = extras.getInt("chatconut");

		Intent timeService =new Intent(ChatAdminActivity.this, TimeService.class);
		startService(timeService);

		unreadView = (TextView) rootView.findViewById(R.id.chatunread);

		// onStart follows onCreate, so clearing ready here makes the first onStart skip
		// initChatWindow and leaves the first build to the delayed task.
		ready = false;
		
		//延迟初始化
		new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    // The badge view is published on ChatNotifier's static field before updateUnreadCount
		    // seeds it with chatCount for uid2.
		    ChatNotifier.unreadCountView=unreadView;
		    ChatNotifier.updateUnreadCount(unreadView,chatCount,uid2);
			// From here on, every onStart rebuilds the window itself.
			ready = true;
			// chatWindow is null on this first build, so initChatWindow does not move the say
			// listener.
			initChatWindow();
		}
		 }, 200);

		//锁屏
		screenReceiver = new ScreenReceiverUtil(ChatAdminActivity.this);  
	    keepAliveHelper = SinglePixelManager.getInstance(ChatAdminActivity.this);
	    // Screen off and screen on events drive the single-pixel activity through screenListener.
	    screenReceiver.setScreenStateListener(screenListener);
	    startDaemon();
	    startPlayerMusic();
		if(!JobKeeper.isPreLollipop()) {
			daemonHelper = JobKeeper.getInstance(ChatAdminActivity.this);
			daemonHelper.scheduleJob();
		}
	}

	private void initChatWindow() {
		boolean rebuilt = chatWindow != null;
		chatWindow = new ChatUserAdapter(activity, context, rootView ,touid);
		// the listener onRestart bound to the window this one replaces moves to it
		if (rebuilt) ChatNotifier.registerSayListener(chatWindow.getAdapter(), uid2);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Same order as in ChatActivity: binds the adapter from the last build, and the rebuild in
		// the following onStart moves the binding.
		ChatNotifier.registerSayListener(this.chatWindow.getAdapter(), uid2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case (1):
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = intent.getExtras();
					touid = bundle.getString("touid");
					initChatWindow();
				}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(ready) {
			initChatWindow();
		}
		// touid is cleared on every start, including the first one that skipped the build, so only
		// a request-1 result sets it.
		touid = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Every destruction ends in exitChat, including the finish() from the back key's confirm
		// dialog.
		exitChat();

	}

	private void exitChat() {
		userPrefs = getSharedPreferences("userSP", Activity.MODE_PRIVATE);
		uid = userPrefs.getInt("uid", 0);
		// uid is read fresh from preferences into the field, and unread counting is handed to
		// ChatNotifier before MainExit.logout runs.
		ChatNotifier.registerUnreadCounter(uid);
		MainExit.logout(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("确定要退出吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// the screen's end (onDestroy) leaves the room and logs out, once
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		} else {
			// Volume keys behave as in ChatActivity: one step per press, the key is consumed, and
			// the system panel is shown.
			AudioManager audioManager = SpeakerphoneController.getInstance().audioManager;
			int current =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current+1, AudioManager.FLAG_SHOW_UI);
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current-1, AudioManager.FLAG_SHOW_UI);
					return true;
				case KeyEvent.KEYCODE_BACK:
					super.onBackPressed();
					return true;
			}
		}
		// Back (after showing the dialog) and all keys other than volume return false without
		// calling super.onKeyDown.
		return false;
	}

	public void back(View v) {
		this.finish();
	}
	//定义监听器完成开启锁屏播放音乐绑定对应状态逻辑代码
	private ScreenReceiverUtil.ScreenStateListener screenListener=new ScreenReceiverUtil.ScreenStateListener() {
		@Override
		public void onScreenOn(){
			// On screen on, the pixel activity is closed, and 2000 ms later TimeService's static
			// connection is told to reconnect.
			keepAliveHelper.finishPixelActivity();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					TimeService.connection.reconnect();
				}
			}, 2000);
		}
		@Override
		public void onScreenOff() {
			// On screen off, the single-pixel activity is started.
			keepAliveHelper.startPixelActivity();
		}
		@Override
		public void onUserPresent(){}
	}
	;
	private void startPlayerMusic() {
		Intent playerMusic = new Intent(this,PlayerMusicService.class);   //开启Service有效拉活手段，播放无声音乐
		startService(playerMusic);
	}

	private void startDaemon(){
		Intent daemonIntent = new Intent(this, DaemonService.class);  //开启守护Service
		startService(daemonIntent);
	}


	@Override
	public void onNameChanged(String name, String newName) {
		// A rename reloads the user list; the name arguments are not used.
		chatWindow.loadUsers();
	}
}
