/*
 * Drives a paged list of numbers and amounts fetched with delstat=0, where the user can tick rows,
 * delete them and see a count and money total. loadPage fetches a page, and on success
 * fillFromJson or reload rebuilds the rows through initViews and fillRows, padding them with "--"
 * placeholders. deleteSelected posts the ids of the ticked rows. On a 200 reply, settle trims the
 * rows locally or refetches, and for a BigStopnumber host it refreshes a StopNumberDelAdapter for
 * the same issue. The static resultCode carries 2 out through the close button after a delete
 * succeeds.
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.JCservice.PageGridAdapter;
import com.caldatec.JCservice.PageGridAdapter.OnPageSelectedListener;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.OkHttp.SoonHitJson.StopNumber;
import com.caldatec.OkHttp.SoonHitJson.StopNumberItem;
import com.caldatec.R;
import com.caldatec.Tab.BigStopnumber;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopNumberAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * Index 0 holds the header row built in initViews; every other entry has six strings: number,
	 * money, statsizi, hotstat, id, colorlast.
	 */
	private List<List<String>> rows;

	private int totalCount;
	private float totalMoney;
	private TextView countText;
	private TextView moneyText;

	private TextView summaryCount;
	private TextView summaryMoney;

	private Button bigButton;
	private Button delButton;
	private Button closeButton;
	private LinearLayout pageBarTop;
	private LinearLayout pageBarBottom;

	private View rootView;
	private Spinner issueSpinner;
	private String[] issues;
	private ArrayAdapter<String> issueAdapter;

	/**
	 * Set from the server's pages in fillFromJson; settle pads locally only while this is 0 or
	 * less, and otherwise refetches page 0.
	 */
	private int totalPages = 0;
	/**
	 * Number of data rows that fillRows pads each page up to with placeholders.
	 */
	private int pageLimit = 6;
	/**
	 * fillRows sets this to pageLimit minus the rows loaded; settle sets it to the number of real
	 * rows it just removed.
	 */
	public int padCount = 0;
	/**
	 * Simple name of the hosting context; "BigStopnumber" selects the full fill with paging and
	 * issue menu, and also refreshes the deleted list after settle.
	 */
	private String caller;
	private String host;
	/**
	 * Maps each list position to its tick; position 0 is the header's select-all box. getView and
	 * fillRows add entries as positions appear.
	 */
	private Map<Integer, Boolean> checkedStates;
	private String issueNo = "";
	/**
	 * Static, so it is shared by every instance: 2 after a successful delete, handed back when the
	 * screen is closed.
	 */
	public static int resultCode = 0;

	public StopNumberAdapter(Activity activity, Context context, String host,
			View rootView) {
		this.context = context;
		this.activity = activity;
		this.rootView = rootView;
		this.host = host;
		this.inflater = LayoutInflater.from(this.context);
		// a screen reports only its own deletes
		resultCode = 0;
		initViews();
		caller = DialogUtils.getContextSimpleName(context);
	}

	/**
	 * Resets the totals and rows to just the header, then re-binds this adapter, the button
	 * handlers and a fresh tick map. fillFromJson and reload call it before each refill, so
	 * earlier rows and ticks are dropped.
	 */
	public void initViews() {
		totalCount = 0;
		totalMoney = 0;
		listView = (ListView) rootView.findViewById(R.id.LVstopnumber);
		// The header has the same six fields as a data row so that every index getView reads
		// exists; its values are not parsed because position 0 takes the header branch.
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

		countText = (TextView) rootView.findViewById(R.id.TVstopnumber_bishu);
		moneyText = (TextView) rootView.findViewById(R.id.TVstopnumber_money);
		// These are the same ids as countText and moneyText, so both pairs write to one pair of
		// views and the last write is what shows.
		summaryCount = (TextView) rootView
				.findViewById(R.id.TVstopnumber_bishu);
		summaryMoney = (TextView) rootView
				.findViewById(R.id.TVstopnumber_money);
		bigButton = (Button) rootView.findViewById(R.id.big_button);
		delButton = (Button) rootView.findViewById(R.id.del_button);
		closeButton = (Button) rootView.findViewById(R.id.BTClose);
		pageBarTop = (LinearLayout) rootView.findViewById(R.id.RLnext3);
		pageBarBottom = (LinearLayout) rootView.findViewById(R.id.RLnext4);

		// 删码按钮事件
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteSelected();
			}
		});

		bigButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(activity, BigStopnumber.class);
				activity.startActivityForResult(intent, 0);
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// resultCode goes back both as the activity result code and as the BigPrint extra
				// on the incoming intent.
				activity.setResult(resultCode, activity.getIntent().putExtra(
						"BigPrint", resultCode));
				activity.finish();
			}
		});

		// 记录每行的选择状态
		checkedStates = new HashMap<Integer, Boolean>();
	}

	// 全选/全不选
	private void setAllChecked(boolean checked) {
		// Starts at 1 to skip the header, whose own state the header click handler sets before
		// calling this.
		for (int i = 1; i < rows.size(); i++) {
			checkedStates.put(i, checked);
		}
		notifyDataSetChanged();
	}

	/**
	 * Fills the issue spinner; picking an issue reloads page 0 of this list and of the deleted
	 * list for that issue.
	 */
	public void setIssues(String[] issues) {
		this.issues = issues;
		issueSpinner = (Spinner) rootView
				.findViewById(R.id.issuesmenuSpinner);
		issueSpinner.setVisibility(View.VISIBLE);
		issueAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, this.issues);
		issueAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置提示信息
		issueSpinner.setPrompt("请选择期号");
		// 设置数据
		issueSpinner.setAdapter(issueAdapter);
		// 设置默认选中哪一个
		issueSpinner.setSelection(0, true);
		issueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// loadPage and showDelList read issueNo for their query, so it must be set before
				// either runs.
				issueNo = issues[position];
				loadPage(0);
				showDelList();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	
	
	/**
	 * Binds a new StopNumberDelAdapter to the included view and fetches its first page for the
	 * current issueNo.
	 */
	private void showDelList(){
		View delListView = activity
				.findViewById(R.id.fg_bg_stopnumberdel_inc);
		// 创建StopNumberDelAdapter对象
		StopNumberDelAdapter delAdapter = new StopNumberDelAdapter(activity,
				context, host, delListView);
		delAdapter.issueNo = issueNo;
		delAdapter.loadPage(0);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		List<String> item = rows.get(position);
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.fg_ba_stopnumberitem, null);
			holder.numberText = (TextView) convertView.findViewById(R.id.text1);
			holder.amountText = (TextView) convertView.findViewById(R.id.text2);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.sizitext);
			holder.tuimaText = (TextView) convertView
					.findViewById(R.id.TVtuima);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.tuima_checkbox);
			holder.checkButton = (CheckBox) convertView
					.findViewById(R.id.tuima_cb_bt);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.numberText.setText(item.get(0));
		holder.amountText.setText(item.get(1));
		holder.statusText.setText("");

		// 初始化勾选状态
		if (checkedStates.get(position) == null) {
			checkedStates.put(position, false);
		}

		// Detach the recycled view's old listener first, or setChecked below would write this
		// row's state into the position the view showed before.
		holder.checkBox.setOnCheckedChangeListener(null);

		if (position == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.orders_bg1));
			holder.numberText.setTextColor(Color.BLACK);
			holder.amountText.setTextColor(Color.BLACK);
			holder.checkButton.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
			holder.tuimaText.setVisibility(View.GONE);

			holder.checkButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the header tick and copies it to every data row, placeholders
					// included.
					if (checkedStates.get(position)) {
						checkedStates.put(position, false);
					} else {
						checkedStates.put(position, true);
					}
					setAllChecked(checkedStates.get(position));
				}
			});

			holder.checkButton.setChecked(checkedStates.get(position));
		} else {
			// colorlast must be an integer string: 1 draws the number and amount in the orders_txt
			// colours, and any other value draws them black.
			int colorlast = Integer.parseInt(item.get(5));
			
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.orders_bg4));

			if (colorlast == 1) {
				holder.numberText.setTextColor(context.getResources().getColor(
						R.color.orders_txt1));
				holder.amountText.setTextColor(context.getResources().getColor(
						R.color.orders_txt2));
			} else {
				holder.numberText.setTextColor(Color.BLACK);
				holder.amountText.setTextColor(Color.BLACK);
			}
			holder.checkButton.setVisibility(View.GONE);

			String sizitext = item.get(2);
			String tuimatext = item.get(3);

			// statsizi "1" marks the row with 现, and hotstat "1" switches it to the orders_bg5
			// background.
			if (sizitext.equals("1")) {
				holder.statusText.setText("现");
			}
			
			if (tuimatext.equals("1")) {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.orders_bg5));
			}

			// Placeholder rows show "--" instead of a tick box, so they can only be ticked through
			// select-all.
			if (item.get(0).equals("--")) {
				holder.checkBox.setVisibility(View.GONE);
				holder.tuimaText.setVisibility(View.VISIBLE);
				holder.tuimaText.setText("--");
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.tuimaText.setVisibility(View.GONE);

				holder.checkBox
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									checkedStates.put(position, true);
								} else {
									checkedStates.put(position, false);
								}
							}
						});

				holder.checkBox.setChecked(checkedStates.get(position));
			}

		}

		return convertView;
	}

	static class ItemHolder {
		private TextView numberText;
		private TextView amountText;
		private TextView statusText;
		private TextView tuimaText;
		private CheckBox checkBox;
		private CheckBox checkButton;
	}

	// 分页加载
	public void loadPage(int pageNum) {
		// delstat=0 asks for the active numbers; pageNum and issueNo are appended as they are.
		String getUrl = "http://"
				+ host
				+ "/appindex.php?action=stopnumberrefresh&delstat=0&iCurrPage="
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
							// list, and any other status is ignored.
							if (json.s > 9000) {
								DialogUtils.showAlertWithExit(
										activity, "提示框", json.m + "");
							} else if (json.s == 200) {
								// A BigStopnumber host gets the full fill with issue menu and
								// paging; any other host only rebuilds rows from the first block,
								// and an empty block list leaves the list unchanged.
								if (caller.equals("BigStopnumber")) {
									fillFromJson(json);
								} else {
									if (!json.stopnumber.isEmpty()) {
										reload(json.stopnumber.get(0));
									}
								}
							}

						} else {
							DialogUtils.showAlert(
									activity, "提示框", "手机网络不稳，请重新操作！");
						}
					}
				});
	}

	public void deleteSelected() {
		String ids = "";
		String separator = "";
		// Walks from the bottom, so the ids come out in descending row order: ticks on rows 2 and
		// 5 with ids 11 and 14 give "14|11". Placeholders have an empty id and are skipped.
		for (int i = rows.size() - 1; i >= 1; i--) {
			if (Boolean.TRUE.equals(checkedStates.get(i))) {
				String id = "" + rows.get(i).get(4);
				if (!id.equals("") && !id.equals(null)) {
					ids = ids + separator + id;
					separator = "|";
				}
			}
		}

		if (ids.equals("")) {
			DialogUtils.showAlert(activity, "错误提示",
					"还没选择要删除的内容！");
		} else {
			// 传送给服务器端的数据
			Map<String, String> params = new HashMap<String, String>();

			params.put("s_issueno", "");//期数
			params.put("delid", ids);//删码数据ID

			String postUrl = "http://" + host
					+ "/appindex.php?action=stopnumberdel";

			OkHttpClientManager.postAsyn(postUrl,
					new OkHttpClientManager.ResultCallback<SoonHitJson>() {

						@Override
						public void onResponse(SoonHitJson response) {
							handleResponse(response);
						}

						@Override
						public void onError(Request request, Exception e) {
							DialogUtils.showAlert(
									activity, "错误提示",
									"手机网络不稳定，请重新登录！");
						}

						public void handleResponse(SoonHitJson json) {
							// Above 9000 the alert exits, 8001 to 9000 only shows the server
							// message, and 200 sets resultCode, settles locally and confirms.
							if (json.s > 9000) {
								DialogUtils.showAlertWithExit(
										activity, "提示框", json.m + "");
							} else if (json.s > 8000) {
								DialogUtils.showAlert(
										activity, "提示框", json.m + "");
							} else if (json.s == 200) {
								resultCode = 2;
								settle();
								DialogUtils.showAlert(
										activity, "提示框", "删除成功！");
							} else {
								DialogUtils.showAlert(
										activity, "提示框", "未知错误");
							}
						}
					}, params);
		}
	}

	// 结算
	public void settle() {
		// Runs after a successful delete. It starts from the count and money on screen, removes
		// the ticked rows and subtracts their amounts. Walking from the bottom keeps the indices
		// not yet visited valid after each remove. Example: 5 and 30.00 on screen, with ticked
		// rows of 10 and 5, leave 3 and 15.00 with padCount 2.
		padCount = 0;
		totalCount = Integer.parseInt(countText.getText().toString());
		totalMoney = Float.parseFloat(moneyText.getText().toString());
		double tmpmoney = totalMoney;

		for (int i = rows.size() - 1; i >= 1; i--) {

			if (Boolean.TRUE.equals(checkedStates.get(i))) {
				// Placeholders ticked through select-all are removed without changing the totals
				// or padCount.
				if (rows.get(i).get(0).equals("--")) {
					removeRow(i);
					continue;
				}

				checkedStates.put(i, false);
				List<String> item = rows.get(i);

				totalCount--;
				tmpmoney = DialogUtils.subtractDouble(
						tmpmoney, Double.parseDouble(item.get(1)),
						2);
				padCount++;
				removeRow(i);

			}
			// Runs for every row visited, ticked or not, so totalMoney follows the latest
			// subtraction.
			totalMoney = Float.parseFloat(String.valueOf(tmpmoney));

		}

		// A count or sum that falls below zero is shown as 0.
		totalCount = totalCount > 0 ? totalCount : 0;
		totalMoney = totalMoney > 0 ? totalMoney : 0;

		countText.setText("" + totalCount);
		moneyText.setText(DialogUtils.floatToPlainString(totalMoney));

		// Without server paging, padCount placeholders take the freed slots; when the count
		// reaches 0 or paging exists, page 0 is fetched again.
		if (totalCount > 0 && totalPages <= 0) {
			if (padCount > 0)
				addPlaceholders(padCount);
			notifyDataSetChanged();
		} else {
			loadPage(0);
		}

		if (caller.equals("BigStopnumber")) {
			showDelList();
		}

	}

	// 填充列表
	public void fillRows(StopNumber stopNumberList) {
		// 显示汇总数据
		if (stopNumberList != null) {
			// These server totals are shown first; the local sums written at the end go to the
			// same views and replace them.
			countText.setText("" + stopNumberList.allnum);
			moneyText.setText(stopNumberList.allmoney);
		}

		// 重置选中状态
		for (int i = 1; i < rows.size(); i++) {
			checkedStates.put(i, false);
		}

		List<StopNumberItem> stopnumberitem = stopNumberList.stopnumberitem;
		if (stopnumberitem != null) {
			double tmpmoney = totalMoney;
			for (StopNumberItem subitem : stopnumberitem) {
				// Each appended row starts unticked at the position it is about to take.
				checkedStates.put(rows.size(), false);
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

		// totalCount is 0 on entry because both callers run initViews first: 4 items give padCount
		// 2, so rows has size 7 with the header.
		padCount = pageLimit - totalCount;

		if (padCount > 0) {
			addPlaceholders(padCount);
		}

		summaryCount.setText(String.valueOf(totalCount));
		summaryMoney.setText(DialogUtils.floatToPlainString(totalMoney));

		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the rows without paging or the issue menu; loadPage uses it when the host is not
	 * BigStopnumber.
	 */
	public void reload(StopNumber stopNumberList) {
		initViews();
		fillRows(stopNumberList);
	}

	/**
	 * Rebuilds from the first stopnumber block: rows, the server totals in the setTV...2 views,
	 * the issue menu on first use, and a PageGridAdapter whose page picks call loadPage. An empty
	 * block list leaves only the header.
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
			if (json.issuemenu != null && issues == null) {
				setIssues(json.issuemenu);
			}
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
	 * A "--" number makes getView hide the tick box, the empty id keeps the row out of
	 * deleteSelected, and colorlast "0" stays parseable.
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

	// 删除指定行
	public void removeRow(int rowIndex) {
		// Only the row list shrinks; checkedStates keeps its keys by position, so settle clears a
		// row's tick before removing it.
		rows.remove(rowIndex);
	}

}
