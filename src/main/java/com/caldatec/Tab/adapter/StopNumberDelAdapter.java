/*
 * Shows a read-only page of the numbers fetched with delstat=1 for one issue. It uses the same
 * header, six-field rows, padding and paging as the active list, but has no tick boxes and no
 * delete. StopNumberAdapter creates it over an included view, sets issueNo and calls loadPage.
 * Each 200 reply rebuilds the rows through fillFromJson, initViews and fillRows, and page picks in
 * the grid call loadPage again.
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.PageGridAdapter;
import com.caldatec.JCservice.PageGridAdapter.OnPageSelectedListener;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.OkHttp.SoonHitJson.StopNumber;
import com.caldatec.OkHttp.SoonHitJson.StopNumberItem;
import com.caldatec.R;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class StopNumberDelAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Index 0 is the header; every other entry has six strings: number, money, statsizi, hotstat,
	 * id, colorlast.
	 */
	private List<List<String>> rows;

	private int totalCount;
	private float totalMoney;
	private TextView countText;
	private TextView moneyText;

	private TextView summaryCount;
	private TextView summaryMoney;

	private LinearLayout pageBarTop;
	private LinearLayout pageBarBottom;

	private View rootView;

	private int totalPages = 0;
	/**
	 * Number of data rows that fillRows pads each page up to.
	 */
	private int pageLimit = 6;
	public int padCount = 0;
	private String host;
	/**
	 * Issue sent in every page query; the creating adapter sets it before calling loadPage.
	 */
	public String issueNo = "";
	private int selectedIndex = 0;

	public StopNumberDelAdapter(Activity activity, Context context, String host,
			View rootView) {
		this.context = context;
		this.activity = activity;
		this.rootView = rootView;
		this.host = host;
		this.inflater = LayoutInflater.from(this.context);
		initViews();
	}

	/**
	 * Resets the totals and rows to just the header and re-binds the list; fillFromJson calls it
	 * before each refill.
	 */
	public void initViews() {
		totalCount = 0;
		totalMoney = 0;
		listView = (ListView) rootView.findViewById(R.id.LVstopnumber);
		List<String> headerRow = new ArrayList<String>();
		List<List<String>> dataRows = new ArrayList<List<String>>();
		headerRow.add("号码");
		headerRow.add("金额");
		headerRow.add("");
		headerRow.add("");
		headerRow.add("");
		headerRow.add("0");
		dataRows.add(headerRow);
		rows = dataRows;
		listView.setAdapter(this);

		// These share ids with the summary views, so the totals fillRows writes last are what
		// show.
		countText = (TextView) rootView.findViewById(R.id.TVstopnumber_bishu);
		moneyText = (TextView) rootView.findViewById(R.id.TVstopnumber_money);
		summaryCount = (TextView) rootView
				.findViewById(R.id.TVstopnumber_bishu);
		summaryMoney = (TextView) rootView
				.findViewById(R.id.TVstopnumber_money);
		pageBarTop = (LinearLayout) rootView.findViewById(R.id.RLnext3);
		pageBarBottom = (LinearLayout) rootView.findViewById(R.id.RLnext4);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<String> item = rows.get(position);
		DelItemHolder holder;

		if (convertView == null) {
			holder = new DelItemHolder();
			convertView = inflater.inflate(R.layout.fg_ba_stopnumberdelitem,
					null);
			holder.numberText = (TextView) convertView.findViewById(R.id.text1);
			holder.amountText = (TextView) convertView.findViewById(R.id.text2);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.sizitext);
			convertView.setTag(holder);
		} else {
			holder = (DelItemHolder) convertView.getTag();
		}

		holder.numberText.setText(item.get(0));
		holder.amountText.setText(item.get(1));
		holder.statusText.setText("");

		// Position 0 is the header; data rows always use black text, with no colorlast colouring.
		if (position == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.orders_bg1));
			holder.numberText.setTextColor(Color.BLACK);
			holder.amountText.setTextColor(Color.BLACK);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.orders_bg4));

			holder.numberText.setTextColor(Color.BLACK);
			holder.amountText.setTextColor(Color.BLACK);

			String sizitext = item.get(2);
			String tuimatext = item.get(3);

			// statsizi "1" shows 现, and hotstat "1" switches the background to orders_bg5.
			if (sizitext.equals("1")) {
				holder.statusText.setText("现");
			}

			if (tuimatext.equals("1")) {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.orders_bg5));
			}

		}

		return convertView;
	}

	static class DelItemHolder {
		private TextView numberText;
		private TextView amountText;
		private TextView statusText;
	}

	// 分页加载
	public void loadPage(int pageNum) {
		// delstat=1 selects the deleted numbers; pageNum and issueNo are appended as they are.
		String getUrl = "http://"
				+ host
				+ "/appindex.php?action=stopnumberrefresh&delstat=1&iCurrPage="
				+ pageNum + "&s_issueon=" + issueNo;

		OkHttpClientManager.getAsyn(getUrl,
				new OkHttpClientManager.ResultCallback<SoonHitJson>() {

					@Override
					public void onResponse(SoonHitJson response) {
						handleResponse(response);
					}

					@Override
					public void onError(Request request, Exception e) {
						DialogUtils.showAlert(
								activity, "提示框", "手机网络不稳，请重新操作！");
					}

					public void handleResponse(SoonHitJson json) {
						if (json != null) {
							// A status above 9000 shows the message and exits, 200 refills the
							// list, and any other status does nothing.
							if (json.s > 9000) {
								DialogUtils.showAlertWithExit(
										activity, "提示框", json.m + "");
							} else if (json.s == 200) {
								fillFromJson(json);
							}

						} else {
							DialogUtils.showAlert(
									activity, "提示框", "手机网络不稳，请重新操作！");
						}
					}
				});
	}

	// 填充列表
	public void fillRows(StopNumber stopNumberList) {
		// 显示汇总数据

		if (stopNumberList != null) {
			countText.setText("" + stopNumberList.allnum);
			moneyText.setText(stopNumberList.allmoney);
		}

		List<StopNumberItem> stopnumberitem = stopNumberList.stopnumberitem;
		if (stopnumberitem != null) {
			double tmpmoney = totalMoney;
			for (StopNumberItem subitem : stopnumberitem) {
				List<String> item = new ArrayList<String>();
				item.add(subitem.number);
				item.add(subitem.money);
				item.add(String.valueOf(subitem.statsizi));
				item.add(String.valueOf(subitem.hotstat));
				item.add(String.valueOf(subitem.id));
				item.add(String.valueOf(subitem.colorlast));
				rows.add(item);
				totalCount++;
				tmpmoney = DialogUtils.addDouble(tmpmoney,
						Double.parseDouble(subitem.money), 2);
			}
			totalMoney = Float.parseFloat(String.valueOf(tmpmoney));
		}

		// totalCount is 0 on entry after initViews, so 2 items give padCount 4 and 7 rows with the
		// header; 6 or more items add no placeholders.
		padCount = pageLimit - totalCount;

		if (padCount > 0) {
			addPlaceholders(padCount);
		}

		summaryCount.setText(String.valueOf(totalCount));
		summaryMoney.setText(DialogUtils.floatToPlainString(totalMoney));

		notifyDataSetChanged();
	}

	/**
	 * Rebuilds from the first stopnumber block and creates a PageGridAdapter whose page picks call
	 * loadPage; an empty block list leaves only the header.
	 */
	public void fillFromJson(SoonHitJson json) {
		initViews();

		if (!json.stopnumber.isEmpty()) {
			StopNumber stopnumber = json.stopnumber.get(0);

			// 填充数据
			fillRows(stopnumber);
			int allbishu = stopnumber.allnum;
			String allmoney = stopnumber.allmoney;
			TextView setTVbishu = (TextView) rootView
					.findViewById(R.id.setTVbishu2);
			TextView setTVallmoney = (TextView) rootView
					.findViewById(R.id.setTVallmoney2);

			setTVbishu.setText(allbishu + "");
			setTVallmoney.setText(allmoney + "");

			// 填充分页
			int numpage = stopnumber.numpage;
			totalPages = stopnumber.pages;

			OnPageSelectedListener listener = new OnPageSelectedListener() {
				@Override
				public void onPageSelected(int page) {
					loadPage(page);
				}
			};

			new PageGridAdapter(activity, context, rootView, host,
					numpage, totalPages, allbishu, listener);

			if (stopnumber.allpage > 1) {
				pageBarTop.setVisibility(View.VISIBLE);
				pageBarBottom.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Placeholders use "--" with an empty id and colorlast "0", the same as in the active list.
	 */
	private void addPlaceholders(int count) {
		// 补充空行
		for (int i = 1; i <= count; i++) {
			List<String> item = new ArrayList<String>();
			item.add("--");
			item.add("--");
			item.add("");
			item.add("");
			item.add("");
			item.add("0");
			rows.add(item);
		}
	}

}
