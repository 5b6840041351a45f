/*
 * Lets the user toggle the OTO on/off setting and the OTO mode with two buttons. onCreate must run
 * OTOModeHandle first, because that method fills the button fields that the image setup then uses.
 * On release, each toggle reads the current value from TPMSMainActivity and shows the opposite
 * image. It then calls setmOTO with the new value, passing the other setting through unchanged.
 * The back button leaves on the first touch.
 */
package com.orange.P458;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.orange.orangep458.R;

/**
 * Shows the OTO on/off and OTO mode buttons. Their images follow TPMSMainActivity.getmOTO() and
 * getmOTOMode(); a tap switches the setting and writes it to the receiver.
 */
public class OTOActivity extends Activity {
	private static final String TAG = "OTA";
	private static final boolean DEBUG = true;
	private UserDBManager mUserDB;
	
	private Button btn_oto_onoff,btn_otomode;

	private int oto_onoff,otomode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oto);
		
		OTOModeHandle();
	       // A stored value of 0 selects the off image; any other value selects the on image.
	       if(TPMSMainActivity.getmOTO()==0)
	    	   	btn_oto_onoff.setBackgroundResource(R.drawable.menu_oto_off_80x800);
	       else
	    	   	btn_oto_onoff.setBackgroundResource(R.drawable.menu_oto_on_80x800);
	       
	       // Mode 0 shows the mode 1 image; any other value shows the mode 2 image.
	       if(TPMSMainActivity.getmOTOMode()==0)
	    	   	btn_otomode.setBackgroundResource(R.drawable.menu_otomode1_80x800);
	       else
	    	   	btn_otomode.setBackgroundResource(R.drawable.menu_otomode2_80x800);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.oto, menu);
		return true;
	}

	/**
	 * The settings item is reported as handled but does nothing; other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Looks up the buttons into fields first, because both the listeners and the image setup in
	 * onCreate use those fields.
	 */
	private void OTOModeHandle() {
		Log.d(TAG, "OTOModeHandle");
		btn_oto_onoff = (Button)findViewById(R.id.btn_oto_onoff);
		btn_otomode = (Button)findViewById(R.id.btn_otomode);
		((Button)findViewById(R.id.btn_oto_onoff)).setOnTouchListener(new View.OnTouchListener() {
          	
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  // Returning true on ACTION_DOWN makes the view deliver ACTION_UP here, where the
                  // setting switches.
                  case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_oto_onoff ACTION_DOWN");
                	// Both toggles drop to alpha 0.5 while pressed and return to 0.8 on release or
                	// cancel. A cancelled press changes nothing.
                	btn_oto_onoff.setAlpha(0.5f);

                      RetVal = true;
                      break;
                      
                  case MotionEvent.ACTION_UP:

                	  btn_oto_onoff.setAlpha(0.8f);
				       // switch to the opposite of the current state
				       if(TPMSMainActivity.getmOTO()==0){
				    	   	btn_oto_onoff.setBackgroundResource(R.drawable.menu_oto_on_80x800);
				    	   	TPMSMainActivity.setmOTO(1, TPMSMainActivity.getmOTOMode(), 2);
				       }else{
				    	   	btn_oto_onoff.setBackgroundResource(R.drawable.menu_oto_off_80x800);
				    	   	TPMSMainActivity.setmOTO(0, TPMSMainActivity.getmOTOMode(), 2);
				       }
                      RetVal = true;
                      break;

                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_OUTSIDE:
                	  btn_oto_onoff.setAlpha(0.8f);
                      RetVal = true;
                      break;
                  }
                  return RetVal;
              }
          });
		((Button)findViewById(R.id.btn_otomode)).setOnTouchListener(new View.OnTouchListener() {
          	
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_oto_onoff ACTION_DOWN");
                	btn_otomode.setAlpha(0.5f);

                      RetVal = true;
                      break;
                      
                  case MotionEvent.ACTION_UP:

                	  btn_otomode.setAlpha(0.8f);
				       // switch to the opposite of the current mode
				       if(TPMSMainActivity.getmOTOMode()==0){
				    	   	btn_otomode.setBackgroundResource(R.drawable.menu_otomode2_80x800);
				    	   	TPMSMainActivity.setmOTO(TPMSMainActivity.getmOTO(), 1, 2);
				       }else{
				    	   	btn_otomode.setBackgroundResource(R.drawable.menu_otomode1_80x800);
				    	   	TPMSMainActivity.setmOTO(TPMSMainActivity.getmOTO(), 0, 2);
				       }
                      RetVal = true;
                      break;

                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_OUTSIDE:
                	  btn_otomode.setAlpha(0.8f);
                      RetVal = true;
                      break;
                  }
                  return RetVal;
              }
          });
		
		((Button)findViewById(R.id.btn_back)).setOnTouchListener(new View.OnTouchListener() {
          	
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  // Unlike the toggles, back acts on the first touch; the rest of the gesture is
                  // only consumed.
                  case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_back ACTION_DOWN");
					OTOActivity.this.onBackPressed();
                      RetVal = true;
                      
                      break;
                      
                  case MotionEvent.ACTION_UP:
                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_OUTSIDE:
                	 
                      RetVal = true;
                      break;
                  }
                  return RetVal;
              }
          });
	}
}
