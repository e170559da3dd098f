/*
 * Drives the order table in a ListView, where row 0 is a header holding the submit button and
 * every later row is a list of nine strings (number, rate, money, statsizi, stattuima, hotstat,
 * classid, id, tuima flag). setWebs and loadOrders fill rows from SoonHitJson data, while addRow
 * and addPlaceholderRows keep the table padded to pageSize entries with "--" rows counted by
 * pendingRows. getView draws each row and records checkbox choices in checkedStates by position.
 * Pressing the header button calls submitRefund, which posts the checked ids; on status 200,
 * markRefunded flips those rows to refunded and removes them from printListAdapter.
 */
package com.caldatec.Tab.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.caldatec.JCservice.DialogUtils;
import com.caldatec.OkHttp.OkHttpClientManager;
import com.caldatec.OkHttp.SoonHitJson;
import com.caldatec.R;
import com.caldatec.Tab.GlobalState;
import com.caldatec.Tab.TabListeners;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 注单列表适配器
 */

public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Set before a submit and cleared by either network callback, by loadOrders or by setWebs, so
	 * taps on the header button while a request is in flight do nothing.
	 */
	private boolean requesting = false;
	private Context context;
	private TabListeners.TabCallback creditsListener;
	private PrintListAdapter printListAdapter;
	/**
	 * Maps an adapter position to its checkbox state; submitRefund and markRefunded act only on
	 * entries set to true, so a position must still point at the same row when the response
	 * arrives.
	 */
	private Map<Integer, Boolean> checkedStates;
	private String host;
	private View rootView;
	private Activity activity;

	/**
	 * Index 7 of each inner list is the order id sent to the server, and index 8 decides whether
	 * the row can be checked.
	 */
	private List<List<String>> rows;
    private int pageSize = 2;
    /**
     * Number of "--" rows owed at the end of the table; addRow consumes one per added order while
     * it is positive.
     */
    public int pendingRows = 0;//待填充的空行

	/**
	 * Cached on the view's tag so a recycled row view skips findViewById.
	 */
	static class ViewHolder {
		private TextView numberText;
		private TextView rateText;
		private TextView moneyText;
		private TextView sizeText;
		private TextView refundText;
		private CheckBox checkBox;
		private Button button;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OrderListAdapter(Activity activity,Context context, String host, View rootView,
							PrintListAdapter printListAdapter, TabListeners.TabCallback creditsListener) {
		this.context = context;
		this.activity = activity;
		this.host = host;
		this.printListAdapter = printListAdapter;
		this.rootView = rootView;
		this.creditsListener = creditsListener;

		requesting = false;

		checkedStates = new HashMap<Integer, Boolean>();
		inflater = LayoutInflater.from(this.context);
		initList();
	}
	
	/**
	 * Replaces rows with a fresh header-only list and rebinds this adapter to lv_orders;
	 * checkedStates is left as it is.
	 */
	private void initList(){
		
		ListView lv = (ListView) rootView.findViewById(R.id.lv_orders);
		
		List<String> row;
		List<List<String>> rows0 = new ArrayList<List<String>>();
	
		row = new ArrayList<String>();
		row.add("号码");
		row.add("赔率");
		row.add("金额");
		row.add("");
		row.add("");
		row.add("");
		row.add("");
		row.add("");
		row.add("0");
		rows0.add(row);


		rows = rows0;
		lv.setAdapter(this);
	}

	/**
	 * 获得数据大小
	 */
	public int getCount() {
		return rows.size();
	}

	/**
	 * 获得当前位置
	 */
	public Object getItem(int arg0) {
		// Returns the position itself, not the row list.
		return arg0;
	}

	/**
	 * 获得id
	 */
	public long getItemId(int id) {
		return id;
	}

	/**
	 * 返回某一行的号码
	 * @param i
	 * @return
	 */
	public String getNumber(int i){

		List<String> row = rows.get(i);
		return row.get(0);
	}
	
	
	/**
	 * 获得视图
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		
		List<String> row = rows.get(position);

		ViewHolder holder;

		if (view == null) {// 如果还没创建
			holder = new ViewHolder();

			view = inflater.inflate(R.layout.fg_ba_orders, null);

			holder.numberText = (TextView) view.findViewById(R.id.text1);
			holder.rateText = (TextView) view.findViewById(R.id.text2);
			holder.moneyText = (TextView) view.findViewById(R.id.text3);
			holder.sizeText = (TextView) view.findViewById(R.id.sizitext);
			holder.refundText = (TextView) view.findViewById(R.id.TVtuima);
			holder.checkBox = (CheckBox) view.findViewById(R.id.tuima_checkbox);
			holder.button = (Button) view.findViewById(R.id.tuima_button);

			view.setTag(holder);// 设置Tag
		} else {
			holder = (ViewHolder) view.getTag();// 直接获得Tag
		}
			// Applied on every bind, because neither branch below sets the rate color.
			holder.rateText.setTextColor(Color.BLACK);

		//填充内容
		holder.numberText.setText(row.get(0));
		holder.rateText.setText(row.get(1));
		holder.moneyText.setText(row.get(2));

		// The header row shows only the submit button, and its listener is reattached on each
		// bind.
		if (position == 0) {
			// 第一行
			view.setBackgroundColor(context.getResources().getColor(R.color.orders_bg1));

			holder.numberText.setTextColor(Color.BLACK);
			holder.moneyText.setTextColor(Color.BLACK);
			
			holder.button.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);
			holder.refundText.setVisibility(View.GONE);
			
			// 提交退码
			holder.button.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View arg0) {

					// requesting stays true until a callback in submitRefund resets it.
					if(!requesting){
						requesting = true;
						submitRefund();
					}

				}
			});
		}	
		else{
			
			view.setBackgroundColor(context.getResources().getColor(R.color.orders_bg4));
			
			holder.numberText.setTextColor(context.getResources().getColor(R.color.orders_txt1));
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.orders_txt2));
			
			holder.button.setVisibility(View.GONE);// 隐藏按钮
			holder.checkBox.setVisibility(View.VISIBLE);// 显示checkbox
			holder.refundText.setVisibility(View.GONE);// 隐藏结果
			
			// 获得当前注单的信息
			String statSizi = row.get(3);
			String statTuima = row.get(4);
			String hotStat = row.get(5);
			String classId =row.get(6);
			
			// Cleared first so a recycled view does not keep the text; "现" is set when statsizi is
			// "1" or classid is 6 or 7.
			holder.sizeText.setText("");
			if (statSizi.equals("1") || classId.equals("6") || classId.equals("7")){
				holder.sizeText.setText("现");
			}
			//如果是退码
			if (statTuima.equals("1")) {
				holder.checkBox.setVisibility(View.GONE);
				holder.refundText.setText("--" );
				holder.refundText.setVisibility(View.VISIBLE);
				view.setBackgroundColor(context.getResources().getColor(R.color.orders_bg6));
			} else {
				if (hotStat.equals("1")) {
					view.setBackgroundColor(context.getResources().getColor(R.color.orders_bg5));
				}

				//是否可以编辑
				String tuimaFlag = row.get(8);
				// Only flags "2" and "3" make a row selectable; placeholder rows carry "0" and
				// fall to the "--" branch.
				if( tuimaFlag.equals("2") || tuimaFlag.equals("3") ){
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.refundText.setVisibility(View.GONE);
					holder.refundText.setText("" );
					// Each bind shows the box unchecked, whatever checkedStates holds for this
					// position.
					holder.checkBox.setChecked(false);
					holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
							if (ischeck)
								checkedStates.put(position, true);
							else
								checkedStates.put(position, false);
						}
					});
				}
				else{
					//不可编辑的注单
					holder.checkBox.setVisibility(View.GONE);//隐藏checkbox
					holder.refundText.setVisibility(View.VISIBLE);// 显示结果
					holder.refundText.setText("--");
				}

			}
		}

		return view;
	}
	
	/**
	 * 提交退码
	 */
	public void submitRefund() {

		// 拼接选中注单的id
		String tuimalist = "";
		// Builds a "|"-joined list of the column 7 ids of every position marked true; for example,
		// ids 15 and 20 give "15|20", in the HashMap's key iteration order.
		String splittag = "";
		Set<Integer> set = checkedStates.keySet();
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext()) {

			int key = iterator.next();
			boolean value = checkedStates.get(key);

			if (value) {
				List<String> order = rows.get(key);

				tuimalist = tuimalist + splittag + order.get(7);
				splittag = "|";
			}
		}


		Map<String, String> params = new HashMap<String, String>();
		params.put("tuimaid", tuimalist);

		// Posts tuimaid to the ordertuima action on host, and both callbacks reset requesting.
		OkHttpClientManager.postAsyn("http://" + host + "/appindex.php?action=ordertuima", new OkHttpClientManager.ResultCallback<SoonHitJson>() {

			public void onError(Request request, Exception e) {

				requesting = false;
				showAlert("错误提示","手机网络不稳定，请重新登录！");
			}
			
			public void onResponse(SoonHitJson response) {		

				handleResponse(response);		

			}
			public void handleResponse(SoonHitJson data) {

				requesting = false;
				// A status over 9000 shows an alert with exit, 8001 to 9000 a plain alert with the
				// server message, exactly 200 applies the refund, and anything else a generic
				// error.
				if (data.s > 9000) {
					
					DialogUtils.showAlertWithExit(activity,"提示框",data.m + "");


					
				} else if (data.s > 8000) {
					
					DialogUtils.showAlert(activity,"提示框",data.m + "");


					
				} else if (data.s == 200) {
					// The rows are marked before credits_use goes to the listener and the detail
					// source is set to 1.
					markRefunded(data);
					creditsListener.onMessage(data.credits_use + "");
					GlobalState.setDetailSource(1);
				} else {
					
					DialogUtils.showAlert(activity,"提示框","未知错误");


				}

			}
		}
		, params);

	}

	
	private void showAlert(String title,String message){
		new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("确定", null)
        .show();
	}
	
	/**
	 * 标记退码完成
	 * @param data
	 */
	public void markRefunded(SoonHitJson data){
		
		// For each checked position, the flag is cleared and the row is replaced by a copy whose
		// column 4 is "1", so getView draws it as refunded. put on an existing key does not change
		// the map's structure during this iteration.
		Set<Integer> set = checkedStates.keySet();
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext()) {

			int key = iterator.next();
			boolean value = checkedStates.get(key);

			if (value) {
				
				checkedStates.put(key, false);//恢复原状 
				
				
				List<String> row = rows.get(key);
				
				List<String> newRow = new ArrayList< String>();
				newRow.add(row.get(0));
				newRow.add(row.get(1));
				newRow.add(row.get(2));
				newRow.add(row.get(3));
				newRow.add("1");
				newRow.add(row.get(5));
				newRow.add(row.get(6));
				newRow.add(row.get(7));
				newRow.add(row.get(8));			
				rows.set(key, newRow);
				notifyDataSetChanged();
				
				// The id comes from column 7, so a non-numeric id throws NumberFormatException
				// here.
				int id = Integer.parseInt(row.get(7));
				printListAdapter.removeOrderItem(id, data.printdata, data.printorders);
			}
		}	
	}
	//注单查询相关
    /**
     * 重新加载
     */
	private void reload() {

		// Resets to the header plus pageSize placeholders with pendingRows 0. With pageSize 2, the
		// next two addRow calls each drop the row at index 1 and append, ending as header, order1,
		// order2.
		initList();
		addPlaceholderRows(pageSize);	
		notifyDataSetChanged();

        pendingRows = 0;
	}
	
	/**
	 * 载入注单
	 * @param webinfo
	 */
	public void loadOrders(SoonHitJson.Orders webinfo) {
		// 重置提交状态
		requesting = false;

		List<SoonHitJson.Web> arr = webinfo.j;		
		// A batch of at least pageSize orders rebuilds the table first, while a smaller batch goes
		// through addRow on the rows already shown.
		if (arr.size() >= pageSize) {
			reload();
		}

		for (SoonHitJson.Web web : arr) {
			List<String> row = new ArrayList< String>();
			row.add(web.number);
			row.add(web.frank);
			row.add(web.money);
			row.add(web.statsizi + "");
			row.add(String.valueOf(web.stattuima ));
			row.add(String.valueOf(web.hotstat ));
			row.add(String.valueOf(web.classid));
			row.add(String.valueOf(web.id));
			row.add(String.valueOf(web.tuima));

			addRow(row);
		}
		
	}
	
	/**
	 * 新增一行
	 * @param newRow
	 */
	public void addRow(List<String> newRow) {


			int section = 1;
			// With no placeholders owed, the first row below the header is removed, keeping the
			// length fixed as new orders append.
			if(pendingRows <= 0 ){
				removeRow(section);

			}
			else{
				// 删除末尾的空行

				int i = pageSize;
				while(section <= pageSize){
					if(!isFilled(i)){
						removeRow(i);
						i = i - 1;
					}
					section = section + 1;
				}
				pendingRows = pendingRows - 1;//减一个空行



			}

		rows.add(newRow);

		// Placeholders still owed are re-added after the new row so they stay last; starting from
		// header, "--", "--" with pendingRows 2, the result is header, order, "--".
		if(pendingRows > 0){
			addPlaceholderRows(pendingRows);
		}

		notifyDataSetChanged();
	}

	/**
	 * 设置web列表数据
	 * 
	 * @param jsondata
	 */
	public void setWebs(SoonHitJson jsondata) {
		
		requesting = false;
		// Rows are appended without clearing the current list, so the header stays at index 0.
		List<SoonHitJson.Web> arr = jsondata.ww;
		if(arr != null){
			for (SoonHitJson.Web web : arr) {
				
				List<String> row = new ArrayList<String>();
				
					row.add(web.number);
					row.add(web.frank);
					row.add(web.money);
					row.add(web.statsizi + "");
					row.add(String.valueOf(web.stattuima ));
					row.add(String.valueOf(web.hotstat ));
					row.add(String.valueOf(web.classid));
					row.add(String.valueOf(web.id));
					row.add(String.valueOf(web.tuima));

				rows.add(row);
			}
			
			
			// Counts data rows without the header at index 0. With pageSize 2, one row leaves one
			// placeholder, two or more leave none, and zero leaves two.
			int req = getCount() - 1;//去除表头

			int res;

			if(req == 1){
				res = pageSize - 1;

			}
			else if (req >= pageSize) {
				res =0;
			} else {

				res = pageSize - req;
			}
			
			pendingRows = res;
		}
		else {
			//已经没有注单可以显示
			pendingRows = pageSize;

		}

		if(pendingRows > 0){
			addPlaceholderRows(pendingRows);
		}

		notifyDataSetChanged();

	}
	

	
	/**
	 * 在表格中填入空行序号
	 */
	private void addPlaceholderRows(int length){
		// Placeholders hold "--" in the first three columns, which isFilled checks, and flag "0",
		// so they cannot be checked.
		int i = 1;
		while (i <= length) {
			
			List<String> row = new ArrayList<String>();
			row.add("--");
			row.add("--");
			row.add("--");
			row.add("");
			row.add("");
			row.add("");
			row.add("");
			row.add("");
			row.add("0");
			rows.add(row);
			i = i + 1;
		}
	}
	


	/**
	 * 判断某一行是否有数据
	 * @param index
	 * @return
	 */
	private Boolean isFilled(int index) {
		// Only column 0 is compared, and the index must lie inside rows or get throws.
		return !getNumber(index).equals("--");
	}
	
	
	/**
	 * 删除注单
	 * 
	 * @param index
	 *            下标
	 */
	public void removeRow(int index) {		
		// Later rows shift up by one, so checkedStates keys above index then refer to different
		// rows.
		rows.remove(index);
	}

}
