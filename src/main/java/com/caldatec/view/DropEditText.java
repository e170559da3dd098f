/*
 * Combines a text field and an icon into one view, with a popup list that the icon toggles below
 * it. Choosing a list item writes its text into the field and closes the popup. The list is
 * inflated in the constructor, but the popup holding it is built only in setAdapter, so setAdapter
 * must run before the icon is tapped. The icon, width mode and hint come from the DropEditText
 * styleable attributes.
 */
package com.caldatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.caldatec.R;

public class DropEditText extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText editText;
    private ImageView imageView;
    private WrapListView listView;
    private PopupWindow popupWindow;
    private int imageResId;
    private int widthMode;
    private String hint;
    
    public DropEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_editselect, this);
        // Inflated with no parent; it becomes the popup's content view in setAdapter.
        listView=(WrapListView) LayoutInflater.from(context).inflate(R.layout.view_pop, null);

        // 获取出设置的图标
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropEditText, defStyleAttr, 0);
        // Attributes are read by index, so indices 0 to 2 must match the styleable order: icon
        // (defaulting to ic_launcher), width mode, then hint.
        imageResId = typedArray.getResourceId(0, R.mipmap.ic_launcher);
        widthMode = typedArray.getInt(1, 0);
        hint = typedArray.getString(2);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        editText = (EditText) findViewById(R.id.dropview_edit);
        imageView = (ImageView) findViewById(R.id.dropview_image);
        
        // Focusing the field selects its whole text, so typing replaces it.
        editText.setSelectAllOnFocus(true);
        imageView.setImageResource(imageResId);
        
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        
        imageView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // With width mode 0, the list's starting width follows this view's measured width each
        // time the layout changes; other modes leave the width to the widest row.
        if (changed && widthMode == 0) {
            //设置弹出框默认宽度
            listView.setListWidth(getMeasuredWidth());
        }
    }

    public void setAdapter(BaseAdapter adapter) {
    	listView.setAdapter(adapter);
        
        // Wrap-content size lets WrapListView's own measuring decide the popup's width.
        popupWindow = new PopupWindow(listView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A background drawable lets the popup close on a touch outside it, and being focusable
        // lets it receive key events such as back.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
    }
    
    public String getText() {
        return editText.getText().toString();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editText.setText(listView.getAdapter().getItem(position).toString());
        popupWindow.dismiss();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dropview_image:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Anchored below this whole view and shifted 5 pixels down.
                    popupWindow.showAsDropDown(this, 0, 5);
                }
                break;
        }
    }
}
