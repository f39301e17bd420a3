/*
 * Shows one list of Bluetooth devices: the device chosen last time first, then paired devices,
 * then unpaired devices found by discovery, each row a map with keys ItemImage, ItemTitle and
 * ItemText, where ItemText holds the address. onCreate fills the list in that order and starts
 * discovery at once; mReceiver adds each new unpaired device and switches the status text when
 * discovery ends. Tapping a row cancels discovery, stops the shared Bluetooth service if a
 * different device was chosen before, remembers the row in lastDevice, connects and finishes with
 * RESULT_OK. lastDevice is static, so the choice carries over to the next time the page opens.
 */
package com.solritro.citroen.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Lists paired devices and devices detected in the area by discovery.
 * When a device is chosen by the user, it is connected through the
 * shared Bluetooth service and this Activity finishes.
 */
public class InsertFindBTDeviceActivity extends BaseActivity {

    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    //上次选中的设备；刷新列表时保留在列表中，并从已配对设备中过滤掉同一地址的设备
    public static HashMap<String, Object> lastDevice = new HashMap<String, Object>();
    public static boolean isSuccess = true;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the live instance or is null.
     */
    public static InsertFindBTDeviceActivity _instance = null;


    private ImageButton btn_back;
    private TextView text_view;


    // Member fields
    private BluetoothAdapter mBtAdapter;

    /**
     * a list of bluetooth device
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Binds each map's ItemImage, ItemTitle and ItemText values to the matching views of the row
     * layout.
     */
    private SimpleAdapter listItemAdapter;
    private ListView newDevicesListView;
    private ProgressBar progressbar;
    private TextView txtTitleView;

    /**
     * Set when a row is tapped so the discovery-finished broadcast does not replace the connecting
     * status with the found status.
     */
    private boolean ItemClik = false;
    private int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        setContentView(R.layout.insert_find_device);

        // Set result CANCELED in case the user backs out
        setResult(RESULT_CANCELED);

