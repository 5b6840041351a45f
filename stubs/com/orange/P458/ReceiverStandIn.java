/*
 * Answers the TPMS app over Robolectric's Bluetooth shadows from public fields that tests set and
 * read: four tires, the held targets, sensor index, OTO and a log of frames received. advertise()
 * puts a scan record listing the TPMS service and name into the LE scanner. When the app connects,
 * the interceptor builds a TPMS service with notify, write and OTA-mode characteristics, plus a
 * device-information service of read-only strings. It then wraps the app's GATT callback so that
 * writes are forwarded to the app and also decoded. Frames are ten bytes: 0x55, seven bytes, the
 * XOR of the first eight, then 0x0A. Frames that fail these checks are dropped without an answer.
 * Replies and unasked frames are posted to the main looper, so they reach the app only when a test
 * idles it. Only send frames after a connection, because gatt and notify are set on connect.
 */
package com.orange.P458;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the TPMS receiver device (not the app's code). It advertises the TPMS service over
 * Robolectric's Bluetooth shadows, serves the device-information strings and answers the 10-byte
 * frames written to it from its own state: four tires, the stored targets, sensor index and OTO.
 */
public class ReceiverStandIn {
    public static final String ADDRESS = "00:1C:97:12:34:56";
    public static final String NAME = "TPMS UR";
    static final UUID SERVICE = TPMSService.TPMS_SERVICE;
    static final UUID NOTIFY = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    static final UUID OTA_MODE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");
    static final UUID WRITE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");

    /** Per tire, index position - 1 (FR, RR, RL, FL): kPa, °C, status nibble, battery nibble. */
    public final int[] pressure = {240, 240, 240, 240};
    public final int[] temperature = {25, 25, 25, 25};
    public final int[] status = new int[4];
    public final int[] battery = {5, 5, 5, 5};
    public final byte[][] ids = new byte[4][];
    /** Targets held by the receiver: front and rear kPa, temperature limit °C. */
    public int front = 220;
    public int rear = 230;
    public int tempLimit = 75;
    public int sensorIdx = 0;
    public int oto = 0;
    /** Every valid frame written by the app, oldest first. */
    public final List<byte[]> received = new ArrayList<>();
    /** The last value written to the OTA-mode characteristic. */
    public byte[] otaMode;
    /** How many more A4 frames are answered; then the receiver is silent to A4. */
    public int a4Answers = Integer.MAX_VALUE;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public ReceiverStandIn() {
        for (int i = 0; i < 4; i++) {
            ids[i] = new byte[] {0x12, 0x34, 0x56, (byte) (i + 1)};
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Puts one advertisement in the LE scanner, seen by the next scan that starts. */
    public void advertise() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(2);
        adv.write(0x01);
        adv.write(0x06);
        adv.write(17);
        adv.write(0x07);
        long lsb = SERVICE.getLeastSignificantBits();
        long msb = SERVICE.getMostSignificantBits();
        for (int k = 0; k < 8; k++) adv.write((int) (lsb >> (8 * k)));
        for (int k = 0; k < 8; k++) adv.write((int) (msb >> (8 * k)));
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        adv.write(name.length + 1);
        adv.write(0x09);
        adv.write(name, 0, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, 0);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService tpms = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        tpms.addCharacteristic(notify);
        tpms.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        tpms.addCharacteristic(new BluetoothGattCharacteristic(OTA_MODE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadow.addDiscoverableService(tpms);
        shadow.allowCharacteristicNotification(notify);

        BluetoothGattService dis = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] info = {{"2a29", "Stand-in Maker"}, {"2a24", "RX-STANDIN"}, {"2a25", "SN000123"}, {"2a27", "HW1.0"},
                {"2a26", "FW2.1"}, {"2a28", "SW1.0"}, {"2a23", "SYSID"}, {"2a2a", "CERT"}, {"2a50", "PNP"}};
        for (String[] entry : info) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                    UUID.fromString("0000" + entry[0] + "-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
            c.setValue(entry[1]);
            dis.addCharacteristic(c);
        }
        shadow.addDiscoverableService(dis);

        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int s, int state) {
                app.onConnectionStateChange(g, s, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int s) {
                app.onServicesDiscovered(g, s);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                app.onCharacteristicRead(g, c, s);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) {
                app.onDescriptorWrite(g, d, s);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                app.onCharacteristicWrite(g, c, s);
                if (WRITE.equals(c.getUuid())) {
                    receive(c.getValue().clone());
                } else if (OTA_MODE.equals(c.getUuid())) {
                    otaMode = c.getValue().clone();
                }
            }
        });
        handler.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    /** The receiver drops the link, as when it is switched off. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    public void sendLoss(int pos) {
        send(0xB7, pos, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
    }

    public void sendAlert() {
        send(0xBE, 0x01, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
    }

    public void sendCounter(int pos, int count) {
        send(0xBC, pos, 0xFF, count >> 16, count >> 8, count, 0xFF);
    }

    /** Sends B5 for one tire from its state, unasked, as the receiver does on new sensor data. */
    public void sendTire(int pos) {
        send(tireFrame(0xB5, pos));
    }

    private int[] tireFrame(int cmd, int pos) {
        int i = pos - 1;
        return new int[] {cmd, pos, temperature[i] + TPMSMainActivity.TEMP_OFFSET, pressure[i] >> 8, pressure[i],
                (status[i] << 4) | battery[i], 0xFF};
    }

    private void receive(byte[] f) {
        if (f.length != 10 || (f[0] & 0xFF) != 0x55 || f[9] != 0x0A) {
            return;
        }
        byte sum = 0;
        for (int k = 0; k < 8; k++) sum ^= f[k];
        if (sum != f[8]) {
            return;
        }
        received.add(f);
        int pos = f[2] & 0xFF;
        switch (f[1] & 0xFF) {
            case 0xA4:
                if (a4Answers-- <= 0) {
                    return;
                }
                int value = f[3] & 0xFF;
                int rw = f[4] & 0xFF;
                if (pos == 3) {
                    // The sensor index is echoed with the read/write byte, as the targets are.
                    sensorIdx = value;
                    send(0xB4, 3, sensorIdx, rw, 0xFF, 0xFF, 0xFF);
                } else if (pos == 4) {
                    if (rw == 2) oto = value;
                    send(0xB4, 4, oto, rw, 0xFF, 0xFF, 0xFF);
                } else if (pos == 1 || pos == 2) {
                    if (rw == 2) {
                        tempLimit = value - TPMSMainActivity.TEMP_OFFSET;
                        int kpa = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
                        if (pos == 1) front = kpa; else rear = kpa;
                    }
                    int kpa = pos == 1 ? front : rear;
                    send(0xB4, pos, tempLimit + TPMSMainActivity.TEMP_OFFSET, rw, kpa >> 8, kpa, 0xFF);
                }
                break;
            case 0xA6:
                if (pos >= 1 && pos <= 4) send(tireFrame(0xB6, pos));
                break;
            case 0xA1:
                if (pos >= 1 && pos <= 4) {
                    byte[] id = ids[pos - 1];
                    send(0xB1, pos, id[0], id[1], id[2], id[3], 0xFF);
                }
                break;
            case 0xA2:
                if (pos >= 1 && pos <= 4) ids[pos - 1] = new byte[] {f[3], f[4], f[5], f[6]};
                send(0xB2, pos, f[3], f[4], f[5], f[6], f[7]);
                break;
            case 0xA3:
                send(0xB3, f[2], f[3], f[4], f[5], f[6], f[7]);
                break;
            case 0xD1:
                for (int p = 1; p <= 4; p++) {
                    byte[] id = ids[p - 1];
                    send(0xD1, p, id[0], id[1], id[2], id[3], 0xFF);
                }
                break;
            default:
                break;
        }
    }

    private void send(int... cmd) {
        byte[] f = new byte[10];
        f[0] = 0x55;
        for (int k = 0; k < 7; k++) f[k + 1] = (byte) cmd[k];
        for (int k = 0; k < 8; k++) f[8] ^= f[k];
        f[9] = 0x0A;
        handler.post(() -> {
            notify.setValue(f);
            app.onCharacteristicChanged(gatt, notify);
        });
    }
}
