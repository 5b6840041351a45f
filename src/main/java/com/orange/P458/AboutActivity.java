package com.orange.P458;

import android.app.Activity;

public class AboutActivity extends Activity {
}
