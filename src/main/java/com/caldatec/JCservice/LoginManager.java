/*
 * Runs a three-step login against the configured domain: fetch the server's RSA public key, send a
 * fresh AES session key encrypted with it and check that the server's challenge decrypts back to
 * that key, then post the AES-encrypted credentials. Each step is an asynchronous callback that
 * starts the next, so login() only starts the chain. showProgress() has to run first, because
 * every failure route goes through showMessage, which dismisses progressDialog. On success the
 * session data is written to SharedPreferences and the local settings store, and this activity is
 * replaced by the screen chosen by loginType.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.caldatec.CgChat.ChatAdminActivity;
import com.caldatec.MainActivity;
import com.caldatec.OkHttp.LoginJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.model.UpdateInfo;
import com.caldatec.codec.AesCipher;
import com.caldatec.codec.Base64Util;
import com.caldatec.codec.RsaUtil;
import com.caldatec.login.UserUrlDao;
import com.squareup.okhttp.Request;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 账号登陆类
 */
public class LoginManager {
    private Activity activity;
    private Context context;
    public  ProgressDialog progressDialog;
    private SharedPreferences prefs;
    /**
     * Static, so it is shared by all instances; it is dismissed on a successful login only when
     * something has set it.
     */
    public  static DialogFragment loginDialog;

    private String accountName;//账号
    private String username;//账号
    private String password;//密码
    private String seccodeVerify;//验证码
    /**
     * A random value from 0 to 9, picked once per instance and appended to every request URL of
     * this login run, retries included.
     */
    private int timeId;
    private int accountId;//模式
    /**
     * Counts how many times a failed handshake has restarted the chain from fetchPublicKey.
     */
    private int retryCount;//重试次数
    private ImageView captchaView;//验证码图片

    public String domain;
    public String loginType;//登陆方式
    public String comm;//地址名称
    /**
     * Holds the PEM body with its header, footer and CRLFs removed, which is the form passed to
     * RsaUtil.loadPublicKey.
     */
    public String publicKey;//公钥
    /**
     * A hex AES key, regenerated on every handshake attempt; it encrypts the credentials and is
     * used to check the challenge.
     */
    public String sessionKey;
    /**
     * The Base64 of sessionKey after RSA encryption, posted as "keycryp".
     */
    public String encryptedKey;
    private String md5Signature;

    /**
     * The context is cast to Activity, so a context that is not an Activity throws
     * ClassCastException here. Domain and loginType are read once from GlobalState, so later
     * changes there do not affect this instance.
     */
    public LoginManager(Context context,String accountName, String username,String password, String comm, String seccodeVerify, ImageView captchaView,int accountId){
        this.context = context;
        activity = (Activity)context;

        domain = GlobalState.getDomain();
        loginType = GlobalState.getLoginType();

        this.accountName = accountName;
        this.comm = comm;
        this.username = username;
        this.password = password;
        this.seccodeVerify = seccodeVerify;
        this.captchaView = captchaView;
        this.accountId = accountId;
        timeId = new Random().nextInt(10);
    }

    /**
     * 创建登陆提示框
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为环形，属性为STYLE_SPINNER
        progressDialog.setTitle("登陆提示");
        progressDialog.setMessage("正在登陆,请稍后...");
        progressDialog.setIcon(R.mipmap.ic_launcher);// 设置提示的title的图标，默认是没有的
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Every failure in the chain ends here: the spinner is dismissed, then an alert is shown.
     */
    private void showMessage(String title, String message) {
        progressDialog.dismiss();
        DialogUtils.showAlert(activity, title, message);
    }

    /**
     * Returns at once; the result comes later through the callbacks of the three requests.
     */
    public void login(){
        fetchPublicKey();
    }

