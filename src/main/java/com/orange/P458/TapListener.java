package com.orange.P458;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of the screens' buttons: dimmed to 0.5 while pressed, back to 0.8 on release,
 * when the action runs.
 */
class TapListener implements View.OnTouchListener {
    private final Runnable mAction;

    TapListener(Runnable action) {
        mAction = action;
    }

    /** A button that opens another screen. */
    static TapListener opening(final Activity from, final Class<? extends Activity> screen) {
        return new TapListener(new Runnable() {
            public void run() {
                from.startActivity(new Intent(from, screen));
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                return true;
            case MotionEvent.ACTION_UP:
                v.setAlpha(0.8f);
                mAction.run();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                v.setAlpha(0.8f);
                return true;
        }
        return false;
    }
}
