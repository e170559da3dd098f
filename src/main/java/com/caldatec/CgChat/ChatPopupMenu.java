/*
 * Shows a drop-down popup listing chat items, each row built from three strings. init inflates the
 * popup layout, attaches the inner adapter to its list and wraps it in a fixed-width PopupWindow.
 * addItems copies id, name and uid from each server item into entries, which the adapter reads on
 * every draw. showAt anchors the window below a view and dismiss closes it.
 */
package com.caldatec.CgChat;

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

import com.caldatec.OkHttp.ChatJson;
import com.caldatec.R;
import com.caldatec.websocket.WsApplication;

import java.util.ArrayList;
import java.util.List;

public class ChatPopupMenu {

	/**
	 * Each inner list holds three strings in the fixed order id, name, uid, and getView relies on
	 * that order.
	 */
	private List<List<String>> entries;

	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;

	public ChatPopupMenu() {

		this.init();
	}

	/**
	 * Empties entries in place; the adapter keeps no copy, so it sees zero rows the next time the
	 * list draws.
	 */
	public void clear() {
		this.entries.clear();
	}

	/**
	 * The constructor calls this. It uses the application context from WsApplication rather than
	 * an activity. Calling it again builds a new list, adapter and window, which drops the old
	 * ones and any listener set on the old list.
	 */
	public void init() {

		this.context = WsApplication.getAppContext();
		this.entries = new ArrayList<List<String>>();

		View view = LayoutInflater.from(context).inflate(R.layout.chat_popmenu,
				null);

		this.listView = (ListView) view.findViewById(R.id.chatpoplistView);
		this.listView.setAdapter(new ChatMenuAdapter());
		this.listView.setFocusableInTouchMode(true);
		this.listView.setFocusable(true);
		this.popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(
						R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Giving the window a background is what lets PopupWindow react to outside touches and the
		// back key on older Android versions; the drawable itself shows nothing.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listView.setOnItemClickListener(listener);
	}

	/**
	 * A null list adds nothing. Entries are appended after any existing ones, so call clear first
	 * to replace the menu.
	 */
	public void addItems(List<ChatJson.PapItems> list) {

		if (list != null) {
			for (ChatJson.PapItems data : list) {

				List<String> entry = new ArrayList<String>();
				entry.add(String.valueOf(data.id));
				entry.add(String.valueOf(data.name));
				entry.add(String.valueOf(data.uid));
				this.entries.add(entry);
			}
		}

	}

	public void showAt(View parent) {

		// Offsets the window 10 pixels right of the anchor's left edge and down by the
		// popmenu_yoff dimension. Focus and outside touch are switched on after showing, so
		// update() is needed to apply them to the open window.
		this.popupWindow.showAsDropDown(parent, 10, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_yoff));
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.update();
	}

	public void dismiss() {
		this.popupWindow.dismiss();
	}

	private final class ChatMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows show the strings in a different order from storage: index 1 (name) goes to the
			// first text view, index 0 (id) to the second and index 2 (uid) to the third.
			List<String> data = entries.get(position);
			ChatItemHolder holder;
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_pomenu_item, null);
				holder = new ChatItemHolder();
				convertView.setTag(holder);
				holder.firstText = (TextView) convertView
						.findViewById(R.id.textView);

				holder.secondText = (TextView) convertView
						.findViewById(R.id.textView2);

				holder.thirdText = (TextView) convertView
						.findViewById(R.id.textView3);
			} else {
				holder = (ChatItemHolder) convertView.getTag();
			}

			holder.secondText.setText(data.get(0));
			holder.firstText.setText(data.get(1));
			holder.thirdText.setText(data.get(2));
			return convertView;
		}

		private final class ChatItemHolder {
			TextView firstText;
			TextView secondText;
			TextView thirdText;
		}
	}
}
