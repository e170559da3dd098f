package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.caldatec.R;

/**
 * One conversation, opened from the conversation list with the peer's "uid" and "username": its
 * messages in ChatDetailAdapter, the input and send, delete from a row's menu. The adapter's key
 * is the chat token that the login gave (userSP chatuniqid), which the server uses for the outer
 * layer of each message.
 */
public class ChatDetailActivity extends AppCompatActivity {
    private ChatDetailAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("username"));
        View rootView = LayoutInflater.from(this).inflate(R.layout.chat_detail, null);
        setContentView(rootView);
        input = (EditText) rootView.findViewById(R.id.chatcon);
        String key = getSharedPreferences("userSP", Context.MODE_PRIVATE).getString("chatuniqid", "");
        adapter = new ChatDetailAdapter(this, rootView, key);
        rootView.findViewById(R.id.chatsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    adapter.sendMessage(getIntent().getStringExtra("uid"), getIntent().getStringExtra("username"),
                            input.getText().toString());
                    input.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (!"999".equals(adapter.getMessages().get(position).get(8)) && !"4".equals(adapter.getMessages().get(position).get(8))) {
            menu.add(0, position, 0, "删除");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        adapter.deleteMessage(item.getItemId());
        return true;
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("touid", getIntent().getStringExtra("uid")));
        super.finish();
    }
}
