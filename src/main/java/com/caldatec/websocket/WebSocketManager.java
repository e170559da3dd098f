/*
 * Keeps one WebSocket connection to a chat server, sends requests over it and routes the replies
 * back to callers on the main thread. connect reads session values from shared preferences, builds
 * the URL and opens a WsClient. onOpen sends a login request, and a successful login starts a
 * heartbeat every five minutes plus a screen-wake task every ten minutes. Each request gets a
 * sequence id, a pending record and a scheduled timeout; the reply with the same id cancels the
 * timeout, while an expired timeout resends, up to four attempts in all. Closes and errors trigger
 * reconnect, which retries with a growing delay and notifies the registered CHECKCHAT listener.
 */
package com.caldatec.websocket;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caldatec.CgChat.CallAction;
import com.caldatec.CgChat.CallRegistration;
import com.caldatec.OkHttp.ChatMsg;
import com.caldatec.R;
import com.caldatec.websocket.common.ErrorCode;
import com.caldatec.websocket.common.Callback;
import com.caldatec.websocket.common.CallbackHolder;
import com.caldatec.websocket.common.MessageParser;
import com.caldatec.websocket.common.RequestRecord;
import com.caldatec.websocket.common.ResponseListener;
import com.caldatec.websocket.common.WsStatus;
import com.caldatec.websocket.notify.NotifyDispatcher;
import com.caldatec.websocket.request.Action;
import com.caldatec.websocket.request.Request;
import com.caldatec.websocket.response.ResponseMessage;
import com.caldatec.websocket.response.Result;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketManager {

    private final String logTag = this.getClass().getSimpleName();
    private WsClient client;
    private String wsUrl;
    private WsStatus status;
    /**
     * Sequence ids start at the device uptime in milliseconds and rise by one per request, retries
     * included, so a retry never reuses the id of the attempt it replaces.
     */
    private AtomicLong requestIdSeq = new AtomicLong(SystemClock.uptimeMillis());
    /**
     * One scheduler thread runs every request timeout, and the retry path then runs on that
     * thread.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Maps sequence id to its pending request. It is concurrent because the timeout thread and the
     * socket's callback thread both remove entries, and whichever removes an entry first owns the
     * outcome.
     */
    private Map<Long, RequestRecord> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Both callback maps hold one registration per action string, and adding another for the same
     * action replaces the earlier one.
     */
    private Map<String, CallRegistration> chatCallbacks = new HashMap<>();
    private Map<String, CallRegistration> listenCallbacks = new HashMap<>();

    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    private final int MSG_SUCCESS = 1;
    private final int MSG_ERROR = 2;
    /**
     * Runs caller callbacks on the main thread. MSG_SUCCESS hands the holder's tag to onSuccess as
     * the result data, and MSG_ERROR casts the tag to String for onFailure, so error messages must
     * carry a String tag.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    CallbackHolder successHolder = (CallbackHolder) msg.obj;
                    com.caldatec.websocket.common.Callback successCallback = successHolder.getCallback();
                    successCallback.onSuccess(successHolder.getTag());
                    break;
                case MSG_ERROR:
                    CallbackHolder errorHolder = (CallbackHolder) msg.obj;
                    com.caldatec.websocket.common.Callback errorCallback = errorHolder.getCallback();
                    errorCallback.onFailure((String)  errorHolder.getTag());
                    break;
            }
        }
    };

    // 心跳相关变量
    private int missedPongs = 0;
    /**
     * Sends a HEARTBEAT request and reschedules itself five minutes later whatever the outcome.
     * With the default 10 s timeout, one heartbeat fails only after four attempts have timed out,
     * about 40 s. A reconnect therefore needs three failing cycles in a row.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            send(Action.HEARTBEAT, null, new Callback() {
                @Override
                public void onSuccess(Object data) {
                    missedPongs = 0;
                    // 响应后发送一次pong
                    sendPong();
                }
                @Override
                public void onFailure(String errorMsg) {
                    missedPongs++;
                    if (missedPongs >= 3) {
                        // 连续3次失败，触发重连
                        reconnect();
                    }
                }
            });
            // 5分钟后再次发送心跳
            mainHandler.postDelayed(this, 1000 * 60 * 5);
        }
    };


    /**
     * Holder-class idiom: the JVM creates the single instance on the first getInstance call, and
     * class initialization runs that creation only once across threads.
     */
    private static class InstanceHolder {
        private static WebSocketManager instance = new WebSocketManager();
    }

    private WebSocketManager() {
    }

    public static WebSocketManager getInstance() {
        return InstanceHolder.instance;
    }

    public void connect(){
        // Missing keys give empty strings and uid 0. The values are kept in static fields that
        // sendLogin and reconnectTask read later, so connect must run before either of them.
        SharedPreferences userSP = WsApplication.getAppContext().getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = userSP.getString("domain", "");
        uid = userSP.getInt("uid", 0);
        myUser = userSP.getString("my_user", "");
        redisWs = userSP.getString("redisws", "");
        chatUniqId = userSP.getString("chatuniqid", "");
        chatUidUniqId = userSP.getString("chatuiduniqid", "");
        interStr = userSP.getString("inter_str", "");

        // 预加载提示音
        getChatSendSound();
        getNewInfoSound();

        // Unlike reconnectTask, this uses redisWs as the host with no fallback when it is empty.
        wsUrl = "ws://" + redisWs + "/?token=" + chatUniqId + "&u=" + chatUidUniqId;
        Draft draft = new Draft_10();
        try {
            URI url = new URI(wsUrl);
            client = new WsClient(url, draft);
            // Java-WebSocket's connect starts its own thread and returns at once; onOpen,
            // onMessage, onClose and onError later run on that client thread, not the main thread.
            client.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        setStatus(WsStatus.CONNECTING);
    }

    private static String domain;
    private static int uid;
    private static String myUser;
    private static String redisWs;
    private static String chatUniqId;
    private static String chatUidUniqId;
    private static String interStr;

    /**
     * Builds the login payload from the stored uid and inter string, with the room id fixed at
     * "1", and parses it into a ChatMsg so that Gson serializes it as the request payload. LOGIN
     * passes sendRequest's status check whatever the status.
     */
    private void sendLogin() {
        String jsonStr = "{\"client_uid\":\"" + uid + "\",\"client_str\":\"" + interStr + "\",\"room_id\":\"1\"}";
        ChatMsg chatMsg = new Gson().fromJson(jsonStr, ChatMsg.class);
        // The success callback arrives through mainHandler, so the status change and heartbeat
        // start happen on the main thread. A failure leaves the status at CONNECT_SUCCESS, and no
        // heartbeat starts.
        send(Action.LOGIN, chatMsg, new Callback() {
            @Override
            public void onSuccess(Object o) {
                // 鉴权成功
                setStatus(WsStatus.AUTH_SUCCESS);
                // 开始心跳
                startHeartbeat();
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 开始心跳
     */
    private void startHeartbeat() {
        // The first heartbeat goes out five minutes after login, not at once.
        mainHandler.postDelayed(heartbeatTask, 1000 * 60 * 5);
        // 保活屏幕
        startKeepAlive();
    }

    /**
     * 结束心跳
     */
    private void stopHeartbeat() {
        // Resetting the counter means a new connection starts with no missed heartbeats carried
        // over.
        missedPongs = 0;
        mainHandler.removeCallbacks(heartbeatTask);
        stopKeepAlive();
    }


    public void send(Action action, Object object, Callback callback) {
        // The default timeout is 10 s per attempt.
        sendWithTimeout(action, object, callback, 1000 * 10);
    }

    public void sendWithTimeout(Action action, Object object, Callback callback, long timeout) {
        sendRequest(action, object, callback, timeout, 1);
    }

    private <T> void sendRequest(Action action, T object, Callback callback, long timeout, int attempt) {
        // These checks run before anything is queued. With no network, or without CONNECT_SUCCESS
        // or AUTH_SUCCESS status (LOGIN excepted), onFailure is called directly on the calling
        // thread rather than through mainHandler, and no record or timeout is created.
        if (!isNetworkAvailable()) {
            callback.onFailure("网络不可用");
            return;
        }
        if (!WsStatus.AUTH_SUCCESS.equals(getStatus()) && !WsStatus.CONNECT_SUCCESS.equals(getStatus())
                && !Action.LOGIN.equals(action)) {
            callback.onFailure("用户授权失败");
            return;
        }
        // attempt is 1 on a first send and counts up on each retry. The payload stays in the
        // request so retryRequest can resend it.
        Request request = new Request.Builder<T>()
                .withAction(action.getAction())
                .withReqEvent(action.getReqEvent())
                .withSeqId(requestIdSeq.getAndIncrement())
                .withAttempt(attempt)
                .withPayload(object)
                .build();
        // The future is kept in the record so onMessage can cancel it when the reply arrives.
        ScheduledFuture future = scheduleTimeout(request.getSeqId(), timeout);
        // Success and error go through mainHandler, while a timeout calls retryRequest on the
        // scheduler thread instead.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResult(Object o) {
                // onSuccess callback
                mainHandler.obtainMessage(MSG_SUCCESS, new CallbackHolder(callback, o)).sendToTarget();
            }

            @Override
            public void onError(String error,Request request,Action action) {
                // onFailure callback
                mainHandler.obtainMessage(MSG_ERROR, new CallbackHolder(callback, error)).sendToTarget();
            }

            @Override
            public void onTimeout(Request request, Action action) {
                // request timed out, retry
                retryRequest(request,action,callback,timeout);
            }
        };
        RequestRecord requestRecord = new RequestRecord(listener,future,action,request);
        // The record is stored under the sequence id that the server echoes back as seqId.
        pendingRequests.put(request.getSeqId(), requestRecord);
        String requestJson = new Gson().toJson(request);
        // app send request
        client.send(requestJson);
    }

    public void addChatCallback(CallAction action, Callback callback) {
        putChatCallback(action, callback);
    }

    /**
     * 添加chat回调
     */
    private <T> void putChatCallback(CallAction action, Callback callback) {
        // Wraps the caller's callback so that onMessage, which runs on the socket thread, reaches
        // it on the main thread.
        Callback chatCallback = new Callback() {
            @Override
            public void onSuccess(Object o) {
                mainHandler.obtainMessage(MSG_SUCCESS, new CallbackHolder(callback, o)).sendToTarget();
            }

            @Override
            public void onFailure(String errorMsg) {
                mainHandler.obtainMessage(MSG_ERROR, new CallbackHolder(callback, errorMsg)).sendToTarget();
            }
        };
        // The key must match the action of a server reply; replies with action "close" are looked
        // up as "login".
        chatCallbacks.put(action.getAction(), new CallRegistration(chatCallback,action));
    }

    public void addListenCallback(CallAction action, Callback callback) {
        putListenCallback(action, callback);
    }
    /**
     * 添加监听回调
     */
    private <T> void putListenCallback(CallAction action, Callback callback) {
        // Wraps the caller's callback so dispatchCallback always reaches it on the main thread,
        // whichever thread reports the state change.
        Callback listenCallback = new Callback() {
            @Override
            public void onSuccess(Object o) {
                mainHandler.obtainMessage(MSG_SUCCESS, new CallbackHolder(callback, o)).sendToTarget();
            }

            @Override
            public void onFailure(String errorMsg) {
                mainHandler.obtainMessage(MSG_ERROR, new CallbackHolder(callback, errorMsg)).sendToTarget();
            }
        };
        // Keyed by action string; this class only dispatches CHECKCHAT.
        listenCallbacks.put(action.getAction(), new CallRegistration(listenCallback,action));
    }

    public void clearListenCallbacks() {
        // After this, connection-state changes are no longer reported to anyone.
        listenCallbacks.clear();
    }

    /**
     * 执行监听回调事件，isConnect 为 true 时回调成功，否则回调错误
     */
    private void dispatchCallback(CallAction action, boolean isConnect) {
        // With no registration for the action, nothing happens. Otherwise the listener gets null
        // data on success or a fixed error text on failure, delivered on the main thread.
        CallRegistration registration = listenCallbacks.get(action.getAction());
        try {
            if (registration != null) {
                if (isConnect) {
                    registration.getCallback().onSuccess(null);
                } else {
                    registration.getCallback().onFailure("错误");
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private ScheduledFuture scheduleTimeout(final long requestId, long timeout) {
        // The task removes the record before calling onTimeout, so a reply arriving later finds no
        // record and is seen only by a chat registration.
        return scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                final RequestRecord requestRecord = pendingRequests.remove(requestId);
                if (null != requestRecord) {
                    ResponseListener listener = requestRecord.getListener();
                    listener.onTimeout(requestRecord.getRequest(), requestRecord.getAction());
                }
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    private void retryRequest(Request request, Action action,Callback callback,long timeout) {
        // Attempts 1 to 3 resend with attempt + 1, and attempt 4 reports the timeout. With the
        // default 10 s, that is four sends and a failure about 40 s after the first.
        if (request.getAttempt() <= 3) {
            sendRequest(action, request.getPayload(),callback,timeout,request.getAttempt() + 1);
        } else {
            mainHandler.obtainMessage(MSG_ERROR, new CallbackHolder(callback, "请求超时")).sendToTarget();
        }
    }

    private void sendPong() {
        // The pong is a raw JSON frame outside the request scheme, so it has no sequence id and no
        // timeout.
        client.send("{\"action\":\"pong\"}");
    }

    private void setStatus(WsStatus status){
        this.status = status;
    }

    private WsStatus getStatus(){
        return this.status;
    }

    /**
     * 手动断开连接
     */
    public void disconnect(){
        // Does nothing when the connection is not open.
        if(client.getConnection().isOpen()){
            // without a client, the close that follows starts no reconnect
            WsClient closing = client;
            client = null;
            closing.close();
        }
    }

    /**
     * 查看是否已连接
     */
    public boolean isConnected(){
        return client.getConnection().isOpen();
    }

    /**
     * 断线重连次数
     */
    public int reconnectAttempts = 0;

    /**
     * 重连间隔时间及最大间隔时间
     */
    private long baseReconnectDelay = 3000L;
    /**
     * 60000 ms caps the linear delay growth computed in reconnect.
     */
    private long maxReconnectDelay = 1000 * 60;

    /**
     * 重连任务
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {

            // Builds the URL from the values last stored by connect and falls back to a fixed host
            // string when redisWs is empty. The status stays CONNECTING until the new client's
            // onOpen, onClose or onError changes it.
            wsUrl = "ws://" + (TextUtils.isEmpty(redisWs) ? "正式服地址" : redisWs) + "/?token=" + chatUniqId + "&u=" + chatUidUniqId;

            Draft draft = new Draft_10();
            try {
                URI url = new URI(wsUrl);
                client = new WsClient(url, draft);
                client.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        }
    };

    public void reconnect(){
        // 手机断网时不重连，只唤醒屏幕并重置重连次数
        if(!isNetworkAvailable()){

            // Waking the screen for a second may let the device bring the network back before the
            // next attempt.
            wakeScreen();

            reconnectAttempts = 0;

            return;
        }

        // 如果没有uid不连接
        if (WsApplication.getAppContext().getSharedPreferences("userSP", Context.MODE_PRIVATE).getInt("uid", 0) <= 0) {
            return;
        }

        // 已连接或正在连接时不需要重新连接
        if(client != null && !client.getConnection().isOpen() && getStatus() != WsStatus.CONNECTING){

            reconnectAttempts++;

            setStatus(WsStatus.CONNECTING);

            // 手动执行销毁心跳
            stopHeartbeat();

            // Attempts 1 to 3 wait 3000 ms. From the fourth, the delay is 3000 × (attempts − 2),
            // so attempt 5 waits 9000 ms. The delay reaches 60000 ms at attempt 22 and stays
            // there.
            long delay = baseReconnectDelay;
            if(reconnectAttempts > 3){
                delay = baseReconnectDelay * (reconnectAttempts - 2);
                if(delay > maxReconnectDelay){
                    delay = maxReconnectDelay;
                }
            }

            // 通知监听方连接已断开
            dispatchCallback(CallAction.CHECKCHAT,false);

            mainHandler.postDelayed(reconnectTask,delay);

        }
    }

    /**
     * 清除掉重连的连接
     */
    private void cancelReconnect(){
        // Called from onOpen, so a successful connection resets the backoff and drops any
        // reconnect still queued.
        reconnectAttempts = 0;
        mainHandler.removeCallbacks(reconnectTask);
    }

    /**
     * 网络是否可用
     */
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists, reports itself connected and has state
        // CONNECTED. A missing ConnectivityManager counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) WsApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // 检查网络连接状态
            if (networkInfo != null && networkInfo.isConnected()) {
                // 检查网络是否处于可用状态
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * websocket client
     */
    public class WsClient extends WebSocketClient {

        public WsClient(URI serverURI, Draft draft) {
            super(serverURI, draft);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {

            // With CONNECT_SUCCESS, sendRequest lets non-login requests through even before login
            // succeeds.
            setStatus(WsStatus.CONNECT_SUCCESS);

            // 重连成功取消重连
            cancelReconnect();

            // 连接成功发送登陆
            sendLogin();

            // 连接成功执行回调
            dispatchCallback(CallAction.CHECKCHAT,true);

        }

        @Override
        public void onMessage(String s) {
            // A "ping" action is answered first whatever its respEvent. Otherwise respEvent 10
            // answers a request, 20 is a server push passed to NotifyDispatcher, and any other
            // value is dropped.
            ResponseMessage response = MessageParser.parseEvent(s);
            if (response.getAction().equals("ping")) {
                sendPong();
            } else if (response.getRespEvent() == 10) {

                // Removing the record claims the reply. If the timeout removed it first, the
                // sender's listener is not called.
                RequestRecord requestRecord = pendingRequests.remove(Long.parseLong(response.getSeqId()));
                String respAction = response.getAction().equals("close") ? "login":response.getAction();
                CallRegistration chatRegistration = chatCallbacks.get(respAction);

                // 执行注册推送回调
                if(chatRegistration != null){
                    try {

                        // Successful data is deserialized into the action's response class, and a
                        // JSON syntax error is reported as a parse failure.
                        Result result = MessageParser.parseResult(response.getResp());
                        if (result.isSuccess()) {
                            Object data = new Gson().fromJson(result.getData(), chatRegistration.getAction().getRespClazz());
                            chatRegistration.getCallback().onSuccess(data);
                        } else {
                            chatRegistration.getCallback().onFailure("错误");
                        }

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        chatRegistration.getCallback().onFailure(ErrorCode.PARSE_EXCEPTION.getMsg());
                    }
                }

                if (null != requestRecord) {
                    try {
                        // Cancelling the timeout means no retry follows a received reply.
                        requestRecord.getTimeout().cancel(true);
                        Result result = MessageParser.parseResult(response.getResp());
                        if (result.isSuccess()) {
                            Object data = new Gson().fromJson(result.getData(), requestRecord.getAction().getRespClazz());

                            requestRecord.getListener().onResult(data);

                        } else {
                            requestRecord.getListener().onError(ErrorCode.BUSINESS_EXCEPTION.getMsg(),requestRecord.getRequest(),requestRecord.getAction());
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        requestRecord.getListener().onError(ErrorCode.PARSE_EXCEPTION.getMsg(),requestRecord.getRequest(),requestRecord.getAction());
                    }
                }

            } else if (response.getRespEvent() == 20) {

                NotifyDispatcher.getInstance().dispatch(response);

            }

        }

        @Override
        public void onClose(int code, String reason, boolean remote) {

            // Setting CONNECT_FAIL first lifts reconnect's CONNECTING guard so it can schedule a
            // new attempt. When reconnect goes ahead, it has already notified the listener, so
            // CHECKCHAT can get onFailure twice for one close.
            setStatus(WsStatus.CONNECT_FAIL);

            reconnect();

            dispatchCallback(CallAction.CHECKCHAT,false);
        }

        @Override
        public void onError(Exception ex) {

            setStatus(WsStatus.CONNECT_FAIL);

            reconnect();

            dispatchCallback(CallAction.CHECKCHAT,false);

        }
    }

    /**
     * Despite the name, this only creates a one-stream SoundPool and starts loading the resource.
     * Nothing is played here.
     */
    public static SoundPool playSound(int resId) {

        SoundPool soundPool;
        // From API 21 a builder with STREAM_MUSIC attributes is used; older versions use the
        // constructor on STREAM_SYSTEM.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);

            AudioAttributes.Builder attributes = new AudioAttributes.Builder();
            attributes.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attributes.build());

            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }

        // SoundPool loads asynchronously, so playing before the load finishes may produce no
        // sound.
        soundPool.load(WsApplication.getAppContext(), resId, 1);

        return soundPool;
    }

    // 单例
    private static class ChatSendSoundHolder {
        /**
         * Each holder creates its pool once, on the first call to its getter.
         */
        private static SoundPool sound = WebSocketManager.playSound(R.raw.chatsend);
    }
    private static class NewInfoSoundHolder {
        private static SoundPool sound = WebSocketManager.playSound(R.raw.newinfo);
    }
    public static SoundPool getChatSendSound() {
        return ChatSendSoundHolder.sound;
    }
    public static SoundPool getNewInfoSound() {
        return NewInfoSoundHolder.sound;
    }


    /**
     * Wakes the screen for one second every ten minutes while the heartbeat runs; startHeartbeat
     * starts it and stopHeartbeat stops it.
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            wakeScreen();
            // 每 10 分钟执行一次
            mainHandler.postDelayed(this, 1000 * 60 * 10);
        }
    };

    private void startKeepAlive() {
        // 每 10 分钟执行一次
        mainHandler.postDelayed(keepAliveTask, 1000 * 60 * 10);
    }

    private void stopKeepAlive() {
        mainHandler.removeCallbacks(keepAliveTask);
    }


    /**
     * Each acquire is matched by a release one second later on the main thread. Wake locks are
     * reference-counted by default, so overlapping wakes each release their own hold.
     */
    private void wakeScreen(){
        setScreenAwake(true);
        // 持续 1 秒
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScreenAwake(false);
            }
        }, 1000);
    }

    /**
     * The locks are created on the first wake and reused. The false branch needs them to exist, so
     * it must only follow a true call, as wakeScreen arranges.
     */
    private void setScreenAwake(boolean awake) {
        if (awake) {

            powerManager = (PowerManager) WsApplication.getAppContext().getSystemService(Context.POWER_SERVICE);

            // 唤醒屏幕
            if (wakeLock == null) wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "bright"
            );
            // ACQUIRE_CAUSES_WAKEUP makes the acquire turn the screen on, rather than only keeping
            // it on if it is already on.
            wakeLock.acquire();

            // 解锁键盘
            keyguardManager = (KeyguardManager) WsApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardLock == null) keyguardLock = keyguardManager.newKeyguardLock("unLock");
            // The keyguard stays disabled until reenableKeyguard is called one second later.
            keyguardLock.disableKeyguard();
        } else {
            // 恢复锁屏并释放 wakeLock
            keyguardLock.reenableKeyguard();
            wakeLock.release();
        }
    }

}
