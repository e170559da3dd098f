/*
 * Shows a list of plain strings in a focusable popup centred on the screen. The constructor
 * inflates the layout, attaches the inner adapter and builds the window. addItems appends strings
 * that the adapter reads directly when drawing, and the caller's click listener goes on the list.
 * showAt and dismiss open and close the window.
 */
package com.caldatec.CgChat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;

public class PopupMenu {

	/**
	 * The initial capacity of 8 is only a sizing hint; more items are accepted.
	 */
	private ArrayList<String> items;

	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;
	private int selectedIndex;

	public PopupMenu(Context context, int index) {
		this.context = context;
		this.selectedIndex = index;
		this.items = new ArrayList<String>(8);
		View view = LayoutInflater.from(context).inflate(
				R.layout.top_popmenu, null);
		this.listView = (ListView) view.findViewById(R.id.poplistView);
		this.listView.setAdapter(new MenuAdapter());
		this.listView.setFocusableInTouchMode(true);
		this.listView.setFocusable(true);
		// Runs while the list is still empty, since items only arrive later through addItems.
		this.listView.setSelection(selectedIndex);
		// The last argument makes the window focusable so it takes key and touch input.
		this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Lets the window resize when the soft keyboard appears instead of being covered by it.
		this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Setting any background lets the window handle outside touches and back presses on older
		// Android versions.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}

	/**
	 * Appends in array order after any existing items. A null array throws NullPointerException
	 * from the loop.
	 */
	public void addItems(String[] itemStrs) {
		for (String str : itemStrs)
			this.items.add(str);
	}

	/**
	 * Shows the popup at the centre of the screen: with Gravity.CENTER the offsets count from there.
	 */
	public void showAt(View parent) {
			this.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			// Focus and outside touch are set after the window is shown, so update() applies them
			// to the open window.
			this.popupWindow.setFocusable(true);
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.update();
	}
	public void dismiss() {
		this.popupWindow.dismiss();
	}

	private final class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int id) {
			return id;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.top_pomenu_item, null);
				
				holder = new ItemHolder();
				convertView.setTag(holder);
				holder.text = (TextView) convertView
						.findViewById(R.id.textView);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Set on every call because recycled rows come back from other positions; every row
			// gets the same red2 color.
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red2));
			holder.text.setText(items.get(position));
			return convertView;
		}

		private final class ItemHolder {
			TextView text;
		}
	}
}
