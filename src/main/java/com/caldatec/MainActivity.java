/*
 * Main screen for one selected lottery type. It applies that type's theme, starts an update check,
 * and fills the header from intent extras and the "userSP" preferences. It also starts the
 * countdown, TimeService, a data receiver and background keep-alive services. Six content tabs
 * come from supplyTabs, and a popup menu opens secondary screens by position. Every exit path goes
 * through MainExit.logout. While running, it reconnects TimeService.connection on resume and when
 * the screen turns back on.
 */
package com.caldatec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldatec.Bluetooth.BluetoothActivity;
import com.caldatec.CgChat.ChatActivity;
import com.caldatec.CgChat.ChatNotifier;
import com.caldatec.JCservice.CountdownTimer;
import com.caldatec.JCservice.TimeSendChat;
import com.caldatec.JCservice.TimeService;
import com.caldatec.KeepAliveService.helper.SinglePixelManager;
import com.caldatec.KeepAliveService.receiver.ScreenReceiverUtil;
import com.caldatec.KeepAliveService.service.DaemonService;
import com.caldatec.KeepAliveService.service.PlayerMusicService;
import com.caldatec.Tab.FgBill;
import com.caldatec.Tab.FgDetail;
import com.caldatec.Tab.FgJietusm;
import com.caldatec.Tab.FgLog;
import com.caldatec.Tab.FgMember;
import com.caldatec.Tab.FgNumberAward;
import com.caldatec.Tab.FgPaoMaDeng;
import com.caldatec.Tab.FgPass;
import com.caldatec.Tab.FgRule;
import com.caldatec.Tab.FgSoonHit;
import com.caldatec.Tab.FgSoonSelect;
import com.caldatec.Tab.FgTbtx;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners;
import com.caldatec.Ui.IndicatorFragmentActivity;
import com.caldatec.Update.UpdateChecker;
import com.caldatec.theme.ThemeSwitcher;
import com.caldatec.view.MainExit;

import java.util.List;

/**
 * TabListeners.TabCallback lets tab fragments push text to the credits view (onMessage), open the
 * comSeccdoe dialog (showFragment) and switch tabs (onTabSelected).
 */
public class MainActivity extends IndicatorFragmentActivity implements TabListeners.TabCallback {
    public TextView commView;
    public TextView lotteryNameView;
    public TextView usernameView;
    public TextView creditsView;
    public TextView issueNoView;
    public TextView switchView;
    public ThemeSwitcher lotteryConfig;//彩种配置
    public String webQh;
    public Context appContext;
    /**
     * From the "caizhongselect" extra: 2 shows R.string.lang_pailie, and any other value shows
     * lang_qixingcai.
     */
    private int lotteryType;
    private MenuPopup menuPopup;
    private SharedPreferences userPrefs;
    private Bundle intentExtras;
    private TimeSendChat timeSendChat; //定时
    private TextView chatUnreadView;
    private TextView chatView;//聊天
    private UpdateChecker updateTask = null;
    private ScreenReceiverUtil screenReceiver;
    private SinglePixelManager keepAliveManager;
    /**
     * 启动音乐服务
     */
    private void startMusicService() {
        Intent i = new Intent(this, PlayerMusicService.class);
        this.startService(i);
    }

