/*
 * Shows an engineering settings screen whose three toggle buttons read and write debug and OTO
 * flags held as static state in TPMSMainActivity, and whose tab bar and back button replace this
 * screen with other activities. When Wi-Fi is connected at creation, a background thread fetches
 * the hex file at OtaUrl line by line. Each line is appended, with CRLF, to OtaFile in the app's
 * external files directory through writeToFile. openFile can wrap such a stream in a
 * HexInputStream and derive a count of BYTES_IN_ONE_PACKET-sized packets. The static currentActobj
 * and CurrentView point at the live instance: onCreate sets them before the background update and
 * listener setup run, and onDestroy clears currentActobj only if it still points here.
 */
package com.orange.P458;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.orange.orangep458.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import no.nordicsemi.android.dfu.internal.HexInputStream;

public class EngineerActivity extends Activity {
	public static final String TAG = "EngineerActivity";

	/**
	 * Static handle that the touch listeners and onResume use as the Context for intents and as
	 * the window owner; set in onCreate and cleared in onDestroy.
	 */
	public static EngineerActivity currentActobj = null;
	/**
	 * Root layout view whose background updateBackground sets from the resource id held by
	 * TPMSMainActivity.
	 */
	public static View CurrentView;
	Button btn_DebugData;
	Button btn_OTO;
	Button btn_OTOMode;
    
    /**
     * Chunk size that getNumberOfPackets divides the file size by.
     */
    private final int BYTES_IN_ONE_PACKET = 20;
    /**
     * Size reported by the HexInputStream in openFile; stays zero until openFile gets past
     * available().
     */
    private long mFileSize = 0;
    private long mTotalPackets = 0;
    /**
     * False until writeToFile's first call, which truncates the file. Once true it stays true for
     * this instance, so later writes append, and the download's failure handler knows a file may
     * exist.
     */
    private boolean FileRdy = false;
	HexInputStream mFileStream;
    
	/**
	 * Name of the file under getExternalFilesDir(null) that writeToFile fills and a failed text
	 * download deletes.
	 */
	private String OtaFile = "OtaFile.hex";
	private String OtaUrl = "http://firmware.example/P428F.W/ble_app_template.hex";

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineer);
		CurrentView = findViewById(R.id.layout_Engineer);
		currentActobj = this;
		updateBackground();
		MoreMenuHandle();
		TabBarHandle();

		// The download runs only on Wi-Fi; on any other connection OtaFile is left as it was.
		if(CheckWifi())
		{
			DownloadTextFiles();
		}
						
	}
	
