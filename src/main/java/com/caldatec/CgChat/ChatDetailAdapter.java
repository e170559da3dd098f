/*
 * Binds a two-party chat conversation to a ListView, where each row in messages is a nine-string
 * list holding either a decrypted message or a date-header marker. The constructor runs setup,
 * which reads the user and peer from shared preferences and the launching intent, wires the input
 * box and list, reconnects the shared WebSocket connection and calls loadHistory. loadHistory
 * fetches past messages over HTTP and passes them through applyHistory, addDateHeader and
 * addMessage. It then registers callbacks so live SAY packets reach onIncomingMessage and
 * CHECKCHAT results toggle the input box. sendMessage and deleteMessage build packets and send
 * them over the same connection, and getView renders each row according to its status field.
 */
package com.caldatec.CgChat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.TimeService;
import com.caldatec.OkHttp.ChatSay;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.codec.AesCipher;
import com.caldatec.websocket.WsApplication;
import com.caldatec.websocket.common.Callback;
import com.caldatec.websocket.request.Action;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Row layout kept in messages: index 0 is Tid (or the date key for headers), 1 sender uid, 2
 * sender name, 3 receiver uid, 4 receiver name, 5 content, 6 time, 7 mid and 8 status, where "999"
 * marks a date header and "4" a deleted message. myUid and currentDate are static, so every
 * adapter instance shares them and the latest setup or history load wins.
 */
public class ChatDetailAdapter extends BaseAdapter {
    // ================================================================
    // 类变量
    // ================================================================

    /** 当前用户UID */
    public static int myUid;

    /** 当前消息日期 */
    public static String currentDate;

    // 最近一次发送消息时生成的密钥
    public String sessionKey;

    // 历史记录返回的时间值
    private static int lastTime;

    /** 删除后提示语 */
    private static String deletedText = "此信息已被删除";

    // ================================================================
    // 成员变量
    // ================================================================

    /** 消息列表，每条记录为字符串数组 */
    private List<List<String>> messages;
    /** 聊天界面ListView */
    private ListView listView;

    /** 输入框 */
    private EditText inputEdit;

    /** 请求历史记录时的 who 参数 */
    private int pageIndex = 0;

    /** 对方UID */
    public String peerUid;

    /** 对方名称 */
    public String peerName;

    /** 服务器域名 */
    private String domain;

    /** 当前用户名 */
    private String myUser;

    // 上下文环境
    private Context context;

    // 布局填充器
    private LayoutInflater inflater;

    // Activity 引用
    private Activity activity;

    // 根视图 引用
    private View rootView;

    // 构造时传入的密钥，用于解密消息内容
    private String peerKey;


    /* ================================================================
     * 构造方法
     * ================================================================ */

    /**
     * 初始化聊天适配器
     */
    public ChatDetailAdapter(Activity activity, View view, String passKey) {
        // The application context serves the inflater and shared preferences, while the Activity
        // is kept for the intent, the soft-keyboard service, the context menu and dialogs.
        this.context = WsApplication.getAppContext();
        this.activity = activity;
        this.rootView = view;
        this.peerKey = passKey;
        inflater = LayoutInflater.from(context);
        // setup runs last because it needs every field assigned above, and it also starts the
        // history request.
        setup();
    }

    /* ================================================================
     * 初始化聊天适配器
     * ================================================================ */

