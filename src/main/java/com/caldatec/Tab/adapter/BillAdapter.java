/*
 * Fills a ListView with bill rows: one header row, then one row per bill item fetched
 * asynchronously for the selected issue-number range. refresh swaps rows for a new list holding
 * only the header, rebinds the list to this adapter and calls loadBills. If rows was swapped again
 * before the reply arrives, the reply is dropped; otherwise its items are appended and the list is
 * notified. The first successful reply that carries an issue selection sets issueNos, both range
 * bounds and both spinners, and each spinner change calls refresh again. Clicking a data row
 * stores its issue and company id in GlobalState and calls callback.onTabSelected(0).
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.BillJson;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners.TabCallback;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class BillAdapter extends BaseAdapter {
	private Context context;
 	/**
 	 * Each row has eight strings: index 1 issue, 2 amount, 3 rebate, 4 prize, 5 profit, 6 status,
 	 * 7 cid; index 0 is always "0". Row 0 is the header.
 	 */
 	private  List<List<String>> rows;
	private LayoutInflater inflater;
	private static int counter = 0;
	private Activity activity;
	private View rootView;
	private TabCallback callback;
	private String host;
	private Spinner sSpinner, eSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Parallel to the spinner options, so a spinner position maps directly to an issue number;
	 * assigned only from the first reply that carries IssueNoSelect.
	 */
	private int[] issueNos;
	/**
	 * Null until the first successful reply, so the first request URL contains the text null for
	 * both bounds.
	 */
	private Integer sissue, eissue;
	private ListView billList;  

	public BillAdapter(Activity activity, Context context, String host, View rootView, TabCallback callback) {
		super();
		this.context = context;
		this.activity = activity;
		this.rootView = rootView;
		this.host = host;
		this.callback = callback;
		this.inflater = LayoutInflater.from(this.context);
		// Calling refresh here means rootView must already contain R.id.lvbill when the adapter is
		// built.
		refresh();
	}
	public void setStartIssueOptions(String[] options, int selectId) {
		sSpinner = (Spinner) rootView.findViewById(R.id.Sissue_s);
		sSpinner.setVisibility(View.VISIBLE);
		// 将可选内容与ArrayAdapter连接起来
		spinnerAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, options);
		// 设置下拉列表的风格
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sSpinner.setPrompt("请选择期号");
		// 将adapter 添加到spinner中
		sSpinner.setAdapter(spinnerAdapter);
		// 设置默认值
		sSpinner.setSelection(selectId, true);
		
		// The reload runs only when the picked issue differs from sissue, so reselecting the
		// current issue does not refetch.
		sSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The int is compared with the unboxed Integer value, not by reference.
				if(issueNos[position]!=sissue){
					sissue = issueNos[position];
					refresh();
					parent.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	public void setEndIssueOptions(String[] options, int selectId) {
		eSpinner = (Spinner) rootView.findViewById(R.id.Sissue_e);
		eSpinner.setVisibility(View.VISIBLE);
		// 将可选内容与ArrayAdapter连接起来
		spinnerAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, options);
		// 设置下拉列表的风格
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eSpinner.setPrompt("请选择期号");
		// 将adapter 添加到spinner中
		eSpinner.setAdapter(spinnerAdapter);
		// 设置默认值
		eSpinner.setSelection(selectId, true);

		eSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the start spinner, applied to the end bound.
				if(issueNos[position]!=eissue){
					eissue = issueNos[position];
					refresh();
					parent.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * A new list is assigned rather than clearing the old one; a pending reply compares its
	 * captured list with rows and drops itself when they differ.
	 */
	public void refresh(){
		billList = (ListView) rootView.findViewById(R.id.lvbill);
		List<String> header = new ArrayList<String>();
		List<List<String>> rowList = new ArrayList<List<String>>();
		// The header uses the same eight-column layout so getView can read indices 1 to 7 without
		// a special case.
		header.add("0");header.add("期号");header.add("金额");header.add("回水");header.add("中奖");header.add("盈亏");header.add("");header.add("");
		rowList.add(header);
		rows = rowList;
		billList.setAdapter(this);
		loadBills(0);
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
  
    static class ViewHolder {
		private TextView issueText;
		private TextView amountText; 
		private TextView rebateText; 
		private TextView prizeText; 
		private TextView profitText; 
	}
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	final int index = position;
    	List<String> v = rows.get(index);
    	final ViewHolder holder;
		// Recycled views keep their ViewHolder in the tag, so the findViewById lookups run once
		// per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fg_billitem, null);
			holder.issueText = (TextView) convertView.findViewById(R.id.text1);
			holder.amountText = (TextView) convertView.findViewById(R.id.text2);
			holder.rebateText = (TextView) convertView.findViewById(R.id.text3);
			holder.prizeText = (TextView) convertView.findViewById(R.id.text4);
			holder.profitText = (TextView) convertView.findViewById(R.id.text5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.issueText.setText(v.get(1));
		holder.amountText.setText(BillAdapter.formatAmount(v.get(2)));
		holder.rebateText.setText(BillAdapter.formatAmount(v.get(3)));
		holder.prizeText.setText(BillAdapter.formatAmount(v.get(4)));
		holder.profitText.setText(BillAdapter.formatAmount(v.get(5)));
		
		// Resets the issue colour first, because a recycled view may still be red from a status
		// "1" row.
		holder.issueText.setTextColor(holder.amountText.getTextColors());
		if (index == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1));
			// Clears any listener a recycled data-row view may carry, so the header is not
			// clickable.
			convertView.setOnClickListener(null);
		} else {
			final String status = v.get(6), issue = v.get(1), cid = v.get(7);
			// For example, cid "" gives company "company", and cid "7" gives "".
			final String company = (cid.equals(""))?"company":"";
			convertView.setBackgroundColor(context.getResources().getColor(R.color.ThemeColor));
			if (status.equals("1")){
				holder.issueText.setTextColor(context.getResources().getColor(R.color.red));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GlobalState.setDetailSource(2);
					GlobalState.setDetailIssueNo(issue);
					GlobalState.setDetailDocom(company);
					GlobalState.setDetailComId(cid);
					callback.onTabSelected(0);
				}
			});
		}
		return convertView;
    }
    
    /**
     * Greys the decimal part: "12.50" becomes "12" followed by ".50" in #d4bdbd. A value without a
     * dot is passed to Html.fromHtml unchanged.
     */
    public static Spanned formatAmount(String amount){
    	Spanned amountHTML;
    	if(amount.indexOf(".")!=-1){
    		String[] parts = amount.split("\\.");
    		amountHTML = Html.fromHtml(parts[0]+"<font color=#d4bdbd>."+parts[1]+"</font>");
    	}else{
    		amountHTML = Html.fromHtml(amount);
    	}
    	return amountHTML;
    }
	
	/**
     * 描述：按所选期号范围请求账单并追加到列表.
     */
	public void loadBills(int selectId) {
		String url = "http://" + host + "/appindex.php?action=bill&s_issueno_start=" + sissue + "&s_issueno_end=" + eissue;
		System.out.println(url);
		// a refresh started since drops this reply: its rows are not the ones it asked for
		final List<List<String>> requested = rows;
		OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<BillJson>() {
			@Override
	        public void onResponse(BillJson response) {
				handleResponse(response);
			}
			@Override
	        public void onError(Request request, Exception e) {
				DialogUtils.showAlert(activity, "提示框", "手机网络不稳，请重新操作！");
			}
			public void handleResponse(BillJson response){
				if (requested != rows) {
					return;
				}
				if(response != null) {//从后台返回的信息
					// Above 9000 shows an alert that exits; 8001 to 9000 shows a plain alert; only
					// exactly 200 loads data; any other status is ignored.
					if(response.s>9000){
						DialogUtils.showAlertWithExit(activity, "提示框", response.m+"");
					}else if(response.s>8000){
						DialogUtils.showAlert(activity, "提示框", response.m+"");
					}else if(response.s==200){
						// The issueNos check means the spinners are built once; later replies only
						// append rows. Start selects lastKey and end selects firstKey.
						if(response.IssueNoSelect!=null&&issueNos==null){
							issueNos = response.IssueNo;
							sissue = response.s_issueno_start;
							eissue = response.s_issueno_end;
							setStartIssueOptions(response.IssueNoSelect, response.lastKey);
							setEndIssueOptions(response.IssueNoSelect, response.firstKey);
						}
						
						appendItems(response);
					}
				} else {//返回值为空。
					DialogUtils.showAlert(activity, "提示框", "无法获取数据，手机网络不稳，请重新操作！");
				}
			}
		});
	}
	/**
	 * Rows are added after the header in reply order; an empty item list skips
	 * notifyDataSetChanged.
	 */
	private void appendItems(BillJson bill){
		if(!bill.billitem.isEmpty()) {
			for(BillJson.BillItem item : bill.billitem){
				List<String> row = new ArrayList<String>();
				// The leading "0" keeps data rows aligned with the header's column indices.
				row.add("0");row.add(item.i);row.add(item.m);row.add(item.hs);row.add(item.am);row.add(item.zyk);
				row.add(item.s);row.add(item.cid);
				rows.add(row);
			}  
			notifyDataSetChanged();// 数据集变化后,通知adapter
		}
	}
}