    private void startDaemonService() {
        Intent i = new Intent(this, DaemonService.class);
        this.startService(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity must be launched with extras; getInt returns 0 for a missing key.
        intentExtras = getIntent().getExtras();
        lotteryType = intentExtras.getInt("caizhongselect"); //彩种
        // The theme is selected before super.onCreate, because Android themes must be in place
        // before views are inflated.
        lotteryConfig = new ThemeSwitcher.Builder(MainActivity.this).build(); //彩种配置更新
        lotteryConfig.selectTheme(lotteryType);
        super.onCreate(savedInstanceState);
        appContext = MainActivity.this;
        //----升级检测----
        final String updateUrl = "http://www.updates.example:/update/version.xml";
        // The URL is given both to the constructor and to execute; the check starts before the UI
        // is built.
        updateTask = new UpdateChecker(this, updateUrl);
        updateTask.execute(updateUrl);
        initUi();
    }

    private void initUi() {
        int diyici;
        String my_user, cg_time, cg_endtime,
                cg_stattime, cg_credits_uses, cg_nowexpect, comm;

        // Equal to 1 on first entry; it decides GlobalState.noticeShown at the end of this method.
        diyici = intentExtras.getInt("diyici"); //是否第一次进入
        my_user = intentExtras.getString("my_user");//用户姓名
        cg_credits_uses = intentExtras.getString("credits_use");
        cg_nowexpect = intentExtras.getString("issueno");
        cg_time = intentExtras.getString("cg_time");
        cg_stattime = intentExtras.getString("cg_stattime");
        cg_endtime = intentExtras.getString("cg_endtime");
        int cg_start = intentExtras.getInt("cg_start"); //是否停止
        int chatCount = intentExtras.getInt("chatconut"); //消息数
        userPrefs = getSharedPreferences("userSP", MODE_PRIVATE);
        webQh = userPrefs.getString("webQH", "");//当前网址
        comm = userPrefs.getString("comm", ""); //当前网址账号
        int uid = userPrefs.getInt("uid", 0); //uid
        //初始化ui界面
        lotteryNameView = (TextView) findViewById(R.id.commname);
        switchView = (TextView) findViewById(R.id.qiehuan);
        usernameView = (TextView) findViewById(R.id.username);
        commView = (TextView) findViewById(R.id.usernametext);
        creditsView = (TextView) findViewById(R.id.credits_use);//用户额度
        issueNoView = (TextView) findViewById(R.id.issneno);//当前期数
        usernameView.setText(my_user);
        commView.setText(comm);
        if (lotteryType == 2) {
            lotteryNameView.setText("" + getResources().getString(R.string.lang_pailie));
        } else {
            lotteryNameView.setText("" + getResources().getString(R.string.lang_qixingcai));
        }
        switchView.setText("切换");
        // Calls logout with the extra true flag, unlike the menu's exit item and the Back dialog.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainExit.logout(MainActivity.this, true);
            }
        });
        creditsView.setText(cg_credits_uses);
        issueNoView.setText(cg_nowexpect);
        //定时器
        TextView timeDown = (TextView) findViewById(R.id.timecountdown);//时间
        CountdownTimer cdTimer = new CountdownTimer(appContext, timeDown);
        // cg_start is passed through with the three time strings to drive the countdown.
        cdTimer.start(cg_time, cg_stattime, cg_endtime, cg_start);//起动定时器
        final TextView menuImage = (TextView) findViewById(R.id.userexit); //系统退出
        //系统功能页面 弹出式菜单
        menuImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuPopup.show(v);
            }
        });
        menuPopup = new MenuPopup(appContext);
        // The order of these nine entries fixes the positions 0 to 8 handled in
        // menuItemClickListener.
        menuPopup.addItems(new String[]{
                getString(R.string.lang_paomadeng),
                getString(R.string.lang_tbtx),
                getString(R.string.lang_memberaward),
                getString(R.string.lang_memberrule),
                getString(R.string.lang_jietusm),
                getString(R.string.lang_memberpass),
                getString(R.string.lang_btset),
                getString(R.string.lang_about),
                getString(R.string.lang_sysexit)});
        menuPopup.setOnItemClickListener(menuItemClickListener);
        Intent i = new Intent(this, TimeService.class);
        this.startService(i);
        //时间同步数据
        timeSendChat = new TimeSendChat(appContext, cdTimer, creditsView, issueNoView);
        timeSendChat.registerReceiver();
        //消息功能
        chatUnreadView = (TextView) findViewById(R.id.chatunread);
        chatView = (TextView) findViewById(R.id.chat);
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatUnreadView.setText("0");
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        // Waits one second before handing the unread view and count to ChatNotifier. Its static
        // unreadCountView then points at this screen's badge.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ChatNotifier.unreadCountView = chatUnreadView;
                ChatNotifier.updateUnreadCount(chatUnreadView, chatCount, uid);
            }
        }, 1000);
        //保持后台运行、静音播放
        screenReceiver = new ScreenReceiverUtil(this);
        keepAliveManager = SinglePixelManager.getInstance(this);
        screenReceiver.setScreenStateListener(screenListener);
        startDaemonService();
        startMusicService();
        //判断是否是第一次进入
        if (diyici == 1)
            GlobalState.noticeShown = 1;
        else
            GlobalState.noticeShown = 0;
    }

    //屏幕状态监听,用来判断是否锁屏，以便保持后台运行
    private ScreenReceiverUtil.ScreenStateListener screenListener = new ScreenReceiverUtil.ScreenStateListener() {
        @Override
        public void onScreenOn() {
            keepAliveManager.finishPixelActivity();
            // Reconnects two seconds after the screen turns on, following removal of the pixel
            // activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimeService.connection.reconnect();
                }
            }, 2000);
        }

        @Override
        public void onScreenOff() {
            keepAliveManager.startPixelActivity();
        }

        @Override
        public void onUserPresent() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initUi having registered the receiver, since timeSendChat is created there.
        unregisterReceiver(timeSendChat.getReceiver());
        screenReceiver.unregister();
    }

    @Override
    public void onMessage(String message) {
        creditsView.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after the first onCreate, so a reconnect is requested one second after
        // every start or return to the screen.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                TimeService.connection.reconnect();
            }
        }, 1000);
    }

    @Override
    protected int supplyTabs(List<TabInfo> tabs) {
        //资料
        tabs.add(new TabInfo(0, getString(R.string.lang_detail), FgDetail.class));
        //实时开奖
        tabs.add(new TabInfo(1, getString(R.string.lang_soonhit), FgSoonHit.class));
        //投注
        tabs.add(new TabInfo(2, getString(R.string.lang_soonselect), FgSoonSelect.class));
        //开奖
        tabs.add(new TabInfo(3, getString(R.string.lang_userdata), FgMember.class));
        //帐目
        tabs.add(new TabInfo(4, getString(R.string.lang_bill), FgBill.class));
        //记录
        tabs.add(new TabInfo(5, getString(R.string.lang_memberlogs), FgLog.class));
        return 1;
    }

    //菜单项点击事件
    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:     //系统公告
                    Intent intent = new Intent(MainActivity.this, FgPaoMaDeng.class);
                    MainActivity.this.startActivity(intent);
                    break;

                case 1:   //动态推送
                    Intent intent1 = new Intent(MainActivity.this, FgTbtx.class);
                    MainActivity.this.startActivity(intent1);
                    break;

                case 2: //会员数据
                    Intent intent2 = new Intent(MainActivity.this, FgNumberAward.class);
                    MainActivity.this.startActivity(intent2);
                    break;

                case 3: //会员规则
                    Intent intent3 = new Intent(MainActivity.this, FgRule.class);
                    MainActivity.this.startActivity(intent3);//启动
                    break;

                case 4:   //用户帮助
                    Intent intent4 = new Intent(MainActivity.this, FgJietusm.class);
                    MainActivity.this.startActivity(intent4);
                    break;

                case 5: //修改密码
                    Intent intent5 = new Intent(MainActivity.this, FgPass.class);
                    MainActivity.this.startActivity(intent5);
                    break;

                case 6: //蓝牙设置
                    Intent i = new Intent(MainActivity.this, BluetoothActivity.class);
                    // Passes the string "BluetoothActivity" under the key "name".
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "BluetoothActivity");
                    i.putExtras(bundle);
                    startActivity(i);
                    break;

                case 7: //关于
                    LayoutInflater inflater = getLayoutInflater();
                    final View textEntryView = inflater.inflate(R.layout.activiy_about, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(textEntryView);
                    builder.setTitle("");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog already holds textEntryView, so setting the version text after
                    // show() still updates what is displayed.
                    builder.show();
                    TextView about = (TextView) textEntryView.findViewById(R.id.tvAbout);
                    PackageInfo info = null;
                    try {
                        info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String version = info.versionName;
                    about.setText("" + version);
                    break;

                case 8: //离开
                    MainExit.logout(MainActivity.this);
                    break;
            }
            menuPopup.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("确定要退出吗?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    MainExit.logout(MainActivity.this);
                }

            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            builder.show();//显示对话框
        }
        return false;
    }

    //切换页面显示
    @Override
    public void showFragment(String url, Fragment fragment, int requestCode, Context context) {
        comSeccdoe codeDialog = comSeccdoe.newInstance(MainActivity.this, url, requestCode);
        codeDialog.setTargetFragment(fragment, requestCode);
        codeDialog.show(fragment.getActivity().getSupportFragmentManager(), "comSeccdoe");

    }

    @Override
    public void onTabSelected(int tabIndex) {
        super.selectTab(tabIndex);
    }

}
