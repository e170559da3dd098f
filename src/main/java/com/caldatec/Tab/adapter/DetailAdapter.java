/*
 * Drives the bet-detail ListView. Each row is a 12-string list holding id, number, money, odds,
 * hs, sz, st, sm, dt, am, ys and pn, in that order. Index 0 is a header row, and once data is
 * bound the last row holds the totals. loadPage and loadUrl fetch a DetailJson asynchronously; on
 * status 200 they either pass securl to the tab callback or rebuild rows, totals and the pager
 * through bindDetail. Row checkboxes and the header select-all box share checkedStates, keyed by
 * list position. submitRefund posts the checked ids, and on success markRefunded rewrites those
 * rows and the totals in place.
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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
import com.caldatec.OkHttp.DetailJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Receives showFragment when a response carries a positive secstat, and onMessage with
	 * credits_use after a successful refund.
	 */
	private TabListeners.TabCallback callback;
	/** 显示内容. */
	private List<List<String>> rows;

	public int lastPosition = 0;

	/**
	 * Keyed by list position. submitRefund and markRefunded unbox the value for every detail row,
	 * so each of those positions must have an entry; bindDetail and getView supply false defaults.
	 */
	private Map<Integer, Boolean> checkedStates;

	/**
	 * totalCount is decremented once per row refunded in markRefunded. pageCount comes from the
	 * response's pages value and is handed to PageGridAdapter.
	 */
	private int totalCount, pageCount = 0, pageSize = 6;
	/** 合计金额、合计中奖金额. */
	private float totalMoney, totalAward;

	/** 最后一条明细行的位置. */
	private int summaryIndex = 0;

	/**
	 * Layout that holds the title, the list, both buttons and the showpages pager container; every
	 * findViewById here searches it.
	 */
	private View rootView;
	private String host, userKey;
	private TextView titleView;

	/** 查询号码. */
	private String searchNumber = "";

	/**
	 * Sent as sizixian on every loadPage request; classFilter below goes out as soclass and
	 * classId as s_classid.
	 */
	private int sizeFilter = 0;

	private int classFilter = 0;

	/** 查询金额. */
	private String minMoney = "", maxMoney = "";

	private int classId = 0;
	/** 颜色类型. */
	private int yanseNum = 0, yanseTime = 0;

	/**
	 * Query context for the next request. bindDetail refreshes these values from each response and
	 * applyFilters overwrites them. action is sent as doaction, and the value "award" switches the
	 * title to the award list.
	 */
	private String issueNo = "", docom = "", comId = "", issueNowNo = "", action;

	private  Context context;
	private  Activity activity;
	private Fragment fragment;
	private Button refundButton, awardButton;
	private ListView listView;
	public DetailAdapter(Activity activity,Context context, String host, View rootView,TabListeners.TabCallback callback,Fragment fragment) {
		this.context = context;
		this.activity=activity;
		this.rootView=rootView;
		this.host=host;
		this.fragment=fragment;
		inflater = LayoutInflater.from(this.context);
		titleView= (TextView) rootView.findViewById(R.id.tvshowtitle);
		userKey= DialogUtils.getContextSimpleName(context);
		this.callback=callback;
	}

	/**
	 * Resets the adapter to a header-only list, reattaches it to the ListView and rewires both
	 * buttons. bindDetail calls this first, so every bind starts with a fresh row list and an
	 * empty selection map.
	 */
	public void setupViews() {
		totalCount = 0;
		totalMoney = 0;
		action = "";
		listView = (ListView) rootView.findViewById(R.id.lvdetail);

		//设置标题
		List<String> one = new ArrayList<String>();
		// The local list shadows the field until it is assigned below.
		List<List<String>> rows = new ArrayList<List<String>>();
		// The header uses the same 12 slots as data rows so getView can read indices 1, 2, 3, 6
		// and 9 uniformly; position 0 never reaches the parsing branch, so its flag slots are not
		// interpreted.
		one.add(0,"0");
		one.add(1,"号码");
		one.add(2,"金额");
		one.add(3,"赔率");
		one.add(4,"0");
		one.add(5,"0");
		one.add(6,"状态");
		one.add(7,"0");
		one.add(8,"");
		one.add(9,"中奖");
		one.add(10,"0");
		one.add(11,"0");
		rows.add(one);
		this.rows =rows;
		listView.setAdapter(this);

		refundButton = (Button) rootView.findViewById(R.id.btTuima);
		awardButton = (Button) rootView.findViewById(R.id.btHitAward);
		refundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stays unclickable until the refund request's callback re-enables it, so a second
				// tap cannot send a duplicate request.
				refundButton.setClickable(false);
				submitRefund();
			}
		});

		awardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Overrides doaction for this request only; the response's doaction then becomes
				// the current action in bindDetail.
				action = "award";
				loadPage(0);
			}
		});

		checkedStates = new HashMap<Integer, Boolean>();
	}

	/**
	 * Covers positions 1 to size-2, skipping the header and the final totals row, and touches only
	 * rows whose refund flag is "2" or "3".
	 */
	private void setAllChecked(boolean flag) {
		for (int index = 1; index < rows.size() - 1; index++) {
			if (rows.get(index).get(7).equals("2") || rows.get(index).get(7).equals("3")) {
				checkedStates.put(index, flag);
			}
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * Returns the boxed position rather than the row; callers needing row data must use rows
	 * directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position 0 is drawn as the header with the select-all box. Every other row is coloured by
	 * its flags, and the row after summaryIndex is drawn as the totals line. Recycled views carry
	 * state from earlier rows, so every visibility and text that varies is set on each call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		List<String> one=rows.get(position);
		ViewHolder viewHolder=null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fg_detailitem,null);
			viewHolder.col1 = (TextView) convertView.findViewById(R.id.text1);
			viewHolder.col2 = (TextView) convertView.findViewById(R.id.text2);
			viewHolder.col3 = (TextView) convertView.findViewById(R.id.text3);
			viewHolder.awardMoneyText = (TextView) convertView.findViewById(R.id.textAwardMoney);
			viewHolder.statText = (TextView) convertView.findViewById(R.id.textStat);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.sizitext);
			viewHolder.refundText = (TextView) convertView.findViewById(R.id.TVtuima);
			viewHolder.checkBox  = (CheckBox) convertView.findViewById(R.id.tuima_checkbox);
			viewHolder.altCheckBox  = (CheckBox) convertView.findViewById(R.id.tuima_cb_bt);
			viewHolder.yanseText = (TextView) convertView.findViewById(R.id.yansecss);
			viewHolder.printText = (TextView) convertView.findViewById(R.id.printnumber);

			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		viewHolder.col1.setText(one.get(1));
		viewHolder.col2.setText(one.get(2));
		viewHolder.col3.setText(one.get(3));

		viewHolder.statText.setText(one.get(6));
		viewHolder.awardMoneyText.setText(one.get(9));
		viewHolder.sizeText.setText("");

		//判断是否是第0行，第0行特殊处理，作为标题
		if (checkedStates.get(position) == null) {
			// Fills a missing entry so the unboxing below cannot fail, for example when the list
			// draws after setupViews but before bindDetail has seeded the map.
			checkedStates.put(position, false);
		}
		// Detaching the listener before setChecked stops a recycled view from firing the previous
		// row's listener and overwriting that row's state.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		if(position==0){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1));
			viewHolder.col1.setTextColor(Color.BLACK);
			viewHolder.col2.setTextColor(Color.BLACK);
			viewHolder.statText.getPaint().setFakeBoldText(true);

			viewHolder.altCheckBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.refundText.setVisibility(View.GONE);
			// Toggles the header's own entry at position 0, then copies that value onto every
			// checkable row through setAllChecked.
			viewHolder.altCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedStates.get(position)) {
						checkedStates.put(position, false);
					} else {
						checkedStates.put(position, true);
					}
					setAllChecked(checkedStates.get(position));
				}
			});

			viewHolder.altCheckBox.setChecked(checkedStates.get(position));

			//隐藏颜色和打印次数
			viewHolder.yanseText.setVisibility(View.GONE);
			viewHolder.printText.setVisibility(View.GONE);
		}else{
			viewHolder.statText.getPaint().setFakeBoldText(false);

			String is_winner = one.get(4);
			String is_size = one.get(5);
			String sz = one.get(10);
			// Index 11 must be numeric; the totals row supplies "0", so it shows no count.
			int nums = Integer.parseInt(one.get(11));
			if(nums>0){
				viewHolder.printText.setText(nums+"次");
			}else{
				viewHolder.printText.setText("");
			}

			// sz here is index 10 (ys), the colour flag, not the sz field at index 5. "1" and "2"
			// select two text colours; any other value hides both the colour and print-count
			// views.
			if(sz.equals("1")) {
				viewHolder.yanseText.setVisibility(View.VISIBLE);
				viewHolder.printText.setVisibility(View.VISIBLE);
				viewHolder.yanseText.setTextColor(context.getResources().getColor(R.color.orders_txt1));
			}else if(sz.equals("2")){
				viewHolder.yanseText.setVisibility(View.VISIBLE);
				viewHolder.printText.setVisibility(View.VISIBLE);
				viewHolder.yanseText.setTextColor(context.getResources().getColor(R.color.orders_txt2));
			}else{
				viewHolder.yanseText.setVisibility(View.GONE);
				viewHolder.printText.setVisibility(View.GONE);
			}

			// Index 5 comes from the item's sz field.
			if(is_size.equals("1")) {
				viewHolder.sizeText.setText("现");
			}

			//处理已退单和成功单
			if(one.get(6).equals("1"))      {
				// Status "1" is the value markRefunded writes for refunded rows.
				viewHolder.statText.setText("已退");
				viewHolder.statText.setTextColor(context.getResources().getColor(R.color.red));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg6));
			}else{
				viewHolder.statText.setText("成功");
				viewHolder.statText.setTextColor(Color.BLACK);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg4));

				if(is_winner.equals("1"))   {
					// The winner background replaces the default only on rows that were not
					// refunded.
					convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg5));
				}
			}

			//退码标识为2或3时可勾选
			String is_refund = one.get(7);
			viewHolder.altCheckBox.setVisibility(View.GONE);
			// Only refund flag "2" or "3" gets a live checkbox; all other rows, including refunded
			// ones (flag "1") and the totals row, show "--" instead.
			if (is_refund.equals("2") || is_refund.equals("3")) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.refundText.setVisibility(View.GONE);
				viewHolder.refundText.setText("");

				//添加选择事件
				viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkedStates.put(position, true);
						} else {
							checkedStates.put(position, false);
						}
					}
				});
				viewHolder.checkBox.setChecked(checkedStates.get(position));
			}else{
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.refundText.setVisibility(View.VISIBLE);
				viewHolder.refundText.setText("--");
			}

			//合计行不显示退码、状态和赔率
			if (summaryIndex < position){
				// summaryIndex is the last detail row, so only the trailing totals row reaches
				// here and has its refund, status and odds cells blanked.
				viewHolder.refundText.setText("");
				viewHolder.statText.setText("");
				viewHolder.col3.setText("");
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of one fg_detailitem layout, stored as the view's tag.
	 */
	static class ViewHolder{
		private TextView col1, col2, col3, awardMoneyText, statText, sizeText,refundText,yanseText,printText;
		private CheckBox checkBox,altCheckBox;
	}


	/**
	 * Rebuilds the whole view from a response. Rows, totals, the pager and the summary row are
	 * built only when detailitem is non-empty; the title and pager visibility are always updated.
	 */
	public void bindDetail(DetailJson detail) {
		this.setupViews();

		this.issueNo = detail.issueno;
		this.docom = detail.docom;
		this.comId = detail.comid;
		this.issueNowNo = detail.issueno_now;
		this.action = detail.doaction;

		//判断是否有数据
		if (!detail.detailitem.isEmpty()) {
			//赋值详情
			for (DetailJson.DetailItem item: detail.detailitem) {
				// The add order defines the column indices that getView, markRefunded and
				// submitRefund read, so it must stay in step with the header and totals rows.
				List<String> one=new ArrayList<String>();
				one.add(String.valueOf(item.id));
				one.add(item.n);
				one.add(item.m);
				one.add(item.f);
				one.add(String.valueOf(item.hs));
				one.add(String.valueOf(item.sz));
				one.add(String.valueOf(item.st));
				one.add(String.valueOf(item.sm));
				one.add(item.dt);
				one.add(item.am);
				one.add(String.valueOf(item.ys));
				one.add(String.valueOf(item.pn));
				this.rows.add(one);
			}

			//合计
			this.totalCount = detail.allnum;
			// Float.parseFloat throws on a null or non-numeric allmoney or allawrdmoney, which
			// would abort the bind partway through.
			this.totalMoney = Float.parseFloat(detail.allmoney);
			this.totalAward = Float.parseFloat(detail.allawrdmoney);
			this.yanseNum = detail.yansenum;
			this.yanseTime = detail.yansetime;
			int sumNumber = detail.zallnum;


			//加载分页
			this.pageCount = detail.pages;
			PageGridAdapter.OnPageSelectedListener pageListener=new PageGridAdapter.OnPageSelectedListener() {
				@Override
				public void onPageSelected(int page) {
					loadPage(page);
				}
			};
			// Built only for its effect on rootView; no reference is kept. Page taps come back
			// through pageListener into loadPage.
			new PageGridAdapter(activity,context,rootView,host, detail.numpage, pageCount, sumNumber, pageListener);

			//添加合计行
			this.updateSummary(0);


		}

		//显示标题
		String actionName = "下注明细";
		if(action.equals("award")){
			actionName = "中奖明细";
		}

		// An issue equal to the current one, or "0", gets the current-period title; any other
		// value is shown with its issue number.
		if(issueNo.equals(issueNowNo) || issueNo.equals("0")){
			titleView.setText("本期" + actionName);
		}else{
			titleView.setText("第" + issueNo + "期 " + actionName);
		}

		LinearLayout showpages = (LinearLayout) rootView.findViewById(R.id.showpages);

		// Uses allpage, not the pages value passed to the pager, to decide whether the pager
		// container is shown.
		if (detail.allpage  <= 1) {
			showpages.setVisibility(View.GONE);
		}else{
			showpages.setVisibility(View.VISIBLE);
		}

		//赋默认checked
		for (int index = 1; index < rows.size() - 1; index++) {
			// With an empty result, rows holds only the header and this loop does nothing.
			checkedStates.put(index, false);
		}
	}

	/**
	 * 过滤结果.
	 */
	public void applyFilters(
			int page,
			String searchNumber,
			int sizeFilter,
			int classFilter,
			String minMoney,
			String maxMoney,
			int classId,
			String issueNo,
			String docom,
			String comId
	) {
		// Stores every filter so that later page taps and the award button reuse them, then
		// requests the given page.
		this.searchNumber = searchNumber;
		this.sizeFilter = sizeFilter;
		this.classFilter = classFilter;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.classId = classId;
		this.issueNo = issueNo;
		this.docom = docom;
		this.comId = comId;

		this.loadPage(page);
	}

	//加载分页
	public void loadPage(int thispage) {
		final int page = thispage;
		// Only searchNumber is normalised; a null passed through encodeParam becomes the literal
		// text "null".
		if(searchNumber == null){
			searchNumber = "";
		}
		// Example: searchNumber "12 3" with every other value at its default gives
		// "&s_number=12+3&sizixian=0&soclass=0&s_money=&…".
		String filter = "&s_number=" + encodeParam(searchNumber) + "&sizixian=" + sizeFilter
				+ "&soclass=" + classFilter + "&s_money=" + encodeParam(minMoney) + "&s_money_end=" + encodeParam(maxMoney)
				+ "&s_classid="+classId + "&yansenum=" + yanseNum + "&yansetime=" + yanseTime
				+ "&s_issueno=" + encodeParam(issueNo) + "&docom=" + encodeParam(docom) + "&comid=" + encodeParam(comId);
		String url = "http://" + host + "/appindex.php?action=detail&doaction=" + encodeParam(action) + "&page="+page+filter;
		OkHttpClientManager.ResultCallback<DetailJson> resultCallback = new OkHttpClientManager.ResultCallback<DetailJson>() {
			@Override
			public void onResponse(DetailJson response) {
				handleDetail(response);
			}

			@Override
			public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
			}

			public void handleDetail(DetailJson detail) {
				if(detail!= null) {
					// Above 9000 shows an alert with exit and above 8000 a plain alert. 200
					// proceeds, and any other status leaves the view unchanged.
					if (detail.s > 9000) {
						DialogUtils.showAlertWithExit(activity,"提示框",  "" + detail.m);
					} else if (detail.s > 8000) {
						DialogUtils.showAlert(activity,"提示框",  "" + detail.m);
					}else if (detail.s == 200) {
						System.out.println("===证完毕====="+detail.secstat);
						// A positive secstat sends the user to securl instead of binding the data.
						if(detail.secstat > 0){
							callback.showFragment(detail.securl, fragment, 2, context);
						}else{
							bindDetail(detail);
						}
					}
				}else {
					DialogUtils.showAlert(activity,"提示框",  "手机网络不稳，请重新操作！");
				}
			}
		};


		// Returns at once; the callback runs when the response arrives.
		OkHttpClientManager.getAsyn(url, resultCallback);
	};

	/**
	 * URL-encodes String.valueOf(value) as UTF-8, so "a b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch marks an impossible state.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fetches a host-relative path such as a pager link and handles the reply the same way as
	 * loadPage; a null url sends nothing.
	 */
	public void loadUrl(String url){
		System.out.println("111111"+url);
		if(url!=null)
		{
			OkHttpClientManager.ResultCallback<DetailJson> resultCallback = new OkHttpClientManager.ResultCallback<DetailJson>() {
				@Override
				public void onResponse(DetailJson o) {
					handleDetail(o);
				}

				@Override
				public void onError(Request request, Exception e) {
					DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
				}

				public void handleDetail(DetailJson detail) {
					if(detail!= null) {
						if (detail.s > 9000) {
							DialogUtils.showAlertWithExit(activity,"提示框",  "" + detail.m);
						} else if (detail.s > 8000) {
							DialogUtils.showAlert(activity,"提示框",  "" + detail.m);
						}else if (detail.s == 200) {
							if(detail.secstat > 0){
								callback.showFragment(detail.securl, fragment, 2, context);
							}else{
								bindDetail(detail);
							}
						}
					}else {
						DialogUtils.showAlert(activity,"提示框",  "手机网络不稳，请重新操作！");
					}
				}
			};

			OkHttpClientManager.getAsyn("http://"+host+url, resultCallback);


		}

	}

	/**
	 * 提交退码.
	 */
	public void submitRefund() {
		//判断选中的
		String tuimaIds = "";
		String separator = "";
		// Walks from the last detail row down to 1, skipping the totals row. Ids are joined with
		// "|" in descending position order: checked rows 1 (id 11) and 3 (id 33) give "33|11".
		for (int index = rows.size() - 2; index >= 1; index--) {
			if (checkedStates.get(index)) {
				String refundId = "" + rows.get(index).get(0);
				if (!refundId.equals("") && !refundId.equals(null)) {
					tuimaIds = tuimaIds + separator + refundId;
					separator = "|";
				}
			}
		}

		//提交选中的退码
		Map<String, String> params = new HashMap<String, String>();
		// Sent as a POST form field. An empty selection still posts an empty tuimaid.
		params.put("tuimaid" ,tuimaIds);

		String url = "http://" + host + "/appindex.php?action=ordertuima";
		OkHttpClientManager.ResultCallback<DetailJson> resultCallback = new OkHttpClientManager.ResultCallback<DetailJson>() {
			@Override
			public void onResponse(DetailJson o) {
				handleDetail(o);
			}

			@Override
			public void onError(Request request, Exception e) {
				// Re-enables the button on every outcome, including network failure.
				refundButton.setClickable(true);
				DialogUtils.showAlert(activity, "错误提示",  "手机网络不稳定，请重新登录！");
			}

			public void handleDetail(DetailJson detail) {
				refundButton.setClickable(true);
				if (detail == null) {
					DialogUtils.showAlert(activity, "错误提示",  "手机网络不稳定，请重新登录！");
				}else if (detail.s > 9000) {
					DialogUtils.showAlertWithExit(activity, "提示框", "" + detail.m);
				}else if (detail.s > 8000) {
					DialogUtils.showAlert(activity, "提示框", "" + detail.m);
				}else if (detail.s == 200) {
					// Status 200 applies the refund locally rather than reloading the page.
					markRefunded();
					callback.onMessage(""+detail.credits_use);
				}else {
					DialogUtils.showAlert(activity, "提示框", "未知错误");
				}
			}
		};

		OkHttpClientManager.postAsyn(url, resultCallback, params);
	}

	/**
	 * 标记选中退码.
	 */
	public void markRefunded() {
		// Copies each checked row with status and refund flag set to "1", unchecks it and
		// subtracts its money from the total. Example: total 30 with checked rows of 10 and 5
		// gives 15, formatted into the rewritten totals row. totalAward is left unchanged.
		double moneyUsed = totalMoney;

		for (int index = rows.size() - 2; index >= 1; index--) {
			if (checkedStates.get(index)) {
				checkedStates.put(index, false);
				List<String> row = rows.get(index);
				// Builds a new list and swaps it in with rows.set instead of editing the existing
				// row.
				List<String> newRow=new ArrayList<String>();
				newRow.add(row.get(0));
				newRow.add(row.get(1));
				newRow.add(row.get(2));
				newRow.add(row.get(3));
				newRow.add(row.get(4));
				newRow.add(row.get(5));
				// Status "1" makes getView draw the row as refunded, and refund flag "1" removes
				// its checkbox so it cannot be selected again.
				newRow.add("1");
				newRow.add("1");
				newRow.add(row.get(8));
				newRow.add(row.get(9));
				newRow.add(row.get(10));
				newRow.add(row.get(11));
				rows.set(index, newRow);
				totalCount--;
				// Subtracts through DialogUtils.subtractDouble with scale argument 2, not plain
				// floating-point subtraction.
				moneyUsed = DialogUtils.subtractDouble(moneyUsed, Double.parseDouble(row.get(2)), 2);
			}
		}
		// Converted through its decimal string to narrow the double back into the float field.
		totalMoney = Float.parseFloat(String.valueOf(moneyUsed));
		this.updateSummary(1);
		this.notifyDataSetChanged();


		// Sets a global flag recording that bets have changed.
		GlobalState.setBetsChanged(1);

	}


	/**
	 * Builds the totals row from totalMoney and totalAward. purge 1 replaces the last row, which
	 * must already be the totals row; any other value appends it. summaryIndex then points at the
	 * row just before it.
	 */
	private void updateSummary(int purge) {
		List<String> one=new ArrayList<String>();
		one.add(0,"0");
		one.add(1,"合计：");
		one.add(2,DialogUtils.floatToPlainString(totalMoney));
		one.add(3,"--");
		one.add(4,"0");
		one.add(5,"0");
		one.add(6,"0");
		one.add(7,"0");
		one.add(8,"--");
		one.add(9,DialogUtils.floatToPlainString(totalAward));
		one.add(10,"0");
		one.add(11,"0");
		if(purge==1){
			final int i=rows.size()-1;
			this.rows.set(i,one);
		}else {
			this.rows.add(one);
		}
		this.summaryIndex = rows.size() - 2;

	}
}
