/*
 * A ListView whose measured width is the widest child seen so far, while the height comes from the
 * normal measure.
 */
package com.caldatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class WrapListView extends ListView {
    /**
     * Only grows: it starts from the value given to setListWidth and is raised by wider children;
     * e.g. set to 300 with rows 250 and 320 wide, it gives 320.
     */
    private int maxChildWidth = 0;

    public WrapListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // Only the rows currently attached as children are measured.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            int measuredWidth = childAt.getMeasuredWidth();
            maxChildWidth = Math.max(maxChildWidth, measuredWidth);
        }
        //重新设置宽高
        setMeasuredDimension(maxChildWidth, measuredHeight);
    }
    
    protected void setListWidth(int width) {
		this.maxChildWidth=width;
        System.out.println("setWidth");
	}
}
