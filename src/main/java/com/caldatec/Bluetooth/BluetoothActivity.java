/*
 * Hosts the Bluetooth printer-picker screen. onCreate hides the action bar, inflates the
 * bluetooth_main layout and hands its root view to a BluetoothController, which wires up the
 * buttons, lists and broadcast receiver. onDestroy tells that controller to unregister its
 * receiver.
 */
package com.caldatec.Bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.caldatec.R;

public class BluetoothActivity extends AppCompatActivity {

    private Context   context  = null;

    private Activity activity = null;

    private View rootView = null;

    private BluetoothController controller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        initView();
    }

    private void initView() {

        getSupportActionBar().hide();

        rootView = LayoutInflater.from(context).inflate(R.layout.bluetooth_main, null);

        controller = new BluetoothController(context, rootView);

        setContentView(rootView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller registered its receiver on this activity in its constructor, so it is
        // released here when the activity goes away.
        controller.unregister();
    }
}
