/*
 * Plain activity that hides the action bar, shows the fg_tbtx layout and reads lotteryId and
 * domain from the "userSP" preferences; back only finishes it.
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

public class FgTbtx extends AppCompatActivity {
    private Context context;
    private Activity activity;
    private int lotteryId;
    private SharedPreferences prefs;
    private View rootView;
    private String domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = FgTbtx.this;
        getSupportActionBar().hide();
        rootView = LayoutInflater.from(context).inflate(R.layout.fg_tbtx, null);
        setContentView(rootView);


        // The preferences are read after setContentView; nothing in onCreate uses them to build
        // the layout.
        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        lotteryId = prefs.getInt("caizhongselect", 0);
        domain = prefs.getString("domain", "");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling super; the back key is sent to back, which
        // finishes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back(rootView);
                break;
        }
        return false;
    }

    public void back(View v) {
        finish();
    }
}
