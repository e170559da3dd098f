/*
 * Lists users through UserAddAdapter and opens the ChatUserAddDF dialog, either blank from the add
 * button or filled from a tapped row. When the dialog reports through ChatUserAddListener, the
 * adapter reruns initView and notifies its observers, so the list is redrawn. The back arrow and
 * back key close the screen.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.OkHttp.ChatUserAddJson;
import com.caldatec.R;

import java.util.List;

public class ChatUserAddActivity extends AppCompatActivity implements ChatUserAddDF.ChatUserAddListener {
	private View rootView;
	private ImageView backButton;
	private Activity activity;
	private Context context;
	private UserAddAdapter adapter;
	private String touid = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activity = this;
		context = this;

		initViews();

	}

	private void initViews() {
		// 取消顶部title
		getSupportActionBar().hide();

		// 加载视图
		rootView = LayoutInflater.from(context).inflate(R.layout.chat_useradd, null);
		setContentView(rootView);

		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		// The adapter owns userListView, so it must be built before the row listener below is
		// attached.
		this.adapter = new UserAddAdapter(activity, context, rootView);

		TextView addButton = (TextView) rootView.findViewById(R.id.chatuseradd);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two empty arguments open the dialog with nothing filled in.
				ChatUserAddDF chatuserAdd = ChatUserAddDF.newInstance("", "");
				chatuserAdd.show(getFragmentManager(), "ChatUserAdd");
			}
		});

		//行点击
		adapter.userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				onUserItemSelected(position);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(rootView);
			}
		});

	}

	public void onUserItemSelected(int i) {
		List<String> userInfo = adapter.getRow(i);
		// Each row must hold at least three entries; entries 1 and 2 become the dialog's two
		// arguments, while entry 0 is not used.
		ChatUserAddDF chatuserAdd = ChatUserAddDF.newInstance(userInfo.get(1), userInfo.get(2));
		chatuserAdd.show(getFragmentManager(), "ChatUserAdd");

	}

	@Override
	public void onResult(ChatUserAddJson response) {
		// initView runs before notifyDataSetChanged, so the redraw shows the reloaded rows.
		adapter.initView();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
			case (1):
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = intent.getExtras();
					// touid is only stored here; no code in this class reads it.
					touid = bundle.getString("touid");
				}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back(rootView);
		}
		// Back finishes the screen, but every key, back included, returns false.
		return false;
	}

	public void back(View v) {
		this.finish();
	}


}
