/*
 * Shows the app version, the car DB and OTA versions and the receiver's model, serial, hardware
 * and firmware strings, all read from TPMSMainActivity, and fills four user fields from
 * UserDBManager. Save reads the four fields back and passes each non-empty one to its own
 * TPMSMainActivity setter. The static currentActobj and CurrentView hold the live instance and its
 * root view, and onResume reapplies the keep-screen-on flag and the background image.
 */
package com.orange.P458;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.orangep458.R;

import java.util.List;

/**
 * The "about" tab: app, car DB and OTA versions, the receiver's strings from the handshake, and
 * the user record.
 */
public class AboutActivity extends Activity {
    public static final String TAG = "TPMSAbout";
    /**
     * The order is name, serial, password, email. Index i is used both into the getUserInfLabels
     * list and into v[] on save, so that list must have at least four entries.
     */
    private static final int[] USER_FIELDS = {R.id.et_username, R.id.et_sn, R.id.et_password, R.id.et_email};

    /**
     * Cleared in onDestroy only while it still points at this instance, so the destroy of an older
     * instance does not wipe a newer one's handle; the save toast uses it as its context.
     */
    public static AboutActivity currentActobj = null;
    public static View CurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CurrentView = findViewById(R.id.layout_About);
        currentActobj = this;
        Log.d(TAG, "onCreate");

        String version;
        // If the package lookup fails, the version is blank and the text reads "App version: "
        // followed by nothing.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.tv_about)).setText("App version: " + version
                + "\nCar DB version: " + TPMSMainActivity.getmCarDBVersion()
                + "\nOTA version: " + TPMSMainActivity.getmOTAVersion()
                + "\nReceiver: " + TPMSMainActivity.modelno_str
                + "\nSerial: " + TPMSMainActivity.serialno_str
                + "\nHardware: " + TPMSMainActivity.hwrev_str
                + "\nFirmware: " + TPMSMainActivity.getfwrev());

        List<String> user = UserDBManager.instance(TPMSMainActivity.DB_USER, TPMSMainActivity.DB_USER_VERSION).getUserInfLabels();
        for (int i = 0; i < USER_FIELDS.length; i++) {
            ((EditText) findViewById(USER_FIELDS[i])).setText(user.get(i));
        }
        findViewById(R.id.btn_save).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                String[] v = new String[USER_FIELDS.length];
                for (int i = 0; i < v.length; i++) {
                    // Trimmed, so a field holding only spaces counts as empty.
                    v[i] = ((EditText) findViewById(USER_FIELDS[i])).getText().toString().trim();
                }
                // Each field is saved on its own. For example, a typed name with a blank email
                // saves the name, keeps the stored email and shows the toast.
                if (!v[0].isEmpty()) TPMSMainActivity.SetmUserName(v[0]);
                if (!v[1].isEmpty()) TPMSMainActivity.SetmSN(v[1]);
                if (!v[2].isEmpty()) TPMSMainActivity.SetmPassWord(v[2]);
                if (!v[3].isEmpty()) TPMSMainActivity.SetmEmail(v[3]);
                if (v[0].isEmpty() || v[1].isEmpty() || v[2].isEmpty() || v[3].isEmpty()) {
                    Toast.makeText(currentActobj, "Empty fields were not saved", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is only added here and never cleared.
        if (TPMSMainActivity.mScreenWake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Re-read on every resume, so a background chosen on another screen shows on return.
        CurrentView.setBackgroundResource(TPMSMainActivity.getBackgroundImg());
    }

    @Override
    public void onDestroy() {
        if (currentActobj == this) currentActobj = null;
        super.onDestroy();
    }
}
