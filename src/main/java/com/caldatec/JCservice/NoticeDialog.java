/*
 * Shows a message in a modal dialog whose body comes from an inflated layout, with one button that
 * dismisses it.
 */
package com.caldatec.JCservice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldatec.R;

/**
 * Shows a dialog notice to the user.
 */
public class NoticeDialog {

    public static void showNotice(Activity context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the dialog hosts the view.
        View dialogView = inflater.inflate(R.layout.activiy_jsgg, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setView(dialogView);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        // The view tree already exists after inflation, so the text can be filled in after the
        // dialog is shown.
        TextView contentView = (TextView) dialogView.findViewById(R.id.textView1);
        // The empty-string concatenation turns a null message into the text "null" instead of
        // failing.
        contentView.setText("" + message);
    }
}
