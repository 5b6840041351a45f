/*
 * Lists the eight entry titles and opens MoreTKActivity at the tapped one, passing the row
 * position in an Intent extra under TKListItem. A tap stores the position in the static ItemPos
 * and fades the row for 100 ms. Only when the fade ends does it restore the rows and start the
 * next screen. The tab bar buttons leave for other screens on the first touch. The more and back
 * buttons both go through onBackPressed, which opens MoreActivity before finishing. currentActobj
 * serves as the Context for every Intent started here.
 */
package com.orange.P458;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.orange.orangep458.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreTKListActivity extends Activity{
	public static final String TAG = "TPMSMoreTKList";
	/**
	 * Extra key shared with MoreTKActivity, which reads the row index back from it.
	 */
	public static final String TKListItem = "com.orangetmps.TKListItem";

	public static MoreTKListActivity currentActobj = null;
	private Context mContext;
	public static View CurrentView;
	/**
	 * Last tapped row, written in onItemClick and read in the fade's end action. Because it is
	 * static, the value persists across instances.
	 */
	public static int ItemPos=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moretklist);
		CurrentView =findViewById(R.id.layout_MoreTKList);
		currentActobj = this;
		mContext = this.getApplicationContext();
		
		updateBackground();
		
		MoreTKMenuHandle();

		TabBarHandle();
		
	}
	private void MoreTKMenuHandle(){
		Log.d(TAG, "MoreTKMenuHandle");
		
	    final ListView listview = (ListView) findViewById(R.id.moreTKList);
		// This order fixes the mapping to MoreTKActivity: row n shows MoreTKItem n+1, and
		// MoreTKActivity's case n shows the same title with its answer.
		final String[] values = new String[] { 
				mContext.getString(R.string.MoreTKItem1)	,
				mContext.getString(R.string.MoreTKItem2)	,
				mContext.getString(R.string.MoreTKItem3)	,
				mContext.getString(R.string.MoreTKItem4)	,
				mContext.getString(R.string.MoreTKItem5)	,
				mContext.getString(R.string.MoreTKItem6)	,
				mContext.getString(R.string.MoreTKItem7)	,
				mContext.getString(R.string.MoreTKItem8)	,
				
			};
	    final ArrayList<String> list = new ArrayList<String>();
	    for (int i = 0; i < values.length; ++i) {
	      list.add(values[i]);
	    }
	     final StableArrayAdapter adapter = new StableArrayAdapter(this,
	        R.layout.guide_element, list);
	    listview.setAdapter(adapter);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view,
	          int position, long id) {
	    	  // Stored before the animation starts, because the end action runs later and reads
	    	  // ItemPos rather than position.
	    	  ItemPos = position;
	        view.animate().setDuration(100).alpha(0.5f)
	            .withEndAction(new Runnable() {
	              @Override
	              public void run() {
	            	// Rebinding the rows runs getView again. That sets each row's alpha back to
	            	// 0.7 or 0.8 and so undoes the 0.5 fade left by the tap.
	            	adapter.notifyDataSetChanged();
	            	Intent mIntent= new Intent(currentActobj, MoreTKActivity.class);
					Bundle mBundle = new Bundle();
					Log.d(TAG, "ItemPos "+ItemPos);

					mBundle.putInt(TKListItem, ItemPos);
					mIntent.putExtras(mBundle);					
					currentActobj.startActivity(mIntent);
	              }
	            });
	      }

		});
		
	}

	/**
	 * Every tab bar button acts on ACTION_DOWN. UP, CANCEL and OUTSIDE return true only to consume
	 * the rest of the gesture.
	 */
	private void TabBarHandle() {
		Log.d(TAG, "TabBarHandle");
		((Button)findViewById(R.id.btn_home)).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean RetVal = false;
				switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						
						Log.d(TAG, "btn_home ACTION_DOWN");
						
						Intent intent = new Intent(currentActobj, TPMSMainActivity.class);
						// REORDER_TO_FRONT brings an existing TPMSMainActivity forward instead of
						// stacking a new one. This list screen then finishes.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						currentActobj.startActivity(intent);
						MoreTKListActivity.this.finish();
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

		((Button)findViewById(R.id.btn_theme)).setOnTouchListener(new View.OnTouchListener() {
              
              public boolean onTouch(View v, MotionEvent event) {
                  boolean RetVal = false;
                  switch (event.getAction()) {
                  	
                  case MotionEvent.ACTION_DOWN:
                  	Log.d(TAG, "btn_theme ACTION_DOWN");
                  	Intent intent = new Intent(currentActobj, ThemeActivity.class);
        			currentActobj.startActivity(intent);
					MoreTKListActivity.this.finish();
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
		
		((Button)findViewById(R.id.btn_product)).setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                boolean RetVal = false;
                switch (event.getAction()) {
                	
                case MotionEvent.ACTION_DOWN:
                	Log.d(TAG, "btn_product ACTION_DOWN");
                	Intent intent = new Intent(currentActobj, ProductActivity.class);
      			currentActobj.startActivity(intent);
				MoreTKListActivity.this.finish();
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
		
		((Button)findViewById(R.id.btn_more)).setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                boolean RetVal = false;
                switch (event.getAction()) {
                	
                case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "btn_more ACTION_DOWN");
                	// Takes the same path as the back button, so both lead to MoreActivity.
                	onBackPressed();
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
		((Button)findViewById(R.id.btn_back)).setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                boolean RetVal = false;
                switch (event.getAction()) {
                	
                case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "btn_back ACTION_DOWN");
                	onBackPressed();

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

	private void updateBackground() {

		int mBackgroundImg = TPMSMainActivity.getBackgroundImg();
		Log.d(TAG, "updateBackground"+mBackgroundImg);

		CurrentView.setBackgroundResource(mBackgroundImg);
	}
	 /**
	  * Item ids come from a title-to-index map built once from the starting list. A title that
	  * appears twice keeps only its last index, so both rows would report the same id. With the
	  * eight distinct titles above, row 5 has id 5.
	  */
	 private class StableArrayAdapter extends ArrayAdapter<String> {

		    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		    public StableArrayAdapter(Context context, int textViewResourceId,
		        List<String> objects) {
		      super(context, textViewResourceId, objects);
		      for (int i = 0; i < objects.size(); ++i) {
		        mIdMap.put(objects.get(i), i);
		      }
		    }

		    @Override
		    public long getItemId(int position) {
		      String item = getItem(position);
		      return mIdMap.get(item);
		    }

		    @Override
		    public boolean hasStableIds() {
		      return true;
		    }
		    
		    /**
		     * Both branches set the alpha because ListView recycles row views, and a recycled row
		     * must not keep its old value or the tap fade. Even positions get 0.7 and odd ones
		     * 0.8, so row 3 is drawn at 0.8.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View view =super.getView(position, convertView, parent);
		        
		        // alternate row transparency
		        if(position%2==0)
		        	view.setAlpha(0.7f);
		        	
		        else
		        	view.setAlpha(0.8f);

		        
		        return view;
		    }

		  }
	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
			// The keep-screen-on flag is added only when TPMSMainActivity.mScreenWake is set, and
			// it is never removed here. The background is re-read on every return to the front.
			if(TPMSMainActivity.mScreenWake)
				currentActobj.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Screen always on
		updateBackground();
	}
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy()");
		if (currentActobj == this) currentActobj = null;
	        // Detaches drawables and empties the layout before super.onDestroy, while findViewById
	        // still finds the root.
	        unbindDrawables(findViewById(R.id.layout_MoreTKList));
			System.gc();
			super.onDestroy();
	}
	/**
	 * Performs the same depth-first cleanup as MoreTKActivity: children first, then
	 * removeAllViews. It skips AdapterView, so the ListView and its rows are left as they are.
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
		// MoreActivity is started before super.onBackPressed finishes this one, so leaving this
		// list by back, more or the system key leads to MoreActivity.
		Intent intent = new Intent(currentActobj, MoreActivity.class);
		currentActobj.startActivity(intent);
		super.onBackPressed();
		
    }

	
}
