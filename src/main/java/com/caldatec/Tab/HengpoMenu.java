/*
 * Fills a GridView, found inside a supplied view, with text labels and highlights one of them.
 * Callers add labels with addItems and then call refresh so the adapter redraws. getView colours
 * the cell at selectedIndex red and every other cell colorPrimary. selectedIndex is public and
 * read only while drawing, so a change shows after the next refresh. Clicks go to whatever
 * listener is set through setOnItemClickListener.
 */
package com.caldatec.Tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;

public class HengpoMenu {
    private Context context;
    private View view;
    private GridView gridView;
    private ArrayList<String> items;
    private MenuAdapter adapter;
    public int selectedIndex = 0;

    public HengpoMenu(Context context, View contextView) {
        this.context = context;
        this.view = contextView;
        // The capacity of 7 is only an initial size; more labels can be added.
        this.items = new ArrayList<String>(7);
        this.gridView = (GridView) view.findViewById(R.id.hengpoplistView);
        this.adapter = new MenuAdapter();
        gridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends without clearing or checking for duplicates; the grid shows new labels only after
     * refresh.
     */
    public void addItems(String[] labels) {
        for (String item : labels) {
            items.add(item);
        }
    }

    private final class MenuAdapter extends BaseAdapter {
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // Cells are recycled: a new one is inflated with an ItemHolder tag only when no
            // convertView is passed; otherwise the cached TextView is reused. Because of this, the
            // colour is set on every call in both branches below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.hengpomenu_item, null);
                holder = new ItemHolder();
                convertView.setTag(holder);
                holder.textView = (TextView) convertView.findViewById(R.id.hengtextView);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final String item = items.get(position);
            holder.textView.setText(item);
            if (selectedIndex == position) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            return convertView;
        }

        private final class ItemHolder {
            TextView textView;
        }
    }
}