    /**
     * 初始化数据和控件
     */
    public void setup() {
        // 获取全局参数
        SharedPreferences sharedPreferences = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        // These values must be read before loadHistory, which builds its URL from domain, myUid
        // and peerUid; missing keys give an empty domain and uid 0.
        domain = sharedPreferences.getString("domain", "");
        myUid = sharedPreferences.getInt("uid", 0);
        myUser = sharedPreferences.getString("my_user", "");

        // 设置对方用户数据
        peerUid = activity.getIntent().getStringExtra("uid");
        // peerUid stays a String because onIncomingMessage compares the decoded sender id with it
        // as text.
        peerName = activity.getIntent().getStringExtra("username");

        // 获取输入框
        inputEdit = (EditText) rootView.findViewById(R.id.chatcon);
        // Together these three calls let the input wrap onto several lines instead of scrolling
        // sideways.
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setSingleLine(false);
        inputEdit.setHorizontallyScrolling(false);

        // 获取根视图中的listView
        listView = (ListView) rootView.findViewById(R.id.LVchatdetail);
        // 监听列表的触摸
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸列表时让列表获得焦点并隐藏软键盘
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(listView.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles long-press after the keyboard is hidden.
                return false;
            }
        });
        // 设置列表选中位置
        listView.setSelection(130);
        // 初始化消息数据
        messages = new ArrayList<List<String>>();
        // 把消息列表适配器绑定到 ListView
        listView.setAdapter(this);
        // 为 ListView 添加上下文菜单（长按会出现）
        activity.registerForContextMenu(listView);
        // 启动 WebSocket 服务连接
        TimeService.connection.reconnect();

        // 初始化消息
        loadHistory();
    }

    // 获取消息总数
    @Override
    public int getCount() {
        // The count includes date-header rows as well as messages, so positions index straight
        // into messages.
        return messages.size();
    }

    // 获取指定位置的项（此处是第几条信息）
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row; callers that need the data use
        // getMessages().get(position).
        return position;
    }

    // 获得项 ID（此处是第几条信息）
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 获取数据
    public List<List<String>> getMessages() {
        return messages;
    }

    // 设置单条的样式，接收 当前位置 、当前位置的布局 、列表的引用
    @Override
    @TargetApi(16)
    public View getView(int position, View convertView, ViewGroup parent) {
        // 当前位置的消息内容
        List<String> message = messages.get(position);
        // 声明暂存视图控件类
        final MessageViewHolder msg;

        // 使用convertView进行刷新优化
        if (convertView == null) {
            // On first use of a row view, every child is looked up once and kept in a holder
            // stored as the tag, so recycled views skip findViewById.
            msg = new MessageViewHolder();
            convertView = inflater.inflate(R.layout.chat_detail_itme, null);
            msg.avatar = (ImageView) convertView.findViewById(R.id.chatuserimg);
            msg.leftMargin = (TextView) convertView.findViewById(R.id.show_margin1);
            msg.rightMargin = (TextView) convertView.findViewById(R.id.show_margin2);
            msg.tid = (TextView) convertView.findViewById(R.id.Tid);
            msg.myUid = (TextView) convertView.findViewById(R.id.myuid);
            msg.myName = (TextView) convertView.findViewById(R.id.myname);
            msg.toUid = (TextView) convertView.findViewById(R.id.touid);
            msg.toName = (TextView) convertView.findViewById(R.id.toname);
            msg.content = (TextView) convertView.findViewById(R.id.con);
            msg.time = (TextView) convertView.findViewById(R.id.time);
            msg.leftFollow = (LinearLayout) convertView.findViewById(R.id.chatfollow1);
            msg.rightFollow = (LinearLayout) convertView.findViewById(R.id.chatfollow);
            msg.showTime = (TextView) convertView.findViewById(R.id.showtime);
            convertView.setTag(msg);
        } else {
            // Recycled views carry the previous row's visibility, background and colour, which is
            // why every branch below sets each of them again.
            msg = (MessageViewHolder) convertView.getTag();
        }

        // 获取消息状态，判断是否为时间行
        int msgStat = Integer.parseInt(message.get(8));
        // Status is parsed from index 8 first; header rows hold empty strings at index 1, so the
        // sender uid is only parsed in the else branch.
        if (msgStat == 999) {
            msg.leftFollow.setVisibility(View.VISIBLE);
            msg.rightFollow.setVisibility(View.GONE);
            // The header key is split on "-" and its first two parts become month and day text, so
            // a key shaped "M-D" shows as "M月D日"; a key without "-" throws
            // ArrayIndexOutOfBoundsException.
            String dateStr[] = message.get(0).split("-");
            msg.showTime.setText(dateStr[0] + "月" + dateStr[1]  + "日");
        } else {
            // The sender uid from index 1 picks the bubble side by comparison with myUid.
            int senderUid = Integer.parseInt(message.get(1));

            msg.leftFollow.setVisibility(View.GONE);
            msg.rightFollow.setVisibility(View.VISIBLE);

            // 数据绑定
            msg.tid.setText(message.get(0));
            msg.myUid.setText(message.get(1));
            msg.myName.setText(message.get(2));
            msg.toUid.setText(message.get(3));
            msg.toName.setText(message.get(4));
            msg.content.setText(message.get(5));
            msg.time.setText(message.get(6));
            // 如果 UID 符合当前用户 ID，说明是自己发的
            if (myUid == senderUid) {
                // 如果是自己的发言，除去头像
                msg.avatar.setBackgroundResource(0);
                // Own messages get a cleared avatar background and the outgoing bubble, with the
                // left spacer shown and the right one hidden.
                msg.content.setBackgroundResource(R.drawable.chat_listitems_out);
                msg.leftMargin.setVisibility(View.VISIBLE);
                msg.rightMargin.setVisibility(View.GONE);
            } else {
                // 如果是对方发言，显示头像
                msg.avatar.setBackgroundResource(R.drawable.to);
                // Peer messages use the 'to' avatar, the incoming bubble and the right spacer
                // instead.
                msg.content.setBackgroundResource(R.drawable.chat_listitems_in);
                msg.leftMargin.setVisibility(View.GONE);
                msg.rightMargin.setVisibility(View.VISIBLE);
            }

            // 如果已被删除，改变文字颜色
            if (msgStat == 4) {
                // Status "4" greys the text; any other status sets the normal colour, so a
                // recycled row does not keep the grey.
                msg.content.setTextColor(Color.parseColor("#ccd2d4"));
            } else {
                msg.content.setTextColor(Color.parseColor("#565656"));
            }
        }
        return convertView;
    }

    /**
     * 消息ListView的Item的缓存类
     */
    static class MessageViewHolder {
        /**
         * Each holder field maps to one child of the item layout; getView shows leftFollow for
         * date headers and rightFollow for messages.
         */
        private ImageView avatar; // 头像
        private TextView leftMargin;
        private TextView rightMargin;
        private TextView tid;
        private TextView myUid;
        private TextView myName;
        private TextView toUid;
        private TextView toName;
        private TextView content;
        private TextView time;
        private LinearLayout leftFollow;
        private LinearLayout rightFollow;
        private TextView showTime;
    }

    // ================================================================
    // 读取消息记录==loadHistory
    // ================================================================

    /**
     * 加载历史消息记录
     */
    public void loadHistory() {
        // who is pageIndex, which nothing in this class changes from 0.
        String url = "http://" + domain + "/appchat.php?action=todata&Fuid=" + myUid + "&Tuid=" + peerUid + "&who=" + pageIndex;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<ChatSay>() {
            @Override
            public void onResponse(ChatSay response) {
                // The body arrives already parsed as a ChatSay and goes to handleHistory below.
                handleHistory(response);
            }
            @Override
            public void onError(Request request, Exception e) {
                // A network error and a null body both show the same retry alert and register no
                // live callbacks.
                DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
            }
            public void handleHistory(ChatSay cs) {
                if (cs != null) {
                    // A status above 9000 shows an alert that exits, 200 loads the history, and
                    // any other status does nothing.
                    if (cs.status > 9000) {
                        DialogUtils.showAlertWithExit(activity, "提示框", "" + cs.msg);
                    } else if (cs.status == 200) {
                        // If applyHistory throws midway, rows added so far stay in messages
                        // without a notifyDataSetChanged and currentDate keeps its old value, but
                        // the callbacks below are still registered.
                        try {
                            // 加载聊天记录
                            applyHistory(cs);
                            // 设置当前对话日期
                            currentDate = cs.ymd;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // 添加回调一：处理收到的消息
                        TimeService.connection.addChatCallback(CallAction.SAY, new Callback() {
                            // Live SAY packets are cast to SayItems and handed to
                            // onIncomingMessage; any decrypt or parse failure is printed and that
                            // packet is dropped.
                            @Override
                            public void onSuccess(Object data) {
                                try {
                                    onIncomingMessage((ChatSay.SayItems) data);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure(String tip) {
                            }
                        });
                        // 添加回调二：处理 CHECKCHAT 结果
                        TimeService.connection.addListenCallback(CallAction.CHECKCHAT, new Callback() {
                            /**
                             * 成功时回调方法
                             */
                            @Override
                            public void onSuccess(Object data) {
                                // 允许编辑输入框
                                inputEdit.setText("");
                                // A CHECKCHAT success clears the input and makes it editable
                                // again.
                                setInputEnabled(inputEdit, true);
                            }

                            /**
                             * 未连接时回调方法
                             */
                            @Override
                            public void onFailure(String tip) {
                                // 输入框不允许编辑
                                inputEdit.setText("请稍等,正在连接服务器...");
                                // On failure the waiting text goes into the box, and focus, touch
                                // focus and clicks stay off until a later success.
                                setInputEnabled(inputEdit, false);
                            }
                        });
                    }
                } else {
                    DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
                }
            }
        });

    }

    /**
     * 处理历史消息数据
     *
     * @param cs
     */
    public void applyHistory(ChatSay cs) throws Exception {
        // lastTime is overwritten with cs.t on every call.
        if (cs != null) {
            // 保存返回的时间值
            lastTime = cs.t;

            Map<String, List<ChatSay.SayItems>> datas = cs.d;
            // 通过数据的键值进行遍历
            for (String keyStr : datas.keySet()) {
                // Each map key is a date group: a non-empty group adds one header row followed by
                // its messages in list order, and an empty group adds nothing. Groups follow the
                // map's iteration order.
                List<ChatSay.SayItems> list = datas.get(keyStr);
                int listLen = list.size();
                // 加时间头过程
                if (listLen > 0) {
                    addDateHeader(keyStr);
                }

                for (int j = 0; j < listLen; j++) {
                    ChatSay.SayItems item = list.get(j);
                    // addMessage only appends, so the single notifyDataSetChanged after the loop
                    // refreshes the list for the whole batch.
                    addMessage(item);
                }
            }
            // 更新ListView
            notifyDataSetChanged();
        }
    }

    // 删除逻辑处理：把对应消息替换为删除提示
    public void markRecalled(ChatSay.SayItems item) throws Exception{
        // Rows are matched by the mid at index 7, and every matching row is replaced, not just the
        // first.
        if (item != null) {
            String mid = item.mid;
            String stat = item.stat;
            for (int j = 0; j < messages.size(); j++) {
                // 当前位置的消息内容
                List<String> m = messages.get(j);
                // A fresh list replaces the row instead of editing it in place; every field except
                // content and status is copied across.
                List<String> message = new ArrayList<String>();

                if (mid.equals(m.get(7))) {
                    message.add(m.get(0));
                    message.add(m.get(1));
                    message.add(m.get(2));
                    message.add(m.get(3));
                    message.add(m.get(4));
                    message.add(deletedText);
                    message.add(m.get(6));
                    message.add(m.get(7));
                    message.add("4");

                    // No notifyDataSetChanged is called here; onIncomingMessage calls it after
                    // this returns.
                    messages.set(j, message);
                }
            }
        }
    }

    // ================================================================
    // 通信==onIncomingMessage
    // ================================================================

    /**
     * 处理接收到的消息
     *
     * @param item
     */
    public void onIncomingMessage(ChatSay.SayItems item) throws Exception{
        // Fuid arrives hex-encoded and is decoded to the decimal uid text that myUid and peerUid
        // are compared against.
        if (item != null) {
            // 获取来信者 ID
            String sayFromId = new String(AesCipher.hexToBytes(item.Fuid));
            // 判断是否和当前用户或对话用户 ID 相同，不相同则播放提示音
            if (sayFromId.equals(String.valueOf(myUid)) || sayFromId.equals(peerUid)) {
                // 添加到数据并通知 UI 更新
                if (item.stat.equals("4")) {
                    // 删除消息
                    markRecalled(item);
                } else {
                    // 需要时先添加日期头
                    if (item.co.equals("0")) {
                        // When co is "0", a header row with md is appended before the message; any
                        // other value appends the message alone.
                        addDateHeader(item.md);
                    }
                    // 添加本条消息
                    addMessage(item);
                }
                // Both the recall path and the append path notify the list. Sounds then differ: a
                // message from the peer plays the chat sound, one from this user plays nothing,
                // and one from any other uid plays the new-info sound without touching the list.
                notifyDataSetChanged();
                // 不是自己发送的消息
                if (myUid != Integer.valueOf(sayFromId)) {
                    // 播放新消息提示音
                    TimeService.connection.getChatSendSound().play(1, 1, 1, 0, 0, 1);
                }
            } else {
                // 播放新消息提示音
                TimeService.connection.getNewInfoSound().play(1, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * 向消息列表添加解密后的消息
     *
     * @param item
     */
    public void addMessage(ChatSay.SayItems item) throws Exception{
        // Builds one nine-field row and appends it to messages; callers are responsible for
        // calling notifyDataSetChanged.
        List<String> message = new ArrayList<String>();

        // 本条包的密钥及收发双方 ID（hex 解码）
        String fromUid = new String(AesCipher.hexToBytes(item.Fuid));
        // Both uids are decoded with hexToBytes and must be decimal text, since Integer.valueOf
        // below throws NumberFormatException otherwise.
        String toUid = new String(AesCipher.hexToBytes(item.Tuid));

        // 如果为删除消息,则不用进行解密
        String sStat = item.stat;

        String fromName = "";
        String toName = "";
        String content = "";

        // The conversation key comes from the packet's CGK and the two uids. It is derived even
        // for deleted messages, whose fields are never decrypted.
        String chkCode = ChatNotifier.conversationKeys(item.CGK, Integer.valueOf(fromUid), Integer.valueOf(toUid))[0];

        // Deleted packets keep empty names and the fixed deleted text.
        if (sStat.equals("4")) {
            content = deletedText;
        } else {
            // 获得昵称和内容
            fromName = ChatNotifier.decryptMessage(item.Fn, chkCode);
            toName = ChatNotifier.decryptMessage(item.Tn, chkCode);

            // Content has two layers: the outer one is removed first with peerKey from the
            // constructor, and the result is then decrypted with the conversation key, the same
            // key used for both names.
            content = ChatNotifier.decryptMessage(ChatNotifier.decryptOuterLayer(item.c, peerKey), chkCode);
        }

        // 昵称和内容反输出
        message.add(item.Tid);
        // Field order must match the index layout that getView, markRecalled and deleteMessage
        // read.
        message.add(fromUid);
        message.add(fromName);
        message.add(toUid);
        message.add(toName);
        message.add(content);
        message.add(item.t);
        message.add(item.mid);
        message.add(item.stat); // 状态传递（删除等）
        messages.add(message);
    }

    /**
     * 添加分日期提示
     *
     * @param date 日期
     */
    public void addDateHeader(String date) {
        // Header rows use the same nine-field shape so that getView can read index 8; indices 1 to
        // 7 are empty strings.
        List<String> message = new ArrayList<String>();
        message.add(date);
        message.add("");
        message.add("");
        message.add("");
        message.add("");
        message.add("");
        message.add("");
        message.add("");
        message.add("999"); // 999标记为时间信息

        messages.add(message);
    }

    // ================================================================
    // 发包==sendMessage
    // ================================================================

    /**
     * 发送消息包
     *
     * @param uid
     * @param username
     * @param con
     */
    public void sendMessage(String uid, String username, String con) throws Exception {
        // 消息内容不能为空
        if (!con.equals("")) {
            // Empty text sends nothing. Each send takes a new key from generateKeyHex and keeps it
            // in sessionKey, so every packet carries its own key pair.
            sessionKey = AesCipher.generateKeyHex();
            int sFuid = myUid;
            int sTuid = Integer.parseInt(uid);
            String sFn = myUser;

            // 本条实际密钥 和包密钥
            String[] cgk = ChatNotifier.conversationKeys(sessionKey, sFuid, sTuid);
            // conversationKeys returns two values: index 0 encrypts the names and content here,
            // and index 1 travels in the packet as CGK, which addMessage on the receiving side
            // passes back into conversationKeys.
            String chkCode = cgk[0]; // 对话密钥
            String cgKeyStr = cgk[1]; // 包密钥

            // 收发双方 ID 转换为16进制
            String sFuid16 = AesCipher.toHex(String.valueOf(sFuid).getBytes());
            // Uids are sent as hex of their decimal text bytes, matching the hexToBytes decoding
            // in addMessage and onIncomingMessage.
            String sTuid16 = AesCipher.toHex(String.valueOf(sTuid).getBytes());
            // 加密昵称以及内容
            String sTne = ChatNotifier.encryptMessage(username, chkCode);
            String sFne = ChatNotifier.encryptMessage(sFn, chkCode);
            // Both names and the content use the same conversation key; Tn carries the peer name
            // passed in, and Fn carries this user's name from preferences.
            String conMsg = ChatNotifier.encryptMessage(con, chkCode);

            // 构造Json数据
            String json = "{\"Tid\":\"" + uid + "\"," +
                    "\"Fuid\":\"" + sFuid16 + "\"," +
                    "\"Fn\":\"" + sFne + "\"," +
                    "\"Tuid\":\"" + sTuid16 + "\"," +
                    "\"Tn\":\"" + sTne + "\"," +
                    "\"c\":\"" + conMsg + "\"," +
                    "\"CGK\":\"" + cgKeyStr + "\"}";

            // 发包
            ChatSay.SayItems msg = new Gson().fromJson(json, ChatSay.SayItems.class);
            // The JSON is parsed into SayItems so the connection can send a typed packet. No row
            // is added here; rows from myUid are added when they arrive in onIncomingMessage. Both
            // callbacks are empty, so send results are ignored.
            TimeService.connection.send(Action.SAY, msg, new Callback() {
                @Override
                public void onSuccess(Object data) {
                }
                @Override
                public void onFailure(String tip) {
                }
            });
        }
    }

    /**
     * 删除动作
     */
    public void deleteMessage(int position) {
        // Works on the row at position: the sender and receiver uids come from indices 1 and 3,
        // and the message id comes from index 7.
        int fromUid = Integer.parseInt(messages.get(position).get(1));
        int toUid = Integer.parseInt(messages.get(position).get(3));
        String FTuid = messages.get(position).get(7);
        String sTuid = "";

        // 判断谁作为接收者
        if (myUid != toUid) {
            // sTuid is always the other party: with myUid 5, a row from 5 to 8 gives toUid 8,
            // which differs from 5, while a row from 8 to 5 gives toUid 5, so fromUid 8 is used;
            // either way the hex of "8" is sent.
            sTuid = AesCipher.toHex(String.valueOf(toUid).getBytes());
        } else {
            sTuid = AesCipher.toHex(String.valueOf(fromUid).getBytes());
        }

        // 构造Json数据
        String json = "{\"FTuid\":\"" + FTuid + "\"," + "\"sTuid\":\"" + sTuid + "\"}";

        // 删除消息
        ChatSay.ChatDel chatdel = new Gson().fromJson(json, ChatSay.ChatDel.class);
        try {
            // The delete packet is sent, and the local row is replaced right away without waiting
            // for a reply, since both callbacks are empty.
            TimeService.connection.send(Action.ChatDel, chatdel, new Callback() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure(String tip) {
                }
            });

            // The replacement keeps every field but puts the deleted text in content and "4" in
            // status, the same shape markRecalled produces, so getView greys it.
            List<String> row = messages.get(position);
            List<String> deleted = new ArrayList<String>();

            if (FTuid.equals(row.get(7))) {
                deleted.add(row.get(0));
                deleted.add(row.get(1));
                deleted.add(row.get(2));
                deleted.add(row.get(3));
                deleted.add(row.get(4));
                deleted.add(deletedText);
                deleted.add(row.get(6));
                deleted.add(row.get(7));
                deleted.add("4");

                messages.set(position, deleted);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            // If send throws, the exception is printed and the row is left unchanged, because the
            // replacement comes after the send.
            ex.printStackTrace();
        }
    }

    /**
     * 设置输入框可编辑性
     *
     * @param editText
     * @param enabled
     */
    private void setInputEnabled(EditText editText, boolean enabled) {
        // All three flags move together, so while disabled the box can take focus neither by key
        // nor by touch and cannot receive clicks.
        if (!enabled) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setClickable(true);
        }
    }
}
