/*
 * Shows the front, rear and temperature limits in the selected units. Each limit is stored as
 * PresToKPA or TempToC of the typed value and displayed through PresFromKPA or TempFromC. Changing
 * a unit spinner stores the new unit and redraws the limits in it. Save stores each field that
 * parses and then calls SendTpmsCMDA4All. Restore defaults, keep screen on, and the links to the
 * engineer and OTO screens complete the page.
 */
package com.orange.P458;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.orange.orangep458.R;

import java.util.Arrays;

/**
 * Settings: units, alert limits shown and typed in those units, restore defaults, keep screen on,
 * and the way to the engineer and OTO screens.
 */
public class MoreSettingActivity extends Activity {
    public static final String TAG = "TPMSMoreSetting";
    /**
     * These strings are matched against the stored unit by indexOf, so they must equal the values
     * TPMSMainActivity keeps.
     */
    private static final String[] PRES_UNITS = {"psi", "bar", "kPa"};
    private static final String[] TEMP_UNITS = {"C", "F"};

    public static MoreSettingActivity currentActobj = null;
    public static View CurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moresetting);
        CurrentView = findViewById(R.id.layout_MoreSetting);
        currentActobj = this;
        Log.d(TAG, "onCreate");

        // The spinners are set up before showLimits, so the first display already uses the stored
        // units.
        unitSpinner(R.id.SpinPresUnit, PRES_UNITS, TPMSMainActivity.getmPresUnit(), true);
        unitSpinner(R.id.SpinTempUnit, TEMP_UNITS, TPMSMainActivity.getmTempUnit(), false);
        showLimits();
        showScreenWake();

        findViewById(R.id.btn_save).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                // typed gives null for a blank or non-numeric field. With front "32", rear blank
                // and temp "70", front and temp are saved, the rear keeps its stored value, and
                // the toast appears.
                Float front = typed(R.id.FrontLimit);
                Float rear = typed(R.id.RearLimit);
                Float temp = typed(R.id.TempLimit);
                if (front != null) TPMSMainActivity.SetmFTire(TPMSMainActivity.PresToKPA(front));
                if (rear != null) TPMSMainActivity.SetmRTire(TPMSMainActivity.PresToKPA(rear));
                if (temp != null) TPMSMainActivity.SetmTempC(TPMSMainActivity.TempToC(temp));
                if (front == null || rear == null || temp == null) {
                    Toast.makeText(currentActobj, "Enter a number", Toast.LENGTH_SHORT).show();
                }
                // The command is sent even when no field parsed.
                TPMSMainActivity.SendTpmsCMDA4All((byte) 2, false);
                // Overwrites every field with the stored values, so a rejected entry is replaced
                // by the current limit shown in the current unit.
                showLimits();
            }
        }));
        findViewById(R.id.btn_default).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                TPMSMainActivity.setDefault();
                showLimits();
            }
        }));
        findViewById(R.id.btn_screenwake).setOnTouchListener(new TapListener(new Runnable() {
            public void run() {
                // Only the stored flag and the button label change here; the window flag is added
                // in each screen's onResume.
                TPMSMainActivity.setmScreenWake(!TPMSMainActivity.getmScreenWake());
                showScreenWake();
            }
        }));
        findViewById(R.id.btn_engineer).setOnTouchListener(TapListener.opening(this, EngineerActivity.class));
        findViewById(R.id.btn_oto).setOnTouchListener(TapListener.opening(this, OTOActivity.class));
    }

    private void unitSpinner(int id, final String[] units, String current, final boolean pres) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.tpms_spinner, units));
        // indexOf returns -1 for an unknown stored unit, and max turns that into 0, so psi or C is
        // selected.
        spinner.setSelection(Math.max(0, Arrays.asList(units).indexOf(current)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
                String unit = units[pos];
                // pres picks which setting this spinner drives. The check writes only a changed
                // unit, so a callback for the unit already stored just redraws the limits.
                if (pres && !unit.equals(TPMSMainActivity.getmPresUnit())) {
                    TPMSMainActivity.SetmPresUnit(unit);
                } else if (!pres && !unit.equals(TPMSMainActivity.getmTempUnit())) {
                    TPMSMainActivity.SetmTempUnit(unit);
                }
                showLimits();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /** The typed value, or null when the field is empty or not a number. */
    private Float typed(int id) {
        try {
            // An empty string also throws NumberFormatException, so a blank field gives null.
            return Float.parseFloat(((EditText) findViewById(id)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Concatenating with "" uses Java's float text, so 32 appears as "32.0".
     */
    private void showLimits() {
        ((EditText) findViewById(R.id.FrontLimit)).setText("" + TPMSMainActivity.PresFromKPA(TPMSMainActivity.getmFTire()));
        ((EditText) findViewById(R.id.RearLimit)).setText("" + TPMSMainActivity.PresFromKPA(TPMSMainActivity.getmRTire()));
        ((EditText) findViewById(R.id.TempLimit)).setText("" + TPMSMainActivity.TempFromC(TPMSMainActivity.getmTempC()));
    }

    private void showScreenWake() {
        ((Button) findViewById(R.id.btn_screenwake)).setText(
                TPMSMainActivity.getmScreenWake() ? "Keep screen on: ON" : "Keep screen on: OFF");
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
        // Cleared only while it still points at this instance.
        if (currentActobj == this) currentActobj = null;
        super.onDestroy();
    }
}
