package com.orange.P458;

import android.app.Activity;

public class ProductActivity extends Activity {
}
