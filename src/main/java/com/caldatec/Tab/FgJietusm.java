/*
 * Full-screen activity that hides the support action bar, shows the fg_jietusm layout and closes
 * itself when the back key is pressed.
 */
package com.caldatec.Tab;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.caldatec.R;

public class FgJietusm extends AppCompatActivity{

    private View rootView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        // 隐藏操作栏
        getSupportActionBar().hide();

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fg_jietusm, null);

        // 设置主视图内容
        setContentView(rootView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity through back(); every key, back included, is reported as
        // unhandled by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回页面
            back(rootView);
        }
        return false;
    }

    public void back(View view){
        this.finish();
    }

}
