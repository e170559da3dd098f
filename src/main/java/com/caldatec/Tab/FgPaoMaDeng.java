/*
 * Activity that shows a news text loaded from the server. onCreate hides the support action bar,
 * sets the fg_paomadeng layout, reads the domain from the userSP preferences, finds the text view
 * and then starts loadNews. loadNews requests the news JSON asynchronously, then writes its
 * content into that view or shows an alert. Back finishes the activity.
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
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.NewsJosn;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.squareup.okhttp.Request;

public class FgPaoMaDeng extends AppCompatActivity {

    private Context context;
    private Activity activity;

    private View rootView;
    private SharedPreferences prefs;

    // 当前选择的彩种
    private int lotteryType;
    private String domain;

    private TextView newsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        this.activity = this;

        // 隐藏操作栏
        getSupportActionBar().hide();

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fg_paomadeng, null);

        // 设置主视图内容
        setContentView(rootView);

        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        lotteryType = prefs.getInt("caizhongselect", 0);
        domain = prefs.getString("domain","");

        // newsText must be found before loadNews runs, because the response callback writes into
        // it.
        newsText = (TextView)findViewById(R.id.con);
        loadNews();
    }

    public void loadNews() {
        // Plain-http URL built from the stored domain; with no stored domain, the host part is
        // empty.
        String url = "http://"+domain+"/appnews.php?action=news&jaction=1";

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<NewsJosn>() {
            @Override
            public void onResponse(NewsJosn response) {
                showNews(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            }

            public void showNews(NewsJosn newsValue) {
                // A null parsed response gets the same network alert as a request error.
                if(newsValue != null){
                    newsText.setText(newsValue.content);
                } else {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回页面
            back(rootView);
        }
        // Returns false for every key, back included, after finishing the activity.
        return false;
    }

    public void back(View view){
        this.finish();
    }

}