    private void fetchPublicKey() {
        String url = "http://" + domain + "/applogin.php?appaction=CryptionData&getPublicKey=true&timeid=" + timeId ;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<LoginJson>() {
            @Override
            public void onResponse(LoginJson response) {
                onPublicKeyResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                showMessage("提示框P", "手机网络不稳定，请重新登录！");
            }

            // A null response stops the chain with a message. Otherwise the armor is stripped,
            // e.g. "-----BEGIN PUBLIC KEY-----\r\nMIIB...\r\n-----END PUBLIC KEY-----" becomes
            // "MIIB...". Only "\r\n" pairs are removed, not lone "\n".
            public void onPublicKeyResponse(LoginJson loginJson){
                if (loginJson != null) {
                    String publickey = loginJson.publickey;
                    publickey = publickey.replace("\r\n","").replace("-----BEGIN PUBLIC KEY-----","").replace("-----END PUBLIC KEY-----","");
                    publicKey = publickey;
                    handshake();
                } else {
                    showMessage("提示框P", "网络缓慢，请重新登录！");
                }
            }
        });
    }

    /**
     * Each call makes a new sessionKey, so every retry uses a different key. Exceptions are only
     * printed: if the key fails to load, pubKey stays null for the encryption step, and if
     * encryption fails, null goes to Base64Util.encode.
     */
    private String buildEncryptedKey(){
        byte[] bytes = null;

        /*RSA加密 AES密钥串 */
        sessionKey = AesCipher.generateKeyHex();
        RSAPublicKey pubKey = null;
        try {
            pubKey = RsaUtil.loadPublicKey(publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bytes = RsaUtil.encryptRsa(sessionKey.getBytes(), pubKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Base64Util.encode(bytes);
    }

    private void handshake() {
        encryptedKey = buildEncryptedKey();

        String url = "http://" + domain + "/applogin.php?appaction=CryptionData&handshake=true&timeid=" + timeId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("keycryp",encryptedKey);
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<LoginJson>() {
            @Override
            public void onResponse(LoginJson response) {
                onHandshakeResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                showMessage("提示框H","手机网络不稳定，请重新登录！");
            }

            // The server proves that it could RSA-decrypt keycryp by returning a challenge that
            // AES-decrypts with sessionKey to sessionKey itself. A decrypt exception leaves
            // decryptedChallenge null, which counts as a mismatch.
            public void onHandshakeResponse(LoginJson loginJson){
                if (loginJson != null) {
                    AesCipher aesCipher = new AesCipher(sessionKey,activity);
                    String decryptedChallenge = null;
                    try {
                        decryptedChallenge = new String(aesCipher.decrypt(loginJson.challenge));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sessionKey.equals(decryptedChallenge)) {
                        doLogin();
                    } else {
                        // On a mismatch, retryCount values 0, 1, 2 and 3 each pass and are
                        // incremented, so up to four fresh rounds run from fetchPublicKey. The
                        // fifth mismatch shows the message instead. A null response gets the same
                        // message with no retry.
                        if (retryCount <= 3) {
                            retryCount++;
                            fetchPublicKey();
                        } else {
                            showMessage("提示框H", "请使用正版登录，下载 app.example 。如果是正版网络缓慢，请重新登录！");
                        }
                    }
                } else {
                    showMessage("提示框H", "请使用正版登录，下载 app.example 。如果是正版网络缓慢，请重新登录！");
                }
            }
        },params);
    }

    /**
     * The credential fields are overwritten with their hex ciphertext, so after this the instance
     * no longer holds the plain values. An empty captcha is left as "" and is sent unencrypted.
     */
    private void doLogin() {
        AesCipher aesCipher = new AesCipher(sessionKey,activity);
        try {
            // The signature is the AES encryption, under this session's key, of the static
            // AesCipher.key.
            md5Signature = AesCipher.toHex(aesCipher.encrypt(AesCipher.key));

            username = AesCipher.toHex(aesCipher.encrypt(username));
            password = AesCipher.toHex(aesCipher.encrypt(password));
            if (!seccodeVerify.equals("")) {
                seccodeVerify = AesCipher.toHex(aesCipher.encrypt(seccodeVerify));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://" + domain + "/applogin.php?appaction=LogApp&timeid=" + timeId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("username",username);
        params.put("password",password);
        params.put("loginseccodeverify",seccodeVerify);
        params.put("md5Signature",md5Signature);
        OkHttpClientManager.postAsynLogin(url, new OkHttpClientManager.ResultCallback<LoginJson>() {
            @Override
            public void onResponse(LoginJson response) {
                onLoginResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                showMessage("错误提示Info","手机网络不稳定，请重新登录！");
            }

            public void onLoginResponse(LoginJson JsonBean){
                // Status 200 is success. Stored here are the login setup (comm, loginType under
                // "webQH", domain) and the session fields returned by the server, all under the
                // keys shown.
                if(JsonBean.status.intValue() == 200) {//登录成功
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }

                    prefs =  context.getSharedPreferences("userSP", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("comm", comm);
                    editor.putString("webQH", loginType);
                    editor.putString("domain",domain);

                    editor.putInt("uid", JsonBean.uid);
                    editor.putInt("my_levelid", JsonBean.my_levelid);
                    editor.putInt("my_adminid", JsonBean.my_adminid);
                    editor.putString("my_user", JsonBean.my_user);
                    editor.putInt("caizhongselect", JsonBean.caizhongselect);

                    editor.putString("redisws", JsonBean.redisws);
                    editor.putString("chatuiduniqid", JsonBean.chatuiduniqid);
                    editor.putString("chatuniqid", JsonBean.chatuniqid);
                    editor.putString("inter_str", JsonBean.inter_str);
                    editor.putInt("onlinehold",JsonBean.onlinehold);
                    editor.commit();
                    UserUrlDao userDao = new UserUrlDao(activity.getApplicationContext());

                    UpdateInfo  userInfo = new UpdateInfo();
                    GlobalState.setAccountId(accountId);
                    userInfo.setId(accountId);//账号模式
                    userInfo.setInterStr(JsonBean.inter_jinru_str);
                    userInfo.setOnlineHold(JsonBean.onlinehold);
                    // loginType must be numeric here; anything else throws NumberFormatException
                    // before the branch below.
                    userInfo.setLoginType(Integer.parseInt(loginType));//登陆方式，网站版版还是聊天室
                    userInfo.setSendUrl(domain);//登陆地址名称

                    userDao.updateSendSettings(userInfo);

                    Intent intent = null;
                    // "1" opens MainActivity and "2" opens ChatAdminActivity. Any other value
                    // shows a message and returns, with prefs and settings already written.
                    if (loginType.equals("1")) {
                        intent = new Intent(activity, MainActivity.class);
                    } else if (loginType.equals("2")) {
                        intent = new Intent(activity, ChatAdminActivity.class);
                    } else {
                        showMessage("错误提示", "无法进入，请重新登录！");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("diyici",0);//判断是否第一次刷新
                    bundle.putString("my_user",JsonBean.my_user);
                    bundle.putString("credits_use", JsonBean.credits_use);//用户信用点
                    bundle.putString("cg_time",JsonBean.cg_time);//彩种时间，服务器时间
                    bundle.putString("cg_stattime",JsonBean.cg_stattime);
                    bundle.putString("cg_endtime",JsonBean.cg_endtime);
                    bundle.putInt("cg_start",JsonBean.cg_start);

                    bundle.putInt("caizhongselect", JsonBean.caizhongselect);//彩种
                    bundle.putString("issueno",JsonBean.issueno);//彩票期号
                    bundle.putInt("chatconut", JsonBean.chatconut);//未读消息数
                    intent.putExtras(bundle);

                    // The login activity is finished after the next one starts, so Back does not
                    // return to it.
                    activity.startActivity(intent);
                    activity.finish();
                    progressDialog.dismiss();
                    System.gc();
                }else if(JsonBean.status.intValue() == 8001){//验证码错误
                    long time = System.currentTimeMillis();
                    if (captchaView != null) {
                        OkHttpClientManager.displayImage(captchaView, "http://" + domain + "/seccode.php?update=" + time);
                    }
                    showMessage("错误提示", JsonBean.msg);
                }else{
                    showMessage("错误提示", JsonBean.msg);
                }
            }

        }, params);
    }

}
