/*
 * Redeems a coupon code for a transaction id taken from the launching intent. The code can be
 * typed in or filled in by the ZXing-based camera scanner. The camera follows the surface
 * lifecycle: onResume creates a CameraManager and opens it at once if a surface exists, or else
 * waits for surfaceCreated. onPause stops the decode handler and closes the camera. Decoded
 * barcodes arrive at handleDecode, which only fills in the code field. Submitting the code
 * triggers an asynchronous check whose answer comes back through the redemption listener as a
 * dialog. A picked gallery image can also be decoded on a worker thread, with the outcome reported
 * as a toast by ScanHandler.
 */
package com.telraTor.us;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obreVex.us.melnoLiaManager;
import com.melnolia.Listeners.onRedeemptionListener;
import com.melnolia.utils.Loader;
import com.melnolia.utils.Printlog;
import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

import scanner.camera.CameraManager;
import scanner.common.BitmapUtils;
import scanner.common.InactivityTimer;
import scanner.common.IntentSource;
import scanner.decode.BitmapDecoder;
import scanner.decode.CaptureActivityHandler;
import scanner.view.ViewfinderView;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback ,View.OnClickListener
{

	private static final String TAG = CaptureActivity.class.getSimpleName();
	private CameraManager cameraManager;
	/**
	 * Created in initCamera and set to null in onPause and onResume, so it exists only while the
	 * camera is running; getHandler hands it to the decode classes.
	 */
	private CaptureActivityHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
	 * camera directly or registers itself for the surface callback.
	 */
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	private InactivityTimer activityTimer;
	private Result lastResult;
	/**
	 * Holds a result that arrived before captureHandler existed, until decodePending can deliver
	 * it.
	 */
	private Result pendingResult;
	private IntentSource source;

	/**
	 * Animation codes for animateView. Any other value leaves the animation null and fails when it
	 * is configured.
	 */
	final int ANIM_UP = 0;
	final int ANIM_DOWN=1;
	final int ANIM_FROM_TOP = 2;
	final int ANIM_FROM_BOTTOM = 3;
	FrameLayout scanBox;
	EditText codeInput;
	LinearLayout welcomeLayout;
	FrameLayout tapToScanLayout;
	ImageView enterButton;
	Loader loader;
	String transactionId;
	String scannedText;
	/**
	 * Receives gallery-decode outcomes (what 200 or 300); it is separate from captureHandler,
	 * which drives the camera decoding.
	 */
	private Handler handler = new ScanHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.redeemption);
		
		loader = new Loader(this);
		codeInput=(EditText)findViewById(R.id.redem_code);
		enterButton=(ImageView)findViewById(R.id.enter_redeem);
		scanBox=(FrameLayout)findViewById(R.id.scan_box);
		welcomeLayout=(LinearLayout)findViewById(R.id.welcome2);
		tapToScanLayout=(FrameLayout)findViewById(R.id.tap_to_scan);
		
		enterButton.setOnClickListener(this);
		codeInput.setOnClickListener(this);
		tapToScanLayout.setOnClickListener(this);
		
		// The launching intent must carry extras; this id is sent with every redemption check.
		transactionId = getIntent().getExtras().getString("t_id");
		
		setupRedeemListener();
		hasSurface = false;
		activityTimer = new InactivityTimer(this);
		scanBox.setVisibility(FrameLayout.VISIBLE);
		tapToScanLayout.setVisibility(FrameLayout.GONE);
		
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
	}

	private void setupRedeemListener()
	{
		// UI work is posted through runOnUiThread, so the loader and dialogs are touched on the
		// main thread whichever thread delivers the callback.
		melnoLiaManager.setOnRedeemptionListener(new onRedeemptionListener() {
			
			@Override
			public void onRedeem(final String msg) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Printlog.PrintMessage("rrrrrrrrrrrrrrrredeeeem", ""+msg);
						loader.DismissLoader();
						// Only the exact string "SUCCESS" counts as success. "REDEMPTION_OFF" and
						// "FAIL" get their own messages, and any other value gets the generic
						// error text.
						if(msg.equals("SUCCESS"))
						{
							new AlertDialog.Builder(CaptureActivity.this)
							.setMessage("Success ! Your coupon is now redeemed.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
										
									UserInfo.setFrequency(false);
									
							    	// Message code 12345 is posted to the static
							    	// HomeScreen.handler before this screen closes, so
							    	// HomeScreen's handler must already exist.
							    	Message dbmsg=new Message();
							    	dbmsg.what=12345;
							    	HomeScreen.handler.sendMessage(dbmsg);
									dialog.dismiss();
									finish();
								}
							}).create().show();
						}
						else 
						{
							
							String message="Some Error Occured.";
							if(msg.equals("REDEMPTION_OFF"))
								message="Oops! This offer is not available for redemption at this point.";
							else if(msg.equals("FAIL"))
								message="Oops! Invalide redemption.";
							
							AlertDialog.Builder builder=new AlertDialog.Builder(CaptureActivity.this);
							builder.setMessage(message);
							builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
								});
							builder.show();
						}
					}
				});
			}
		});
	}
	
	/**
	 * ANIM_UP and ANIM_DOWN slide the view out by its own height and then hide it. ANIM_FROM_TOP
	 * and ANIM_FROM_BOTTOM make the view visible and slide it in from one height above or below.
	 * Only ANIM_DOWN reads activityClass, so the other types may pass null.
	 */
	private void animateView(final View view, final View hideView, final int animType, long offset, long duration, final Class<?> activityClass)
	{
		TranslateAnimation anim = null;
		
		if(animType == ANIM_UP)
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, 
											 TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

		
		if(animType == ANIM_DOWN)
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, 
					 TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

		
		if(animType == ANIM_FROM_BOTTOM)
		{
			view.setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, 
					 TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);

		}
		
		if(animType == ANIM_FROM_TOP)
		{
			view.setVisibility(View.VISIBLE);
			anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, 
					 TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0);

		}
		
	        
	        
	        anim.setStartOffset(offset);
	        anim.setDuration(duration);
	        
	        anim.setInterpolator(this, android.R.anim.accelerate_interpolator);
	        anim.setAnimationListener(new Animation.AnimationListener() {
	            @Override
	            public void onAnimationStart(Animation animation) {
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
	            @Override
	            public void onAnimationEnd(Animation animation) {
	                   
	            	if(animType == ANIM_UP || animType == ANIM_DOWN)
	            		view.setVisibility(View.GONE);
	            	
	            	// After sliding down, the target activity is started with no transition; this
	            	// screen finishes only when the target is HomeScreen.
	            	if(animType == ANIM_DOWN)
	            	{
	            		Intent intent = new Intent(getApplicationContext(), activityClass);
		    			startActivity(intent);
		    			overridePendingTransition( 0, 0);
		    			if(activityClass == HomeScreen.class)
		    				finish();
	            	}
	            	
	            }
	        });
	        view.startAnimation(anim);
	        
	        
	    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// A new manager is created on every resume because onPause closes the camera driver.
		cameraManager = new CameraManager(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// Clearing the handler makes initCamera build a fresh one for this resume.
		captureHandler = null;
		lastResult=null;
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		
		if (hasSurface)
		{
			initCamera(surfaceHolder);
		}
		else
		{
			// Push buffers are required for camera preview on older Android versions; newer
			// versions set the type automatically and ignore this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}

		activityTimer.onResume();

		source = IntentSource.NONE;
		decodeFormats = null;
		characterSet = null;
		animateView(scanBox, null, ANIM_FROM_TOP, 0, 500, null);
		animateView(welcomeLayout, null, ANIM_FROM_BOTTOM, 0, 500, null);
				
		scanBox.setVisibility(FrameLayout.VISIBLE);
		tapToScanLayout.setVisibility(FrameLayout.GONE);
		
		
	}

	@Override
	protected void onPause() 
	{
		// The decode thread is stopped before the camera driver is closed, so no decode is still
		// using the camera when it shuts.
		if (captureHandler != null)
		{
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		activityTimer.onPause();
		cameraManager.closeDriver();
		// If the surface never appeared, the callback is removed so that a late surfaceCreated
		// cannot open the camera while the screen is paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		activityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode)
		{
			// Focus and camera keys are swallowed, because handled stays true.
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:
				break;
			// The volume keys zoom the camera instead of changing the volume.
			case KeyEvent.KEYCODE_VOLUME_UP:
				cameraManager.zoomIn();
				handled = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				cameraManager.zoomOut();
				handled = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// When a scan result is showing and no intent source is set, back clears the
				// result and restarts the preview instead of leaving. Otherwise control falls
				// through to the default case.
				if (source == IntentSource.NONE && lastResult != null)
				{
					restartPreviewAfterDelay(0L);
					return true;
				}
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// Only request code 100 is handled. A cancelled pick returns here before the intent is
		// read.
		if (resultCode != RESULT_OK) {
			return;
		}
        switch (requestCode) {
            case 100:
                // The "_data" column holds the picked file's path. If the cursor has no rows,
                // imagePath keeps its previous value.
                Cursor cursor = getContentResolver().query(intent.getData(), null,null, null, null);
                if (cursor.moveToFirst()) {
                	imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                }
                cursor.close();
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("\u00e6\u00ad\u00a3\u00e5\u0153\u00a8\u00e6\u2030\u00ab\u00e6\ufffd\ufffd...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Decoding runs off the main thread. The outcome is posted to handler as what 200
                // with the parsed text, or 300 when nothing decoded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	Bitmap bitmap =BitmapUtils.getCompressedBitmap(imagePath);
	   		    		BitmapDecoder decoder=new BitmapDecoder(CaptureActivity.this);
   		    			Result result = decoder.getRawResult(bitmap);
   		    			if(result!=null)
   		    			{
   		    	            Message m = handler.obtainMessage(); 
   		    	            m.what = 200; 
   		    	            m.obj = ResultParser.parseResult(result).toString(); 
   		    	            handler.sendMessage(m); 
	   		    		}
   		    			else
   		    			{
   		    	            Message m = handler.obtainMessage(); 
   		    	            m.what = 300; 
   		    	            handler.sendMessage(m); 
						}
                        progressDialog.dismiss();
                    }
                }).start();
                break;
        }
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// A null holder is only logged here; initCamera then rejects it with
		// IllegalStateException.
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Repeated surface callbacks do not reopen the camera once a surface is known.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) 
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Records the result so that the back key restarts the preview, resets the inactivity timer,
	 * and writes the parsed text into the code field. Redemption still waits for the enter button.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode,float scaleFactor)
	{
			
			activityTimer.onActivity();
			lastResult = rawResult;
			Toast.makeText(CaptureActivity.this, "scan sucessfully :"+ResultParser.parseResult(rawResult).toString(), Toast.LENGTH_SHORT).show();
			scannedText = ResultParser.parseResult(rawResult).toString();
			codeInput.setText(scannedText);
	}
	
	/**
	 * The restart message is sent only while a decode handler exists, but the viewfinder is reset
	 * either way.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (captureHandler != null) {
			captureHandler.sendEmptyMessageDelayed(R.id.restart_preview,
					delayMS);
		}
		resetViewfinder();
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	private void resetViewfinder() {
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	/**
	 * If the camera is already open, the method returns early. Otherwise it opens the camera,
	 * creates the decode handler if needed, and flushes any held result. Open failures show a
	 * dialog instead of crashing the activity.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this,
						decodeFormats, decodeHints, characterSet,
						getCameraManager());
			}
			decodePending(null, null);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			showCameraError();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraError();
		}
	}
	
	/**
	 * The result is kept while no handler exists, then
	 * sent once as decode_succeeded and cleared. initCamera passes nulls, so that call only
	 * flushes a held result.
	 */
	private void decodePending(Bitmap barcode, Result result)
	{
		if(captureHandler == null) 
		{
	    	pendingResult = result;
	    }
		else 
		{
	    	 
	    	if (result != null) 
	    	{
	    		pendingResult = result;
	    	}
	    	if (pendingResult != null) 
	    	{
	    		Message message = Message.obtain(captureHandler,R.id.decode_succeeded,pendingResult);
	    		captureHandler.sendMessage(message);
	    	}
	    	pendingResult = null;
		}
	}
	 
	private void showCameraError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.show();
	}
	
	
	@Override
	public void onBackPressed() {
		
		// Back first returns from the tap-to-scan panel to the scan box, and only leaves the
		// screen when that panel is hidden.
		if(tapToScanLayout.getVisibility() == View.VISIBLE)
		{
			tapToScanLayout.setVisibility(View.GONE);
			scanBox.setVisibility(View.VISIBLE);
		}
		else
			super.onBackPressed();
	}
	private String imagePath;


		 
		 /**
		  * Static, holding the activity only through a WeakReference, so queued messages do not
		  * keep a destroyed activity alive.
		  */
		 static class ScanHandler extends Handler
		 {
			 private WeakReference<Activity> activityRef ;
			 
			 public ScanHandler(Activity activity)
			 {
				 activityRef = new WeakReference<Activity>(activity);
			 }
			 
			 @Override
			public void handleMessage(Message msg) {
				 
				 switch (msg.what) 
				 {
				case 200:
					Toast.makeText(activityRef.get(), "Barcode Scan Sucessfully" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 300:
					Toast.makeText(activityRef.get(), "Barcode Scan Fail", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
	
		 }
	@Override
	public void onClick(View v) {
		
		if(v == enterButton)
		{
			// Empty input is rejected with a toast. Otherwise the loader stays up until the
			// redemption listener dismisses it.
			if(codeInput.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(), "Please enter Qr Code", Toast.LENGTH_SHORT).show();
			else
			{
				loader.ShowLoader();
				melnoLiaManager.checkRedeemption(transactionId, codeInput.getText().toString());
			}
		}
		else if (v == codeInput)
		{
			// Tapping the code field swaps the scan box for the tap-to-scan panel. Tapping the
			// panel swaps them back and hides the keyboard.
			scanBox.setVisibility(View.GONE);
			tapToScanLayout.setVisibility(View.VISIBLE);
		}
		else if(v == tapToScanLayout)
		{
			scanBox.setVisibility(View.VISIBLE);
			tapToScanLayout.setVisibility(View.GONE);
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
		}
	}

}
