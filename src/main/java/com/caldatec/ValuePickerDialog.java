/*
 * A popup list like MenuPopup that highlights one index, chosen at construction, with its own
 * background color. On Android N and later, show places the popup at absolute coordinates from
 * computePosition. On earlier versions it is shown as a dropdown with fixed offsets. getItemText
 * maps a clicked position back to its text.
 */
package com.caldatec;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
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

import java.util.ArrayList;

public class ValuePickerDialog {
	private PopupWindow popupWindow;
	private Context context;
	private ArrayList<String> items;
	private ListView listView;
	/**
	 * Fixed at construction. It marks which row ValueAdapter paints with the top_font color and is
	 * also the initial list selection.
	 */
	private int selectedIndex;

	public ValuePickerDialog(Context aContext, int aSelectedIndex) {
		context = aContext;
		selectedIndex = aSelectedIndex;
		items = new ArrayList<>(5);
		View groupPop = LayoutInflater.from(context).inflate(R.layout.top_popmenu, null);
		listView = (ListView) groupPop.findViewById(R.id.poplistView);
		listView.setAdapter(new ValueAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		listView.setSelection(selectedIndex);
		popupWindow = new PopupWindow(groupPop, aContext.getResources().getDimensionPixelSize(R.dimen.popmenuselect_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Returns the text at a click position. An index outside the items list makes ArrayList.get
	 * throw IndexOutOfBoundsException.
	 */
	public String getItemText(int index) {
		return items.get(index);
	}

	public void addItems(String[] menuItems) {
		for (String item : menuItems) {
			items.add(item);
		}
	}

	/**
	 * Below N, the popup is dropped 150 px right of the anchor, with the vertical offset from
	 * popmenuselect_yoff. From N on, the computed x is moved 20 px left before the popup is shown
	 * at that absolute position.
	 */
	public void show(View parent) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			popupWindow.showAsDropDown(parent, 150, context.getResources().getDimensionPixelSize(R.dimen.popmenuselect_yoff));
		}
		else
		{
			int[] location = computePosition(parent, listView);
			location[0] -= 20;
			popupWindow.showAtLocation(parent,
					Gravity.START | Gravity.TOP,
					location[0], location[1]);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss(){
		popupWindow.dismiss();
	}

	/**
	 * Reports the display size in pixels from the context's display metrics. computePosition uses
	 * it to decide between placing the list above or below the anchor.
	 */
	static class ScreenUtil {
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

	/**
	 * Right-aligns the list to the screen edge and flips it above the anchor when there is no room
	 * below. For example, with a screen of 1080×1920, an anchor at y=1700 with height 100, and a
	 * list of 400×300: 1920−1700−100=120 is less than 300, so the result is (680, 1400). show then
	 * turns that into (660, 1400).
	 */
	private static int[] computePosition(View parent, View content) {
		int[] result = new int[2];
		//取得控件的全局显示位置
		int[] locations = new int[2];
		parent.getLocationOnScreen(locations);

		//获得按钮高度
		int anchorHeight = parent.getHeight();
		int screenHeight = ScreenUtil.getScreenHeight(parent.getContext());
		int screenWidth = ScreenUtil.getScreenWidth(parent.getContext());

		// Passing UNSPECIFIED as the whole spec measures the list with no size limit, before it is
		// shown, so its size can be read.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int listHeight = content.getMeasuredHeight();
		int listWidth  = content.getMeasuredWidth();

		boolean showAbove = (screenHeight - locations[1] - anchorHeight) < listHeight;
		if (showAbove) {
			result[0] = screenWidth - listWidth;
			result[1] = locations[1] - listHeight;
		} else {
			result[0] = screenWidth - listWidth;
			result[1] = locations[1] + anchorHeight;
		}

		return result;
	}

	private final class ValueAdapter extends BaseAdapter {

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
		   ViewHolder holder;
		   if (convertView == null) {
			   convertView =LayoutInflater.from(context).inflate(R.layout.top_pomenu_item, null);
			   holder = new ViewHolder();
			   convertView.setTag(holder);
			   holder.label = (TextView) convertView.findViewById(R.id.textView);
		   } else {
		       holder = (ViewHolder) convertView.getTag();
		   }

		   // Recycled rows may carry the other color, so each bind sets the background explicitly
		   // for both the selected and the unselected case.
		   if (selectedIndex == position) {
			   convertView.setBackgroundColor(convertView.getResources().getColor(R.color.top_font));
		   } else {
			   convertView.setBackgroundColor(convertView.getResources().getColor(R.color.red2));
		   }

		   holder.label.setText(items.get(position));

		   return convertView;
		}

		private final class ViewHolder {
		   TextView label;
	    }
	}
}
