/*
 * Shows a comma-separated list of numbers in the GVsoonselect grid, padded with "0" cells to 184,
 * which getView draws blank. setNumbers splits the string, writes the count to tvsoonselectbishu
 * and the static totalCount, and keeps the first value in static firstNumber. It then pads and
 * refreshes.
 */
package com.caldatec.Tab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;
import java.util.List;

public class SoonSelectAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private GridView gridView;
	private TextView countText;
	private List<List<String>> rows; 
	/**
	 * These are static, so every instance shares the last values written by setNumbers.
	 */
	public static String firstNumber;
	public static int totalCount ;
	 int capacity = 100;
	
	
	
	static class ViewHolder{
		
		
		private TextView label;
		
			
	}
	
	public SoonSelectAdapter(Context context,View rootView){		
		
		this.context = context;
		this.rootView = rootView;
		
		inflater = LayoutInflater.from(this.context);
		
		gridView = (GridView) rootView.findViewById(R.id.GVsoonselect);
		countText = (TextView) rootView.findViewById(R.id.tvsoonselectbishu);
		
		init();
	}

	/**
	 * 设置编号列表
	 * @param numbers
	 */
	public void  setNumbers(String numbers){
		
		List<List<String>> rows0 = new ArrayList<List<String>>();
		// An empty string yields one empty element, so the count shown is 1.
		String[] numberArray = numbers.split("[,]");
		totalCount = numberArray.length;
		int i = 0;
		while (i < totalCount){
			
			if (i == 0 ) {
				firstNumber = numberArray[i];//第一个注单
			}
			
			List<String>row =new ArrayList<String>();
					
			row.add("" + numberArray[i]);
			rows0.add(row);
			i=i+1;
		}
		
		rows = rows0;
		countText.setText(""+totalCount);//显示注单数量

		padRows();
		notifyDataSetChanged();
	}
	
	private void init(){
		
		// Padding runs before setAdapter because getCount reads rows.size(), and rows is still
		// null at this point.
		padRows();
		gridView.setAdapter(this);
	}
	
	/**
	 * 用0填充行，补足184格
	 */
	private void padRows(){
		
		List<String>row;
		int addCon ;
		int conCount =  0;
		if (rows != null) {

			conCount = rows.size();
		}	
		else {
		
			conCount = 0;
		}
		
		// With more than 184 numbers, addCon is negative, the loop below adds nothing and the grid
		// shows every number.
		addCon = 184 - conCount;
		
		
		// A null or empty list is replaced by a new list of 184 "0" cells; otherwise cells are
		// appended to the current list.
		if(addCon == 184){
			
			List<List<String>> rows0 = new ArrayList<List<String>>();
			int i = 0;
			while(i < addCon){
				
				row = new ArrayList<String>();		
				row.add(0,"0");
				rows0.add(row);
				
				
				i = i+1;
			}
			rows = rows0;
		}
		else{
			
			int i = 0;
			while(i < addCon){
				
				row = new ArrayList<String>();		
				row.add(0,"0");
				rows.add(row);
	
				i = i+1;
			}
		
		}
		

	}



	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		
		List<String> row = rows.get(i);
		
		ViewHolder holder;
		
		if (view == null) {// 如果还没创建
			
			holder = new ViewHolder();
			
			view = inflater.inflate(R.layout.fg_soonselectitem, null);
			
			holder.label = (TextView) view.findViewById(R.id.text1);
			
			view.setTag(holder);// 设置Tag
			
		} else {
			
			holder = (ViewHolder) view.getTag();// 直接获得Tag
		}
		
		String sNumber = row.get(0);
		
		// Any cell whose value is "0" is shown empty, whether it is padding or not.
		if (sNumber.equals("0")){
			
			holder.label.setText("");
		}
		else{
			
			holder.label.setText(sNumber + "");
		}
		
		
		return view;
	}

}
