/*
 * Shows a paged print list fetched from the server at the domain stored in the "userSP"
 * preferences, starting at page 0. Each response is checked before use: a null body or a status
 * `s` above 9000 only shows an alert. Otherwise PrintListAdapter redraws the list, the first two
 * entries of `printitem.n` fill the count and money views, and a new PageGridAdapter is built.
 * Picking a page in that grid calls loadPage again, so every page change repeats the same request
 * and render path.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.PageGridAdapter;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.Tab.adapter.PrintListAdapter;
import com.caldatec.theme.ThemeSwitcher;
import com.squareup.okhttp.Request;

public class BigPrint  extends AppCompatActivity {
    /**
     * 打印列表面板
     */
    private PrintListAdapter printPanel;
    /**
     * 域名
     */
    private String domain;
    /**
     * 主题管理器
     */
    public ThemeSwitcher themeSwitcher;
    /**
     * 主视图
     */
    private View contentView;
    /**
     * 上下文
     */
    private Context context;
    /**
     * Set to this activity in onCreate, alongside `context`; both must be assigned before
     * initViews runs, because it uses them.
     */
    private Activity activity;
    private SharedPreferences prefs;
    private int ticketType;

    private TextView pagesCountView;
    private TextView moneyView;
    private View pagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        context = this;
        initViews();
    }

    /**
     * 将布局转为View
     */
    private void initViews() {
        prefs = context.getSharedPreferences("userSP", Context.MODE_PRIVATE);
        domain=prefs.getString("domain","");
        // The stored "caizhongselect" value, defaulting to 0, picks the theme applied just below.
        ticketType = prefs.getInt("caizhongselect", 0);
        themeSwitcher = new ThemeSwitcher.Builder(activity).build();
        // Runs before the layout is inflated further down.
        themeSwitcher.selectTheme(ticketType);
        getSupportActionBar().hide();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.fg_ba_print, null);
        // Container that is handed to each new PageGridAdapter for its page buttons.
        pagesView=contentView.findViewById(R.id.printpages_inc);
        // The adapter gets the whole content view so it can find its own child views inside it.
        printPanel = new PrintListAdapter(activity, context, domain, contentView);
        setContentView(contentView);
        loadPage(0);
    }

    /**
     * Sends an asynchronous GET for the given page, and the callback handles the result later. For
     * example, page 3 requests ".../appindex.php?action=printrefresh&iCurrPage=3".
     */
    public void loadPage (int page) {
        String url="http://" + domain + "/appindex.php?action=printrefresh&iCurrPage=" + page;
        OkHttpClientManager.getAsyn(url
                , new OkHttpClientManager.ResultCallback<SoonHitJson>() {
                    @Override
                    public void onResponse(SoonHitJson obj) {

                        handleResponse(obj);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure shows the same alert as a null response.
                        DialogUtils.showAlert(activity,"提示框","手机网络不稳，无法获取数据，请退出重新登录！");
                    }

                    public void handleResponse(SoonHitJson json) {

                        if (json==null) {
                            DialogUtils.showAlert(activity,"提示框","手机网络不稳，无法获取数据，请退出重新登录！");
                        } else if (json.s > 9000) {
                            DialogUtils.showAlert(activity, "提示框", "" + json.m);
                        } else {
                            // The panel's views are reset before the new page's rows are loaded
                            // into them.
                            printPanel.initViews();
                            printPanel.loadPrintTop(json.caizhongselect, json.printitem);
                            // `n` must hold at least two entries, and the first must be an integer
                            // string, or parseInt throws. The second entry stays a string.
                            int count = Integer.parseInt(json.printitem.n.get(0));
                            String money = json.printitem.n.get(1);
                            // Looked up through the activity on each response; this works because
                            // contentView is already the content view.
                            pagesCountView = (TextView) findViewById(R.id.setTVbishu2);
                            moneyView = (TextView) findViewById(R.id.setTVallmoney2);
                            pagesCountView.setText(count + "");
                            moneyView.setText(money + "");
                            //加载分页
                            int allpage = json.pages;
                            // A new navigator is built for every response, using the fixed 500,
                            // the total page count and the row count.
                            new PageGridAdapter(activity, context,pagesView, domain,500, allpage, count,
                                    new PageGridAdapter.OnPageSelectedListener() {
                                @Override
                                public void onPageSelected(int selectpage) {
                                    loadPage(selectpage);
                                }
                            });
                        }
                    }
                });
    }
}
