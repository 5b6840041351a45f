package com.orange.P458;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.orangep458.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * STAND-IN for the phone that hosts the app, and the README's start command: Robolectric plays
 * Android, this class does the phone's part (BLE feature, permissions, service binding, the screens
 * the app starts for a result) and ReceiverStandIn plays the receiver. Not a test of the app.
 * Tire values come from -Dkpa=FR,RR,RL,FL and -Dcelsius=FR,RR,RL,FL.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Switches the phone's Bluetooth LE on, binds TPMSService and turns the receiver on. */
    public static ReceiverStandIn phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        TPMSService service = Robolectric.setupService(TPMSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TPMSService.class),
                service.onBind(null));
        return new ReceiverStandIn();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers run while Android's main loop keeps going, until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** A finger press and release on a view. */
    public static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Runs the screen that the activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return started;
    }

    /** Taps More on the main screen, then one of its entries, and runs that screen. */
    public static <T extends Activity> T fromMore(TPMSMainActivity main, int entry, Class<T> screen) {
        tap(main.findViewById(R.id.btn_more));
        MoreActivity more = next(main, MoreActivity.class);
        tap(more.findViewById(entry));
        return next(more, screen);
    }

    /** Opens the app and taps Agree on the opening disclaimer. */
    public static TPMSMainActivity open() {
        TPMSMainActivity main = Robolectric.buildActivity(TPMSMainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return main;
    }

    /**
     * Runs the screen that the activity started for a result as Android would: a user taps the
     * first receiver in a scan list; the direct-connect screen finishes by itself. Its result is
     * handed back.
     */
    public static Activity runStartedScreen(Activity caller) throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Class<? extends Activity> cls =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
        idle();
        if (screen instanceof DeviceListActivity) {
            ListView list = screen.findViewById(R.id.new_devices);
            shadowOf(list).populateItems();
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return screen;
    }

    /** Opens the app and pairs with the advertising receiver through the scan list, up to READY. */
    public static TPMSMainActivity ready(ReceiverStandIn receiver) throws ClassNotFoundException {
        receiver.advertise();
        TPMSMainActivity main = open();
        runStartedScreen(main);
        return main;
    }

    private static int[] values(String name, String fallback) {
        String[] parts = System.getProperty(name, fallback).split(",");
        int[] v = new int[4];
        for (int i = 0; i < 4; i++) v[i] = Integer.parseInt(parts[i].trim());
        return v;
    }

    @Test
    public void start() throws Exception {
        ReceiverStandIn receiver = phone();
        System.arraycopy(values("kpa", "240,240,235,235"), 0, receiver.pressure, 0, 4);
        System.arraycopy(values("celsius", "25,26,24,25"), 0, receiver.temperature, 0, 4);
        TPMSMainActivity main = ready(receiver);
        System.out.println("state " + TPMSMainActivity.getmState() + " (50 = ready), receiver "
                + TPMSMainActivity.getmBDname() + " " + TPMSMainActivity.getmBDaddr());
        String[] tires = {"FR", "RR", "RL", "FL"};
        int[][] ids = {{R.id.tv_rxFRPres, R.id.tv_rxFRPresUnit, R.id.tv_rxFRTemp, R.id.tv_rxFRTempUnit},
                {R.id.tv_rxRRPres, R.id.tv_rxRRPresUnit, R.id.tv_rxRRTemp, R.id.tv_rxRRTempUnit},
                {R.id.tv_rxRLPres, R.id.tv_rxRLPresUnit, R.id.tv_rxRLTemp, R.id.tv_rxRLTempUnit},
                {R.id.tv_rxFLPres, R.id.tv_rxFLPresUnit, R.id.tv_rxFLTemp, R.id.tv_rxFLTempUnit}};
        for (int i = 0; i < 4; i++) {
            TextView pres = main.findViewById(ids[i][0]);
            TextView temp = main.findViewById(ids[i][2]);
            System.out.println(tires[i] + ": " + pres.getText() + " " + ((TextView) main.findViewById(ids[i][1])).getText()
                    + ", " + temp.getText() + " " + ((TextView) main.findViewById(ids[i][3])).getText()
                    + ", " + (pres.getCurrentTextColor() == android.graphics.Color.RED ? "red (alert)" : "white (normal)"));
        }
    }
}
