/*
 * Shows two lists on one screen, each driven by its own adapter and loaded from page 0. The
 * adapters work on separate included sub-views of a single inflated layout. Pressing back hands
 * StopNumberAdapter's resultCode to the caller, as both the result code and the "BigPrint" intent
 * extra, and then closes the activity.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.caldatec.R;
import com.caldatec.Tab.adapter.StopNumberAdapter;
import com.caldatec.Tab.adapter.StopNumberDelAdapter;
import com.caldatec.theme.ThemeSwitcher;

public class BigStopnumber  extends AppCompatActivity {
    /**
     * 停号列表面板
     */
    private StopNumberAdapter stopNumberPanel;
    /**
     * Second list panel, bound only to the fg_bg_stopnumberdel_inc sub-view.
     */
    private StopNumberDelAdapter stopNumberDelPanel;
    /**
     * 域名
     */
    private String domain;
    /**
     * 主题管理器
     */
    public ThemeSwitcher themeSwitcher;
    /**
     * 主视图
     */
    private View contentView;
    /**
     * 上下文
     */
    private Context context;
    private Activity activity;
    private SharedPreferences prefs;
    private int ticketType;
    private Button closeButton;
    private Button bigButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        initViews();
    }

    /**
     * 将布局转为View
     */
    private void initViews() {
        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        ticketType = prefs.getInt("caizhongselect", 0);
        themeSwitcher = new ThemeSwitcher.Builder(activity).build();
        themeSwitcher.selectTheme(ticketType);
        getSupportActionBar().hide();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.fg_ba_stopnumberbig, null);
        //封键列表
        View stopListView = contentView.findViewById(R.id.fg_bg_stopnumber_inc);
        // Each adapter receives only its own included sub-view. Both start loading before
        // setContentView, since they work on the inflated view rather than on the window.
        stopNumberPanel = new StopNumberAdapter(activity, context, domain, stopListView);
        stopNumberPanel.loadPage(0);
        //解封列表
        View delListView = contentView.findViewById(R.id.fg_bg_stopnumberdel_inc);
        stopNumberDelPanel = new StopNumberDelAdapter(activity, context, domain, delListView);
        stopNumberDelPanel.loadPage(0);
        setContentView(contentView);
        // These lookups go through the activity, so they need setContentView to have run first.
        closeButton=(Button)findViewById(R.id.BTClose);
        bigButton=(Button)findViewById(R.id.big_button);
        // On this screen the close button is shown and the big button is hidden.
        bigButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first panel's resultCode is returned; the second panel's state is not
                // passed back.
                activity.setResult(stopNumberPanel.resultCode, activity.getIntent().putExtra("BigPrint", stopNumberPanel.resultCode));
                activity.finish();
        }
        // Returns false for every key, including back after finish.
        return false;
    }
}
