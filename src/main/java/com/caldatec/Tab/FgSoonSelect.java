/*
 * Shows a local HTML quick-select page in a WebView and links it to the server. The first time the
 * tab becomes visible, initSoonSeacrh configures the WebView, registers WebBridge as
 * "AndroidFunction", and loads soonselect.html. Each finished page load calls getSoonSelectInfo. A
 * successful fetch stores the response as JSON in setsoon, pushes it into the page, and sets
 * enterGet so later visibility only refetches. The page calls back through WebBridge to open
 * FgSoonSelectNumber with chosen numbers, or to read setsoon again.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.ProgressChromeClient;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.OkHttp.SoonSelectJson;
import com.caldatec.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

public class FgSoonSelect extends Fragment {
    TabListeners.TabCallback tabCallback;
    protected View mMainView;
    protected Context mContext;
    protected Activity mActivity;
    private WebView mWebView;

    private SharedPreferences mPreferences;
    private String domain;
    /**
     * Read once at attach time, so a later change to the preference is not seen until the fragment
     * attaches again.
     */
    private int caizhongselect;

    ProgressDialog dialog = null;
    private Boolean hasInitData = false;
    /**
     * Stays false until a response with status 200 arrives. Until then, each time the tab becomes
     * visible the WebView is set up and the page reloaded again.
     */
    private Boolean enterGet = false;
    private String setsoon;//快选数据
    /**
     * Created with the fragment, so it posts to the thread that constructed it. WebBridge uses it
     * to get WebView calls back off the JavaScript bridge thread.
     */
    final Handler myHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
        mPreferences = mContext.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain = mPreferences.getString("domain", "");
        caizhongselect = mPreferences.getInt("caizhongselect", 0);
        tabCallback = (TabListeners.TabCallback)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.fg_soonselect, container, false);
        }

        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!hasInitData) {
            hasInitData = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((ViewGroup) mMainView.getParent()).removeView(mMainView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (enterGet) {
                getSoonSelectInfo();
            } else {
                // The WebView is looked up on every visible entry before the first success, and
                // the cached main view guarantees the same instance each time.
                mWebView = (WebView)mMainView.findViewById(R.id.wvSoonselect);

                initSoonSeacrh();
            }
        }
    }

    private void initSoonSeacrh() {
        try {
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view,int newProgress) {
                }
            });
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });

            mWebView.setWebChromeClient(new ProgressChromeClient());
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 设定支持javascript
            webSettings.setDomStorageEnabled(true); // 设置适应Html5的一些方法
            webSettings.setBlockNetworkImage(true);
            webSettings.setBlockNetworkImage(false);

            webSettings.setBlockNetworkLoads(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // An empty document is loaded and the cache cleared before the asset page loads, so no
            // earlier content is shown.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearCache(true);
            mWebView.destroyDrawingCache();

            WebBridge webBridge = new WebBridge(mContext);
            // The page's scripts reach the WebBridge methods under the name "AndroidFunction".
            mWebView.addJavascriptInterface(webBridge, "AndroidFunction");

            String filename = "file:///android_asset/soonselect.html";
            mWebView.loadUrl(filename);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links load inside this same WebView. Each such load fires onPageFinished
                    // again and therefore refetches the data.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    getSoonSelectInfo();
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void getSoonSelectInfo() {
        // Sent as a query parameter. After a successful response it is reset to "0" for later
        // requests.
        String logs = GlobalState.getLogId();
        OkHttpClientManager.getAsyn("http://" + domain + "/appindex.php?action=soonselect&logid="+logs, new OkHttpClientManager.ResultCallback<SoonSelectJson>() {
            @Override
            public void onResponse(SoonSelectJson response) {
                handleResponse(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                DialogUtils.showAlert(mActivity, "提示框", "手机网络不稳定，请重新获取快选信息！");
            }

            public void handleResponse(SoonSelectJson obj) {
                // A status above 9000 exits through the dialog, 200 is success, and any other
                // status shows the server message.
                if (obj.s > 9000) {
                    DialogUtils.showAlertWithExit(mActivity, "提示框", "" + obj.m);
                } else if (obj.s == 200) {
                    GlobalState.setLogId("0");
                    setsoon = new Gson().toJson(obj);
                    // The remaining credits are kept in a static on SoonHitJson for other screens.
                    SoonHitJson.setCreditsRemaining(obj.credits_remaining);
                    mWebView.loadUrl("javascript: getSetSoonInfo(" + new Gson().toJson(setsoon) + ","+caizhongselect+")");
                    // When the server sets isnumbermoney to 1, FgSoonSelectNumber opens directly
                    // with the server's selectnumber, class id 0 and empty log strings. It is
                    // opened with startActivity, not for a result.
                    if (obj.isnumbermoney == 1) {
                        Intent intent = new Intent(mActivity, FgSoonSelectNumber.class);
                        Bundle bundle = new Bundle();

                        bundle.putInt("isnumbermoney", obj.isnumbermoney);
                        bundle.putString("strnumber", obj.selectnumber);
                        bundle.putInt("selectlogsclassid", 0);
                        bundle.putString("selectlogs", "");
                        // the same extras as the page's path, so the send's form has no null values
                        bundle.putString("zjzc", "");
                        // The selection time is the current epoch milliseconds, sent as a string.
                        bundle.putString("selecttime", String.valueOf(System.currentTimeMillis()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    enterGet = true;
                } else {
                    DialogUtils.showAlert(mActivity, "提示框", "" + obj.m);
                }
            }
        });
    }

    public class WebBridge {
        Context mContext;

        WebBridge(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void getWebNumber(String var,String istype,String selectlogsclassid,String zjzc){
            // An empty class id becomes 0. Any other non-numeric text makes Integer.parseInt throw
            // NumberFormatException.
            int selectlogsclassid1 = selectlogsclassid.equals("") ? 0:Integer.parseInt(selectlogsclassid);
            // An empty number string opens nothing.
            if (!var.equals("")) {
                Intent intent = new Intent(mActivity, FgSoonSelectNumber.class);
                Bundle bundle = new Bundle();
                bundle.putInt("isnumbermoney", 0);
                bundle.putString("zjzc", zjzc);
                bundle.putString("strnumber", var);
                bundle.putInt("selectlogsclassid", selectlogsclassid1);
                bundle.putString("selectlogs", istype);
                bundle.putString("selecttime", String.valueOf(System.currentTimeMillis()));
                intent.putExtras(bundle);
                // The number screen is started for a result with request code 0, called on the
                // fragment.
                startActivityForResult(intent, 0);
            }
        }
        @JavascriptInterface
        public String javaSetSoonInfo() {
            return setsoon;
        }
        @JavascriptInterface
        public void JavaFromData() {
            // Bridge methods run off the UI thread, so the WebView call is posted through
            // myHandler. It passes setsoon as a quoted string, the same way getSetSoonInfo does.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript: JavaFromData(" + new Gson().toJson(setsoon) + ")");
                }
            });
        }
    }
}
