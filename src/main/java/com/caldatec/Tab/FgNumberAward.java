/*
 * Activity that hides the support action bar and shows the fg_numberaward layout. It hands that
 * layout to a NumberAwardAdapter, together with the lottery type and server domain read from the
 * userSP preferences. Back finishes the activity.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.caldatec.R;
import com.caldatec.Tab.adapter.NumberAwardAdapter;

public class FgNumberAward extends AppCompatActivity{

    private Context context;
    private Activity activity;

    private View rootView;
    private SharedPreferences prefs;

    // 当前选择的彩种
    private int lotteryType;
    private String domain;

    private NumberAwardAdapter numberAwardLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        this.activity = this;

        // 隐藏操作栏
        getSupportActionBar().hide();

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fg_numberaward, null);

        // 设置主视图内容
        setContentView(rootView);

        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // caizhongselect defaults to 0 and domain to an empty string when they are not stored.
        lotteryType = prefs.getInt("caizhongselect", 0);
        domain = prefs.getString("domain","");

        // Built once per onCreate and after setContentView, so the adapter receives the inflated
        // root view.
        numberAwardLoader = new NumberAwardAdapter(activity, context, domain, lotteryType, rootView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回页面
            back(rootView);
        }
        // Returns false for every key, so no key is reported as consumed.
        return false;
    }

    public void back(View view){
        this.finish();
    }

}
