/*
 * Drives a Bluetooth printer-selection screen: it turns the adapter on or off, runs discovery,
 * pairs found devices and keeps a list of paired devices in SharedPreferences. The constructor
 * looks up the views, registers a receiver for discovery and adapter-state broadcasts, sets up
 * click handlers and shows the stored paired list; the owning activity must call unregister when
 * it is destroyed. During discovery the receiver fills the in-memory bondedDevices and
 * unbondedDevices lists. When discovery finishes, the unbonded list is drawn, and bondedDevices is
 * written to the "Bond" preferences and read back for display. Choosing a paired row stores its
 * address under "BondSelect", asks WorkService to connect if it is ready, and closes the activity.
 */
package com.caldatec.Bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.caldatec.Bluetooth.BTthread.WorkService;
import com.caldatec.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothController {

    private Context     context         = null;
    private Activity    activity        = null;

    private BluetoothAdapter  bluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();

    /**
     * Filled by the receiver during discovery and emptied by startSearch. bondedDevices is the
     * source that saveAndRefresh writes over the stored list. The delete button removes the same
     * index from it as from savedBonds.
     */
    private ArrayList<BluetoothDevice> unbondedDevices  = null;
    private ArrayList<BluetoothDevice> bondedDevices    = null;

    private Button openButton   = null;
    private Button searchButton = null;
    private Button returnButton = null;

    private ListView unbondListView = null;
    private ListView bondListView   = null;

    /**
     * Address of the chosen printer. It is read from the "BondSelect" preferences in
     * setupListeners and compared by isSelected to flag one row of the bond list.
     */
    private String selectedAddress = null;

    public BluetoothController(Context context, View rootView) {

        this.context = context;
        // The context must be an Activity, or this cast throws. The activity is needed to finish
        // the screen and to start the enable request for a result.
        this.activity = (Activity) context;

        unbondListView  = (ListView) rootView.findViewById(R.id.unbondDevices);              //未绑定的设备信息
        bondListView    = (ListView) rootView.findViewById(R.id.bondDevices);                //绑定的设备信息
        unbondedDevices = new ArrayList<BluetoothDevice>();
        bondedDevices   = new ArrayList<BluetoothDevice>();
        returnButton    = (Button) rootView.findViewById(R.id.return_Bluetooth_btn);                  //回到上级界面
        openButton      = (Button) rootView.findViewById(R.id.openBluetooth_tb);    //打开、关闭蓝牙
        searchButton    = (Button) rootView.findViewById(R.id.searchDevices);       //搜索蓝牙

        //注册广播接收器
        registerReceiver();
        //设置监听事件
        setupListeners();
        //刷新绑定设备列表
        refreshBondList();
    }

    private void registerReceiver() {
        //注册广播接收者
        IntentFilter filter = new IntentFilter();
        // The found and discovery start/finish actions feed the device lists and the progress
        // dialog. The state-change action keeps the search button and both lists enabled only
        // while the adapter is on.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        context.registerReceiver(receiver, filter);
    }

    public void unregister(){
        System.out.println(context.isRestricted() + "----------------------");

        // The receiver is unregistered only when the context does not report itself restricted.
        if(!context.isRestricted()) {
            //注销广播接收器
            context.unregisterReceiver(receiver);
        }
    }

    private void setupListeners() {

        // The initial button state mirrors the adapter: the toggle shows the "close" label when
        // on, and search is disabled when off. Later changes come from the state-change broadcast
        // in the receiver.
        if (isBluetoothEnabled()) {
            System.out.println("蓝牙有开!");
            openButton.setText("关闭蓝牙");
        }
        if (!isBluetoothEnabled()) {
            System.out.println("蓝牙没开!");
            searchButton.setEnabled(false);
        }

        //返回上一级菜单
        returnButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0){
                activity.finish();
            }
        });


        //打开或关闭蓝牙
        openButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0){
                // Turning on goes through the system enable dialog via requestEnable, while
                // turning off calls the adapter directly. Either way, the buttons update only when
                // the state-change broadcast arrives.
                if (!isBluetoothEnabled()) {
                    System.out.println("蓝牙关闭的情况");
                    requestEnable(activity);
                } else {
                    System.out.println("蓝牙打开的情况");
                    disable();
                }
            }
        });

        //搜索蓝牙设备
        searchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                startSearch();

            }
        });

        // selectedAddress must be loaded before refreshBondList runs, because isSelected reads it
        // while building rows. The constructor keeps that order by calling this method first.
        SharedPreferences prefs = context.getSharedPreferences("BondSelect", Context.MODE_PRIVATE);
        selectedAddress = prefs.getString("deviceAddress", null);
    }

    /**
     * commit writes synchronously, so the selection is stored before the item click handler
     * finishes the activity.
     */
    private static void saveSelectedAddress(Context context, String address) {
        SharedPreferences prefs = context.getSharedPreferences("BondSelect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("deviceAddress", address);
        editor.commit();
    }

    /**
     * Writes bondSize followed by name/address pairs at indexes 0 to size-1. Entries beyond the
     * new size from an earlier, longer save stay in the file but are never read, since
     * loadBondList stops at bondSize. For example, saving 2 devices after 3 leaves index 2 unread.
     * An empty list stores a size of 0.
     */
    private static boolean saveBondedDevices(Context context, ArrayList<BluetoothDevice> devices) {
        SharedPreferences prefs = context.getSharedPreferences("Bond", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int size = devices.size();

        editor.putInt("bondSize", size);

        for(int i = 0; i < size; i++) {
            editor.remove("deviceName_" + i);
            editor.putString("deviceName_" + i, devices.get(i).getName());

            editor.remove("deviceAddress_" + i);
            editor.putString("deviceAddress_" + i, devices.get(i).getAddress());
        }

        return editor.commit();
    }

    /**
     * Uses the same key layout as saveBondedDevices, but takes each pair from savedBonds, with
     * element 0 as the name and element 1 as the address. It is used after a row is deleted.
     */
    private static boolean saveBondList(Context context, List<ArrayList<String>> devices) {
        SharedPreferences prefs = context.getSharedPreferences("Bond", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int size = devices.size();

        editor.putInt("bondSize", size);

        for(int i = 0; i < size; i++) {
            editor.remove("deviceName_" + i);
            editor.putString("deviceName_" + i, devices.get(i).get(0));

            editor.remove("deviceAddress_" + i);
            editor.putString("deviceAddress_" + i, devices.get(i).get(1));
        }

        return editor.commit();
    }

    /**
     * Rebuilds [name, address] pairs for indexes below bondSize. A missing bondSize gives an empty
     * list, and a missing key puts null in that slot.
     */
    private static List<ArrayList<String>> loadBondList(Context context) {

        List<ArrayList<String>> devices = new ArrayList<ArrayList<String>>();

        SharedPreferences prefs = context.getSharedPreferences("Bond", Context.MODE_PRIVATE);

        devices.clear();

        int size = prefs.getInt("bondSize", 0);

        for(int i = 0; i < size; i++) {
            ArrayList<String> device = new ArrayList<String>();
            String deviceName = prefs.getString("deviceName_" + i, null);
            String deviceAddress = prefs.getString("deviceAddress_" + i, null);

            device.add(deviceName);
            device.add(deviceAddress);

            devices.add(device);
        }

        return devices;
    }

    /**
     * The rows shown in bondListView. Click and delete positions index straight into it, so it is
     * reloaded from storage on every refreshBondList.
     */
    private List<ArrayList<String>> savedBonds;
    private SimpleAdapter bondAdapter;

    private void refreshBondList() {

        savedBonds = loadBondList(context);

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        int listSize = savedBonds.size();

        for(int i = 0 ; i < listSize; i++) {
            HashMap<String,String> map = new HashMap<String, String>();

            int subListSize = savedBonds.get(i).size();

            // Element 0 fills deviceName. Element 1 fills the address and a "1"/"0" flag from
            // isSelected; getView turns that flag into a label and colour.
            for (int j = 0; j < subListSize; j++) {
                String item = savedBonds.get(i).get(j);
                switch (j) {
                    case 0:
                        map.put("deviceName", item);
                        break;
                    case 1:
                        map.put("deviceAddress_", item);
                        map.put("deviceSelect", isSelected(item) ? "1" : "0");
                        break;
                    default:
                        break;
                }
            }
            listItem.add(map);
        }


        // Only the name and the selection flag are bound to views. The address is read back from
        // savedBonds when a row is clicked.
        String[] from = new String[] {"deviceName", "deviceSelect"};
        int[] to = new int[] { R.id.device_name, R.id.device_select};

        bondAdapter = new SimpleAdapter(context, listItem, R.layout.bluetooth_item, from, to) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView device_select = (TextView) view.findViewById(R.id.device_select);

                // super.getView has just bound the raw "1" or "0" into device_select, including on
                // a recycled view, so the text can be tested and replaced here each time.
                if (device_select.getText().equals("1")) {
                    device_select.setText("已选中");
                    device_select.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    device_select.setText("未选中");
                    device_select.setTextColor(context.getResources().getColor(R.color.orders_txt1));
                }

                //删除绑定
                Button btn = (Button)view.findViewById(R.id.device_del);
                // position is the row this view was built for. Deleting removes that index from
                // savedBonds, persists the shorter list and rebuilds the adapter, which renumbers
                // the rows for the next click. bondedDevices is trimmed at the same index only if
                // it holds any devices.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bondedDevices.size() > 0) {
                            bondedDevices.remove(position);
                        }

                        savedBonds.remove(position);

                        saveBondList(context, savedBonds);
                        refreshBondList();

                        Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
                    }
                });

                return view;
            }
        };

        bondListView.setAdapter(bondAdapter);


        bondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Name and address come from savedBonds at the clicked position. The address is
                // persisted as the selection; the work thread connects only when WorkService
                // reports ready, and otherwise the stored address alone records the choice.
                String deviceName = savedBonds.get(position).get(0);
                String deviceAddress = savedBonds.get(position).get(1);

                saveSelectedAddress(context, deviceAddress);

                if (WorkService.isReady) {
                    WorkService.workThread.connect(deviceAddress);
                }

                Toast.makeText(context, "已选中“" + deviceName + "”打印机\n请重新点击“打印” ！", Toast.LENGTH_SHORT).show();

                activity.finish();
            }
        });

    }


    private boolean isSelected(String Address) {

        // A null selection matches no row.
        if(selectedAddress != null && selectedAddress.equals(Address)) {
            return true;
        }
        return false;
    }


    private void saveAndRefresh() {
        // Overwrites the stored list with the in-memory bondedDevices, then redraws from storage
        // so the screen shows what was saved.
        saveBondedDevices(context, bondedDevices);
        refreshBondList();
    }


    /**
     * 刷新未绑定列表
     */
    private void refreshUnbondList() {

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        // Row positions in unbondListView match indexes in unbondedDevices, which the click
        // handler below relies on.
        int listSize = unbondedDevices.size();

        System.out.println("未绑定设备数量：" + listSize);

        for(int i = 0 ; i < listSize; i++) {
            HashMap map = new HashMap<String,String>();
            map.put("deviceName", unbondedDevices.get(i).getName());
            listItem.add(map);
        }

        //生成适配器的Item和动态数组对应的元素
        String[] from = new String[] {"deviceName"};
        int[] to = new int[] { R.id.device_name };
        SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.bluetooth_unitem, from, to);

        unbondListView.setAdapter(adapter);

        unbondListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){

                // createBond is invoked through reflection. The device moves to bondedDevices as
                // soon as the call returns, without waiting for pairing to complete. Then the
                // stored bond list and this list are both redrawn. An exception from the lookup or
                // the invoke only shows the failure toast and leaves both lists unchanged.
                try{
                    // 通过反射调用 createBond 发起配对
                    Method autoBondMeth = BluetoothDevice.class.getMethod("createBond");
                    autoBondMeth.invoke(unbondedDevices.get(arg2));

                    bondedDevices.add(unbondedDevices.get(arg2));
                    unbondedDevices.remove(arg2);

                    saveAndRefresh();
                    refreshUnbondList();
                }
                catch(Exception e){
                    Toast.makeText(context, "配对失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 打开蓝牙
     */
    public void requestEnable(Activity context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The dialog's outcome reaches this controller through the state-change broadcast handled
        // by the receiver.
        context.startActivityForResult(intent, 1);
    }

    /**
     * 关闭蓝牙
     */
    public void disable() {
        // Switches the adapter off without user confirmation. The buttons change once the
        // state-change broadcast reports STATE_OFF.
        bluetoothAdapter.disable();
    }

    /**
     * 判断蓝牙是否打开
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 搜索蓝牙设备
     */
    public void startSearch() {

        // Both lists start empty for each scan. When discovery finishes, the stored bond list is
        // overwritten with the paired devices found in this scan plus any paired since.
        bondedDevices.clear();
        unbondedDevices.clear();
        bluetoothAdapter.startDiscovery();
    }

    /**
     * 添加未绑定蓝牙设备
     */
    public void addUnbonded(BluetoothDevice unBonded) {
        System.out.println("未绑定设备名称：" + unBonded.getName());

        // BluetoothDevice equality compares addresses, so a device reported more than once during
        // a scan is added only once.
        if (!unbondedDevices.contains(unBonded)) {
            unbondedDevices.add(unBonded);
        }
    }

    /**
     * 添加已绑定蓝牙设备
     */
    public void addBonded(BluetoothDevice bonded) {
        System.out.println("已绑定设备名称：" + bonded.getName());

        if (!bondedDevices.contains(bonded)) {
            bondedDevices.add(bonded);
        }
    }

    /** 广播接收器 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Kept across broadcasts so the dialog opened when discovery starts can be dismissed when
        // it finishes. It stays null if no start broadcast was received.
        ProgressDialog progressDialog = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Already-paired devices go to bondedDevices, which is saved as the stored list at
                // the end of discovery. All others wait in unbondedDevices for the user to pair
                // them.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    addBonded(device);
                } else {
                    addUnbonded(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                progressDialog = ProgressDialog.show(context, "请稍等...", "搜索蓝牙设备中...",
                        true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                System.out.println("设备搜索完毕");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The unbonded list is drawn first. Then bondedDevices replaces the stored list
                // and the bond list is redrawn.
                refreshUnbondList();

                saveAndRefresh();

            }
            // Checked separately from the chain above. Intermediate states such as turning on or
            // turning off leave the UI unchanged.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    System.out.println("--------打开蓝牙-----------");
                    openButton.setText("关闭蓝牙");
                    searchButton.setEnabled(true);
                    bondListView.setEnabled(true);
                    unbondListView.setEnabled(true);
                } else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    System.out.println("--------关闭蓝牙-----------");
                    openButton.setText("打开蓝牙");
                    searchButton.setEnabled(false);
                    bondListView.setEnabled(false);
                    unbondListView.setEnabled(false);
                }
            }
        }
    };
}
