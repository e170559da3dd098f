/*
 * Drives the Bluetooth settings screen under Robolectric through one flow: enabling a switched-off
 * adapter, finding a device, pairing it, choosing it, and then deleting it from a second instance
 * of the screen. The adapter state is set through its shadow, and each system event reaches the
 * activity through the broadcast helper. This means every assertion sees the screen after its
 * receivers have run. The chosen address is read back from the "BondSelect" shared preferences.
 * The second screen still lists the paired device the first one created.
 */
package com.caldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.caldatec.Bluetooth.BluetoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingsTest {

    /**
     * Idling the main looper after sending runs the activity's registered receivers right away, so
     * the next assertion sees their effect.
     */
    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchOnSearchPairChooseAndRemove() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        Button open = screen.findViewById(R.id.openBluetooth_tb);
        // While the adapter is off, the search button stays disabled.
        assertTrue(!screen.findViewById(R.id.searchDevices).isEnabled());
        open.performClick();
        // The click only launches the system enable request, and Robolectric does not answer it.
        // The test therefore turns the adapter on itself and announces the change with
        // ACTION_STATE_CHANGED.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(adapter).setEnabled(true);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals("关闭蓝牙", open.getText().toString());

        screen.findViewById(R.id.searchDevices).performClick();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // One ACTION_FOUND for the device, then ACTION_DISCOVERY_FINISHED, must leave exactly one
        // row in the unpaired list.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView unpaired = screen.findViewById(R.id.unbondDevices);
        assertEquals(1, unpaired.getAdapter().getCount());
        // Tapping the unpaired row moves the device to the paired list. The counts of 1 paired and
        // 0 unpaired show it is moved and not copied.
        unpaired.performItemClick(null, 0, 0);
        ListView paired = screen.findViewById(R.id.bondDevices);
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals(0, unpaired.getAdapter().getCount());

        // Choosing the paired row stores its address under "deviceAddress" and finishes the
        // screen.
        paired.performItemClick(null, 0, 0);
        assertEquals("00:11:22:33:44:55", RuntimeEnvironment.getApplication()
                .getSharedPreferences("BondSelect", Context.MODE_PRIVATE).getString("deviceAddress", null));
        assertTrue(screen.isFinishing());

        // A fresh activity still shows the paired device, so the deletion below acts on a row that
        // outlived the first screen.
        BluetoothActivity again = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        ListView stored = again.findViewById(R.id.bondDevices);
        assertEquals(1, stored.getAdapter().getCount());
        // The delete button sits inside the row view, so the row is built with getView and its
        // button is clicked directly.
        stored.getAdapter().getView(0, null, stored).findViewById(R.id.device_del).performClick();
        assertEquals(0, ((ListView) again.findViewById(R.id.bondDevices)).getAdapter().getCount());
        again.findViewById(R.id.return_Bluetooth_btn).performClick();
        assertTrue(again.isFinishing());
    }
}
