/*
 * A bound service: a client gets it through LocalBinder, calls initialize, then TPMSconnect or
 * ReconnectScan. The GATT callback turns each event into a local broadcast. A connection starts
 * service discovery, and discovery success is announced. enableSPSNotification writes the notify
 * descriptor, and SRV_RDY follows. Each notification goes out as TPMS_AVA with its bytes, reads of
 * device info characteristics go out as GET_ intents, and each write completion goes out as
 * ACTION_SPS_WR. mTPMSBluetoothGatt is the shared connection: TPMSconnect sets it and close clears
 * it.
 */
package com.orange.P458;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

/**
 * Bound Bluetooth LE service for the TPMS receiver. It owns the GATT connection and reports every
 * event to TPMSMainActivity as a local broadcast.
 */
public class TPMSService extends Service {
    public static final String TAG = "TPMSService";
    /**
     * Gates the log lines in TPMSconnect and onConnectionStateChange.
     */
    private static final boolean DEBUG = true;

    /**
     * The notify, OTA mode and write characteristics below sit under this service, and
     * getTPMSCharacteristic finds them there.
     */
    public static final UUID TPMS_SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    private static final UUID TPMS_NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    private static final UUID TPMS_OTA_MODE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");
    private static final UUID TPMS_WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    /**
     * Holds the characteristics that readDeviceInfo reads; CCC_DESCRIPTOR is the descriptor
     * written to switch notifications on.
     */
    private static final UUID DIS_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every action in this class is PREFIX plus a name, except the firmware read, which broadcasts
     * "com.enzy.spservice.GET_fwrev".
     */
    private static final String PREFIX = "com.enzy.TPMSService.";
    public static final String EX_TPMS = PREFIX + "EX_TPMS";

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * disconnect keeps this object while close releases it and sets it to null. After close, every
     * write and notify call only broadcasts DEVICE_DOES_NOT_SUPPORTED.
     */
    public BluetoothGatt mTPMSBluetoothGatt;
    /**
     * Set before the scan starts and cleared before it stops. The callback and the stop branch
     * both test it, so a late result cannot connect twice.
     */
    private boolean mScanning = false;

    public class LocalBinder extends Binder {
        TPMSService getService() {
            return TPMSService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Must run before TPMSconnect and ReconnectScan, which both return early while the adapter is
     * null.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public boolean TPMSconnect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (DEBUG) Log.d(TAG, "TPMSconnect " + address);
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is a direct connection attempt. The result arrives in
        // onConnectionStateChange.
        mTPMSBluetoothGatt = device.connectGatt(this, false, mTPMSGattCallback);
        return mTPMSBluetoothGatt != null;
    }

    public void disconnect() {
        if (mTPMSBluetoothGatt != null) {
            mTPMSBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mTPMSBluetoothGatt != null) {
            mTPMSBluetoothGatt.close();
            mTPMSBluetoothGatt = null;
        }
    }