        // Find and set up the ListView for the devices
        newDevicesListView = (ListView) findViewById(R.id.new_devices);
        listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.insert_device_name,
                new String[]{"ItemImage", "ItemTitle", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemTitle, R.id.ItemText}
        );


        newDevicesListView.setAdapter(listItemAdapter);


        //搜索过程中每发现一个设备就会发出一个广播
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both actions; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        this.registerReceiver(mReceiver, filter);
        _instance = this;

        //扫描完成后的广播，用于更新界面
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Set up the onclick of the device list
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);


        // The remembered device goes in first so it sits at the top; setpairedDevice skips its
        // address so it is not listed twice.
        if (!lastDevice.isEmpty()) {
            listItem.add(lastDevice);
        }
        // Get a set of currently paired devices
        setpairedDevice();

        btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
        btn_back.setOnClickListener(new View.OnClickListener() {
            //点击后关闭界面
            public void onClick(View v) {

                finish();
            }

        });


        text_view = (TextView) findViewById(R.id.Text1);
        text_view.setText("正在查找您的导航仪");
        newDevicesListView.setEnabled(true);
        progressbar = (ProgressBar) findViewById(R.id.bluetooth_progressbar);
        btn_back.setEnabled(true);
        ItemClik = false;
        // Discovery starts right away; found devices and the end of the scan both arrive in
        // mReceiver.
        doDiscovery();//直接搜索

        txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
        txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_device));

        newDevicesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动停止时获取当前位置
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The first visible row, saved when the list comes to rest, is restored whenever
                    // the list is refreshed, so new items do not jump the view.
                    mPosition = newDevicesListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();
            //连接中，返回按钮和列表不能点击
            LinkState();

            ItemClik = true;

            try {
                // The address is read from the tapped row's text view, and the row data from
                // listItem at the same position.
                TextView tv = (TextView) v.findViewById(R.id.ItemText);
                String address = tv.getText().toString();
                // Choosing a different address than last time forgets the old one and stops the
                // shared service first; choosing the same one connects again without stopping. For
                // example, with device A remembered, tapping device B clears lastDevice, stops the
                // service and then stores B's row.
                if (!lastDevice.isEmpty()) {
                    if (!address.equals(lastDevice.get("ItemText"))) {
                        lastDevice.clear();
                        NaviAsstApp.getShareBTService().stop();
                    }
                }
                // Copies the row's keys into lastDevice so the choice survives after this page
                // closes.
                lastDevice.putAll(listItem.get(position));
                BluetoothDevice device = NaviAsstApp.getShareBTService().getRemoteDevice(address);
                NaviAsstApp.getShareBTService().connect(device);
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //只处理未配对的设备
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {


                    // Only unbonded devices reach here; bonded ones are already listed by
                    // setpairedDevice.
                    map.put("ItemImage", R.drawable.icon_setting_daohang);
                    String devicename = device.getName();
                    String deviceadress = device.getAddress();
                    // A null name or address becomes an empty string so the equals checks below
                    // cannot throw.
                    if (devicename == null) {
                        devicename = "";
                    }
                    if (deviceadress == null) {
                        deviceadress = "";
                    }
                    map.put("ItemTitle", devicename);
                    map.put("ItemText", deviceadress);

                    //排除重复的
                    boolean isFind = false;
                    // A row counts as a duplicate only if both address and title match, so a
                    // device first seen with no name ("") and later with a name is added a second
                    // time.
                    for (int i = 0; i < listItem.size(); i++) {
                        if (deviceadress.equals(listItem.get(i).get("ItemText")) &&
                                devicename.equals(listItem.get(i).get("ItemTitle"))) {
                            isFind = true;
                        }
                    }

                    //过滤  结果列表中名字和地址都相同的设备
                    if (isFind == false) {

                        listItem.add(map);
                        // After the list changes, the view jumps back to the first row that was
                        // visible when scrolling last stopped.
                        listItemAdapter.notifyDataSetInvalidated();
                        newDevicesListView.setSelection(mPosition);

                    }
                }

                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                // Skipped after a tap so the connecting state set by LinkState stays on screen.
                if (ItemClik == false)
                    FindFinishState();

                setTitle(R.string.select_device);
                // With no rows at all, the status text reports that nothing was found.
                if (listItem.size() == 0) {
                    text_view.setText(getResources().getText(R.string.none_found).toString());
                }


            }
        }
    };

    //连接中，按钮等等都不能使用
    private void LinkState() {
        progressbar.setVisibility(View.VISIBLE);
        text_view.setText("正在连接导航仪");
        newDevicesListView.setEnabled(false);
        btn_back.setEnabled(false);

    }

    //查找结束后隐藏进度条
    private void FindFinishState() {
        progressbar.setVisibility(View.GONE);
        text_view.setText("已找到以下设备");
    }

    //查找当前配对的设备
    private void setpairedDevice() {
        //过滤掉上次选中的设备
        //mBtAdapter.getBondedDevices() 该方法枚举所有的已配对设备。

        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        //判断是否为空，不为空开始遍历
        if (pairedDevices.size() > 0) {
            // Any bonded device whose address matches lastDevice is skipped, because that row was
            // already added first in onCreate.
            for (BluetoothDevice device : pairedDevices) {
                if (!lastDevice.isEmpty()) {
                    if (device.getAddress().equals(lastDevice.get("ItemText"))) {
                        continue;
                    }
                }


                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("ItemImage", R.drawable.icon_setting_daohang);
                // Unlike the discovery path, the name is stored here as returned, without
                // replacing null.
                map.put("ItemTitle", device.getName());
                map.put("ItemText", device.getAddress());

                listItem.add(map);
                listItemAdapter.notifyDataSetInvalidated();
                newDevicesListView.setSelection(mPosition);
            }
        }
    }

    // 开始查找蓝牙设备
    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        progressbar.setVisibility(View.VISIBLE);
        // An ongoing scan is cancelled first so startDiscovery begins a fresh one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();//系统开始查找设备
    }

    @Override
    protected void onPause() {
        // UserData is written to preferences each time the page leaves the foreground, including
        // when finish() runs after a connect.
        UserData.getInstance().saveToPreference();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            // Discovery is adapter-wide, so it is cancelled here rather than left running after
            // the page closes.
            mBtAdapter.cancelDiscovery();
        }
        _instance = null;
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }
}