private boolean CheckWifi()
{
	// getNetworkInfo(TYPE_WIFI) reports only the Wi-Fi interface, so a device on mobile data
	// counts as not connected here.
	ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	return mWifi.isConnected();
}
	
    /**
     * Reads the whole response from OtaUrl in 1024-byte chunks on a new thread, logging the text
     * gathered so far after each chunk; I/O errors are printed and the connection is disconnected
     * in finally.
     */
    public void DownloadFiles() {
        new Thread() {
            public void run() {
                HttpURLConnection c = null;
                try {
                    URL u = new URL(OtaUrl);
                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();
                    InputStream in = c.getInputStream();
                    final ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; a zero-length read
                    // ends it too.
                    while((len = in.read(buffer))>0) // Continue to read out all bytes
                    {
                        bo.write(buffer, 0, len); // Write into ByteArrayOutputStream.
                        Log.d(TAG, bo.toString());
                    } 
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                } catch (final ProtocolException e) {
                	e.printStackTrace();
                }catch(final IOException e){
                    e.printStackTrace();
                } finally {
                    if (c != null) c.disconnect();
                }
            }
        }.start();
    }
    
    /**
     * Downloads OtaUrl as text on a new thread so each hex record line can be written on its own;
     * the network work must stay off the main thread, where Android refuses it.
     */
    public void DownloadTextFiles() {
        new Thread() {
            public void run() {
                HttpURLConnection c = null;
                try {
                    URL u = new URL(OtaUrl);
                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();
                    InputStream in = c.getInputStream();
                    BufferedReader inbuf = new BufferedReader(new InputStreamReader(in));
                    String str = "";
                    // readLine strips the line terminator, so CRLF is added back before each
                    // write, and every line reopens the file through writeToFile.
                    while((str = inbuf.readLine()) != null) {
                        Log.d(TAG, str);
                        writeToFile(str+"\r\n");
                    } 
                    in.close();

                } catch (final MalformedURLException e) {
                } catch (final IOException i_e) {
                    // A failed download leaves no partial firmware file behind.
                    Log.e(TAG, "OtaFile download failed: " + i_e);
                    if (FileRdy) new File(getExternalFilesDir(null), OtaFile).delete();
                } finally {
                    if (c != null) c.disconnect();
                }
            }
        }.start();
    }
    

	/**
	 * Wraps the given stream in a HexInputStream, takes its available() count as the file size and
	 * derives mTotalPackets from it. If opening fails, the error is logged and mFileSize and
	 * mTotalPackets keep their earlier values.
	 */
	public void openFile(InputStream file){
        try{
            mFileStream = new HexInputStream(file, 0);
            mFileSize = mFileStream.available();
            mTotalPackets = getNumberOfPackets();

            Log.d(TAG, "File Size: " + mFileSize);
            Log.d(TAG, "mTotalPackets: " + mTotalPackets);
        }catch(IOException e){
        	Log.e(TAG, "OTA_ERROR_FILE_OPEN " + e);
        }
	}
	
	/**
	 * Ceiling division of mFileSize by BYTES_IN_ONE_PACKET. For example, 45 bytes gives 45/20 = 2
	 * full packets plus one for the 5-byte remainder, 3 in all; 40 bytes gives exactly 2, and 0
	 * gives 0.
	 */
	private int getNumberOfPackets()
    {
        int numOfPackets = (int) (mFileSize / BYTES_IN_ONE_PACKET);

        if (mFileSize % BYTES_IN_ONE_PACKET > 0)
            numOfPackets++;
        
        return numOfPackets;
    }
	
    /**
     * Opens the file anew on each call: the first call since this activity was created truncates
     * it, and every later call appends. Any IOException is logged and rethrown, so the download
     * loop stops at the first failed write.
     */
    private void writeToFile(String data) throws IOException {
        FileOutputStream FOS = null;
        try {
        	File file = new File(getExternalFilesDir(null), OtaFile);
        	if(FileRdy == false){
        		FileRdy = true;
        		FOS = new FileOutputStream(file, false);
        	}else{
        		FOS = new FileOutputStream(file, true);
        	}
        	OutputStreamWriter OSWriter = new OutputStreamWriter(FOS);
            OSWriter.write(data);
            OSWriter.flush();
            OSWriter.close();
            FOS.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            throw e;
        } finally {
            if (FOS != null) FOS.close();
        }
    }


	/**
	 * Sets each toggle button's starting look from TPMSMainActivity's current values, then
	 * attaches touch listeners that dim a button while it is pressed and flip its value on
	 * release.
	 */
	private void MoreMenuHandle() {
		Log.d(TAG, "MoreMenuHandle");

		btn_DebugData = (Button) findViewById(R.id.btn_DebugData);
		btn_OTO = (Button) findViewById(R.id.btn_OTO);
		btn_OTOMode = (Button) findViewById(R.id.btn_OTOMode);

		btn_DebugData.setAlpha(0.8f);
		btn_OTO.setAlpha(0.8f);
		btn_OTOMode.setAlpha(0.8f);
		
		// Only the checked state needs a background here; otherwise the layout's own drawable
		// stays.
		if (TPMSMainActivity.getmDebugData() == 1)
			btn_DebugData.setBackgroundResource(R.drawable.menu_80x800_checkup);
		
		if (TPMSMainActivity.getOTO() == 1)
			btn_OTO.setText(getString(R.string.OTO)+"  ON");
		else
			btn_OTO.setText(getString(R.string.OTO)+"  OFF");
		

		if(TPMSMainActivity.getOTOMode() == 1)
			btn_OTOMode.setText(getString(R.string.OTOMode)+"  Mode 1");
		else
			btn_OTOMode.setText(getString(R.string.OTOMode)+"  Mode 0");
		
		
		// btn_DebugData
		((Button) this.findViewById(R.id.btn_DebugData))
				.setOnTouchListener(new View.OnTouchListener() {
					// Returning true on ACTION_DOWN claims the gesture so that the UP, CANCEL and
					// OUTSIDE events arrive; MOVE falls through to false. The value toggles only
					// on ACTION_UP, so a cancelled press just restores the alpha.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_DebugData ACTION_DOWN");
							btn_DebugData.setAlpha(0.5f);
							btn_DebugData.setBackgroundResource(R.drawable.menu_80x800_checkdown);
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:{
							btn_DebugData.setAlpha(0.8f);
							if (TPMSMainActivity.getmDebugData() == 1){
								btn_DebugData.setBackgroundResource(R.drawable.menu_80x800_uncheck);
								TPMSMainActivity.setmDebugData(0);
							}else{
								btn_DebugData.setBackgroundResource(R.drawable.menu_80x800_checkup);
								TPMSMainActivity.setmDebugData(1);
							}
							return true;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:{
							btn_DebugData.setAlpha(0.8f);
							return true;
						}
						}
						return false;
					}
				});

		// btn_OTO
		((Button) this.findViewById(R.id.btn_OTO))
				.setOnTouchListener(new View.OnTouchListener() {
					// Flips the OTO flag on release, passing the current mode unchanged to
					// setmOTO. Any value other than 1 counts as off and turns it on.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_OTO ACTION_DOWN");
							btn_OTO.setAlpha(0.5f);
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:{
							btn_OTO.setAlpha(0.8f);
							if(TPMSMainActivity.getOTO()==1){
								btn_OTO.setText(getString(R.string.OTO)+"  OFF");
								
								TPMSMainActivity.setmOTO(0,TPMSMainActivity.getOTOMode(),2);
							}else{
								btn_OTO.setText(getString(R.string.OTO)+"  ON");
								
								TPMSMainActivity.setmOTO(1,TPMSMainActivity.getOTOMode(),2);
							}

							return true;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:{
							btn_OTO.setAlpha(0.8f);
							return true;
						}
						}
						return false;
					}
				});

		// btn_OTOMode
		((Button) this.findViewById(R.id.btn_OTOMode))
				.setOnTouchListener(new View.OnTouchListener() {
					// Flips the mode on release while keeping the current OTO on/off value. Any
					// mode other than 1 counts as 0 and becomes 1.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_OTOMode ACTION_DOWN");
							btn_OTOMode.setAlpha(0.5f);
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:{
							btn_OTOMode.setAlpha(0.8f);
							if(TPMSMainActivity.getOTOMode()==1){
								btn_OTOMode.setText(getString(R.string.OTOMode)+"  Mode 0");
								
								TPMSMainActivity.setmOTO(TPMSMainActivity.getOTO(), 0, 2);
							}else{
								btn_OTOMode.setText(getString(R.string.OTOMode)+"  Mode 1");
								
								TPMSMainActivity.setmOTO(TPMSMainActivity.getOTO(), 1, 2);
							}
							return true;
						}
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:{
							btn_OTOMode.setAlpha(0.8f);
							return true;
						}
						}
						return false;
					}
				});
	}

	/**
	 * Wires the tab bar and back button. Each tab acts on ACTION_DOWN rather than on release: it
	 * starts its target activity and then finishes this one, so the engineer screen is not left on
	 * the back stack.
	 */
	private void TabBarHandle() {
		Log.d(TAG, "TabBarHandle");
		// *********************** Click Tab bar button to change the Activity
		// ***********************
		// home icon
		((Button) this.findViewById(R.id.btn_home))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_home ACTION_DOWN");
							Intent intent = new Intent(currentActobj,
									TPMSMainActivity.class);
							// REORDER_TO_FRONT brings an existing TPMSMainActivity instance
							// forward instead of creating another.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							currentActobj.startActivity(intent);
							finish();
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							return true;
						}
						return false;
					}
				});

		// theme icon
		((Button) this.findViewById(R.id.btn_theme))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_theme ACTION_DOWN");
							Intent intent = new Intent(currentActobj,
									ThemeActivity.class);
							currentActobj.startActivity(intent);
							finish();
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							return true;
						}
						return false;
					}
				});

		// product icon
		((Button) this.findViewById(R.id.btn_product))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_product ACTION_DOWN");
							Intent intent = new Intent(currentActobj,
									ProductActivity.class);
							currentActobj.startActivity(intent);
							finish();
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							return true;
						}
						return false;
					}
				});
				
		// more icon
		((Button) this.findViewById(R.id.btn_more))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_more ACTION_DOWN");
							Intent intent = new Intent(currentActobj,
									MoreActivity.class);
							currentActobj.startActivity(intent);
							finish();
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							return true;
						}
						return false;
					}
				});
		//back button
				((Button) this.findViewById(R.id.btn_back))
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							Log.d(TAG, "btn_back ACTION_DOWN");
							// Goes through onBackPressed, so the on-screen button and the system
							// back key take the same path to MoreSettingActivity.
							onBackPressed();
							return true;
						}
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							return true;
						}
						return false;
					}
				});		
	}

	/**
	 * Reads the background resource id chosen in TPMSMainActivity. It runs from both onCreate and
	 * onResume, so a background changed elsewhere shows on return.
	 */
	private void updateBackground() {
		int mBackgroundImg = TPMSMainActivity.getBackgroundImg();
		Log.d(TAG, "updateBackground" + mBackgroundImg);
		CurrentView.setBackgroundResource(mBackgroundImg);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		// The flag is only added here, never cleared, so once set it stays on this window.
		if(TPMSMainActivity.mScreenWake){
			currentActobj.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		updateBackground();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");

		// A newer EngineerActivity may already have replaced the static reference; clearing it
		// only when it still points here keeps that newer reference intact.
		if (currentActobj == this) currentActobj = null;
		unbindDrawables(findViewById(R.id.layout_Engineer));
		System.gc();

		super.onDestroy();

	}

	/**
	 * Recursively detaches the background drawable of each view in the tree, except the children
	 * of an AdapterView, and empties each ViewGroup so the views can be collected. AdapterView is
	 * skipped because its removeAllViews throws UnsupportedOperationException.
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
		// Starts MoreSettingActivity before super.onBackPressed finishes this activity, so back
		// leads to that screen rather than to whatever activity lay below.
		Intent intent = new Intent(currentActobj, MoreSettingActivity.class);
		currentActobj.startActivity(intent);
		super.onBackPressed();
	}
	

}
