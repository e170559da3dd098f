/*
 * Shows the rules screen for one of two game types, chosen by the "caizhongselect" int in the
 * "userSP" preferences. Value 1 selects a seven-column grid and the seven-digit texts; any other
 * value selects five columns and the five-digit texts. buildItemList turns the matching label
 * array into maps whose "txt" key the SimpleAdapter binds to R.id.text1 in each grid cell. The
 * back key always closes the screen.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FgRule extends AppCompatActivity {

    private View rootView;
    private Context context;
    private Activity activity;

    private TextView title1;
    private TextView tv1;
    private SimpleAdapter adapter;
    private List<Map<String,Object>> list1;

    private SharedPreferences preferences;
    private int lotteryType;
    private String domain;

    /**
     * Each array holds two rows for its grid. label7 has 14 entries for 7 columns and label5 has
     * 10 for 5 columns, so the first row's headings sit directly above the second row's digits.
     */
    private String[] label7 = {"仟", "佰", "拾", "个", " 球5", "球6", "球7", "1", "2", "3", "4", "5", "6", "7"};
    private String[] label5 = {"仟", "佰", "拾", "个", " 球5", "1", "2", "3", "4", "5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        getSupportActionBar().hide();
        rootView = LayoutInflater.from(context).inflate(R.layout.fg_rule, null);
        setContentView(rootView);
        preferences = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // This defaults to 0 when nothing was stored, which takes the five-column branch.
        lotteryType = preferences.getInt("caizhongselect", 0);
        domain = preferences.getString("domain", "");
        title1 = (TextView) findViewById(R.id.tit2);
        tv1 = (TextView)findViewById(R.id.re3);
        TextView san3 = (TextView)findViewById(R.id.san3);
        TextView open = (TextView)findViewById(R.id.san4);
        GridView gv = (GridView)findViewById(R.id.GVrule);

        if (lotteryType == 1) {
            gv.setNumColumns(7);
            san3.setText(R.string.lang_qixingcai);
            open.setText(" 每周开奖三次，摇奖过程在公证人员监督下进行，通过电视台播出。");
            title1.setText(R.string.lang_qixingcai);
            tv1.setText("“七位数”的每注彩票由0000000-9999999中的任意7位自然数排列而成。本站取前面4位做为游戏规则！");

        } else {
            gv.setNumColumns(5);
            san3.setText(R.string.lang_pailie);
            open.setText(" 每天开奖一次，摇奖过程在公证人员监督下进行，通过电视台播出。");
            title1.setText(R.string.lang_pailie);
            tv1.setText("“五位数”的每注彩票由00000-99999中的任意5位自然数排列而成。本站取前面4位做为游戏规则！");
        }

        // list1 must exist before buildItemList runs, because that method appends to it rather
        // than creating a new list.
        list1 = new ArrayList<Map<String,Object>>();
        adapter = new SimpleAdapter(this, buildItemList(), R.layout.fg_soonselectitem, new String[] { "txt"}, new int[] {R.id.text1});
        gv.setAdapter(adapter);
    }

    private List<Map<String, Object>> buildItemList() {
        int i;
        String[] label = label7;

        // Any value other than exactly 1, including 0 and negatives, uses the five-entry labels.
        if (lotteryType != 1) {
            label = label5;
        }

        for (i = 0; i < label.length; i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("txt", label[i]);
            list1.add(m);
        }

        // The field itself is returned, so the adapter and list1 share one list. Calling this
        // again would append a second copy of the labels.
        return list1;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through back(). The method returns false for every key and skips
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(rootView);
        }
        return false;
    }

    public void back(View view) {
        finish();
    }
}
