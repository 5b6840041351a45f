/*
 * Starts a low-latency LE scan in onCreate, filtered by the service UUIDs passed in the extras.
 * Each result with an unseen address is appended to mAddresses and to the adapter together, so a
 * list position maps straight to an address. A tap stops the scan, returns that address and
 * finishes; back also stops the scan.
 */
package com.orange.P458;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.orange.orangep458.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for receivers that advertise the requested services and lists each one once. A tap
 * returns its address as BluetoothDevice.EXTRA_DEVICE.
 */
public class DeviceListActivity extends Activity {
    public static final String TAG = "DeviceListActivity";

    private BluetoothLeScanner mLEScanner;
    /**
     * Runs in step with mAdapter: entry i of each belongs to the same device, and no address
     * appears twice.
     */
    private final List<String> mAddresses = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Touching outside the dialog does not close it, so leaving goes through onItemClick or
        // onBackPressed, and both of these stop the scan.
        setFinishOnTouchOutside(false);
        Bundle extras = getIntent().getExtras();
        // Needs the starting intent to carry extras; if getExtras returns null, this line throws.
        setTitle(extras.getString("com.ble.spservice.DL_TITLE"));

        mAdapter = new ArrayAdapter<>(this, R.layout.tpms_spinner);
        ListView listView = (ListView) findViewById(R.id.new_devices);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLEScanner.stopScan(mScanCallback);
                // The extra is the address String, not a BluetoothDevice, so the caller must read
                // it as a string.
                setResult(Activity.RESULT_OK, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, mAddresses.get(position)));
                finish();
            }
        });

        // With no UUID array, the filter list stays empty and the scan reports every advertiser. A
        // malformed UUID string makes ParcelUuid.fromString throw.
        List<ScanFilter> filters = new ArrayList<>();
        String[] uuids = extras.getStringArray("com.ble.spservice.SRV_UUID");
        if (uuids != null) {
            for (String uuid : uuids) {
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
            }
        }
        mLEScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        mLEScanner.startScan(filters, new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
    }

    /**
     * Instance field initializers run before onCreate, so this callback already exists when
     * startScan gets it.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A low-latency scan reports the same device again and again, so only its first result
            // adds a row. A device with no name shows as "null" above its address.
            if (!mAddresses.contains(device.getAddress())) {
                Log.d(TAG, "found " + device.getAddress());
                mAddresses.add(device.getAddress());
                mAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    public void onBackPressed() {
        mLEScanner.stopScan(mScanCallback);
        super.onBackPressed();
    }
}
