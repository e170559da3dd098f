/*
 * Shows draw results in a ListView. The constructor installs the adapter with a header row whose
 * columns depend on type, then fetches the numberaward action and appends one row per returned
 * item. Type 2 shows seven columns and any other type nine, and bindAward and getView branch on
 * that same test. Each data row ends with a status flag: "1" paints the four digit columns red and
 * anything else purple, while the remaining ball columns are gray.
 */
package com.caldatec.Tab.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.BillJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class NumberAwardAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private View rootView;//根视图
    private List<List<String>> rows;  //数据列表
    private Activity activity;
    private String host;
    /**
     * Fixed for the adapter's lifetime; a value of 2 drops the last two columns, and the row
     * layout and status index depend on the same test.
     */
    private int type;

    private LayoutInflater inflater;

    public NumberAwardAdapter(Activity activity, Context context, String host, int type, View rootView){

        this.context = context;
        this.activity = activity;
        this.rootView = rootView;
        this.host = host;
        this.type = type;
        this.inflater = LayoutInflater.from(this.context);

        initView();
    }

    /**
     * Makes rows a one-element list holding the header, binds the adapter, then starts the request
     * that appends data rows.
     */
    public void initView(){
        listView = (ListView) rootView.findViewById(R.id.LVnumberaward);
        List<List<String>> dataTemp = new ArrayList<List<String>>();
        //插入表头
        List<String> currentList = new ArrayList<String>();
        currentList.add("时间");
        currentList.add("期号");
        currentList.add("仟");
        currentList.add("佰");
        currentList.add("拾");
        currentList.add("个");
        currentList.add("球5");
        // The header has 7 entries for type 2 and 9 otherwise, matching the number of columns
        // getView shows.
        if (this.type != 2) {
            currentList.add("球6");
            currentList.add("球7");
        }
        dataTemp.add(currentList);

        this.rows = dataTemp;
        listView.setAdapter(this);
        //初始化数据
        loadNumberAward();
    }



    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NumberAwardViewHolder holder = null;
        final List<String> currentList = rows.get(position);
        if(convertView == null){
            holder = new NumberAwardViewHolder();

            convertView = inflater.inflate(R.layout.fg_numberaward_itme, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.text1);
            holder.periodView = (TextView) convertView.findViewById(R.id.text2);
            holder.col1View = (TextView) convertView.findViewById(R.id.text3);
            holder.col2View = (TextView) convertView.findViewById(R.id.text4);
            holder.col3View = (TextView) convertView.findViewById(R.id.text5);
            holder.col4View = (TextView) convertView.findViewById(R.id.text6);
            holder.col5View = (TextView) convertView.findViewById(R.id.text7);
            holder.col6View = (TextView) convertView.findViewById(R.id.text8);
            holder.col7View = (TextView) convertView.findViewById(R.id.text9);
            // Visibility is set only when a view is inflated, which is enough because type never
            // changes for this adapter.
            if (this.type == 2) {
                holder.col6View.setVisibility(View.GONE);
                holder.col7View.setVisibility(View.GONE);
            } else {
                holder.col6View.setVisibility(View.VISIBLE);
                holder.col7View.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (NumberAwardViewHolder) convertView.getTag();
        }

        holder.timeView.setText(currentList.get(0));
        holder.periodView.setText(currentList.get(1));
        holder.col1View.setText(currentList.get(2));
        holder.col2View.setText(currentList.get(3));
        holder.col3View.setText(currentList.get(4));
        holder.col4View.setText(currentList.get(5));
        holder.col5View.setText(currentList.get(6));
        if (this.type != 2) {
            holder.col6View.setText(currentList.get(7));
            holder.col7View.setText(currentList.get(8));
        }
        // Header and data rows share recycled views, so each branch sets the text appearance and
        // background of every visible column.
        if (position == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1)); //设置行背景
            holder.timeView.setTextColor(Color.BLACK);
            holder.periodView.setTextColor(Color.BLACK);

            holder.col1View.setTextAppearance(context, R.style.orders_text);
            holder.col2View.setTextAppearance(context, R.style.orders_text);
            holder.col3View.setTextAppearance(context, R.style.orders_text);
            holder.col4View.setTextAppearance(context, R.style.orders_text);

            holder.col1View.setBackgroundResource(R.color.orders_bg1);
            holder.col2View.setBackgroundResource(R.color.orders_bg1);
            holder.col3View.setBackgroundResource(R.color.orders_bg1);
            holder.col4View.setBackgroundResource(R.color.orders_bg1);
            holder.col5View.setBackgroundResource(R.color.orders_bg1);
            if (this.type != 2) {
                holder.col6View.setBackgroundResource(R.color.orders_bg1);
                holder.col7View.setBackgroundResource(R.color.orders_bg1);
            }
        } else {

            convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg4));
            holder.timeView.setTextColor(Color.BLACK);
            holder.periodView.setTextColor(Color.BLACK);
            // A data row holds time, period and n0 to n5, then n6 and n7 unless type is 2, then
            // stat: 9 entries with stat at 8 for type 2, and 11 with stat at 10 otherwise. Only
            // the first seven or nine are displayed.
            String iswin = this.type == 2 ? currentList.get(8) : currentList.get(10);
            holder.col1View.setTextAppearance(context, R.style.numberaward_style1);
            holder.col2View.setTextAppearance(context, R.style.numberaward_style1);
            holder.col3View.setTextAppearance(context, R.style.numberaward_style1);
            holder.col4View.setTextAppearance(context, R.style.numberaward_style1);
            // Only the exact string "1" counts; any other status, including an empty one, gives
            // purple.
            if( iswin.equals("1") ) { //红球
                holder.col1View.setBackgroundResource(R.drawable.numberaward_bg_red);
                holder.col2View.setBackgroundResource(R.drawable.numberaward_bg_red);
                holder.col3View.setBackgroundResource(R.drawable.numberaward_bg_red);
                holder.col4View.setBackgroundResource(R.drawable.numberaward_bg_red);
            } else {
                holder.col1View.setBackgroundResource(R.drawable.numberaward_bg_purple);
                holder.col2View.setBackgroundResource(R.drawable.numberaward_bg_purple);
                holder.col3View.setBackgroundResource(R.drawable.numberaward_bg_purple);
                holder.col4View.setBackgroundResource(R.drawable.numberaward_bg_purple);
            }
            // The ball columns after the first four are always gray, whatever the status.
            holder.col5View.setBackgroundResource(R.drawable.numberaward_bg_gray);
            if (this.type != 2) {
                holder.col6View.setBackgroundResource(R.drawable.numberaward_bg_gray);
                holder.col7View.setBackgroundResource(R.drawable.numberaward_bg_gray);
            }
        }
        return convertView;
    }

    static class NumberAwardViewHolder {
        private TextView timeView;
        private TextView periodView;
        private TextView col1View;
        private TextView col2View;
        private TextView col3View;
        private TextView col4View;
        private TextView col5View;
        private TextView col6View;
        private TextView col7View;
    }

    /**
     * 获取开奖号码数据
     */
    public void loadNumberAward() {
        // The callback below binds rows only when the response status is 200.
        String url = "http://" + this.host + "/appindex.php?action=numberaward";

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<BillJson>() {
            @Override
            public void onResponse(BillJson response) {
                handleAwardResponse(response);
            }
            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            }
            /**
             * 数据返回
             * @param json
             */
            public void handleAwardResponse(BillJson json) {
                if(json != null) {
                    // Status above 9000 alerts and exits, and 200 binds rows; any other status is
                    // ignored without a message.
                    if (json.s > 9000){//超值返回并退出登录
                        DialogUtils.showAlertWithExit(activity, "提示框", json.m + "");
                    } else if (json.s == 200) {
                        bindAward(json);   //绑定数据
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                }
            }
        });
    }

    /**
     * 绑定数据到listView上
     */
    public void bindAward(BillJson json) {
        List<BillJson.NumberAwarditem> awarditem = json.numberawarditem;
        // A null list adds nothing, but the refresh below still runs.
        if(awarditem != null) { //不为空，循环绑定数据
            for (BillJson.NumberAwarditem item: awarditem) {
                List<String> currentList = new ArrayList<String>();
                currentList.add(item.at); //时间
                currentList.add(item.is);      //期号
                currentList.add(item.n0);
                currentList.add(item.n1);
                currentList.add(item.n2);
                currentList.add(item.n3);
                currentList.add(item.n4);
                currentList.add(item.n5);
                // Must use the same type test as getView so that stat lands at index 8 or 10.
                if (type != 2) {
                    currentList.add(item.n6);
                    currentList.add(item.n7);
                }
                currentList.add(item.stat);
                rows.add(currentList);
            }
        }
        notifyDataSetChanged();    //刷新
    }
}
