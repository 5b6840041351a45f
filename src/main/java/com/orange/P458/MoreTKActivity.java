/*
 * Shows one entry, a title and its answer, chosen by an index passed in the starting Intent, and
 * lets the user step through the eight entries with previous and next buttons that wrap around.
 * onCreate sets the static view and instance handles first, because updateBackground and onResume
 * reach the layout and the window through them. The current index lives in ItemPos. Each button
 * release changes it and calls MoreTKListHandle to rewrite both text views.
 */
package com.orange.P458;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.orange.orangep458.R;

public class MoreTKActivity extends Activity{
	public static final String TAG = "TPMSMoreTK";

	/**
	 * Static handle to the live instance, used in onResume. onDestroy sets it, and CurrentView, back
	 * to null when they still hold that instance, so they do not keep a finished activity reachable.
	 */
	public static MoreTKActivity currentActobj = null;
	private Context mContext;
	public static View CurrentView;
	/**
	 * Index of the entry on screen, from 0 to TKAnsIdxMax. It starts from the Intent extra and is
	 * then changed only by the previous and next buttons.
	 */
	private int ItemPos = 0;
	Button btn_pre,btn_next;
	/**
	 * Highest valid index, where the buttons wrap. It must match the last case in
	 * MoreTKListHandle: with 7, the indexes 0 through 7 give the eight title and answer pairs.
	 */
	public static int TKAnsIdxMax=7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moretk);
		// Must be assigned before updateBackground, which paints the background through this
		// static field.
		CurrentView =findViewById(R.id.layout_MoreTK);
		currentActobj = this;
		mContext = this.getApplicationContext();
		
		// Reads the index that the list screen stored under its TKListItem key. MoreTKListActivity
		// sends the tapped row position, so row 0 opens the first entry.
		ItemPos = getIntent().getExtras().getInt(MoreTKListActivity.TKListItem);
		Log.d(TAG, "ItemPos "+ItemPos);

		updateBackground();
		
		MoreTKListHandle(ItemPos);
		
		MoreTKAnsHandle();
		TabBarHandle();
	}
	/**
	 * Sets the title and answer views to the string pair for the index: case 0 shows MoreTKItem1
	 * and MoreTKAns1, and so on up to case 7. With no default case, an index outside 0 to 7 leaves
	 * both views as they were.
	 */
	private void MoreTKListHandle(int ItemPos){
		Log.d(TAG, "MoreTKListHandle "+ItemPos);
		
        TextView QATitletv = (TextView)findViewById(R.id.TKTitle);
        TextView QAAnstv = (TextView)findViewById(R.id.TKAns);
	
        switch(ItemPos){
		case 0:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem1));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns1));
			break;
		case 1:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem2));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns2));
			break;
		case 2:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem3));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns3));
			break;
		case 3:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem4));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns4));
			break;
		case 4:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem5));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns5));
			break;
		case 5:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem6));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns6));
			break;
		case 6:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem7));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns7));
			break;
		case 7:
			QATitletv
			.setText(mContext.getString(R.string.MoreTKItem8));
			QAAnstv
			.setText(mContext.getString(R.string.MoreTKAns8));
			break;

			
		}
		
	}
	/**
	 * Wires the previous and next buttons. They act only on release, so a press that ends in a
	 * cancel restores their look without changing the entry.
	 */
	private void MoreTKAnsHandle() {
		Log.d(TAG, "MoreQAAnsHandle");
		btn_pre = (Button)findViewById(R.id.btn_pre);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_pre.setAlpha(0.8f);
		btn_next.setAlpha(0.8f);
		((Button)findViewById(R.id.btn_pre)).setOnTouchListener(new View.OnTouchListener() {
          	
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  case MotionEvent.ACTION_DOWN:
                  	
						Log.d(TAG, "btn_pre ACTION_DOWN");

                	// Dimmed while pressed; ACTION_UP or a cancel restores 0.8.
                	btn_pre.setAlpha(0.5f);
                      RetVal = true;
                      
                      break;
                      
                  // Steps back by one and wraps from 0 to TKAnsIdxMax: from 0 it becomes 7, from 3
                  // it becomes 2.
                  case MotionEvent.ACTION_UP:
                	  btn_pre.setAlpha(0.8f);
                	  if(ItemPos==0)
                		  ItemPos=TKAnsIdxMax;
                	  else
                	  	ItemPos--;
						
                      MoreTKListHandle(ItemPos);
                      RetVal = true;
                      break;

                  case MotionEvent.ACTION_CANCEL:
                  case MotionEvent.ACTION_OUTSIDE:
                	  btn_pre.setAlpha(0.8f);
                      RetVal = true;
                      break;
                  }
                  return RetVal;
              }
          });
		((Button)findViewById(R.id.btn_next)).setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                boolean RetVal = false;
                switch (event.getAction()) {
                	
                case MotionEvent.ACTION_DOWN:
                	
					Log.d(TAG, "btn_next ACTION_DOWN");

              	btn_next.setAlpha(0.5f);
                    RetVal = true;
                    
                    break;
                    
                // Steps forward by one and wraps from TKAnsIdxMax to 0: from 7 it becomes 0, from
                // 2 it becomes 3.
                case MotionEvent.ACTION_UP:
              	  btn_next.setAlpha(0.8f);
              	  if(ItemPos==TKAnsIdxMax)
              		  ItemPos=0;
              	  else
              		ItemPos++;
						
                    MoreTKListHandle(ItemPos);
                    RetVal = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
              	  btn_next.setAlpha(0.8f);
                    RetVal = true;
                    break;
                }
                return RetVal;
            }
        });
	}
	/**
	 * The back button closes this screen on the first touch rather than on release. The later
	 * events of the same gesture are still consumed.
	 */
	private void TabBarHandle() {
		Log.d(TAG, "TabBarHandle");

		((Button)findViewById(R.id.btn_back)).setOnTouchListener(new View.OnTouchListener() {
          	
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  case MotionEvent.ACTION_DOWN:
                  	
						Log.d(TAG, "btn_back ACTION_DOWN");
						MoreTKActivity.this.finish();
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
	/**
	 * Applies the background currently chosen in TPMSMainActivity and fades the title to 0.8 and
	 * the answer to 0.7, so the image shows through. It runs again in onResume, so a change made
	 * while this screen was hidden appears on return.
	 */
	private void updateBackground() {

		int mBackgroundImg = TPMSMainActivity.getBackgroundImg();
		Log.d(TAG, "updateBackground"+mBackgroundImg);

		CurrentView.setBackgroundResource(mBackgroundImg);
		
	        findViewById(R.id.TKTitle).setAlpha(0.8f);
                findViewById(R.id.TKAns).setAlpha(0.7f);


	}
	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
		
		if(TPMSMainActivity.mScreenWake)
			currentActobj.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Screen always on

		updateBackground();
	}
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		// A newer instance may already hold these handles; only this instance's are cleared.
		if (currentActobj == this) {
			currentActobj = null;
			CurrentView = null;
		}
	        // Runs before super.onDestroy, while findViewById can still return the layout root.
	        unbindDrawables(findViewById(R.id.layout_MoreTK));
			System.gc();
			super.onDestroy();
	}
	/**
	 * Walks the view tree depth first. It clears each background drawable's callback so the
	 * drawable no longer points back at its view, then empties each group. Children are visited
	 * before removeAllViews, which would otherwise leave nothing to visit. AdapterView is skipped
	 * because it does not support removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground()!=null){
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
        }
	}
	@Override
    public void onBackPressed()
    {
		Log.d(TAG, "onBackPressed");
		
		super.onBackPressed();
		
    }

	
}