    /**
     * Scans for the paired receiver and connects as soon as it advertises; false stops the scan.
     */
    public void ReconnectScan(boolean enable) {
        if (mBluetoothAdapter == null || mBluetoothAdapter.getBluetoothLeScanner() == null) {
            return;
        }
        // With enable true but no stored address, control falls to the else branch, which stops
        // any running scan.
        String address = TPMSMainActivity.getmBDaddr();
        if (enable && address != null) {
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(address).build();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // Set before startScan, so the callback already sees true on the first result.
            mScanning = true;
            mBluetoothAdapter.getBluetoothLeScanner().startScan(Collections.singletonList(filter), settings, mReconnectCallback);
        } else if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mReconnectCallback);
        }
    }

    private final ScanCallback mReconnectCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mScanning) {
                // Stopping first clears mScanning, so further results for the same device are
                // ignored and only one connection is started.
                ReconnectScan(false);
                TPMSconnect(result.getDevice().getAddress());
            }
        }
    };

    /**
     * The format puts the 16-bit number into the base UUID: 0x2A24 gives
     * "00002a24-0000-1000-8000-00805f9b34fb". Returns false without a connection, without the
     * service or the characteristic, or when readCharacteristic refuses. The value arrives later
     * in onCharacteristicRead.
     */
    private boolean readDeviceInfo(int uuid16) {
        if (mTPMSBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService dis = mTPMSBluetoothGatt.getService(DIS_SERVICE);
        if (dis == null) {
            return false;
        }
        BluetoothGattCharacteristic c = dis.getCharacteristic(
                UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid16)));
        return c != null && mTPMSBluetoothGatt.readCharacteristic(c);
    }

    /**
     * Each reader passes one 16-bit number, and onCharacteristicRead maps the same numbers back to
     * intents.
     */
    public boolean read_uuid_read_29(BluetoothDevice device) {
        return readDeviceInfo(0x2A29);
    }

    public boolean read_uuid_read_24(BluetoothDevice device) {
        return readDeviceInfo(0x2A24);
    }

    public boolean read_uuid_read_25(BluetoothDevice device) {
        return readDeviceInfo(0x2A25);
    }

    public boolean read_uuid_read_27(BluetoothDevice device) {
        return readDeviceInfo(0x2A27);
    }

    public boolean read_uuid_read_26(BluetoothDevice device) {
        return readDeviceInfo(0x2A26);
    }

    public boolean read_uuid_read_28(BluetoothDevice device) {
        return readDeviceInfo(0x2A28);
    }

    public boolean read_uuid_read_23(BluetoothDevice device) {
        return readDeviceInfo(0x2A23);
    }

    public boolean read_uuid_read_2A(BluetoothDevice device) {
        return readDeviceInfo(0x2A2A);
    }

    public boolean read_uuid_read_50(BluetoothDevice device) {
        return readDeviceInfo(0x2A50);
    }

    /**
     * No connection, or no TPMS service, broadcasts DEVICE_DOES_NOT_SUPPORTED and returns null. A
     * missing characteristic in a present service returns null without a broadcast.
     */
    private BluetoothGattCharacteristic getTPMSCharacteristic(UUID uuid) {
        BluetoothGattService service =
                mTPMSBluetoothGatt == null ? null : mTPMSBluetoothGatt.getService(TPMS_SERVICE);
        if (service == null) {
            broadcast(new Intent(PREFIX + "DEVICE_DOES_NOT_SUPPORTED"));
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    /**
     * Turns on receiver notifications; SRV_RDY follows once the descriptor is written.
     */
    public void enableSPSNotification() {
        BluetoothGattCharacteristic c = getTPMSCharacteristic(TPMS_NOTIFY);
        if (c == null) {
            return;
        }
        // This turns on local delivery, and the descriptor write tells the receiver to send.
        // Without the descriptor, nothing is written and SRV_RDY never comes.
        mTPMSBluetoothGatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mTPMSBluetoothGatt.writeDescriptor(d);
        }
    }

    public void writeRXCharacteristic(byte[] value) {
        write(TPMS_WRITE, value);
    }

    public void enableSPSOTAMode(byte[] value) {
        write(TPMS_OTA_MODE, value);
    }

    private void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = getTPMSCharacteristic(uuid);
        if (c != null) {
            // A copy of value is passed to setValue, so the caller's array is not the one handed
            // over.
            c.setValue(value.clone());
            mTPMSBluetoothGatt.writeCharacteristic(c);
        }
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public final BluetoothGattCallback mTPMSGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (DEBUG) Log.d(TAG, "onConnectionStateChange " + status + " " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(PREFIX + "GATT_CONNECTED"));
                // Discovery starts on every connection, and GATT_SERVICES_DISCOVERED follows only
                // on success.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Connecting and disconnecting states produce no broadcast.
                broadcast(new Intent(PREFIX + "GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(new Intent(PREFIX + "GATT_SERVICES_DISCOVERED"));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // For a UUID on the base, the top 32 bits hold 0x0000XXXX, so the TPMS UUIDs
            // (0x0783b03e) fall to default and nothing is sent.
            int uuid16 = (int) (c.getUuid().getMostSignificantBits() >>> 32);
            // Read as a string from offset 0, but only the model, serial, hardware and firmware
            // intents carry it.
            String value = c.getStringValue(0);
            Intent intent;
            switch (uuid16) {
                case 0x2A29: intent = new Intent(PREFIX + "GET_manfname"); break;
                case 0x2A24: intent = new Intent(PREFIX + "GET_modelno").putExtra("com.enzy.ble.modelstring", value); break;
                case 0x2A25: intent = new Intent(PREFIX + "GET_serialno").putExtra("com.enzy.ble.serialstring", value); break;
                case 0x2A27: intent = new Intent(PREFIX + "GET_hwrev").putExtra("com.enzy.ble.hwrevstring", value); break;
                case 0x2A26: intent = new Intent("com.enzy.spservice.GET_fwrev").putExtra("com.enzy.ble.fwrevstring", value); break;
                case 0x2A28: intent = new Intent(PREFIX + "GET_swrev"); break;
                case 0x2A23: intent = new Intent(PREFIX + "GET_systemid"); break;
                case 0x2A2A: intent = new Intent(PREFIX + "GET_icdl"); break;
                case 0x2A50: intent = new Intent(PREFIX + "GET_pnpid"); break;
                default: return;
            }
            broadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // Sent whatever the status and whichever characteristic was written.
            broadcast(new Intent(PREFIX + "ACTION_SPS_WR"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            // Only the notify characteristic is forwarded, with its raw bytes under EX_TPMS.
            if (TPMS_NOTIFY.equals(c.getUuid())) {
                broadcast(new Intent(PREFIX + "TPMS_AVA").putExtra(EX_TPMS, c.getValue()));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // A failed descriptor write produces no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(new Intent(PREFIX + "SRV_RDY"));
            }
        }
    };
}
