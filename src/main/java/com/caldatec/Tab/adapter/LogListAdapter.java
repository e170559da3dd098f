/*
 * Shows a paged list of log rows fetched from the server. The constructor builds a list holding
 * only a header row and requests page 0. Each reply with status 200 and no security redirect
 * resets the rows through initViews, and bindLogs then appends the fetched items. Row 0 is a fixed
 * header that carries the submit button. Every later row shows a count, an amount, an expandable
 * HTML detail area, a button that hands the row's id to another tab, and a checkbox. Checkbox
 * choices collect in checkValues and are sent by submitCy, whose reply rebuilds the list the same
 * way.
 */
package com.caldatec.Tab.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.PageGridAdapter;
import com.caldatec.OkHttp.LogJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  LogListAdapter extends BaseAdapter{
    private Context context;
    private Activity activity;
    private TabListeners.TabCallback navigator;
    private LayoutInflater inflater;
    private String host;
    private View rootView;
    private Fragment fragment;
    /**
     * Sent as the classid query parameter by loadPage and submitCy. The constructor starts loading
     * at once, so the first request always uses 0.
     */
    public int classId = 0;


    private ListView listView;
    /**
     * Each inner list has six string slots: 0 count, 1 amount, 2 HTML detail, 3 date, 4 stored
     * flag ("1" means checked), 5 log id. Row 0 is the header built in initViews.
     */
    private List<List<String>> logRows;
    /**
     * Checkbox state per list position, kept here because row views are recycled. A missing entry
     * tells getView to seed the state from slot 4.
     */
    private Map<Integer, Boolean> checkedStates;
    /**
     * Per-position token: empty until the box changes, then "1-<id>" or "0-<id>". submitCy sends
     * only the non-empty ones.
     */
    private Map<Integer, String> checkValues;
    /**
     * Taken from the pages value of the last bound reply and sent back as the page parameter by
     * submitCy.
     */
    private int pageCount;
    /**
     * At most one data row is expanded at a time. ItemClickListener toggles it.
     */
    private int selectedPosition = -1;// -1 表示没有展开的条目

    /**
     * rootView must contain the lvlog list and the showpages container. The page-0 request is
     * asynchronous, so rows arrive after the constructor returns.
     */
    public LogListAdapter(Activity activity,Context context,String app_url,View view,TabListeners.TabCallback navigator,Fragment fragment) {
        this.context = context;
        this.activity = activity;
        rootView = view;
        host = app_url;
        this.fragment = fragment;
        this.navigator = navigator;
        inflater = LayoutInflater.from(this.context);
        initViews();
        loadPage(0);
    }

    /**
     * 初始化变量
     */
    public void initViews() {
        // Drops all loaded rows and the check maps, keeping only the header, and reattaches the
        // adapter. Each successful reload calls this before bindLogs, so a new page replaces the
        // rows instead of adding to them.
        listView = (ListView) rootView.findViewById(R.id.lvlog);

        List<String> rowsHead = new ArrayList<>();
        List<List<String>> rowsHL = new ArrayList<>();
        rowsHead.add("笔数");
        rowsHead.add("金额");
        rowsHead.add("详细");
        rowsHead.add("生成");
        rowsHead.add("");
        // The header's id slot is "0", which keeps its shape the same as a six-slot data row.
        rowsHead.add(String.valueOf(0));
        rowsHL.add(rowsHead);
        logRows = rowsHL;
        listView.setAdapter(this);

        checkedStates = new HashMap<>();
        checkValues = new HashMap<>();
    }

    @Override
    public int getCount() {
        // The count includes the header row, so a page of 10 items gives 11.
        return logRows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final List<String> row = logRows.get(position);
        ViewHolder holder;
        // Looks up the views only when inflating a fresh row. Recycled rows reuse the holder
        // stored in the tag, so every visibility and listener must be set again below.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.fg_log_itme,null);
            holder.titleText= (TextView) convertView.findViewById(R.id.text1);
            holder.amountText= (TextView) convertView.findViewById(R.id.text2);
            holder.detailText= (TextView) convertView.findViewById(R.id.text3);

            holder.infoText= (TextView) convertView.findViewById(R.id.xx_text);
            holder.infoLayout= (LinearLayout) convertView.findViewById(R.id.xx_lt);

            holder.actionText= (TextView) convertView.findViewById(R.id.sc_text);
            holder.actionButton= (Button) convertView.findViewById(R.id.sc_button);
            holder.cyButton= (Button) convertView.findViewById(R.id.cy_button);
            holder.cyCheckBox= (CheckBox) convertView.findViewById(R.id.cy_checkbox);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(row.get(0));
        holder.amountText.setText(row.get(1));
        holder.infoText.setText(Html.fromHtml(row.get(2)));
        holder.detailText.setText("详细");

        // The header shows the column title from slot 3 and the submit button in place of a
        // checkbox. Data rows get the opposite setup.
        if (position == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1));
            holder.detailText.getPaint().setFakeBoldText(true);
            holder.detailText.setTextColor(context.getResources().getColor(R.color.heise));

            //生成
            holder.actionText.setText(row.get(3));
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            // 存彩
            holder.cyButton.setVisibility(View.VISIBLE);
            holder.cyCheckBox.setVisibility(View.GONE);

            holder.infoText.setVisibility(View.GONE);
            holder.cyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCy();
                }
            });

        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg4));
            holder.detailText.getPaint().setFakeBoldText(false);
            holder.detailText.setTextColor(context.getResources().getColor(R.color.lanse));
            holder.actionText.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            //存彩
            holder.cyButton.setVisibility(View.GONE);
            holder.cyCheckBox.setVisibility(View.VISIBLE);
            //文本内容
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);//默认隐藏

            // Tapping the detail label expands or collapses this row's infoLayout through
            // selectedPosition.
            holder.detailText.setOnClickListener(new ItemClickListener(position));
            if (selectedPosition == position) {
                // 默认是隐藏的 如果相等那么设置显示
                holder.infoLayout.setVisibility(View.VISIBLE);
            } else {
                holder.infoLayout.setVisibility(View.GONE);
            }

            // Stores this row's log id globally and then switches to tab index 2, which reads it.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalState.setLogId(row.get(5));
                    navigator.onTabSelected(2);
                }
            });
            // Seeds a row only on its first draw. The empty token means an untouched row is left
            // out of submitCy.
            if (checkedStates.get(position) == null) {
                checkValues.put(position, "");
                //默认选中: the server's flag on the first draw, the user's toggle after it
                if (row.get(4).equals("1")) {
                    checkedStates.put(position, true);
                }else {
                    checkedStates.put(position, false);
                }
            }
            //监听
           holder.cyCheckBox.setOnCheckedChangeListener(null);
            // The listener captures this position and row, so a recycled view writes only to the
            // row it currently shows.
            holder.cyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkValues.put(position, "1-" + row.get(5));
                        checkedStates.put(position, true);
                    } else {
                        checkValues.put(position, "0-" + row.get(5));
                        checkedStates.put(position, false);
                    }
                }
            });
            // The new listener is attached before this call. So when the recycled box's old state
            // differs, setChecked fires it and writes a token for this row.
            holder.cyCheckBox.setChecked(checkedStates.get(position));
        }
        return convertView;
    }

    /**
     * Holds the row position. Example: tapping row 3 sets 3, tapping it again sets -1, and tapping
     * row 5 then sets 5 and collapses 3. notifyDataSetChanged redraws the rows so getView can show
     * the right infoLayout.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        public ItemClickListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View view) {
            // 再次点击同一项时收起
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder{
        private TextView titleText;
        private TextView amountText;
        private TextView detailText;
        private TextView infoText;
        private LinearLayout infoLayout;
        private TextView actionText;
        private Button actionButton;
        private Button cyButton;
        private CheckBox cyCheckBox;
    }

    /**
     * 提交选中值
     */
    public void submitCy() {
        // Joins the non-empty tokens with "|" in the HashMap's key order. Example: row 1 checked
        // with id 7 and row 2 unchecked with id 9 give "1-7|0-9". With no changes, an empty string
        // is sent.
        String submStr = "";
        String joinStr = "";
        for (int k : checkValues.keySet()) {
            if (!checkValues.get(k).equals("")) {
                String value = "" + checkValues.get(k);
                if (!value.equals("") && !value.equals(null)){
                    submStr = submStr + joinStr + value;
                    joinStr = "|";
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("logcyid", submStr);
        // Posts the joined string as logcyid, along with the current page count and classId.
        String url = "http://" + host + "/appindex.php?action=logs&doaction=editCy&page=" + pageCount + "&classid=" + classId;

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<LogJson>() {
            @Override
            public void onResponse(LogJson obj) {
                bindLogs(obj);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity,"错误提示","手机网络不稳定，请重新登录！");
            }

            public void bindLogs(LogJson json){
                // Status above 9000 shows a dialog that exits, 8001 to 9000 shows a plain alert,
                // and 200 goes on. Any other status reports an unknown error here.
                if(json.s>9000){
                    DialogUtils.showAlertWithExit(activity,"提示框",""+json.m);
                }else if(json.s>8000){
                    //状态超过8000错误信息提示框
                    DialogUtils.showAlert(activity,"提示框",""+json.m);
                }else if(json.s==200){
                    //判断是否安全认证
                    if(json.secstat>0){
                        navigator.showFragment(json.securl,fragment,2,context);
                    }else{
                        // Same reload path as loadPage: reset to the header, then append the
                        // returned rows.
                        initViews();//重载基本变量
                        LogListAdapter.this.bindLogs(json);//重新绑定
                    }
                }else{
                    //未知错误
                    DialogUtils.showAlert(activity,"提示框","未知错误");
                }
            }
        }, params);
    }

    public void loadPage(int selPage) {
        //region 获取URL
        String url = "http://" + host + "/appindex.php?action=logs&page=" + selPage + "&classid=" + classId;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<LogJson>() {
            @Override
            public void onResponse(LogJson obj) {
                bindLogs(obj);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(activity,"提示框","手机网络不稳，请重新操作！");
            }

            public void bindLogs(LogJson json){
                // A null reply is reported as a network problem. Statuses other than those handled
                // below show nothing.
                if(json!=null){
                    if(json.s>9000){
                        DialogUtils.showAlertWithExit(activity,"提示框",""+json.m);
                    }else if(json.s>8000){
                        //状态超过8000错误信息提示框
                        DialogUtils.showAlert(activity,"提示框",""+json.m);
                    }else if(json.s==200){
                        //判断是否安全认证
                        System.out.println("LogRefresh===证完毕====="+json.secstat);
                        // A positive secstat opens the security page at securl as fragment index 2
                        // instead of showing the rows.
                        if(json.secstat>0){
                            navigator.showFragment(json.securl,fragment,2,context);
                        }else{
                            initViews();//重载基本变量
                            LogListAdapter.this.bindLogs(json);//重新绑定
                        }
                    }
                }else {
                    DialogUtils.showAlert(activity,"提示框","手机网络不稳，请重新操作！");
                }
            }
        });
        //endregion
    }

    /**
     * Takes a path relative to host, such as one that starts with "/". A null path sends no
     * request.
     */
    public void loadUrl(String selUrl) {
        if(selUrl != null) {
            OkHttpClientManager.getAsyn("http://" + host + selUrl, new OkHttpClientManager.ResultCallback<LogJson>() {
                @Override
                public void onResponse(LogJson obj) {
                    bindLogs(obj);
                }

                @Override
                public void onError(Request request, Exception e) {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                }

                public void bindLogs(LogJson json) {
                    if (json != null) {
                        if (json.s > 9000) {
                            DialogUtils.showAlertWithExit(activity, "提示框", "" + json.m);
                        } else if (json.s > 8000) {
                            //状态超过8000错误信息提示框
                            DialogUtils.showAlert(activity, "提示框", "" + json.m);
                        } else if (json.s == 200) {
                            //判断是否安全认证
                            if (json.secstat > 0) {
                                navigator.showFragment(json.securl, fragment, 2, context);
                            } else {
                                initViews();//重载基本变量
                                LogListAdapter.this.bindLogs(json);//重新绑定
                            }
                        }
                    } else {
                        DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                    }
                }
            });
        }
    }

    /**
     * 绑定数据列表
     * @param json LogJson对象
     */
    public void bindLogs(LogJson json){
        // An empty logItems adds no rows and builds no pager, but the pager container's visibility
        // is still set below.
        if (!json.logItems.isEmpty()) {
            for (LogJson.LogItems item : json.logItems) {
                List<String> row = new ArrayList<>();
                row.add(item.bs);//0:笔数
                row.add(item.m);//1:金额
                row.add(item.str);//2:信息
                row.add(item.dt);//3:日期
                row.add(item.cy);//4:存彩状态
                row.add(String.valueOf(item.id));//5:logid
                logRows.add(row);
            }
            notifyDataSetChanged();

            //region 分页
            int zallnum = json.zallnum;//总记录数
            // Saved so submitCy can send it back.
            pageCount = json.pages;

            // Rebuilds the pager from numpage, pages and the total count. Picking a page calls
            // loadPage, which reloads the list.
            new PageGridAdapter(activity, context, rootView, host,
                    json.numpage, pageCount, zallnum, new PageGridAdapter.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int selPage) {
                    loadPage(selPage);
                }
            });
            //endregion
        }

        LinearLayout showpages = (LinearLayout) rootView.findViewById(R.id.showpages);
        // The pager container is shown only when allpage is above 1.
        if (json.allpage > 1) {
            showpages.setVisibility(View.VISIBLE);
        } else {
            showpages.setVisibility(View.GONE);
        }
        // Sets data positions 1 through size-2 to unchecked. For example, a size of 4 (header plus
        // three rows) covers positions 1 and 2.
        for (int x = 1; x < logRows.size() - 1; x++) {
            checkedStates.put(x, false);
        }
    }
}
