/*
 * Binds a list of saved account slots to grid rows, each with a checkbox, a settings button and an
 * enter button, and runs the login chain behind the enter button. A stored session token and send
 * URL lead to login, which posts the token and falls back to loginWithUrl on any failure.
 * loginWithUrl expands the configured domain into candidates for fetchDomains. fetchDomains gets a
 * host list, and probeServer tries those hosts in order. It then either hands off to LoginSeccdoe
 * or LoginManager, or first asks fetchDoorkey for a door key. The retry indices, altDomains,
 * progressDialog and the two position-keyed state maps are shared across these callbacks.
 */
package com.caldatec.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.CgChat.ChatAdminActivity;
import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.LoginManager;
import com.caldatec.LoginActivity;
import com.caldatec.LoginSeccdoe;
import com.caldatec.MainActivity;
import com.caldatec.OkHttp.DoorkeyJson;
import com.caldatec.OkHttp.LoginJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.model.UpdateInfo;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UrlListAdapter extends BaseAdapter {
    private ArrayList<UpdateInfo> userUrls;//需要显示的数据集合
    private LayoutInflater inflater;//布局管理器，不是创建的需要显示的视图，而是创建视图的
    private Activity activity;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Checkbox state per row position; the map is the caller's own object, so changes made here
     * are visible to the caller.
     */
    private Map<Integer, Boolean> checkedStates;
    private String userType;
    /**
     * Enabled flag per row position for the enter button. getView unboxes get(position), so every
     * position with a saved account needs an entry.
     */
    private Map<Integer, Boolean> enabledStates;
    private SharedPreferences prefs;
    private String domain;
    /**
     * There is a single dialog for the whole adapter: showLoginDialog replaces it and
     * hideLoginDialog dismisses it and sets it to null.
     */
    public ProgressDialog progressDialog; // 创建进度窗实例
    /**
     * Shared by all rows, so the 500 ms double-tap guard applies across the whole list, not per
     * button.
     */
    private long lastClickTime = 0;

    /**
     * Index into altDomains, advanced by fetchDomains on each failed request.
     */
    public int domainIndex = 0;
    /**
     * Index into GlobalState's domain list; fetchDomains reads it and probeServer advances it on
     * each failed probe.
     */
    public int hostIndex = 0;
    /**
     * Index into backupDomains, advanced by fetchDoorkey on each failure. loginWithUrl resets all
     * three indices to 0.
     */
    public int backupDomainIndex = 0;
    /**
     * Only backupDomains gets the initializer; altDomains stays null until loginWithUrl fills it.
     */
    public String[] altDomains, backupDomains = {"a1.service.example", "a2.service.example"};


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        private RelativeLayout rootLayout;
        private CheckBox checkBox;
        private TextView setIdText;
        private TextView commText;
        private TextView urlText;
        private TextView lotteryText;
        private TextView usernameText;
        private Button setUrlButton;
        private Button enterButton;
    }

    /**
     * context must be a FragmentActivity, since it is cast both to Activity and to
     * FragmentActivity to get the fragment manager that LoginSeccdoe dialogs use.
     */
    public UrlListAdapter(Context context, ArrayList<UpdateInfo> userUrls, Map<Integer, Boolean> checkedStates, Map<Integer, Boolean> enabledStates) {
        this.userUrls = userUrls;
        this.activity = (Activity) context;
        this.context = context;
        this.fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        prefs = context.getSharedPreferences("userSP", Activity.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        this.checkedStates = checkedStates;
        this.enabledStates = enabledStates;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return userUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return userUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the slot number, turned into a long through a string.
        return Long.parseLong(userUrls.get(position).getSlot() + "");
    }

    /**
     * 根据域名返回彩种名称、显示颜色和主域名
     *
     * @param strFind 域名
     * @return 彩种名称、颜色、主域名
     */
    static String[] getDomainTag(String strFind) {
        String[] array = new String[3];
        if (!strFind.equals("") && !strFind.equals(null)) {
            String[] strTab = strFind.split("\\.");
            array[0] = "七星彩";
            array[1] = "#0033ff";
            String lottery;
            // With three labels the first one is dropped for the root; any other count keeps the
            // input as root and tests the second label.
            if (strTab.length == 3) {
                array[2] = strTab[1] + "." + strTab[2];
                lottery = strTab[2];
            } else {
                array[2] = strFind;
                lottery = strTab[1];
            }
            // Any tail containing "net", not only an exact match, switches to the second label and
            // colour.
            if (lottery.indexOf("net") != -1) {
                array[0] = "排列五";
                array[1] = "#009900";
            }
        }
        return array;
    }

    /*扩展域名*/
    static String[] expandDomains(String raw) {
        // Each digit run in the first label is replaced by 3, 7 and 11 in turn, after the raw
        // entry. For example, "s1.abc.com" gives s1, s3, s7 and s11 .abc.com; labels after the
        // third are dropped.
        String[] c = {"3", "7", "11"};
        String[] urls = new String[c.length + 1];
        urls[0] = raw;
        String[] strTab = raw.split("\\.");
        for (int i = 0; i < c.length; i++) {
            String d = strTab[0].replaceAll("[0-9]+", String.valueOf(c[i])) + "." + strTab[1] + (strTab.length > 2 ? "." + strTab[2] : "");
            urls[i + 1] = d;
        }
        return urls;
    }


    public static String currentTime() {
        // Uses the device's default time zone; toUnixTime parses the result back in the same zone,
        // so the round trip holds.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * 将时间字符串转换为Unix时间戳（秒）
     *
     * @param Time 格式为yyyy-MM-dd HH:mm:ss的时间
     * @return Unix时间戳，解析失败时为null
     */
    public static String toUnixTime(String Time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String mTime = null;
        try {
            Date date = sdr.parse(Time);
            // The first 10 digits of the 13-digit millisecond count are the seconds since the
            // epoch; for example, 1700000000123 gives "1700000000". A parse failure returns null.
            mTime = String.valueOf(date.getTime()).substring(0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTime;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final UpdateInfo userInfo = userUrls.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_userurllist, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.button_r2);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.account_checked);
            holder.setIdText = (TextView) convertView.findViewById(R.id.setid);
            holder.commText = (TextView) convertView.findViewById(R.id.comm);
            holder.urlText = (TextView) convertView.findViewById(R.id.url);
            holder.lotteryText = (TextView) convertView.findViewById(R.id.caizhong_show);
            holder.usernameText = (TextView) convertView.findViewById(R.id.username_show);
            holder.setUrlButton = (Button) convertView.findViewById(R.id.setuserurBut);
            holder.enterButton = (Button) convertView.findViewById(R.id.enterloginuserurlBut);
            //存储控件集合的对象
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An id above 0 marks a slot holding a saved account; otherwise the row shows an empty
        // placeholder, and its enter button is disabled.
        if (userInfo.getId() > 0) {
            String comm = userInfo.getComm();
            // A blank comment falls back to "第" plus the slot number.
            if (comm.equals("")) {
                comm = "第" + userInfo.getSlot();
            }
            String loginurl = userInfo.getUrl();
            holder.commText.setText(comm);
            holder.urlText.setText(userInfo.getUrl());
            /*设置彩种显示*/
            String[] strTab = getDomainTag(loginurl);
            if (!TextUtils.isEmpty(strTab[0])) {
                holder.lotteryText.setText(strTab[0]);
                holder.lotteryText.setTextColor(Color.parseColor(strTab[1]));
            }
            holder.usernameText.setText(userInfo.getUsername());
            holder.rootLayout.setBackgroundResource(R.drawable.gridview_userurl_yes);//有账号背影
            String interStr = userInfo.getInterStr();
            String sendUrl = userInfo.getSendUrl();//取出登录域名
            // onlinehold is compared in epoch seconds. For example, a value of 1700000600 against
            // a current 1700000000 still counts as a live session when the token and send URL are
            // present, so the button reads 进入; otherwise it reads 登录.
            if (userInfo.getOnlineHold() > Integer.parseInt(toUnixTime(currentTime())) && !TextUtils.isEmpty(interStr) && !TextUtils.isEmpty(sendUrl)) {
                holder.enterButton.setText("进入");
                holder.enterButton.setTextColor(Color.parseColor("#ffff00"));
            } else {
                holder.enterButton.setText("登录");
                holder.enterButton.setTextColor(Color.parseColor("#ffffff"));
            }
            holder.enterButton.setEnabled(enabledStates.get(position));
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.gridview_userurl);
            holder.commText.setText("第" + userInfo.getSlot() + "公司");
            holder.urlText.setText("");
            holder.lotteryText.setText("");
            holder.usernameText.setText("");
            holder.enterButton.setText("登录");
            holder.enterButton.setTextColor(Color.parseColor("#ffffff"));
            holder.enterButton.setEnabled(false);
        }

        //获取状态集合中的状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener is removed before setChecked, so a recycled view does not write this
        // state into the position it showed before.
        holder.checkBox.setChecked(checkedStates.get(position));
        // The listener captures this call's position, so each toggle updates only the current
        // row's entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //将选中的状态存储到集合中
                    checkedStates.put(position, true);
                } else {
                    checkedStates.put(position, false);
                }
            }
        });

        holder.setUrlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens LoginActivity with this slot's stored fields and closes the list activity.
                Intent intent = new Intent(activity, LoginActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("id", userInfo.getId());
                mBundle.putInt("setid", userInfo.getSlot());
                mBundle.putString("comm", userInfo.getComm());
                mBundle.putString("url", userInfo.getUrl());
                mBundle.putString("username", userInfo.getUsername());
                mBundle.putString("userpass", userInfo.getUserpass());
                intent.putExtras(mBundle);
                activity.startActivity(intent);
                activity.finish();
                System.gc();
            }
        });

        holder.enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 获取当前系统时间
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                // The stamp moves only on accepted taps, so a second tap within 500 ms of the last
                // accepted tap is dropped.
                lastClickTime = System.currentTimeMillis();
                toUnixTime(currentTime());
                // Without a stored token or send URL there is no session to resume, so the full
                // domain discovery runs instead.
                if (TextUtils.isEmpty(userInfo.getInterStr()) || TextUtils.isEmpty(userInfo.getSendUrl())) {
                    loginWithUrl(userInfo, position);
                } else {
                    login(userInfo, position);
                }
            }
        });
        return convertView;
    }

    public void login(UpdateInfo userInfo, int position) {
        // Disables this row's enter button and shows the dialog before the request; every branch
        // below calls hideLoginDialog to undo this.
        showLoginDialog(position);
        final String comm = userInfo.getComm();
        final String besturl = userInfo.getSendUrl();//取出登录地址
        final int setid = userInfo.getId();
        // Kept on the adapter because handleLogin reads it later, inside the asynchronous
        // callback.
        this.userType = String.valueOf(userInfo.getLoginType());
        final String interStr = userInfo.getInterStr();
        final String username = userInfo.getUsername();
        Map<String, String> params = new HashMap<String, String>();
        params.put("inter_str", interStr);
        params.put("inter_username", username);
        OkHttpClientManager.postAsynLogin("http://" + besturl + "/app_jinru.php?action=jinru", new OkHttpClientManager.ResultCallback<LoginJson>() {
            @Override
            public void onResponse(LoginJson response) {
                handleLogin(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoginDialog(position);
                loginWithUrl(userInfo, position);
            }

            public void handleLogin(LoginJson jsonData) {
                // s above 9000 is treated as a rejected session and falls back to the full login
                // path, as does any non-200 status.
                if (jsonData.s > 9000) {
                    hideLoginDialog(position);
                    loginWithUrl(userInfo, position);
                } else if (jsonData.status == 200) {
                    // commit writes the session values synchronously, so they are stored before
                    // the next activity starts.
                    prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("comm", comm);//中心站名
                    editor.putString("webQH", userType);//网页群或代理
                    editor.putString("domain", besturl);//网站域名
                    editor.putInt("uid", jsonData.uid);
                    editor.putInt("my_levelid", jsonData.my_levelid);
                    editor.putInt("my_adminid", jsonData.my_adminid);
                    editor.putString("my_user", jsonData.my_user);
                    editor.putInt("caizhongselect", jsonData.caizhongselect);
                    editor.putString("redisws", jsonData.redisws);
                    editor.putString("chatuiduniqid", jsonData.chatuiduniqid);
                    editor.putString("chatuniqid", jsonData.chatuniqid);
                    editor.putString("inter_str", jsonData.inter_str);
                    editor.commit();
                    GlobalState.setDomain(besturl);
                    // Stores the new token, expiry, login type and send URL on the row, so the
                    // next getView can offer 进入 again.
                    UserUrlDao userUrlDao = new UserUrlDao(activity.getApplicationContext());
                    UpdateInfo row = new UpdateInfo();
                    GlobalState.setAccountId(setid);
                    row.setId(setid);
                    row.setInterStr(jsonData.inter_jinru_str);
                    row.setOnlineHold(jsonData.onlinehold);
                    row.setLoginType(Integer.parseInt(userType));
                    row.setSendUrl(besturl);
                    userUrlDao.updateSendSettings(row);//更新数据
                    //页面跳转之前，如果要传递带参数
                    Intent intent = null;
                    // Type 1 opens MainActivity and type 2 opens ChatAdminActivity; any other
                    // value shows an alert and stays on the list.
                    if (userType.equals("1")) {
                        intent = new Intent(activity, MainActivity.class);
                    } else if (userType.equals("2")) {
                        intent = new Intent(activity, ChatAdminActivity.class);
                    } else {
                        DialogUtils.showAlert(activity, "错误提示", "无法进入，请重新操作！");
                        hideLoginDialog(position);
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("diyici", 1);
                    mBundle.putString("my_user", jsonData.my_user);
                    mBundle.putString("credits_use", jsonData.credits_use);
                    mBundle.putString("cg_time", jsonData.cg_time);
                    mBundle.putString("cg_stattime", jsonData.cg_stattime);
                    mBundle.putString("cg_endtime", jsonData.cg_endtime);
                    mBundle.putInt("cg_start", jsonData.cg_start);
                    mBundle.putInt("caizhongselect", jsonData.caizhongselect);
                    mBundle.putString("issueno", jsonData.issueno);
                    mBundle.putInt("chatconut", jsonData.chatconut);
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                    // The list activity is closed after the new one starts, so back does not
                    // return to it.
                    activity.finish();
                    hideLoginDialog(position);
                    System.gc();
                } else {
                    hideLoginDialog(position);
                    loginWithUrl(userInfo, position);
                }
            }
        }, params);
    }

    public void loginWithUrl(UpdateInfo userInfo, int position) {
        String comm = userInfo.getComm();
        // The fallback here omits the 公司 suffix that empty rows show in getView.
        if (comm.equals("")) {
            comm = "第" + userInfo.getSlot();
        }
        // Resetting the indices makes every new attempt start from the first candidate in each
        // list.
        backupDomainIndex = 0;
        hostIndex = 0;
        domainIndex = 0;
        final String domain = userInfo.getUrl();//取出登录地址
        if (!domain.equals("") && !domain.equals(null)) {
            // For example, "s1.abc.com" yields four candidates, and fetchDomains tries them in
            // order through domainIndex.
            altDomains = expandDomains(domain);
            fetchDomains(domain, userInfo.getUsername(), userInfo.getUserpass(), comm, userInfo.getId(), position, userInfo.getDoorKey());
        } else {
            DialogUtils.showAlert(activity, "错误提示", "请设置后再登录！");
        }
    }


    /**
     * 设置显示登陆框
     */
    public void showLoginDialog(int position) {
        // The row's enter button stays disabled until hideLoginDialog sets it back to true;
        // notifyDataSetChanged redraws the rows.
        enabledStates.put(position, false);
        notifyDataSetChanged();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("登陆提示");
        progressDialog.setMessage("正在登陆,请稍后...");
        progressDialog.setIcon(R.mipmap.ic_launcher);
        // The back key can close the dialog, but a touch outside cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);//设置点击屏幕不让返回
        progressDialog.show();
    }

    /*命令服务器，发送测试包*/
    public void probeServer(final String host, final int seccdoeStat, final String qh, final String username, final String password, final String comm, final int id, final String doorKey) {
        String poststr = "";
        // For qh "2" the probe image is fetched from the host root; for any other value it is
        // fetched under /admincg.
        if (!qh.equals("2")) {
            poststr = "admincg";
        }
        // The millisecond timestamp makes each probe URL unique.
        OkHttpClientManager.getAsyn("http://" + host + "/" + poststr + "/images/test2.gif?" + System.currentTimeMillis(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                handleProbe(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // On failure the next host in the shared domain list is probed; when the index
                // passes the end, newhost stays empty and an alert is shown.
                hostIndex++;
                String[] urls = GlobalState.getDomainList();
                String newhost = "";
                if (urls.length > hostIndex) {
                    newhost = urls[hostIndex];
                }
                if (!newhost.equals("") && !newhost.equals(null)) {
                    probeServer(newhost, seccdoeStat, qh, username, password, comm, id, doorKey);//测试新的域名
                } else {
                    DialogUtils.showAlert(activity, "错误提示", "请确认网址或网络是否开启，请重新登录！");
                }
            }

            public void handleProbe(String str) {
                // The response body is ignored: any successful fetch marks the host as the current
                // domain.
                GlobalState.setDomain(host);
                // A stored door key skips the lookup; seccdoeStat 1 selects the LoginSeccdoe
                // dialog, and any other value logs in directly.
                if(!TextUtils.isEmpty(doorKey) && !doorKey.equals(null)){
                    if (seccdoeStat == 1) {
                        LoginSeccdoe loginSeccdoe = LoginSeccdoe.newInstance(activity, host, username, password, comm, id);
                        loginSeccdoe.setCancelable(false);
                        loginSeccdoe.show(fragmentManager, "LoginSeccdoe");
                    } else {
                        LoginManager loginManager = new LoginManager(activity, host, username, password, comm, "", null, id);
                        loginManager.showProgress();
                        loginManager.login();
                    }
                }else{
                    // With no stored key, the lookup starts from the first backup host, and the
                    // probed host is passed on as the domain to query.
                    fetchDoorkey(backupDomains[0], host, seccdoeStat, qh, username, password, comm, id);
                }
            }
        });
    }

    /*查询域名的szyxdoorkey*/
    public void fetchDoorkey(final String host, final String domain, final int seccdoeStat, final String qh, final String username, final String password, final String comm, final int id) {
        // host is the lookup server; domain is the probed login host that the key belongs to.
        OkHttpClientManager.getAsyn("http://" + host + "/domainapi123.php?action=domain&domain=" + domain, new OkHttpClientManager.ResultCallback<DoorkeyJson>() {
            @Override
            public void onResponse(DoorkeyJson response) {
                handleDoorkey(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // backupDomainIndex is not reset here but in loginWithUrl, so retries step through
                // the backup list once per login attempt.
                backupDomainIndex++;
                String newhost = "";
                if (backupDomains.length > backupDomainIndex) {
                    newhost = backupDomains[backupDomainIndex];
                }
                if (!newhost.equals("") && !newhost.equals(null)) {
                    fetchDoorkey(newhost, domain, seccdoeStat, qh, username, password, comm, id);//测试新的域名
                } else {
                    DialogUtils.showAlert(activity, "错误提示", "请确认网络是否开启，请重试！");
                }
            }

            public void handleDoorkey(DoorkeyJson json) {
                // Only code 200 with a non-empty key saves the key to the row and continues the
                // login; other codes show the server's msg.
                if(json.code == 200){
                    String szyxdoorkey = json.data.szyxdoorkey;
                    if(!szyxdoorkey.equals("")  && !szyxdoorkey.equals(null)){
                        /* 保存szyxdoorkey */
                        UserUrlDao userUrlDao = new UserUrlDao(activity.getApplicationContext());
                        UpdateInfo row = new UpdateInfo();
                        row.setId(id);
                        row.setDoorKey(szyxdoorkey);
                        userUrlDao.updateDoorKey(row);//更新数据
                        // Continues with the probed domain, not the lookup host, using the same
                        // seccdoeStat choice as handleProbe.
                        if (seccdoeStat == 1) {
                            LoginSeccdoe loginSeccdoe = LoginSeccdoe.newInstance(activity, domain, username, password, comm, id);
                            loginSeccdoe.setCancelable(false);
                            loginSeccdoe.show(fragmentManager, "LoginSeccdoe");
                        } else {
                            LoginManager loginManager = new LoginManager(activity, domain, username, password, comm, "", null, id);
                            loginManager.showProgress();
                            loginManager.login();
                        }
                    }else{
                        DialogUtils.showAlert(activity, "错误提示", "不是示例系统的网址！");
                    }
                } else {
                    DialogUtils.showAlert(activity, "错误提示", json.msg);
                }
            }
        });
    }

    /**
     * 取消进度对话框
     */
    public void hideLoginDialog(int position) {
        // Dismiss errors are ignored, and the field is nulled whatever happens.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // 忽略关闭时的异常
        } finally {
            progressDialog = null;
        }
        // Re-enables the row even if no dialog was showing.
        enabledStates.put(position, true);
        notifyDataSetChanged();
    }

    /* 提出原有数组中的子域名*/
    static String[] toDomainRoots(String[] raw) {
        String[] urls = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            String url = raw[i];
            if (url.indexOf("/") != -1) {
                url = url.split("\\/")[0];
            }
            String[] strTab = url.split("\\.");
            url = strTab[0] + "." + strTab[1] + (strTab.length > 2 ? "." + strTab[2] : "");
            urls[i] = url;
        }
        return urls;
    }

    public void fetchDomains(final String domain, final String username, final String password, final String comm, final int id, final int position, final String doorKey) {
        // Each retry calls this method again, so the dialog is shown anew for every candidate
        // domain.
        showLoginDialog(position);
        // Stays 0 if the package lookup fails, and 0 is then sent as versioncode.
        int packageCode = 0;
        try {
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageCode = packinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        OkHttpClientManager.getAsyn("http://" + domain + "/applogin.php?appaction=domain&versioncode=" + packageCode, new OkHttpClientManager.ResultCallback<LoginJson>() {
            @Override
            public void onResponse(LoginJson response) {
                handleDomains(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                // The dialog is hidden before the retry, because the recursive call shows a fresh
                // one.
                hideLoginDialog(position);
                domainIndex++;
                String newDomain = "";
                // When altDomains is used up, newDomain stays empty and the user gets an alert.
                if (altDomains.length > domainIndex) {
                    newDomain = altDomains[domainIndex];
                }
                if (!newDomain.equals("") && !newDomain.equals(null)) {
                    fetchDomains(newDomain, username, password, comm, id, position, doorKey);//测试新的域名
                } else {
                    DialogUtils.showAlert(activity, "错误提示", "请确认网址或网络是否开启，请重新登录！");
                }
            }

            public void handleDomains(LoginJson json) {
                // The dialog is closed on every response, so probeServer and the door key lookup
                // run without it.
                hideLoginDialog(position);
                // s 9999 asks the user to log in again, 9997 carries a host list, and any other
                // value is reported as a failure.
                if (json.s == 9999) {
                    DialogUtils.showAlert(activity, "提示框", "请再次登录！");
                } else if (json.s == 9997) {
                    // An empty list ends the attempt without any message.
                    if (json.urls.length > 0) {
                        json.urls = toDomainRoots(json.urls);//将数组中二级域名删掉
                        GlobalState.setDomainList(json.urls);//更新数组
                        // hostIndex was zeroed by loginWithUrl, so the first cleaned host is
                        // probed first.
                        String url = json.urls[hostIndex];//从第一个域提取出来测试
                        GlobalState.setLoginType(json.qh);
                        probeServer(url, json.seccdoestat, json.qh, username, password, comm, id, doorKey);
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", "获取域失败，请重新登录！");
                }
            }
        });

    }
}
