/*
 * Builds the main screen. It reads login data from the launching intent's extras and from the
 * "userSP" preferences, fills the header views, starts a countdown, and wires up an exit menu and
 * a chat button. It starts TimeService and registers a TimeSendChat receiver that shares the
 * countdown and the credits and issue views. That receiver is unregistered in onDestroy, so
 * initMain must have run first. Delayed Handler posts call TimeService.connection.reconnect when
 * the screen resumes and when it turns on, and initMain also starts the daemon and music services,
 * a screen-state listener with a single-pixel manager and, on Lollipop or later, a scheduled job.
 */
package com.caldatec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.logging.TagLogger;
import com.caldatec.CgChat.ChatActivity;
import com.caldatec.CgChat.ChatNotifier;
import com.caldatec.JCservice.CountdownTimer;
import com.caldatec.JCservice.TimeSendChat;
import com.caldatec.JCservice.TimeService;
import com.caldatec.KeepAliveService.helper.JobKeeper;
import com.caldatec.KeepAliveService.helper.SinglePixelManager;
import com.caldatec.KeepAliveService.receiver.ScreenReceiverUtil;
import com.caldatec.KeepAliveService.service.DaemonService;
import com.caldatec.KeepAliveService.service.PlayerMusicService;
import com.caldatec.Tab.FgAdminDetail;
import com.caldatec.Tab.TabListeners;
import com.caldatec.Ui.IndicatorFragmentActivity;
import com.caldatec.view.MainExit;

import java.util.List;

/**
 * 主页
 */
public class MainAdminActivity extends com.caldatec.Ui.IndicatorFragmentActivity implements TabListeners.TabCallback {
    /**
     * Set to this activity in onCreate before initMain runs, because CountdownTimer and MenuPopup
     * are built from it there.
     */
    public Context context;
    public TextView commNameView;
    public TextView username;
    public TextView creditsUseView;
    public TextView issueView;
    public String webQh;
    private SharedPreferences prefs;
    private int uid;
    /**
     * Built in initMain after the exit button's click listener is installed. That listener reads
     * it only on a click, which cannot happen before initMain returns on the main thread.
     */
    private MenuPopup menu;
    private TextView chatButton;
    /**
     * Filled from the "chatconut" extra. It stays 0 when there are no extras and is handed to
     * ChatNotifier one second after setup.
     */
    private int chatCount;
    private Bundle extras;
    /**
     * Assigned in initMain and read again in onDestroy to unregister its receiver, so it must be
     * set before the activity is destroyed.
     */
    private TimeSendChat timeSendChat;


    /**
     * Stays null before Lollipop, because the job is scheduled only on later versions.
     */
    private JobKeeper jobKeeper;
    private TextView unreadView;
    private ScreenReceiverUtil screenReceiver;
    private SinglePixelManager pixelManager;

    /**
     * Starts PlayerMusicService with an explicit intent. initMain calls it right after
     * startDaemonService as part of the keep-alive setup.
     */
    private void startMusicService() {
        Intent intent = new Intent(this, PlayerMusicService.class);
        startService(intent);
    }

    private void startDaemonService() {
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initMain();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放时间监听
        unregisterReceiver(timeSendChat.getReceiver());
        TagLogger.tag("MainAdminActivity")
                .log("onDestroy---->Main主APP被杀");

    }

