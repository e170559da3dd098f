/*
 * Shows the stored URLs from UserUrlDao in a grid, with a custom action bar title. Every entry
 * starts unchecked and enabled through two position-keyed maps that are shared with the adapter.
 * Both the action bar's right button and a confirmed Back press open FlashActivity and finish this
 * screen.
 */
package com.caldatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.caldatec.login.UrlListAdapter;
import com.caldatec.login.UserUrlDao;
import com.caldatec.model.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserUrlActivity extends AppCompatActivity {
    private UserUrlDao userUrlDao;
    private UrlListAdapter urlAdapter;
    private GridView urlList;
    private Button setUserUrlButton;
    /**
     * Maps a grid position to a checked flag. It is passed to UrlListAdapter by reference, so the
     * adapter and this activity see the same map.
     */
    private Map<Integer, Boolean> checkedStates;
    /**
     * Maps a grid position to an enabled flag, and is shared with the adapter in the same way as
     * checkedStates.
     */
    private Map<Integer, Boolean> enabledStates;
    private ArrayList<UpdateInfo> urls;
    private TextView setIdView;
    private Button rightButton;
    private TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userurl);
        urlList = (GridView) findViewById(R.id.userurllist);
        setUserUrlButton = (Button) findViewById(R.id.setuserurBut);
        setIdView = (TextView) findViewById(R.id.setid);
        initUi();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * The URL list and both maps must be built before the adapter is created, because the adapter
     * receives them in its constructor.
     */
    private void initUi() {
        /**
         * 初始化网址
         */
        userUrlDao = new UserUrlDao(getApplicationContext());
        urls = userUrlDao.loadAllUrls();
        checkedStates = new HashMap<Integer, Boolean>();
        enabledStates = new HashMap<Integer, Boolean>();

        // Adds one entry per loaded URL, keyed by its index. For example, three URLs give keys 0,
        // 1 and 2, each unchecked and enabled. An empty list leaves both maps empty.
        for (int i = 0; i < urls.size(); i++) {
            checkedStates.put(i, false);
            enabledStates.put(i, true);
        }
        urlAdapter = new UrlListAdapter(this, urls, checkedStates, enabledStates);
        urlList.setAdapter(urlAdapter);

        /**
         * 完成主页导向
         */
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        actionBar.setDisplayShowHomeEnabled(true);
        // The default title is hidden and a custom view is shown instead. Its header_text is then
        // set from title_activity_userurl.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_userrltitle, null);
        actionBar.setCustomView(v);

        headerText = (TextView) v.findViewById(R.id.header_text);
        headerText.setText(R.string.title_activity_userurl);

        // The button is looked up in the activity's view hierarchy rather than in the inflated
        // title view v.
        rightButton = (Button) findViewById(R.id.userurl_right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            // Opens FlashActivity and then finishes this activity, so Back from FlashActivity does
            // not return here. The same steps run for a confirmed Back press.
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserUrlActivity.this, FlashActivity.class);
                startActivity(intent);
                UserUrlActivity.this.finish();
                System.gc();
            }
        });

    }

    /**
     * Pressing Back asks for confirmation before leaving for FlashActivity, and cancelling only
     * closes the dialog. Every key, Back included, returns false from this method.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserUrlActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("确定要退出吗?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                       int which) {
                            Intent intent = new Intent();
                            intent.setClass(UserUrlActivity.this, FlashActivity.class);
                            startActivity(intent);
                            UserUrlActivity.this.finish();
                            System.gc();
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                       int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }

        return false;
    }
}
