/*
 * Fetches the chat users with the same chatuser call as ChatUserAdapter and flattens each user
 * into a three-string row for the list. initView loads asynchronously and replaces rows only on
 * status 200 with users present. Other replies keep the current rows, and unlike ChatUserAdapter a
 * status above 9000 shows no alert.
 */
package com.caldatec.CgChat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.ChatJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat users of the chat-user screen, a row each: [id, name, uid]. */
public class UserAddAdapter extends BaseAdapter {
    /**
     * Public, so the host screen can reach the list view directly.
     */
    public ListView userListView;
    private final Activity activity;
    private final Context context;
    /**
     * Each row is [id, name, uid]; getView shows index 1 as the title and index 2 below it.
     */
    private List<List<String>> rows = new ArrayList<List<String>>();

    public UserAddAdapter(Activity activity, Context context, View rootView) {
        this.activity = activity;
        this.context = context;
        userListView = (ListView) rootView.findViewById(R.id.chatuserlist);
        userListView.setAdapter(this);
        initView();
    }

    public void initView() {
        SharedPreferences prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // An unset domain or uid falls back to the empty string and 0 in the URL.
        OkHttpClientManager.getAsyn("http://" + prefs.getString("domain", "") + "/appchat.php?action=chatuser&uid=" + prefs.getInt("uid", 0),
                new OkHttpClientManager.ResultCallback<ChatJson>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                    }

                    @Override
                    public void onResponse(ChatJson response) {
                        if (response.status == 200 && response.users != null) {
                            // Rows are rebuilt whole in the reply's order, so a reload never mixes
                            // old and new users.
                            rows = new ArrayList<List<String>>();
                            for (ChatJson.PapItems user : response.users) {
                                rows.add(Arrays.asList(user.id, user.name, user.uid));
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Returns the stored row itself; rows from Arrays.asList are fixed-size, so add or remove on
     * it throws.
     */
    public List<String> getRow(int position) {
        return rows.get(position);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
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
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(rows.get(position).get(1));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(rows.get(position).get(2));
        return convertView;
    }
}
