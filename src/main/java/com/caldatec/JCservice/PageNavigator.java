/*
 * Shows previous/next buttons and a "current/total" label for a paged list, computing the page
 * count from the item count and page size at construction. With more than one page, the controls
 * are shown and each button is wired to report its neighbouring page to OnPageSelectedListener, or
 * greyed out and made unclickable when that neighbour does not exist. With one page or none, the
 * controls are hidden. Most views are looked up in rootView, but RLnext3 is looked up in the
 * activity.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.R;

/**
 * Pages tool bar.
 */
public class PageNavigator {
    private OnPageSelectedListener listener;
    private Activity activity;
    private Context context;
    private String host;
    private View rootView;
    private LayoutInflater inflater;
    /**
     * The fallback page size when the constructor receives zero or a negative value.
     */
    private int pageSize = 500;
    private int itemCount = 0;
    private int pageCount = 0;
    private int currentPage = 0;
    private TextView nextButton;
    private TextView prevButton;
    private TextView pageInfo;
    private LinearLayout navLayout;
    private int prevPage = -1;
    /**
     * Construct a PageNavigator for the listener.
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
    public PageNavigator(Activity activity,Context context, View rootView, String host, int pageSize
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
     * Same rules as in the grid adapter: ceiling division, 0 means the last page, and larger
     * values are clamped to the page count.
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


    private void setupView() {
        this.computePageCount();
        // Both neighbours are fixed here and captured by the click listeners, so each button
        // always reports the page next to the one shown at construction.
        final int previousPage = currentPage - 1;
        final int nextPage = currentPage + 1;
        final LinearLayout pagesLayout = (LinearLayout)rootView.findViewById(R.id.JieTuPages);
        pageInfo = (TextView)rootView.findViewById(R.id.JieTuCon);
        navLayout = (LinearLayout)activity.findViewById(R.id.RLnext3);
        if(pageCount > 1){

            prevButton = (TextView)rootView.findViewById(R.id.JieTuUpPages);
            nextButton = (TextView)rootView.findViewById(R.id.JieTuNxPages);

            pagesLayout.setVisibility(View.VISIBLE);
            pageInfo.setVisibility(View.VISIBLE);
            navLayout.setVisibility(View.VISIBLE);

            // Next exists only while currentPage + 1 ≤ pageCount; on page 3 of 3 the target is 4,
            // so the button is greyed and disabled.
            if(nextPage > 0 && nextPage <= pageCount){
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled and greyed before the callback. The 300 ms sleep
                        // blocks the thread that runs the click, which is the UI thread. If the
                        // sleep is interrupted, the callback is skipped.
                        nextButton.setClickable(false);
                        nextButton.setBackgroundResource(R.drawable.btn_jietu_pages2);

                        try {
                            Thread.sleep(300);
                            listener.onPageSelected(nextPage);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                nextButton.setClickable(true);
                nextButton.setBackgroundResource(R.drawable.btn_jietu_pages);
            }else{
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.btn_jietu_pages2);
            }

            // On page 1 the target is 0, so the previous button is greyed and disabled.
            if (previousPage > 0){
                prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prevButton.setClickable(false);
                        prevButton.setBackgroundResource(R.drawable.btn_jietu_pages2);

                        try {
                            Thread.sleep(300);
                            listener.onPageSelected(previousPage);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                prevButton.setClickable(true);
                prevButton.setBackgroundResource(R.drawable.btn_jietu_pages);
            }else{
                prevButton.setClickable(false);
                prevButton.setBackgroundResource(R.drawable.btn_jietu_pages2);
            }

            // E.g. page 2 of 5 shows " 第2/5页".
            pageInfo.setText(" 第"+ currentPage +"/"+ pageCount  +"页");
        }else{
            pagesLayout.setVisibility(View.GONE);
            pageInfo.setVisibility(View.GONE);
            navLayout.setVisibility(View.GONE);
        }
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