    @Override
    protected void onResume() {
        super.onResume();
        TagLogger.tag("WsChat")
                .log("应用回到前台调用重连方法");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TimeService.connection.reconnect();
            }
        }, 1000);


    }

    private void initMain() {
        // If the activity was started without extras, every string stays "", cg_start stays 0 and
        // chatCount keeps its previous value. If extras exist but a key is missing,
        // Bundle.getString returns null for that key instead.
        extras = getIntent().getExtras();

        String my_user = "";
        String credits_use = "";
        String issueno = "";
        String cg_time = "";
        String cg_stattime = "";
        String cg_endtime = "";

        int cg_start = 0;
        if (extras != null) {
            my_user = extras.getString("my_user");
            credits_use = extras.getString("credits_use");
            issueno = extras.getString("issueno");
            cg_time = extras.getString("cg_time");
            cg_stattime = extras.getString("cg_stattime");
            cg_endtime = extras.getString("cg_endtime");
            cg_start = extras.getInt("cg_start");
            chatCount = extras.getInt("chatconut");
        }
        /**
         * 初始化信息和菜单
         */
        prefs = getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // Missing preferences fall back to "" for webQH and comm and to 0 for uid, and uid is
        // later passed to ChatNotifier.
        webQh = prefs.getString("webQH", "");
        String comm = prefs.getString("comm", "");
        uid=prefs.getInt("uid",0);
        /**
         * 初始化UI
         *
         */
        commNameView = (TextView) findViewById(R.id.commname);
        username = (TextView) findViewById(R.id.username);
        creditsUseView = (TextView) findViewById(R.id.credits_use);
        issueView = (TextView) findViewById(R.id.issneno);
        /**
         * 暂时隐藏
         */
        TextView textView_use = (TextView) findViewById(R.id.credits_usetext);
        username.setText(my_user);
        // comm is never null here, because the preference read defaults to "".
        commNameView.setText("" + comm);
        creditsUseView.setText(credits_use);
        // The credits view is filled and then hidden along with its label. onMessage still writes
        // into it while it is not visible.
        creditsUseView.setVisibility(View.GONE);
        textView_use.setVisibility(View.GONE);
        issueView.setText(issueno);

        TextView textView_countdown = (TextView) findViewById(R.id.timecountdown);
        //倒计时
        CountdownTimer countdownTimer = new CountdownTimer(context, textView_countdown);
        // The countdown starts from the raw extras values, so with no extras it receives three
        // empty strings and a start value of 0.
        countdownTimer.start(cg_time, cg_stattime, cg_endtime, cg_start);
        /**
         * 退出按钮
         */
        TextView textView_exit = (TextView) findViewById(R.id.userexit);
        // The exit text opens the popup menu anchored under itself, rather than exiting directly.
        textView_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show(v);
            }
        });
        //菜单初始化
        menu = new MenuPopup(context);
        menu.addItems(new String[]{getString(R.string.lang_about), getString(R.string.lang_sysexit)});
        // The menu has two items: position 0 is "about" and position 1 is "system exit". Only
        // position 1 acts, in menuItemListener.
        menu.setOnItemClickListener(menuItemListener);
        /**
         * 开启定时服务
         */
        startService(new Intent(this, TimeService.class));
        //注册时间监听
        timeSendChat = new TimeSendChat(this, countdownTimer, creditsUseView, issueView);
        // The receiver updates the same countdown, credits and issue views used above. onDestroy
        // unregisters it through timeSendChat.getReceiver().
        timeSendChat.registerReceiver();

        /**
         * 聊天按钮
         */
        unreadView = (TextView) findViewById(R.id.chatunread);
        chatButton = (TextView) findViewById(R.id.chat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空未读消息
                unreadView.setText("0");
                Intent intent = new Intent(MainAdminActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        // After 1000 ms, the unread view is published in ChatNotifier's static field and seeded
        // with chatCount for this uid, so code outside this activity can update the badge.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatNotifier.unreadCountView = unreadView;
                ChatNotifier.updateUnreadCount(unreadView, chatCount, uid);
            }
        }, 1000);

        /**
         * 初始化系统保活
         */
        // 注册一个监听屏幕状态的广播
        this.screenReceiver = new ScreenReceiverUtil(this);
        // 开启1像素
        this.pixelManager = SinglePixelManager.getInstance(this);
        // The pixel manager is a shared instance fetched with getInstance. The screen listener
        // below starts and finishes its pixel activity as the screen goes off and on.
        this.screenReceiver.setScreenStateListener(screenListener);
        startDaemonService();
        startMusicService();


        // The job is scheduled only on Lollipop or later. On older versions, jobKeeper stays null.
        if (!JobKeeper.isPreLollipop()) {
            jobKeeper = JobKeeper.getInstance(this);
            jobKeeper.scheduleJob();
        }


    }


    @Override
    protected int supplyTabs(List<IndicatorFragmentActivity.TabInfo> tabs) {
        /**
         * 这里生成了选定页面的标签
         */
        tabs.add(new TabInfo(0, getString(R.string.lang_detail), FgAdminDetail.class));
        tabs.add(new TabInfo(1, getString(R.string.lang_fixclass), FgAdminDetail.class));
        tabs.add(new TabInfo(2, getString(R.string.lang_report), FgAdminDetail.class));
        tabs.add(new TabInfo(3, getString(R.string.lang_exit), FgAdminDetail.class));
        tabs.add(new TabInfo(4, getString(R.string.lang_set), FgAdminDetail.class));

        return 0;
    }

    /**
     * 给返回按钮做个弹窗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainAdminActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("确定要退出吗?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                       int which) {
                            MainExit.logout(MainAdminActivity.this);
                        }

                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                       int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }

        return false;
    }

    @Override
    public void onMessage(String text) {
        creditsUseView.setText(text);
    }

    /**
     * 设定弹出菜单监听事件
     */
    AdapterView.OnItemClickListener menuItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            switch (position) {
                case 1:
                    MainExit.logout(MainAdminActivity.this);
                    break;
            }

            menu.dismiss();
        }
    };


    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void showFragment(String url, Fragment fragment, int requestCode, Context context) {
        // The url becomes the dialog's "url" argument, and requestCode its status. For example,
        // request 2 gets onActivityResult with requestCode 2.
        comSeccdoe codeDialog = comSeccdoe.newInstance(this, url, requestCode);
        codeDialog.setTargetFragment(fragment, requestCode);
        codeDialog.show(fragment.getActivity().getSupportFragmentManager(), "comSeccdoe");
    }

    /**
     * 屏幕监听
     */
    private ScreenReceiverUtil.ScreenStateListener screenListener = new ScreenReceiverUtil.ScreenStateListener() {

        @Override
        public void onScreenOff() {
            // Screen off starts the pixel activity and screen on finishes it.
            pixelManager.startPixelActivity();
        }

        @Override
        public void onScreenOn() {
            // After the screen turns on, the socket reconnects 2000 ms later on the main thread.
            pixelManager.finishPixelActivity();
            /**
             * 重连
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimeService.connection.reconnect();

                }
            }, 2000);

        }

        @Override
        public void onUserPresent() {

        }
    };

}
