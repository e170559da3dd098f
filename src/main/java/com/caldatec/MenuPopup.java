/*
 * Wraps a PopupWindow that holds a ListView of text items. addItems fills it, and show drops it
 * below an anchor view. The inner adapter reads the same items list directly, so items added
 * before show appear as rows. Clicks go to the listener given to setOnItemClickListener, and the
 * click position is the index into items.
 */
package com.caldatec;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuPopup {
	private PopupWindow popupWindow;
	private Context context;
	private ArrayList<String> items;
	private ListView listView;

	public MenuPopup(Context aContext) {
		context = aContext;
		// 5 is only the initial capacity, and the list grows past it as items are added.
		items = new ArrayList<>(5);
		View groupPop = LayoutInflater.from(context).inflate(R.layout.top_popmenu, null);
		listView = (ListView) groupPop.findViewById(R.id.poplistView);
		listView.setAdapter(new MenuAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		popupWindow = new PopupWindow(groupPop, aContext.getResources().getDimensionPixelSize(R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touch setting in show can dismiss the
		// popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] menuItems) {
		for (String item : menuItems) {
			items.add(item);
		}
	}

	/**
	 * Shows the popup 10 px right of the anchor's left edge, with the vertical offset taken from
	 * the popmenu_yoff dimension. Focus and outside touch are set after showing, and update()
	 * applies them to the visible window.
	 */
	public void show(View parent) {
		popupWindow.showAsDropDown(parent,
				10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss(){
		popupWindow.dismiss();
	}

	private final class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder holder = null;
		   // A new row view is inflated only when there is no recycled one. Recycled rows reuse
		   // the ViewHolder stored in their tag, so findViewById runs once per row view.
		   if (convertView == null) {
			   convertView =LayoutInflater.from(context).inflate(R.layout.top_pomenu_item, null);
			   holder = new ViewHolder();
			   convertView.setTag(holder);
			   holder.label = (TextView) convertView.findViewById(R.id.textView);
		   } else {
		       holder = (ViewHolder) convertView.getTag();
		   }

		   holder.label.setText(items.get(position));

		   return convertView;
		}

		private final class ViewHolder {
		   TextView label;
	    }
	}
}
