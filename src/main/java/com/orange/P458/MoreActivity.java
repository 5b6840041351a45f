/*
 * The "more" tab has three buttons, and each opens another screen through TapListener.opening. The
 * static currentActobj and CurrentView hold the live instance and its root view, and onResume
 * reapplies the keep-screen-on flag and the background image from TPMSMainActivity.
 */
package com.orange.P458;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.orange.orangep458.R;

/**
 * The "more" tab: entries for the car owner, the settings and the tire knowledge screens.
 */
public class MoreActivity extends Activity {
    public static final String TAG = "TPMSMore";

    public static MoreActivity currentActobj = null;
    public static View CurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        CurrentView = findViewById(R.id.layout_More);
        currentActobj = this;
        Log.d(TAG, "onCreate");
        // TapListener starts the screen when the finger lifts, not on the press.
        findViewById(R.id.btn_carowner).setOnTouchListener(TapListener.opening(this, CarOwnerActivity.class));
        findViewById(R.id.btn_setting).setOnTouchListener(TapListener.opening(this, MoreSettingActivity.class));
        findViewById(R.id.btn_tk).setOnTouchListener(TapListener.opening(this, MoreTKListActivity.class));
    }


    /**
     * Runs on every resume, so a background changed in settings shows when the user comes back.
     */
    private void updateBackground() {
        CurrentView.setBackgroundResource(TPMSMainActivity.getBackgroundImg());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TPMSMainActivity.mScreenWake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        updateBackground();
    }

    @Override
    public void onDestroy() {
        // Cleared unconditionally, even if a newer instance has already replaced it.
        currentActobj = null;
        super.onDestroy();
    }
}
