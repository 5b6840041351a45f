/*
 * Sets up one row per tire, indexed 0-3 for wire positions 1-4. The learn, set-ID and rotate
 * buttons send SendTpmsCMDA1, SendTpmsCMDA2 and SendTpmsCMDA3 through TPMSMainActivity. Connect,
 * disconnect and read IDs call the main screen's static methods. Every TPMS_AVA broadcast from
 * TPMSService makes the screen reread getmTireID and redraw the four IDs. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.orange.P458;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.orangep458.R;

/**
 * The "product" tab: the paired receiver and its four sensors. Connect/disconnect, read the
 * sensor IDs, learn an ID by deflation, set a typed ID, and rotate the tires. The main screen's
 * B1/B2/B3/D1 handlers store the answers; this screen shows the IDs again when the receiver
 * answers.
 */
public class ProductActivity extends Activity {
    public static final String TAG = "TPMSProduct";
    /** Per tire in wire order 1-4 (FR, RR, RL, FL). */
    private static final int[] ID_TEXT = {R.id.tv_idFR, R.id.tv_idRR, R.id.tv_idRL, R.id.tv_idFL};
    /**
     * These arrays run in step with ID_TEXT: index i is the tire at wire position i + 1.
     */
    private static final int[] ID_EDIT = {R.id.et_idFR, R.id.et_idRR, R.id.et_idRL, R.id.et_idFL};
    private static final int[] BTN_LEARN = {R.id.btn_learnFR, R.id.btn_learnRR, R.id.btn_learnRL, R.id.btn_learnFL};
    private static final int[] BTN_SETID = {R.id.btn_setidFR, R.id.btn_setidRR, R.id.btn_setidRL, R.id.btn_setidFL};
    private static final int[] SPIN_ROTATE = {R.id.SpinRotFR, R.id.SpinRotRR, R.id.SpinRotRL, R.id.SpinRotFL};

    /**
     * Cleared unconditionally in onDestroy.
     */
    public static ProductActivity currentActobj = null;
    public static View CurrentView;

    /**
     * Ignores the broadcast's payload and only reads the IDs TPMSMainActivity currently holds.
     */
    private final BroadcastReceiver mTpmsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showIDs();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        CurrentView = findViewById(R.id.layout_Product);
        currentActobj = this;
        Log.d(TAG, "onCreate");

        ((TextView) findViewById(R.id.tv_device)).setText(
                TPMSMainActivity.getmBDname() + "\n" + TPMSMainActivity.getmBDaddr());
        findViewById(R.id.btn_connect).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                TPMSMainActivity.SetConnect();
            }
        }));
        findViewById(R.id.btn_disconnect).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                // Reconnect scanning is switched off before the disconnect call.
                TPMSMainActivity.setmAutoReconnectScan(false, false);
                TPMSMainActivity.SetDisconnect();
            }
        }));
        findViewById(R.id.btn_readid).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                TPMSMainActivity.SendTpmsCMDD1();
            }
        }));
        for (int i = 0; i < 4; i++) {
            // pos runs from 1 to 4. The copies are final so the anonymous Runnables can capture
            // them in place of the changing i.
            final byte pos = (byte) (i + 1);
            final int edit = ID_EDIT[i];
            findViewById(BTN_LEARN[i]).setOnTouchListener(new TapListener(new Runnable() {
                public void run() {
                    TPMSMainActivity.SendTpmsCMDA1(pos);
                }
            }));
            findViewById(BTN_SETID[i]).setOnTouchListener(new TapListener(new Runnable() {
                public void run() {
                    setID(pos, ((EditText) findViewById(edit)).getText().toString().trim());
                }
            }));
            Spinner rotate = (Spinner) findViewById(SPIN_ROTATE[i]);
            rotate.setAdapter(new ArrayAdapter<String>(this, R.layout.tpms_spinner, new String[] {"1", "2", "3", "4"}));
            // Each spinner starts on its own position, so rotating without changes sends 1, 2, 3,
            // 4.
            rotate.setSelection(i);
        }
        findViewById(R.id.btn_rotate).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                // to[i] is the 1-based choice for tire i + 1. Selections 1, 0, 2, 3 give bytes 2,
                // 1, 3, 4.
                byte[] to = new byte[4];
                for (int i = 0; i < 4; i++) {
                    to[i] = (byte) (((Spinner) findViewById(SPIN_ROTATE[i])).getSelectedItemPosition() + 1);
                }
                TPMSMainActivity.SendTpmsCMDA3(to[0], to[1], to[2], to[3]);
            }
        }));
        // Draws once now; later updates come through mTpmsListener.
        showIDs();
        LocalBroadcastManager.getInstance(this).registerReceiver(mTpmsListener,
                new IntentFilter("com.enzy.TPMSService.TPMS_AVA"));
    }

    /** A typed ID of up to eight hex digits becomes four ID bytes; the fifth command byte is 0xFF. */
    private void setID(byte pos, String hex) {
        // Blank input, a non-hex character or more than eight digits gets a toast and sends
        // nothing.
        if (!hex.matches("[0-9a-fA-F]{1,8}")) {
            Toast.makeText(this, "Enter a hex ID of up to 8 digits", Toast.LENGTH_SHORT).show();
            return;
        }
        // Eight hex digits at most fit easily in a long. "1A2B" becomes 0x1A2B, and the command
        // bytes are 00 00 1A 2B FF, since each cast keeps the low 8 bits of its shift.
        long id = Long.parseLong(hex, 16);
        TPMSMainActivity.SendTpmsCMDA2(pos, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) 0xFF});
    }

    private void showIDs() {
        // Expects at least four entries, in wire order.
        String[] ids = TPMSMainActivity.getmTireID();
        for (int i = 0; i < 4; i++) {
            ((TextView) findViewById(ID_TEXT[i])).setText(ids[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TPMSMainActivity.mScreenWake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        CurrentView.setBackgroundResource(TPMSMainActivity.getBackgroundImg());
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTpmsListener);
        currentActobj = null;
        super.onDestroy();
    }
}
