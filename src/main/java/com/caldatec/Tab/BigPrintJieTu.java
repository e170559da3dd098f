/*
 * Shows a paged print list for the screenshot action ("doaction=jietu"), starting at page 1. It
 * also has a button that submits a full screenshot of the current ticket. The request and response
 * checks follow the same path as the plain print list. In addition, every failure path calls
 * enablePageButtons, so the up and next buttons can be used again. A successful response fills the
 * count, money and optional sales views, then builds a PageNavigator whose page choice calls
 * loadPage again. PrintListAdapter holds the shared state: its printCount decides whether the
 * screenshot button asks for confirmation first.
 */
package com.caldatec.Tab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.PageNavigator;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.Tab.adapter.PrintListAdapter;
import com.caldatec.theme.ThemeSwitcher;
import com.squareup.okhttp.Request;

public class BigPrintJieTu extends AppCompatActivity {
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
    private Activity activity;
    private SharedPreferences prefs;
    private int ticketType;

    private TextView pagesCountView;
    /**
     * Screenshot button; it is wired up in initViews after the content view is set.
     */
    private TextView pdfButton;
    private TextView moneyView;
    private TextView salesView;
    /**
     * Title area handed to each new PageNavigator.
     */
    private View pagesTitleView;
    /**
     * The up and next page buttons are looked up once here; enablePageButtons later makes them
     * clickable and restyles them.
     */
    private TextView upPagesButton;
    private TextView nextPagesButton;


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
        ticketType = prefs.getInt("caizhongselect", 0);
        themeSwitcher = new ThemeSwitcher.Builder(activity).build();
        themeSwitcher.selectTheme(ticketType);
        getSupportActionBar().hide();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.fg_ba_print_jietu, null);
        // These lookups go through contentView because setContentView has not been called yet at
        // this point.
        pagesTitleView=contentView.findViewById(R.id.JieTuPagesTitle);
        upPagesButton=(TextView)contentView.findViewById(R.id.JieTuUpPages);
        nextPagesButton=(TextView)contentView.findViewById(R.id.JieTuNxPages);

        printPanel = new PrintListAdapter(activity, context, domain, contentView);
        setContentView(contentView);
        // The first request uses page 1, while the plain print list starts at 0. The response
        // arrives asynchronously, so the click listener below is attached before it can be
        // handled.
        loadPage(1);
        pdfButton =(TextView)findViewById(R.id.JieTuPDF);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否点击过全截
                if (printPanel.printCount > 0) {
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(activity);

                    // setCancelable(false) means the dialog closes only through its two buttons.
                    // The negative button does nothing beyond closing it.
                    aDialog.setCancelable(false).setTitle("全截对话框").setIcon(R.drawable.delete)
                            .setMessage("你已经打印或全截过该票，还要全截吗？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    printPanel.submitScreenshot();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                } else {
                    // With no earlier print counted, the screenshot is submitted at once, with no
                    // dialog.
                    printPanel.submitScreenshot();
                }

            }
        });
    }
    /**
     * 启用翻页按钮
     */
    public void enablePageButtons(int pageNum) {
        nextPagesButton.setClickable(true);
        upPagesButton.setClickable(true);
        nextPagesButton.setBackgroundResource(R.drawable.btn_jietu_pages2);
        upPagesButton.setBackgroundResource(R.drawable.btn_jietu_pages2);
    }

    /**
     * `page` is final so that the anonymous callback can pass it to enablePageButtons.
     */
    public void loadPage (final int page) {
        // For example, page 2 requests
        // ".../appindex.php?action=printrefresh&doaction=jietu&iCurrPage=2".
        String url="http://" + domain + "/appindex.php?action=printrefresh&doaction=jietu&iCurrPage=" + page;
        OkHttpClientManager.getAsyn(url
                , new OkHttpClientManager.ResultCallback<SoonHitJson>() {
                    @Override
                    public void onResponse(SoonHitJson obj) {

                        handleResponse(obj);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        enablePageButtons(page);
                        DialogUtils.showAlert(activity,"提示框","手机网络不稳，无法获取数据，请退出重新登录！");
                    }

                    public void handleResponse(SoonHitJson json) {

                        if (json==null) {
                            enablePageButtons(page);
                            DialogUtils.showAlert(activity,"提示框","手机网络不稳，无法获取数据，请退出重新登录！");
                        } else if (json.s > 9000) {
                            // A status above 9000 re-enables paging and then shows the server's
                            // `m` text.
                            enablePageButtons(page);
                            DialogUtils.showAlert(activity, "提示框", "" + json.m);
                        } else {
                            printPanel.initViews();
                            printPanel.loadPrintTop(json.caizhongselect, json.printitem);
                            // As in the plain list, `n` needs a numeric first entry and a second
                            // entry holding the money text.
                            int count = Integer.parseInt(json.printitem.n.get(0));
                            String money = json.printitem.n.get(1);
                            pagesCountView = (TextView) findViewById(R.id.setTVbishu2);
                            salesView= (TextView) findViewById(R.id.xiaoshou);
                            moneyView = (TextView) findViewById(R.id.setTVallmoney2);
                            // An empty `xiaoshou` hides the sales view with GONE, so it takes no
                            // layout space; any other text is shown. The field must not be null
                            // for this call.
                            if (!json.xiaoshou.equals("")) {
                                salesView.setText(json.xiaoshou + "");
                                salesView.setVisibility(View.VISIBLE);
                            } else {
                                salesView.setVisibility(View.GONE);
                            }
                            pagesCountView.setText(count + "");
                            moneyView.setText(money + "");
                            //加载分页
                            int allpage = json.pages;
                            // Gets the `_PrintJieTu` value from the response, the total page count
                            // and the row count. Choosing a page restarts loadPage with that page.
                            new PageNavigator(activity, context,pagesTitleView, domain,json._PrintJieTu, allpage, count,
                                    new PageNavigator.OnPageSelectedListener() {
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
