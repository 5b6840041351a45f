/*
 * Lets the user pick a background, a car skin and an alert sound from three spinners. The
 * background and skin are kept as 1-based numbers: the screen reads them from `UserDBManager` on
 * create and writes both back together whenever either one changes. The alert sound is a 0-based
 * index that is read from and written to `TPMSMainActivity` directly. The static `currentActobj`
 * and `CurrentView` fields point at the live screen while it exists. `onResume` re-applies the
 * current background and, when screen wake is on, the keep-screen-on flag.
 */
package com.orange.P458;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.orange.orangep458.R;

import java.util.List;

/**
 * The "theme" tab: background 1-8, car skin 1-8 and alert sound 0-10, stored in the user DB.
 */
public class ThemeActivity extends Activity {
    public static final String TAG = "TPMSTheme";
    /**
     * Labels for spinner positions 0-7; position p stands for the stored value p + 1.
     */
    private static final String[] NUMBERS = {"1", "2", "3", "4", "5", "6", "7", "8"};

    /**
     * Set in `onCreate` and cleared in `onDestroy`, so it is null whenever no theme screen is
     * alive.
     */
    public static ThemeActivity currentActobj = null;
    /**
     * Root layout whose background `updateBackground` replaces; each `onCreate` overwrites it with
     * the newest screen's view.
     */
    public static View CurrentView;
    private UserDBManager mUserDB;
    /**
     * 1-based copies of the stored values, 1 to 8; listeners compare against them to detect real
     * changes.
     */
    private int mBackground;
    private int mCarSkin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        CurrentView = findViewById(R.id.layout_Theme);
        currentActobj = this;
        Log.d(TAG, "onCreate");

        mUserDB = UserDBManager.instance(TPMSMainActivity.DB_USER, TPMSMainActivity.DB_USER_VERSION);
        // Index 0 holds the background and index 1 the car skin, so the list must have at least
        // two entries.
        List<Integer> mThemeInf = mUserDB.getCarThemeLabels();
        mBackground = mThemeInf.get(0);
        mCarSkin = mThemeInf.get(1);

        // Stored value minus one gives the spinner position, e.g. a stored background of 3
        // preselects position 2, label "3".
        spinner(R.id.SpinBackground, NUMBERS, mBackground - 1, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
                // A spinner can report its preset position as a selection, and that position maps
                // back to the stored value, so such a callback writes nothing.
                if (pos + 1 != mBackground) {
                    mBackground = pos + 1;
                    // `setCarTheme` takes both values, so the unchanged skin is passed along to
                    // keep it as it was.
                    mUserDB.setCarTheme(mBackground, mCarSkin);
                    // The shared background is updated first because `updateBackground` reads the
                    // image back from `TPMSMainActivity`.
                    TPMSMainActivity.setBackgroundImg(mBackground);
                    updateBackground();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner(R.id.SpinCarSkin, NUMBERS, mCarSkin - 1, new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
                if (pos + 1 != mCarSkin) {
                    mCarSkin = pos + 1;
                    // A skin change only touches the database; this screen's background stays as
                    // it is.
                    mUserDB.setCarTheme(mBackground, mCarSkin);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The alert sound is used as a position with no offset, so index 0 is the first entry of
        // `mAlertSoundStr`.
        spinner(R.id.SpinAlertSound, TPMSMainActivity.mAlertSoundStr, TPMSMainActivity.getmAlertSound(),
                new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
                // Same guard as above: a callback for the already stored sound is ignored.
                if (pos != TPMSMainActivity.getmAlertSound()) {
                    TPMSMainActivity.SetmAlertSound(pos);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills a spinner from `items` through the `tpms_spinner` row layout, preselects `selection`,
     * then attaches `listener`; `selection` must be a valid index into `items`.
     */
    private void spinner(int id, String[] items, int selection, AdapterView.OnItemSelectedListener listener) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.tpms_spinner, items));
        spinner.setSelection(selection);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Shared by the background listener and `onResume`, so the screen also picks up a background
     * changed while it was hidden.
     */
    private void updateBackground() {
        int mBackgroundImg = TPMSMainActivity.getBackgroundImg();
        Log.d(TAG, "updateBackground" + mBackgroundImg);
        CurrentView.setBackgroundResource(mBackgroundImg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is only ever added here, never cleared, so it stays on for this window once
        // set.
        if (TPMSMainActivity.mScreenWake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        updateBackground();
    }

    @Override
    public void onDestroy() {
        // Cleared before the superclass runs so nothing reaches a screen that is being torn down.
        currentActobj = null;
        super.onDestroy();
    }
}
