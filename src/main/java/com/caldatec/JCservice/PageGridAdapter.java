/*
 * Builds a numbered page strip in a GridView from an item count and a page size. The constructor
 * computes the page count, picks a window of at most eight page numbers around the current page,
 * and sizes the grid to one 35dp column per number so they sit in a single row. The adapter draws
 * those numbers with the current page highlighted, and a tap reports the tapped number to
 * OnPageSelectedListener. All state is fixed at construction: a tap moves neither the window nor
 * the highlight, so another page needs a new adapter.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages tool bar.
 */
public class PageGridAdapter extends BaseAdapter {
    private OnPageSelectedListener listener;
    private Activity activity;
    private Context context;
    private String host;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * The fallback page size, used when the constructor receives zero or a negative value.
     */
    private int pageSize = 500;
    private int itemCount = 0;
    private int pageCount = 0;
    private int currentPage = 0;
    private List<String> pageItems;
    /**
     * The most page numbers shown at once.
     */
    private int visiblePages = 8;
    /**
     * How many pages are placed before the current one when the window is centred.
     */
    private int neighborCount = 2;
    private int totalPages;
    private int currentPageIndex;
    private int startPage;
    private int endPage;
    private GridView gridView;
    private int selectedIndex = -1;

    /**
     * Construct a PageGridAdapter for the listener.
     *
     * @param activity The activity to have the pager tool bar.
     * @param context The context to have the pager tool bar..
     * @param rootView The root view to have the pager tool bar.
     * @param host The server host.
     * @param pageSize The page size.
     * @param currentPage the current page.
     * @param itemCount The total count to page.
     * @param listener A pagable listener
     */
    public PageGridAdapter(Activity activity,Context context, View rootView, String host, int pageSize
            , int currentPage, int itemCount, OnPageSelectedListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.activity = activity;
        this.host = host;
        this.itemCount = itemCount;
        this.pageSize = pageSize <= 0 ? this.pageSize : pageSize;
        this.currentPage = currentPage;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);

        setupView();
    }

    /**
     * Ceiling division: 1001 items at 500 per page gives 2 + 1 = 3 pages. currentPage 0 means the
     * last page, and values above the count are clamped to it. With 0 items both pageCount and
     * currentPage end up 0.
     */
    private void computePageCount() {
        this.pageCount = (this.itemCount % this.pageSize == 0 ? 0 : 1)
                + this.itemCount / this.pageSize;
        if (this.currentPage == 0) {
            this.currentPage = this.pageCount;
        }
        if (this.currentPage > this.pageCount) {
            this.currentPage = this.pageCount;
        }
    }

    /**
     * Fewer than 8 pages shows them all, e.g. 5 gives 1..5. Otherwise, with 20 pages: current 10
     * gives 8..15; current 1 gives start -1, so end = 1+1+1 = 3, start becomes 1 and end is
     * widened to 8 (1..8); current 20 gives 18..25, clamped to 13..20.
     */
    private void computePageRange() {
        this.totalPages = pageCount;
        this.neighborCount = 2;
        this.currentPageIndex = this.currentPage ;
        if (this.visiblePages > this.totalPages) {
            this.startPage = 1;
            this.endPage = this.totalPages;
        } else {
            this.startPage = this.currentPageIndex - this.neighborCount;
            this.endPage = this.startPage + this.visiblePages - 1;
            if (this.startPage < 1) {
                this.endPage = this.currentPageIndex + - this.startPage + 1;
                this.startPage = 1;
                if (this.endPage - this.startPage < this.visiblePages) {
                    this.endPage = this.visiblePages;
                }
            } else if (this.endPage > this.totalPages) {
                this.endPage = this.totalPages;
                this.startPage = this.totalPages - this.visiblePages + 1;
            }
        }
    }

    private void setupView() {
        // Must run before computePageRange, which reads pageCount and the clamped currentPage.
        this.computePageCount();

        gridView = (GridView) this.rootView.findViewById(R.id.PagesGridView);

        pageItems = new ArrayList<String>();

        this.computePageRange();

        // Page numbers are stored as strings and parsed back on tap and in getView. With zero
        // pages the range is 1..0, so the list stays empty and the grid width is 0.
        for (int i = this.startPage; i <= this.endPage; i++) {
            pageItems.add(i + "");
        }

        gridView.setAdapter(this);

        // 根据实际情况来设置gridview的项所占的实际宽度

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = pageItems.size() * DialogUtils.dipToPx(context, 35.0F);
        gridView.setLayoutParams(params);

        // 设置列数为总项数
        gridView.setNumColumns(pageItems.size());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only reports the page. currentPage is unchanged, so the redraw keeps the same
            // highlight.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get selected page
                int page = Integer.parseInt(pageItems.get(position));
                // navigate to selected page
                listener.onPageSelected(page);

                notifyDataSetChanged();
            }
        });
    }
    static class ViewHolder {
        private TextView pageNumber;
        private LinearLayout background;
    }
    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the page string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String currentItem = pageItems.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pagesitem, null);
            holder.pageNumber = (TextView) convertView.findViewById(R.id.pagesnum);
            holder.background = (LinearLayout) convertView.findViewById(R.id.pagesitemBg);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pageNumber.setText(currentItem);
        if(currentPage ==  Integer.parseInt(currentItem)){
            convertView.setBackgroundResource(R.drawable.pages_yes);//选中的背景色
        }else{
            convertView.setBackgroundResource(R.drawable.gridview_userurl);//未选中的背景色
        }
        return convertView;
    }

    /**
     * Interface to navigate to page.
     */
    public interface OnPageSelectedListener {

        /**
         * Invoked when a page is selected.
         *
         * @param page The page number.
         */
        void onPageSelected(int page);
    }

}
