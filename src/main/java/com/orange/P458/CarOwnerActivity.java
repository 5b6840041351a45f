/*
 * Lets the owner choose a vehicle through four chained spinners (manufacturer, model, year,
 * sub-model) filled from a car DB, and saves that choice with front and rear tire pressures to a
 * user DB. onCreate opens both DBs, loads the stored owner record into the m-fields, fills each
 * spinner from the values above it and attaches a listener to each. A changed upper spinner zeros
 * the tires and reloads the spinner below; the sub-model listener then fetches tire pressures and
 * the sensor index and shows them. The finish button saves the record and, in READY state, sends a
 * command and polls every 500 ms until the main activity reports READY again or the tick limit
 * ends the wait with a failure dialog.
 */
package com.orange.P458;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.orange.orangep458.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarOwnerActivity extends Activity {
	
	/**
	 * Static, so every instance of this screen shares one manager per DB; openCarDB must run
	 * before anything reads them.
	 */
	private static UserDBManager mUserDB;
	private static CarDBManager mCarDB;
	/**
	 * Poll period of the command check timer, in milliseconds.
	 */
	private static final int CHKCmdPeriod = 500;
	/**
	 * Delay before the first poll, in milliseconds; zero makes the first check run at once.
	 */
	private static final int CHKCmdDelay = 0;
	/**
	 * Tick limit for the check: CmdCntDown starts at 1, so 29 ticks test the state and the 30th
	 * fails, about 14.5 s after the start at 500 ms per tick.
	 */
	private static final int SetCntMax = 30;
	/**
	 * Sensor index of the current vehicle, taken from the car DB and handed to TPMSMainActivity
	 * when the finish button is released.
	 */
	private int mSensorIdx;
	Spinner SpinManf, SpinModel, SpinYear, SpinSubModel;
	Button btn_finish;
	
    /**
     * Alert temperatures; the sub-model listener passes one of the two to SetmTempC depending on
     * the temperature unit in use.
     */
    public static final int TIRE_TEMPC_ALERT = 80;	
    public static final int TIRE_TEMPF_ALERT = 130;
    
    /**
     * Current vehicle choice; set from the owner record first, then by the spinner listeners, and
     * compared against each new selection to tell a real change from a repeat.
     */
    protected String mManf, mModel, mYear, mSubModel;
    /**
     * Front and rear pressures in kPa; zero means no value yet, which makes the sub-model listener
     * fill them from the car DB.
     */
    private int mFTire, mRTire;
    /**
     * Position of the last item chosen in any of the four spinners; each listener overwrites it.
     */
    protected int mPos;

	protected ArrayAdapter<String> SpinManfAdapter, SpinModelAdapter, SpinYearAdapter, SpinSubModelAdapter;

	/**
	 * Static handle to the live screen, used as the context for tab intents; onDestroy clears it
	 * only when it still points to this instance.
	 */
	public static CarOwnerActivity currentActobj = null;
	public static View CurrentView;
	public static final boolean DEBUG = false;
	public static final String TAG = "TPMSCarOwner";
	/**
	 * Progress dialog shown while the command check runs; dismissed by the timer task on success
	 * or on timeout.
	 */
	private Dialog CmdRdyDlg;
	/**
	 * Tick counter for the command check, reset to 1 before each start and in stopCHKCmdTimer.
	 */
	private int CmdCntDown = 1;
	
	/**
	 * Timer and task are created lazily and nulled only by stopCHKCmdTimer, so a non-null task
	 * means a check is already scheduled.
	 */
	private Timer mCHKCmdTimer = null;
	private TimerTask mCHKCmdTimerTask = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: the DBs must be open before the owner record is read, and the
		// record must be loaded before CarInfHandle uses it to choose the default spinner items.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carowner);

		CurrentView = findViewById(R.id.layout_CarOwner);
		currentActobj = this;
		Log.d(TAG, "onCreate ");
		
		openCarDB();	
		getCarOwnerInf();

		CarInfHandle();
		TabBarHandle();
		
	}
	

	/**
	 * Builds the four spinners top-down, since each list is queried with the values chosen above
	 * it. A null field falls back to the first item of its list; an empty list would make
	 * getItem(0) fail. Listeners are attached before the stored choice is selected, so those
	 * selections go through the listeners.
	 */
	private void CarInfHandle() {
		Log.d(TAG, "CarInfHandle");
        //Read Car Manf string from DB for spinner selection
		SpinManf = (Spinner) findViewById(R.id.SpinManf);
	    List<String> SpinManfArray =  mCarDB.getManfLabels();
	    SpinManfAdapter = new ArrayAdapter<String>(this, R.layout.tpms_spinner, SpinManfArray);
	    SpinManf.setAdapter(SpinManfAdapter);

	    //Read Car model string from DB for spinner selection
        SpinModel = (Spinner) findViewById(R.id.SpinModel);
        // The model list is keyed on mManf, so it must be fixed before the next query.
        if (mManf == null) mManf = SpinManfAdapter.getItem(0); //Use first selection as default
        Log.d(TAG, "onCreate mManf "+mManf);
	    List<String> SpinModelArray =  mCarDB.getModelLabels(mManf);
	    SpinModelAdapter= new ArrayAdapter<String>(this, R.layout.tpms_spinner, SpinModelArray);
	    SpinModel.setAdapter(SpinModelAdapter);

	    //Read Car Year selection string from DB for spinner selection
        SpinYear = (Spinner) findViewById(R.id.SpinYear);
        if (mModel == null) mModel = SpinModelAdapter.getItem(0); //Use first selection as default
        Log.d(TAG, "onCreate mModel "+mModel);
	    List<String> SpinYearArray =  mCarDB.getYearLabels(mManf,mModel);
	    SpinYearAdapter= new ArrayAdapter<String>(this, R.layout.tpms_spinner, SpinYearArray);
	    SpinYear.setAdapter(SpinYearAdapter);

	    //Read Car SubModel string from DB for spinner selection
        SpinSubModel = (Spinner) findViewById(R.id.SpinSubModel);
        if (mYear == null) mYear = SpinYearAdapter.getItem(0); //Use first selection as default
        Log.d(TAG, "onCreate mYear "+mYear);
	    List<String> SpinSubModelArray =  mCarDB.getSubModelLabels(mManf,mModel,mYear);
	    SpinSubModelAdapter= new ArrayAdapter<String>(this, R.layout.tpms_spinner, SpinSubModelArray);
	    SpinSubModel.setAdapter(SpinSubModelAdapter);
        if (mSubModel == null) mSubModel = SpinSubModelAdapter.getItem(0); //Use first selection as default
        Log.d(TAG, "onCreate mSubModel "+mSubModel);

        //Event listener
	    OnItemSelectedListener SpinManfListener = new SpinManfListener(this, SpinManfAdapter);
	    OnItemSelectedListener SpinModelListener = new SpinModelListener(this, SpinModelAdapter);
	    OnItemSelectedListener SpinYearListener = new SpinYearListener(this, SpinYearAdapter);
	    OnItemSelectedListener SpinSubModelListener = new SpinSubModelListener(this, SpinSubModelAdapter);

	    SpinManf.setOnItemSelectedListener(SpinManfListener);
	    SpinModel.setOnItemSelectedListener(SpinModelListener);
	    SpinYear.setOnItemSelectedListener(SpinYearListener);
	    SpinSubModel.setOnItemSelectedListener(SpinSubModelListener);
	    
        //ini current stored car model in pulldown menu
	    for (int index = 0; index < SpinManfArray.size(); index++) {
	        if (SpinManfArray.get(index).equals(mManf)) {
	            SpinManf.setSelection(index);
	        }
	    }
	    for (int index = 0; index < SpinModelArray.size(); index++) {
	        if (SpinModelArray.get(index).equals(mModel)) {
	            SpinModel.setSelection(index);
	        }
	    }
	    for (int index = 0; index < SpinYearArray.size(); index++) {
	        if (SpinYearArray.get(index).equals(mYear)) {
	            SpinYear.setSelection(index);
	        }
	    }
	    for (int index = 0; index < SpinSubModelArray.size(); index++) {
	        if (SpinSubModelArray.get(index).equals(mSubModel)) {
	            SpinSubModel.setSelection(index);
	        }
	    }
	    
	}


	/**
	 * Wires the finish button and the tab bar. Tabs act on ACTION_DOWN; the finish button dims on
	 * ACTION_DOWN and acts on ACTION_UP.
	 */
	private void TabBarHandle() {
		Log.d(TAG, "TabBarHandle");
		// finish button event processing
		btn_finish = (Button) findViewById(R.id.btn_finish);
		// 0.8 is the resting alpha and 0.5 the pressed alpha; ACTION_UP restores 0.8.
		btn_finish.setAlpha(0.8f);
		((Button) this.findViewById(R.id.btn_finish)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_finish ACTION_DOWN");
					btn_finish.setAlpha(0.5f);
					return true;
				case MotionEvent.ACTION_UP:
					btn_finish.setAlpha(0.8f);
					// The sensor index is pushed to the main activity before the record is saved
					// and before any command is sent.
					TPMSMainActivity.SetmSensorIdx(mSensorIdx);
					mUserDB.setCarOwnerCarInf(mManf,mModel,mYear,mSubModel,mFTire, mRTire);
					// The command is sent and awaited only in READY. In any other state the
					// data is saved to the user DB with no send.
					if (TPMSMainActivity.mState == TPMSMainActivity.STATE_READY) {
						TPMSMainActivity.SendTpmsCMDA4All((byte) 2,true);
						//check cmd ACK
						CheckCmdTXRdy();
					}
					return true;
				// Outside and cancel events are consumed with no action, so a press cancelled
				// after ACTION_DOWN saves nothing and leaves the button dimmed.
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});
		
		((Button) this.findViewById(R.id.btn_home)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_home ACTION_DOWN");
					// Home leaves on ACTION_DOWN through onBackPressed, which also stops any
					// running command check.
					onBackPressed();
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});

		((Button) this.findViewById(R.id.btn_theme)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_theme ACTION_DOWN");
					// Theme, product and more start their screen and finish this one, so a return
					// to this tab builds it again from the DB.
					Intent tabintent0 = new Intent(currentActobj, ThemeActivity.class);
					currentActobj.startActivity(tabintent0);
					finish();	
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}
	 
		});

		((Button) this.findViewById(R.id.btn_carowner)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// This screen's own tab: the touch is consumed and nothing happens.
					Log.d(TAG, "btn_carowner ACTION_DOWN");
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});

		((Button) this.findViewById(R.id.btn_product)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_product ACTION_DOWN");
					Intent tabintent1 = new Intent(currentActobj, ProductActivity.class);
					currentActobj.startActivity(tabintent1);
					finish();	
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});

		((Button) this.findViewById(R.id.btn_more)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_more ACTION_DOWN");
					Intent tabintent3 = new Intent(currentActobj, MoreActivity.class);
					currentActobj.startActivity(tabintent3);
					finish();	
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});

		((Button) this.findViewById(R.id.btn_about)).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "btn_about ACTION_DOWN");
					// About starts its screen without finish, so this screen stays underneath and
					// is shown again on return.
					Intent tabintent4 = new Intent(currentActobj, AboutActivity.class);
					currentActobj.startActivity(tabintent4);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					return true;
				}
				return false;
			}

		});		
	}


	// Open car db
    private void openCarDB() {
		// Stores both managers in the static fields used by every other method here.
		Log.d(TAG, "openCarDB");
		// The car DB and the user DB open with the main activity's version numbers.
		mCarDB = CarDBManager.instance(TPMSMainActivity.mDB_CAR_VERSION);
		mUserDB = UserDBManager.instance(TPMSMainActivity.DB_USER,TPMSMainActivity.DB_USER_VERSION); 
    }

	/**
	 * Reads the owner record as a list of strings: items 2 to 5 are manufacturer, model, year and
	 * sub-model, and items 6 and 7 are the front and rear pressures. Integer.parseInt throws if
	 * either pressure is not a whole number.
	 */
	private void getCarOwnerInf() {
		Log.d(TAG, "getCarOwnerInf");
		List<String> mCarOwnerInf = mUserDB.getCarOwnerInfLabels();
		mManf = mCarOwnerInf.get(2);
		mModel = mCarOwnerInf.get(3);
		mYear = mCarOwnerInf.get(4);
		mSubModel = mCarOwnerInf.get(5);
		mFTire = Integer.parseInt(mCarOwnerInf.get(6));
		mRTire = Integer.parseInt(mCarOwnerInf.get(7));
		
		// Only the first sensor index found for the vehicle is used; get(0) throws when the car DB
		// has no row for it.
		List<Integer> mSensorIdxArray = mCarDB.getSensorIdxLabels(mManf,mModel,mYear,mSubModel);
		mSensorIdx = mSensorIdxArray.get(0);
		// The part number is looked up by the index as a string and is used only in the log line.
		List<String> mSensorPartNoArray = mCarDB.getSensorPartNoLabels(Integer.toString(mSensorIdx));
		String SensorPartNo=  mSensorPartNoArray.get(0);
		
		Log.d(TAG, "getCarOwnerInf \n ini "+mCarOwnerInf.get(0)+"\n Manf "+mManf+"\n Model "+mModel+"\n Year "+mYear+"\n SubModel "+mSubModel+
        		"\n Front KPA"+mFTire+"\n Rear KPA"+mRTire+"\n Rear "+mSensorIdx+"\n SensorPartNo "+SensorPartNo);

	}

	
	//Update Background for Theme changed
    private void updateBackground() {
    	// Runs on every resume, so a theme chosen in another screen shows when this one comes
    	// back.
    	int mBackgroundImg = TPMSMainActivity.getBackgroundImg();
		Log.d(TAG, "updateBackground"+mBackgroundImg);
        CurrentView.setBackgroundResource(mBackgroundImg);

        // Row layouts get alpha 0.8 and their value views 0.5 so the background shows through.
        View TireText = findViewById(R.id.COManfLayout);
        TireText.setAlpha(0.8f);
        findViewById(R.id.COManf).setAlpha(0.5f);
        findViewById(R.id.COModelLayout).setAlpha(0.8f);
        findViewById(R.id.COModel).setAlpha(0.5f);
        findViewById(R.id.COYearLayout).setAlpha(0.8f);
        findViewById(R.id.COYear).setAlpha(0.5f);
        findViewById(R.id.COSubModelLayout).setAlpha(0.8f);
        findViewById(R.id.COSubModel).setAlpha(0.5f);
        findViewById(R.id.COFTireLayout).setAlpha(0.8f);
        findViewById(R.id.FrontRes).setAlpha(0.5f);
        findViewById(R.id.CORTireLayout).setAlpha(0.8f);
        findViewById(R.id.RearRes).setAlpha(0.5f);
        findViewById(R.id.COUsage).setAlpha(0.8f);
        

    }
    
    
	// Selected car Manf spinner 
  	public class SpinManfListener implements OnItemSelectedListener {
  		ArrayAdapter<String> mLocalAdapter;
  		Activity mLocalContext;
  		public SpinManfListener(Activity c, ArrayAdapter<String> ad) {
  			mLocalContext = c;
  			mLocalAdapter = ad;
  		}
  		
  		/**
  		 * The chosen label is read from the spinner itself and compared with mManf; reselecting
  		 * the current manufacturer, as the initial setSelection does, changes nothing.
  		 */
  		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			mPos = pos;
  		    String mManfTemp = parent.getItemAtPosition(pos).toString();
  		    Log.d(TAG, "SpinManfListener "+mManfTemp);
  		    if(!mManf.equals(mManfTemp))
  		    {
  		    	// Zeroing both tires makes the sub-model listener take the new vehicle's pressures
  		    	// from the car DB.
  		    	mFTire = 0;
  		    	mRTire = 0;
  		    	mManf = mManfTemp;
  		    	List<String> mSpinModelArray =  mCarDB.getModelLabels(mManf);
	  		    ArrayAdapter<String> mSpinModelAdapter= new ArrayAdapter<String>(CarOwnerActivity.this, R.layout.tpms_spinner, mSpinModelArray);
	  		    // Only the model spinner gets a new list here; year and sub-model keep their items
	  		    // until the model listener reloads them.
	  		    SpinModel.setAdapter(mSpinModelAdapter);
  		    }
  		}//onItemSelected
  		public void onNothingSelected(AdapterView<?> parent) {
  		}
	} 		

  	
  	// Selected car model spinner 
  	public class SpinModelListener implements OnItemSelectedListener {
  		ArrayAdapter<String> mLocalAdapter;
  		Activity mLocalContext;
  		public SpinModelListener(Activity c, ArrayAdapter<String> ad) {
  			mLocalContext = c;
  			mLocalAdapter = ad;
  		}
  		
  		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			mPos = pos;
  		    String mModelTemp = parent.getItemAtPosition(pos).toString();
  		    Log.d(TAG, "SpinModelListener "+mModelTemp);
  		    // Same pattern one level down: a new model resets tires and reloads the year list for
  		    // the current manufacturer and model.
  		    if(!mModel.equals(mModelTemp))
  		    {
  		    	mFTire = 0;
  		    	mRTire = 0;
  		    	mModel = mModelTemp;
  		    	List<String> mSpinYearArray =  mCarDB.getYearLabels(mManf,mModel);
	  		    ArrayAdapter<String> mSpinYearAdapter= new ArrayAdapter<String>(CarOwnerActivity.this, R.layout.tpms_spinner, mSpinYearArray);
	  		    SpinYear.setAdapter(mSpinYearAdapter);
  		    }
  		}//onItemSelected
  		public void onNothingSelected(AdapterView<?> parent) {
  		}
	} 		
  	
  	// Selected car year spinner 
  	public class SpinYearListener implements OnItemSelectedListener {
  		ArrayAdapter<String> mLocalAdapter;
  		Activity mLocalContext;
  		public SpinYearListener(Activity c, ArrayAdapter<String> ad) {
  			mLocalContext = c;
  			mLocalAdapter = ad;
  		}
  		
  		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			mPos = pos;
  		    String mYearTemp = parent.getItemAtPosition(pos).toString();
  		    Log.d(TAG, "SpinYearListener "+mYearTemp);
  		    // A new year resets tires and reloads the sub-model list for manufacturer, model and
  		    // year.
  		    if(!mYear.equals(mYearTemp))
  		    {
  		    	mFTire = 0;
  		    	mRTire = 0;
  		    	mYear = mYearTemp;
	   		    List<String> mSpinSubModelArray =  mCarDB.getSubModelLabels(mManf,mModel,mYear);
	  		    ArrayAdapter<String> mSpinSubModelAdapter= new ArrayAdapter<String>(CarOwnerActivity.this, R.layout.tpms_spinner, mSpinSubModelArray);
	  		    SpinSubModel.setAdapter(mSpinSubModelAdapter);
  		    }
  		}//onItemSelected
  		public void onNothingSelected(AdapterView<?> parent) {
  		}
	} 		
  	
  	// Selected car SubModel Spinner 
  	public class SpinSubModelListener implements OnItemSelectedListener {
  		ArrayAdapter<String> mLocalAdapter;
  		Activity mLocalContext;
  		public SpinSubModelListener(Activity c, ArrayAdapter<String> ad) {
  			mLocalContext = c;
  			mLocalAdapter = ad;
  		}
  		
  		/**
  		 * Last step of the cascade: unlike the others it runs its lookups on every selection, not
  		 * only on a change, so the pressures, sensor index and alert temperature are refreshed
  		 * each time.
  		 */
  		public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
			mPos = pos;
  		    String mSubModelTemp = parent.getItemAtPosition(pos).toString();
  		    Log.d(TAG, "SpinSubModelListener "+mSubModelTemp);
  		    if(!mSubModel.equals(mSubModelTemp))
  		    {
  		    	mFTire = 0;
  		    	mRTire = 0;
  		    }
  		    mSubModel = mSubModelTemp;
  		    
  		    // Item 0 is the front and item 1 the rear pressure for the vehicle; both are converted
  		    // through Psi2Kpa below.
  		    List<Integer> mTireArray = mCarDB.getTireLabels(mManf,mModel,mYear,mSubModel);
  		    Log.d(TAG, "SpinSubModelListener tire "+ String.valueOf(mTireArray.get(0))+" "+ String.valueOf(mTireArray.get(1)));
  		    // Zero means "not set yet". Every listener zeros both tires when its value changes, so
  		    // a new vehicle takes its tires from the DB. On the first selection the stored owner
  		    // values are non-zero and are kept.
  		    if(mFTire==0)
  		    {
  		    	// Multiplying by 100, truncating to int and integer-dividing by 100 gives whole
  		    	// kPa rounded down: a product of 24131.7 becomes 24131, then 241.
  		    	mFTire = ((int)(mTireArray.get(0)*100*TPMSMainActivity.Psi2Kpa))/100;
  		        TPMSMainActivity.SetmFTire(mFTire);
  		    }
  		    if(mRTire==0)
  		    {
  		    	mRTire = ((int)(mTireArray.get(1)*100*TPMSMainActivity.Psi2Kpa))/100;
  		        TPMSMainActivity.SetmRTire(mRTire);
  		    }
			// The sensor index is looked up again because the vehicle may differ from the one read
			// in getCarOwnerInf.
			List<Integer> mSensorIdxArray = mCarDB.getSensorIdxLabels(mManf,mModel,mYear,mSubModel);
			mSensorIdx = mSensorIdxArray.get(0);      			
			List<String> mSensorPartNoArray = mCarDB.getSensorPartNoLabels(Integer.toString(mSensorIdx));
			String SensorPartNo=  mSensorPartNoArray.get(0);			

			// PresFromKPA converts the stored kPa into the display unit reported by getmPresUnit.
			float TmpmFTire = TPMSMainActivity.PresFromKPA(mFTire);
            float TmpmRTire = TPMSMainActivity.PresFromKPA(mRTire);
            
			TextView FrontResTv = (TextView) findViewById(R.id.FrontRes);
            String FrontResStr;
        	// matches needs the whole unit string to be "bar"; bar shows one decimal, for example
        	// 2.41 as "2.4 bar", and other units are rounded to whole numbers, for example 35.4 as
        	// "35".
        	if (TPMSMainActivity.getmPresUnit().matches("bar")) 
        	{
            	FrontResStr = String.format("%.01f",TmpmFTire);	
        	}
        	else  //PSI or kPa
        	{
        		FrontResStr = String.format("%d",Math.round(TmpmFTire));	        		
        	}
        	FrontResTv.setText(FrontResStr+" "+TPMSMainActivity.getmPresUnit());
  	
        	TextView RearResTv = (TextView) findViewById(R.id.RearRes);
            String RearResStr;
        	if (TPMSMainActivity.getmPresUnit().matches("bar")) 
        	{
            	RearResStr = String.format("%.01f",TmpmRTire);	
        	}
        	else  //PSI or kPa
        	{
        		RearResStr = String.format("%d",Math.round(TmpmRTire));	        		
        	}
        	RearResTv.setText(RearResStr+" "+TPMSMainActivity.getmPresUnit());

        	// The Fahrenheit threshold is also passed to SetmTempC when the unit is not "C".
        	if ((TPMSMainActivity.getmTempUnit().matches("C")))
        	{
        		TPMSMainActivity.SetmTempC(TIRE_TEMPC_ALERT);
        	}
        	else  //Temp F
        	{
        		TPMSMainActivity.SetmTempC(TIRE_TEMPF_ALERT);
        	}      

        	// The sensor index and part number are shown only when the debug flag is 1.
        	if (TPMSMainActivity.getmDebugData()==1)
        		{
        		TextView SensorIdxTv = (TextView) findViewById(R.id.SensorIdx);
        		SensorIdxTv.setText(mSensorIdx+" : "+SensorPartNo);
        		}
  		    
  		}//onItemSelected
  		public void onNothingSelected(AdapterView<?> parent) {
  		}
	} 		
  	

	//set timer to check cmd done flag
	private void CheckCmdTXRdy() {
		
		// Shows the wait dialog and starts the poll; the counter is reset before the timer starts
		// so the first tick counts from 1.
		Log.d(TAG, "CheckCmdTXRdy");
		
		runOnUiThread(new Runnable( ) {
			public void run() {
				//show update dialog
				CmdRdyDlg = ProgressDialog.show(CarOwnerActivity.this, 
						getResources().getString(R.string.chktxcmd_title),
						getResources().getString(R.string.chktxcmd_msg), true);
				
			}
		});
		CmdCntDown = 1;
		startCHKCmdTimer();	
	}

    //============= CHK cmd timer var and function
	private void startCHKCmdTimer () {
		// An existing timer or task is reused; if a task is already scheduled, no second one is
		// added.
		if (mCHKCmdTimer == null) { 
	        mCHKCmdTimer = new Timer();  
	    } 
	    if (mCHKCmdTimerTask == null) { 
	        mCHKCmdTimerTask = new TimerTask () { 
	            // Runs on the timer thread, so the screen exit and the failure dialog go through
	            // runOnUiThread.
	            public void run () { 
	                //timer run
	            	if (CmdCntDown < SetCntMax)
	            	{
		            	// Success is the main activity back in READY within the tick limit.
		            	if (TPMSMainActivity.getmState() == TPMSMainActivity.STATE_READY) {
							CmdRdyDlg.dismiss();
							mCHKCmdTimer.cancel();
				   	        runOnUiThread(new Runnable( ) {
				                 // onBackPressed also calls stopCHKCmdTimer, which nulls the timer
				                 // and task cancelled above.
				                 public void run(){//force to exit activity
				                	 onBackPressed();
				                 	}
				                });
		            	} else{
							CmdCntDown++;
		            	}
	            	} else {
						// Timeout: after 29 non-READY checks the wait dialog closes and a failure
						// dialog is shown; the data already saved to the user DB stays.
						CmdRdyDlg.dismiss();
			   	        runOnUiThread(new Runnable( ) {
			                 public void run(){
			                 	new AlertDialog.Builder(CarOwnerActivity.this)
			                 	.setTitle(R.string.chktxcmd_title)
			                 	.setMessage(R.string.chktxcmd_fail)
			                     .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			                         public void onClick(DialogInterface dialog, int whichButton) {
			                         }
			                     })
			                     .setIcon(android.R.drawable.ic_dialog_alert)
			                     .show();
			                    }
			                });
						// release timer and task so a later retry schedules a new check
						stopCHKCmdTimer();
	            	}
	            } 
	        }; 
	        // Fixed-period schedule: first check at once, then one check every 500 ms.
	        mCHKCmdTimer.schedule(mCHKCmdTimerTask, CHKCmdDelay, CHKCmdPeriod); 
	    } 
	}
	
	/**
	 * Resets the counter and nulls both timer and task so the next startCHKCmdTimer builds new
	 * ones; null fields are left as they are.
	 */
	private void stopCHKCmdTimer () {
		CmdCntDown = 1;
	    if (mCHKCmdTimer != null) { 
	    	mCHKCmdTimer.cancel(); 
	    	mCHKCmdTimer = null; 
	    } 
	    if (mCHKCmdTimerTask != null) { 
	    	mCHKCmdTimerTask.cancel(); 
	    	mCHKCmdTimerTask = null; 
	    } 
	} 
	
	@Override
	public void onResume() {
		super.onResume();
	    Log.d(TAG, "onResume");
		// The keep-screen-on flag is only added here, never cleared in this screen.
		if (TPMSMainActivity.mScreenWake)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    updateBackground();
	}	
	

	@Override
	public void  onDestroy() {
		Log.d(TAG, "onDestroy()");
		// A destroyed screen's check timer must not dismiss its dialog or leave it again.
		stopCHKCmdTimer();
		//Remove the reference to static activity
		if (currentActobj == this) currentActobj = null;
		super.onDestroy();
		// Runs after super.onDestroy; unbindDrawables walks the whole layout tree.
		unbindDrawables(findViewById(R.id.layout_CarOwner));
	    System.gc();
	}
	/**
	 * Detaches each background's callback and empties every ViewGroup, recursing depth-first.
	 * AdapterView subclasses such as the spinners are skipped because removeAllViews throws
	 * UnsupportedOperationException on them.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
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
    public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
        stopCHKCmdTimer();
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing main activity in the task to the front
		// instead of stacking a new one; super.onBackPressed then finishes this screen.
		Intent tabintent0 = new Intent(CarOwnerActivity.currentActobj, TPMSMainActivity.class);
		tabintent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		currentActobj.startActivity (tabintent0);
		super.onBackPressed();
    }
	


}
