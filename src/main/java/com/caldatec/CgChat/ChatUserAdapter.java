/*
 * Reads domain and uid from the userSP preferences once, binds itself to chatuserlist with its tap
 * and long-press listeners, and starts the first load. loadUsers fetches asynchronously and
 * replaces the whole list only on status 200 with users present, then redraws. The list starts
 * empty, so it shows no rows until a reply arrives.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.ChatJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list inside chat_main: the chat users from appchat.php?action=chatuser. A row
 * opens its conversation (request 1); the row of touid, the last one opened, is marked; a long
 * press opens the nickname dialog.
 */
public class ChatUserAdapter extends BaseAdapter {
    private final Activity activity;
    private final Context context;
    private final String touid;
    private final String domain;
    private final int uid;
    private List<ChatJson.PapItems> users = new ArrayList<ChatJson.PapItems>();

    public ChatUserAdapter(Activity activity, Context context, View rootView, String touid) {
        this.activity = activity;
        this.context = context;
        this.touid = touid;
        // An unset domain gives the empty string and an unset uid gives 0; both go unchanged into
        // every request URL.
        domain = context.getSharedPreferences("userSP", Context.MODE_PRIVATE).getString("domain", "");
        uid = context.getSharedPreferences("userSP", Context.MODE_PRIVATE).getInt("uid", 0);
        ListView listView = (ListView) rootView.findViewById(R.id.chatuserlist);
        listView.setAdapter(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatJson.PapItems user = users.get(position);
                Intent intent = new Intent(activity, ChatDetailActivity.class);
                intent.putExtra("uid", user.uid);
                intent.putExtra("username", user.name);
                // uid and username are the extras ChatDetailActivity reads; on finish it returns
                // the uid as touid with RESULT_OK.
                activity.startActivityForResult(intent, 1);
            }
        });
        // a long press sets or restores the user's nickname; the host hears of it as a NameChangeListener
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChatJson.PapItems user = users.get(position);
                ChatEditName.newInstance(user.uid, user.name, user.zhenname)
                        .show(activity.getFragmentManager(), "ChatEditName");
                return true;
            }
        });
        loadUsers();
    }

    /**
     * Returns this same adapter instance.
     */
    public ChatUserAdapter getAdapter() {
        return this;
    }

    /**
     * Public so the SAY listener in ChatNotifier can reload after each message from someone else.
     * The list is replaced, not merged, so a reply with null users, or a status other than 200 and
     * not above 9000, keeps the old rows.
     */
    public void loadUsers() {
        OkHttpClientManager.getAsyn("http://" + domain + "/appchat.php?action=chatuser&uid=" + uid,
                new OkHttpClientManager.ResultCallback<ChatJson>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                    }

                    @Override
                    public void onResponse(ChatJson response) {
                        // Checked before 200, so a status such as 9001 shows the server's msg in
                        // an alert that exits; msg + "" shows the text null when msg is null.
                        if (response.status > 9000) {
                            DialogUtils.showAlertWithExit(activity, "提示框", response.msg + "");
                        } else if (response.status == 200 && response.users != null) {
                            users = response.users;
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ChatJson.PapItems user = users.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(user.uid);
        // uids are compared as strings, so a row with uid "12" is marked only when touid is
        // exactly "12"; a null touid marks no row.
        convertView.setBackgroundColor(user.uid.equals(touid) ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
        return convertView;
    }
}
