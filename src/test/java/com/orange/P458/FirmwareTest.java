/*
 * Opens the engineer screen on a simulated Wi-Fi connection, which downloads a hex file from a
 * local server into `OtaFile.hex`. The test compares that file byte for byte and feeds it to
 * `openFile`, checking the size and packet count the screen logs. A second download whose link
 * drops must leave no file behind.
 */
package com.orange.P458;

import static com.orange.P458.StartApp.next;
import static com.orange.P458.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** On Wi-Fi the engineer screen downloads OtaFile.hex; openFile counts its packets. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    /** Three 16-byte data records (48 bytes, three 20-byte packets) and the end record. */
    private static final String HEX = ":10000000000102030405060708090A0B0C0D0E0F78\r\n"
            + ":10001000101112131415161718191A1B1C1D1E1F68\r\n"
            + ":10002000202122232425262728292A2B2C2D2E2F58\r\n"
            + ":00000001FF\r\n";

    @Test
    public void downloadsHexOnWifiAndCountsPackets() throws Exception {
        // Served before the engineer screen opens, because opening it starts the download.
        LocalHttpServer.serve(Map.of("/P428F.W/ble_app_template.hex", HEX.getBytes(StandardCharsets.US_ASCII)));
        StartApp.phone();
        TPMSMainActivity main = StartApp.open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected; the download starts only on Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MoreSettingActivity setting = StartApp.fromMore(main, R.id.btn_setting, MoreSettingActivity.class);
        tap(setting.findViewById(R.id.btn_engineer));
        EngineerActivity engineer = next(setting, EngineerActivity.class);

        File hex = new File(engineer.getExternalFilesDir(null), "OtaFile.hex");
        // Waits up to 5000 ms; US-ASCII gives one byte per character, so a full file has exactly
        // `HEX.length()` bytes.
        StartApp.waitFor(() -> hex.exists() && hex.length() == HEX.length(), 5000);
        assertEquals(HEX, new String(Files.readAllBytes(hex.toPath()), StandardCharsets.US_ASCII));

        engineer.openFile(new FileInputStream(hex));
        // The counts are read from the log lines `openFile` writes under `EngineerActivity.TAG`.
        assertTrue(ShadowLog.getLogsForTag(EngineerActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("File Size: 48")));
        assertTrue(ShadowLog.getLogsForTag(EngineerActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("mTotalPackets: 3")));

        // The link drops part way through the next download: no partial file is kept.
        LocalHttpServer.dropLink = true;
        // A shorter body is served, and `dropLink` throws after it is written, so the response
        // never completes normally.
        LocalHttpServer.serve(Map.of("/P428F.W/ble_app_template.hex", HEX.substring(0, 88).getBytes(StandardCharsets.US_ASCII)));
        tap(setting.findViewById(R.id.btn_engineer));
        next(setting, EngineerActivity.class);
        // Waits for the screen to remove the file after the failed transfer.
        StartApp.waitFor(() -> !hex.exists(), 5000);
        assertFalse(hex.exists());
    }
}
