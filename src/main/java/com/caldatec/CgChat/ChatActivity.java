/*
 * Hosts the chat screen: onCreate inflates the chat layout, reads the signed-in uid from the
 * "userSP" preferences and wires the speakerphone checkbox and the back arrow. Each onStart builds
 * a new ChatUserAdapter over the same root view, and a result for request code 1 builds it again
 * for the returned touid. onRestart binds ChatNotifier's say listener to the current adapter.
 * Leaving through the back key or through destruction passes unread counting to ChatNotifier via
 * registerUnreadCounter. The volume keys change the music stream directly.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caldatec.R;
import com.caldatec.volume.SpeakerphoneController;

public class ChatActivity extends AppCompatActivity implements ChatEditName.NameChangeListener {
	private static String TAG = "CHAT6";
	private View rootView;
	private Activity activity;
	private ChatUserAdapter chatWindow;
	private Context context;
	private ImageView backButton;
	private String touid = "";
	private int uid;
	private SharedPreferences userPrefs;
	private CheckBox voiceBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		context = this;
		// uid falls back to 0 when no "uid" is stored; this value is what ChatNotifier receives
		// for listener binding and unread counting.
		uid = getSharedPreferences("userSP", Activity.MODE_PRIVATE).getInt("uid", 0);

		// 取消顶部title
		getSupportActionBar().hide();

		// 加载视图
		rootView = LayoutInflater.from(context).inflate(R.layout.chat_main, null);
		setContentView(rootView);

		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		voiceBox = (CheckBox) rootView.findViewById(R.id.boxvoice);
		// The controller is not kept in a field; onKeyDown reads the audio manager through
		// SpeakerphoneController.getInstance() instead of through this local.
		SpeakerphoneController sp = new SpeakerphoneController(context, voiceBox);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(rootView);
			}
		});
	}

	private void initChatWindow() {
		// rebuilt is true whenever a window already exists, e.g. on the second and later onStart
		// calls, or on a request-1 result after onStart has built one.
		boolean rebuilt = chatWindow != null;
		chatWindow = new ChatUserAdapter(activity, context, rootView, touid);
		// the listener onRestart bound to the window this one replaces moves to it
		if (rebuilt) ChatNotifier.registerSayListener(chatWindow.getAdapter(), uid);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs before onStart, so this binds the adapter from the previous build; the onStart that
		// follows replaces the window, and initChatWindow moves the binding to the new adapter.
		ChatNotifier.registerSayListener(this.chatWindow.getAdapter(),uid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case (1):
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = intent.getExtras();
				// On return this arrives after onStart, so this second build is the one that uses
				// the returned touid.
				touid = bundle.getString("touid");
				initChatWindow();
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initChatWindow();
		// Clearing touid after the build means a returned touid only affects builds up to the next
		// onStart; later starts open with an empty touid.
		touid="";
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userPrefs = getSharedPreferences("userSP", Activity.MODE_PRIVATE);
		uid = userPrefs.getInt("uid", 0);
		// Re-reads uid from preferences instead of using the field before handing unread counting
		// to ChatNotifier.
		ChatNotifier.registerUnreadCounter(uid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ChatNotifier.registerUnreadCounter(uid);
			back(rootView);
		} else {
			AudioManager audioManager = SpeakerphoneController.getInstance().audioManager;
			int current =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Each press moves the volume by one step and returns true to consume the key;
				// FLAG_SHOW_UI shows the system volume panel.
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
		// The back key and all keys other than volume return false.
		return false;
	}

	public void back(View v) {
		this.finish();
	}


	@Override
	public void onNameChanged(String name, String newName) {
		// Any rename reloads the user list; both name arguments are ignored here.
		chatWindow.loadUsers();
	}
}
