/*
 * Waits for a BLE advertisement from one device, whose address arrives in the launching intent,
 * then finishes with a result code that tells the caller what happened. onCreate reads the
 * address, an optional name and an optional list of service UUID strings from the extras, sets the
 * header text and starts scanning through scanLeDevice. Results from the API 21+ ScanCallback and
 * from the older LeScanCallback both reach addDevice. On the first address match, addDevice stops
 * the scan and finishes with RESULT_OK, while the two buttons stop the scan and finish with
 * RESULT_CANCELED or RST_SCAN. onDestroy stops the scan again and detaches the view tree.
 */
package com.orange.P458;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.orange.orangep458.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DirectConnectActivity extends Activity {
	public final static String TAG = "DirectConnectActivity";
	private final boolean DEBUG = true;
	private BluetoothAdapter mBtAdapter;
	private BluetoothDevice mDevice = null;
	
	/**
	 * Intent extra keys; the address read through BDADDR is the one addDevice compares against,
	 * and the BDNAME value, when present, replaces the device name in the header.
	 */
	public static final String BDADDR = "com.ble.directconnect.BDADDR";
	public static final String BDNAME = "com.ble.directconnect.BDNAME";
	public static final String DC_TITLE = "com.ble.spservice.DC_TITLE";
	/**
	 * RST_CANCEL is 0, the same value as the Activity.RESULT_CANCELED that the cancel button sets.
	 */
	public static int RST_CANCEL = 0;
	public static int RST_SCAN = 1;

	private String mBDaddr = null;
	private String mBDname = null;
	private String DcMessage = null;
	private int SRVsize = 0;
	/**
	 * Set to 1 when any requested UUID equals the DFU service UUID; it forces an unfiltered scan
	 * and makes the legacy callback parse advertisement data.
	 */
	private int mOTAUUID = 0;
	
	/**
	 * Legacy scan filter; onCreate replaces it with one parsed UUID per string in the SRV_UUID
	 * extra.
	 */
	UUID[] SCANUUID = new UUID[1];
	Button btn_cancel;
	Button btn_scan;
	
	private String[] UUIDStr;
	/**
	 * Becomes true on the first address match, so the stop-and-finish step runs at most once even
	 * when callbacks keep arriving.
	 */
	private boolean exitEnable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.d(TAG, "onCreate");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.connect_title_bar);
		setContentView(R.layout.direct_connect);
		// Touches outside the window don't close it, so the activity ends only through a button, a
		// match or back.
		setFinishOnTouchOutside(false);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// getExtras returns null when the intent carries none, so the launching intent must supply
		// extras.
		Bundle Extrasbd = getIntent().getExtras();
		if (DEBUG) Log.i(TAG, "onCreate " + Extrasbd.getString(DirectConnectActivity.BDADDR));
		mBDaddr = Extrasbd.getString(DirectConnectActivity.BDADDR);
		mBDname = Extrasbd.getString(DirectConnectActivity.BDNAME);
		if (DEBUG) Log.d(TAG, "onCreate SRVsize " + SRVsize);
		mOTAUUID = 0;
		// Two strings give SRVsize 2 and a two-slot SCANUUID; UUID.fromString throws
		// IllegalArgumentException on a malformed string.
		if( Extrasbd.getStringArray("com.ble.spservice.SRV_UUID") != null ){ 
			UUIDStr = Extrasbd.getStringArray("com.ble.spservice.SRV_UUID");
			SRVsize = UUIDStr.length;
			SCANUUID = new UUID[SRVsize];
			if (DEBUG) Log.d(TAG, "onCreate SRVsize " + SRVsize);
			for (int i = 0; i < SRVsize; i++)
			{
				SCANUUID[i] = UUID.fromString(UUIDStr[i]);
				if (SCANUUID[i].equals(OTAService.DFU_SERVICE_UUID))
				{
					mOTAUUID = 1;
				}
				if (DEBUG) Log.d(TAG, "onCreate UUIDStr " + UUIDStr[i]);
				if (DEBUG) Log.d(TAG, "onCreate UUIDStr " + UUID.fromString(UUIDStr[i]));
			}
		}
		
		// getRemoteDevice throws IllegalArgumentException for a badly formatted address; mDevice
		// is used only for the header when no name was passed.
		if (mBDaddr != null) {
			mDevice = mBtAdapter.getRemoteDevice(mBDaddr);
		}
		
		TextView connectTv = (TextView) findViewById(R.id.connect_device);
		if (mOTAUUID == 1)
		{
			DcMessage = "Connecting the \r\nTPMS UR OTA Mode\r\n\r\n";
		}else {
			DcMessage = "Connecting the paired\r\nTPMS Universal Receiver\r\n\r\n";
		}	
		if (mBDname == null){
			connectTv.setText(DcMessage + mDevice.getName());	
		}else {
			connectTv.setText(DcMessage + mBDname);
		}
		scanLeDevice(true);
		
		((Button) findViewById(R.id.btn_cancel)).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN stops the scan as soon as the button is pressed; ACTION_UP sets the
				// result and finishes, then falls through to the shared return true.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (DEBUG) Log.d(TAG, "btn_cancel ACTION_DOWN");
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							BluetoothLeScanner mLEScanner = mBtAdapter.getBluetoothLeScanner();
							mLEScanner.stopScan(mScanCallback);
						} else {
							mBtAdapter.stopLeScan(mLeScanCallback);
						}	
						return true;
					case MotionEvent.ACTION_UP:
						setResult(Activity.RESULT_CANCELED);
						finish();
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}				
			
		});
		
		((Button) findViewById(R.id.btn_scan)).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same press and release handling as the cancel button, but the result is
				// RST_SCAN.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (DEBUG) Log.d(TAG, "btn_scan ACTION_DOWN");
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							BluetoothLeScanner mLEScanner = mBtAdapter.getBluetoothLeScanner();
							mLEScanner.stopScan(mScanCallback);
						} else {
							mBtAdapter.stopLeScan(mLeScanCallback);
						}
						return true;
					case MotionEvent.ACTION_UP:
						// RST_SCAN (1) can be told apart from RESULT_CANCELED (0) and
						// RESULT_OK (-1).
						setResult(RST_SCAN);
						finish();
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}				
			
		});

	}
	
	/**
	 * With enable false, stops whichever scan API matches the platform level; with enable true,
	 * chooses between a filtered and an unfiltered scan.
	 */
	private void scanLeDevice(final boolean enable) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			BluetoothLeScanner mLEScanner = mBtAdapter.getBluetoothLeScanner();

			if (enable == true){
				// A service filter is used only when a UUID list was passed and OTA mode is off;
				// when the TPMSMainActivity flag is set, the scan stays unfiltered and the legacy
				// callback checks the advertisement itself.
				if((UUIDStr != null) && (mOTAUUID != 1))
				{
					if (TPMSMainActivity.misSamsungS3)
					{
						mLEScanner.startScan(mScanCallback);
					}
					else
					{
						// Only UUIDStr[0] becomes a filter here, so with three UUIDs passed,
						// devices are matched on the first alone.
						ScanSettings settings = new ScanSettings.Builder()
								.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
						List<ScanFilter> filters = new ArrayList<ScanFilter>();

						ScanFilter.Builder builder = new ScanFilter.Builder();
						builder.setServiceUuid(ParcelUuid.fromString(UUIDStr[0]));
						ScanFilter filter = builder.build();
						filters.add(filter);
						mLEScanner.startScan(filters, settings, mScanCallback);
					}
				}else{		
					mLEScanner.startScan(mScanCallback); //SCAN_ALL
				}		  
			}else{
				mLEScanner.stopScan(mScanCallback);
			}
		} else {
			if (enable == true){

				if((UUIDStr != null) && (mOTAUUID != 1))
				{
					if (TPMSMainActivity.misSamsungS3)
					{
						mBtAdapter.startLeScan(mLeScanCallback);
					}
					else
					{
						// The legacy path filters by the whole SCANUUID array, not just its first
						// entry.
						mBtAdapter.startLeScan(SCANUUID,mLeScanCallback);
					}
				}else{
				 mBtAdapter.startLeScan(mLeScanCallback);
				}	
			}else{
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
		}		
	}
	
	/**
	 * onScanResult hands each result straight to addDevice with no parsing; batch results and scan
	 * failures only call super, so after a failure the activity waits for a button or back.
	 */
	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		@SuppressLint("NewApi") 
		public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
			super.onScanResult(callbackType, result);
			addDevice(result.getDevice(), result.getRssi());
		}

		@Override
		@SuppressLint("NewApi") 
		public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
			super.onBatchScanResults(results);
		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
		}
	};
	
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

				// In OTA mode a device is kept only if its advertisement decodes against the DFU
				// UUID and is a valid sensor; the flag branch checks the TPMS service the same
				// way; otherwise every device is forwarded.
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						byte[] scanRecord) {
					
					if (device == null) return;

					if ( mOTAUUID == 1)
					{
						ScannerServiceParser mServiceParser = ScannerServiceParser.getParser();
						try {
							mServiceParser.decodeDeviceAdvData(scanRecord,OTAService.DFU_SERVICE_UUID);
							if (mServiceParser.isValidSensor())
							{
								addScannedDevice(device, rssi);
							}
						} catch (Exception e) {
							// A decoding exception is logged and the device is skipped.
							if (DEBUG) Log.e(TAG,"Invalid data in Advertisement packet " + e.toString());
						}
					}

					// When OTA mode and the flag are both on, one device can be added twice;
					// exitEnable makes the second call do nothing.
					if (TPMSMainActivity.misSamsungS3)
					{
						ScannerServiceParser mServiceParser = ScannerServiceParser.getParser();
						try {
							mServiceParser.decodeDeviceAdvData(scanRecord,TPMSService.TPMS_SERVICE);
							if (mServiceParser.isValidSensor())
							{
								addScannedDevice(device, rssi);
							}
						} catch (Exception e) {
							if (DEBUG) Log.e(TAG,"Invalid data in Advertisement packet " + e.toString());
						}
					}
					else if (mOTAUUID != 1)
					{	
						addScannedDevice(device, rssi);
					}
				}
			};


	/**
	 * Posts to the UI thread, so addDevice, and the finish it may call, run there.
	 */
	private void addScannedDevice(final BluetoothDevice device, final int rssi) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				addDevice(device, rssi);
			}
		});
	}

	private void addDevice(BluetoothDevice device, int rssi) {
		if (DEBUG) Log.d(TAG, "addDevice " + device.getAddress() + " =? " + mBDaddr);

		// matches compares the whole string and is case-sensitive; a colon-separated hex address
		// has no regex metacharacters, so "00:11:22:33:44:55" matches only itself.
		if (device.getAddress().matches(mBDaddr)){
			if (!exitEnable)
			{
				exitEnable = true;
				if (DEBUG) Log.d(TAG, "addDevice found " + device.getAddress() + " " + mBDaddr);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					BluetoothLeScanner mLEScanner = mBtAdapter.getBluetoothLeScanner();
					mLEScanner.stopScan(mScanCallback);
				} else {
					mBtAdapter.stopLeScan(mLeScanCallback);
				}				
				// RESULT_OK tells the caller the wanted device was seen nearby.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}


	}
	
	public void onStop() 
	{
		if (DEBUG) Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	public void onDestroy()
	{
		if (DEBUG) Log.d(TAG, "onDestroy()");	
		// Leaving before a match (back key) ends the scan too.
		scanLeDevice(false);
		// Needs directconnect_layout in the inflated layout, or view would be null inside
		// unbindDrawables.
		unbindDrawables(findViewById(R.id.directconnect_layout));
		System.gc();
		super.onDestroy();
	}
	
	// Releases drawable callbacks and child views so the view tree can be collected.
	private void unbindDrawables(View view) {
		  if (view.getBackground() != null) {
			  view.getBackground().setCallback(null);
			  }    	
		  // AdapterView is skipped because its removeAllViews throws
		  // UnsupportedOperationException; children are visited before removal so every nested
		  // background is detached.
		  if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			  for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				  unbindDrawables(((ViewGroup) view).getChildAt(i));
			  }
			  ((ViewGroup) view).removeAllViews();
		  }
		}	

}
