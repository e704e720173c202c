package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.galdavik.camera.CameraManager;
import com.galdavik.capture.CaptureHandler;
import com.galdavik.custom.IndefiniteToast;
import com.galdavik.custom.ViewfinderView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.decode.BeepManager;
import com.galdavik.decode.TextResultHandler;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.ItemStatusBean;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ScanningActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnTouchListener {

	// Base  Tag for Debugging
	protected static final String TAG = "ScanningActivity";

	// cameraManager field
	private CameraManager cameraManager;

	//captureHandler field
	private CaptureHandler captureHandler;
	
	private EditText barcodeEditText;
	private Timer pidionTimer;
	private TextWatcher barcodeWatcher;
	
	//viewfinderView field
	private ViewfinderView viewfinderView;
	
	//resultView field
	private View resultView;
	
	private TextView statusView;

	// Flag for storing whether surface is ready or not
	private boolean surfaceReady;
	
	// lifecycleManager field
	private InactivityTimer lifecycleManager;
		
	// beep manager
	protected BeepManager beepManager;
	
	//decodeFormats field
	private Collection<BarcodeFormat> decodeFormats;
	
	// scan buffer, reset to an empty string in setup
	protected String scanBuffer;

	//characterSet
	private String characterSet;
	
	//decodeResult
	protected TextResultHandler decodeResult;
	
	// Found barcodes list
	protected ArrayList< ItemStatusBean > foundBarcodes;

	
	// handler and runnable, released in onDestroy
	private Handler restartHandler;
	private Runnable restartRunnable;
	
	//field of flashlight button
	private ImageButton flashlightButton;
	
	public Intent manualBarcodeIntent ;
	
	protected final int manualRequestCode =  786;
	
	/** *******************
	 * List of products for autocomplete functionlaity of manual screen
	==========================================================================================*/
	protected List<Product2> products ;
	
	/**
	 * Flag to keep track if the flash is on
	 */
	private boolean flashOn = false;
	
	/**
	 * Flag to Disable Button When Flash is Being Turned on
	 */
	private boolean flashPending = false;

	private boolean cameraEnabled = true;

	/**
	 * List of Jobs
	 */
	private List<Job> tripList= null;

	protected String flashMode = "";
	
	public ScanningActivity()
	{
	}

		private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {		
			
			canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
		}

	//Called from Scanning Activity
	private void initCamera2(SurfaceHolder surfaceHolder) {
		
				try {
					if (cameraManager != null) {
						cameraManager.openDriver( surfaceHolder );
						// A capture handler is created only when the camera is enabled and none
						// exists yet. Repeat calls therefore reuse the running one.
						if (cameraEnabled && captureHandler == null) {
							captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
						}						
					}
					// Success returns before the error dialog. Both failure paths end in a dialog
					// whose OK and cancel buttons finish the activity. Only IOException is also
					// written to the log file.
					return;
				}
				catch (IOException ioe) {
					Log.e(TAG, Log.getStackTraceString(ioe));
					LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "initCamera(SurfaceHolder surfaceHolder) ", ioe.getMessage());
				}
				catch (RuntimeException e) {
					
					Log.e(TAG, Log.getStackTraceString(e));
				}
				showCameraErrorDialog();
	
		
	}	

	private void stopCapture() {
		// The handler is set to null after quitting so the next initCamera2 or restart builds a
		// fresh one, and a second call does nothing.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
	}
	/*
	 * Method that will display AlertDialog for error while acessing camera
	 */
	private void showCameraErrorDialog()
	{
		final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle(getString(R.string.app_name));
		dialogbuilder.setMessage( getString(R.string.msg_camera_framework_bug) );
		dialogbuilder.setPositiveButton( R.string.button_ok, new FinishActivityListener( this ) );
		dialogbuilder.setOnCancelListener( new FinishActivityListener( this ) );
		dialogbuilder.show();
	}

	
	private void resetViews() 
	{
		if(resultView != null )
		{
			resultView.setVisibility(View.GONE);
		}
		
		if (statusView != null) 
		{
			statusView.setText(R.string.msg_default_status);
			statusView.setVisibility(View.VISIBLE);
		}
		
		if (viewfinderView != null) 
		{
			viewfinderView.setVisibility(View.VISIBLE);
		}
		
		if(flashlightButton != null)
		{
			flashlightButton.setVisibility(View.VISIBLE);
		}
		
	}

	public void restartPreviewDelayed(long delayMS) 
	{
		// The manager and handler are created lazily, so a delayed restart can be posted even
		// after both were cleared.
		if (cameraManager == null) {
			cameraManager = new CameraManager(getApplication());
		}

		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
		}

		captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		resetViews();
	}

	/**
	 * Superimpose a line for 1D or dots for 2D to highlight the key features of
	 * the barcode.
	 * 
	 * @param barcode
	 *            A bitmap of the captured image.
	 * @param rawResult
	 *            The decoded results which contains the points to draw.
	 */
	protected void drawResultPoints(Bitmap barcode, Result rawResult) 
	{
		
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_text));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			// The border is inset by 2 px so the 3 px stroke stays inside the bitmap.
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(getResources().getColor(R.color.result_points));
			// Two points give one line. Four points on UPC_A or EAN_13 give two lines. Any other
			// count is drawn as separate thick dots.
			if (points.length == 2) 
			{
				paint.setStrokeWidth(4.0f);
				drawResultLine(canvas, paint, points[0], points[1]);
			} 
			else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) 
			{
				// Hacky special case -- draw two lines, for the barcode and
				// metadata
				drawResultLine(canvas, paint, points[0], points[1]);
				drawResultLine(canvas, paint, points[2], points[3]);
			} 
			else 
			{
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) 
				{
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	public void setup(Bundle icicle, boolean productList ) 
	{
		// setup stands in for onCreate, and onCreate only delegates here with the camera enabled.
		// Subclasses that call setup with false get no content view from this method, which is why
		// every view lookup below is null-checked.
		super.onCreate(icicle);

		// keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		 this.cameraEnabled = productList;
		 //if camara needs to be shown set contneview to capture else not
		 if (this.cameraEnabled) 
		 {
			 setContentView(R.layout.capture);
		 }

		 surfaceReady = false;
		 

		 barcodeEditText = (EditText)findViewById(R.id.pidion_barcode_scanned);
		 if(barcodeEditText != null)
		 {
			 barcodeEditText.setOnTouchListener(touchBlocker);		 
		 }
		 
		 pidionTimer = new Timer("Pidion Timer");
		 // Debounces scanner input that arrives as typed text: beforeTextChanged cancels the
		 // pending task and onTextChanged schedules a new one with the whole current text, so only
		 // the last change inside 500 ms is handled. For example, "ABC" typed at 0, 50 and 100 ms
		 // gives one handlePidionScan2("ABC") at about 600 ms.
		 barcodeWatcher = new TextWatcher()
		 {
			 //timerTask is the timer task that we will schedule timer to execute or cancel it
			 private BarcodeTimerTask timerTask = null;
			 
			 /**
			  * Overriden method of TextWatcher.
			  */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				if(s != null)
				{
					// Any text change stops camera decoding, so keyboard-wedge input and camera
					// decoding never run together.
					stopCapture();
					
					timerTask = new BarcodeTimerTask();
					
					//set the current barcode in timer task
					timerTask.setBarcode(s.toString());
					
					//schedule the instance of timer task
					if(pidionTimer == null)
					{
						pidionTimer = new Timer("Pidion Timer");
					}
					pidionTimer.schedule(timerTask, 500);
				}
			}

			 

			@Override
			public void afterTextChanged(Editable s) {}

			/**
			  * Overriden method of TextWatcher.
			  */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				if(s != null)
				{
					if(pidionTimer != null && timerTask != null )
					{
						boolean result = timerTask.cancel();
						Log.d(TAG, "cancelling timer task is " + ( (result == true) 	? "succesful" : "not successful" ));
						pidionTimer.purge();
					}
					else
					{
						Log.d(TAG, "first time use...timer task is null!");
					}
				}
				
			}
			 
			 
		 };
		 
		 
		 if(barcodeEditText != null)
		 {
			 barcodeEditText.addTextChangedListener(barcodeWatcher);
		 }
		  // Instantiate InactvityTimer Lifeycle Manager
		 lifecycleManager = new InactivityTimer( this ); 
		 
		 //instantiate Beep manager
		 this.beepManager = new BeepManager( this );
		 
		 
		 // The found list passed in the Intent wins over the one saved in onSaveInstanceState.
		 // Only when neither exists does an empty list start.
		 if ( getIntent().getParcelableArrayListExtra("FOUND_BARCODES") != null )
		 {
			 Log.d(TAG, "Found barcode list is retrieved from Intent");
			 this.foundBarcodes = getIntent().getParcelableArrayListExtra("FOUND_BARCODES") ;
		 }
	 
		 else if(icicle != null && icicle.getParcelableArrayList("FOUND_BARCODES") != null )
		 {
			 Log.d(TAG, "Found barcode list is retrieved from Bundle");
			 this.foundBarcodes = icicle.getParcelableArrayList("FOUND_BARCODES");
		 }
		 else
		 {
			 Log.d(TAG, "New empty found barcode list is instantiated");
		 	 this.foundBarcodes = new ArrayList< ItemStatusBean>();
		 }
		 
		 
		 flashlightButton = (ImageButton) findViewById(R.id.buttonFlashlight);
		 View manualBarcodeButton = findViewById(R.id.button_manual_barcode);
		
		 if(flashlightButton!=null)
		 flashlightButton.setOnClickListener(this);
		
		 if(manualBarcodeButton !=null)
		 manualBarcodeButton.setOnClickListener(this);
		// If we are restoring the activity then reset the scanBuffer back to "" else it would be null
		 	this.scanBuffer = "";
		 
	}
	
		
	public void handleDecode2(Result rawResult, Bitmap barcode) 
	{
		 Log.d(TAG, "handleDecode()--start");

		/* Note: handleDecode() only resets the inactivity timer so that no message is sent
		 *  by the Lifecycle Manager, and creates the result handler.
		 */
		 
		 lifecycleManager.restartTimer();
		 
		 //create a new object of result handler that will handle the decoded results
		 this.decodeResult = new TextResultHandler(  ScanningActivity.this ,rawResult,this.products );
		 
	}

	/**
	 * A valid barcode has been found.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param resultHandler
	 *            A handler to manage the result of scanning a barcode type.
	 * @param barcode
	 *            A bitmap to display the captured image and decoded info
	 */
	protected void handleDecodeInternally2(Result rawResult, TextResultHandler resultHandler, Bitmap barcode)
	{
		// This assumes the capture layout is loaded: statusView, flashlightButton and the result
		// text views are used without null checks.
		statusView.setVisibility(View.GONE);

		if(viewfinderView != null)
		{
			viewfinderView.setVisibility(View.GONE);
		}
		//hide the flash light buttom
		flashlightButton.setVisibility(View.GONE);
		
		//set the resultView visible
		if (resultView != null) {
			resultView.setVisibility(View.VISIBLE);
		}

		ImageView barcodeImage = (ImageView) findViewById(R.id.barcode_image_view);

		if(barcode == null)
		{
			Log.d(TAG, "in handleDecodeInternally()-Barcode is null !");
		}

		else
		{
			barcodeImage.setImageBitmap(barcode);
		}

		TextView formatTextViewLabel = (TextView) findViewById(R.id.barcode_text_view_label);
		formatTextViewLabel.setText(getResources().getString(R.string.barcode_label));

		TextView formatTextView = (TextView) findViewById(R.id.barcode_text_view);
		formatTextView.setText(resultHandler.getDisplayContents());

		formatTextViewLabel = (TextView) findViewById(R.id.format_text_view_label);
		formatTextViewLabel.setText(getResources().getString(R.string.msg_default_format));

		formatTextView = (TextView) findViewById(R.id.format_text_view);
		formatTextView.setText(rawResult.getBarcodeFormat().toString());

		TextView typeTextViewLabel = (TextView) findViewById(R.id.type_text_view_label);
		typeTextViewLabel.setText(getResources().getString(R.string.msg_default_type));

		TextView typeTextView = (TextView) findViewById(R.id.type_text_view);
		typeTextView.setText(resultHandler.getResult().toString());

		DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// The decode timestamp is shown as short date and time in the device locale.
		String formattedTime = formatter.format(new Date(rawResult.getTimestamp()));
		TextView timeTextViewLabel = (TextView) findViewById(R.id.time_text_view_label);
		timeTextViewLabel.setText(getResources().getString(R.string.msg_default_time));

		TextView timeTextView = (TextView) findViewById(R.id.time_text_view);
		timeTextView.setText(formattedTime);
		
	}
	
	public void addProductToPlace(
			Product2 exsistingPerProduct, String jobID )
	{
		Place place = new Place();
		place.setPlaceId(getIntent().getStringExtra("PlaceID"));
		place.setItemStatus(ItemFilter.EXISTING.toString());
		
		List<Place> placeList = new ArrayList<Place>() ;  
		placeList.add(place);
		
		List<Product2> products = new ArrayList<Product2>();
		products.add(exsistingPerProduct);
		
		// With a job id the product is stored under a single EXISTING job on the place. Without
		// one, it goes straight into the place's product list. A null trip id is passed to
		// applyPlaceList.
		if( jobID != null)
		{
			List<Job> jobs = new ArrayList< Job >() ;
		
			Job jobdata = new Job();
			jobdata.setJobId(jobID);
			
			jobdata.setJobType(ItemFilter.EXISTING.toString());
			
			jobdata.setItems(products);
		
			jobs.add( jobdata );
			
			place.setSignatureList(jobs);
		}
		else
		{
			place.setPlaceProductsList(products);
		}
	
		Log.e( TAG, "placeList=" + placeList.toString() );
		DatabaseHelper.getInstance(getApplicationContext()).applyPlaceList( (String)null, placeList );
	}
	
	public void setTripList(List<Job> trps)
	{
		this.tripList = trps;
	}
	
	
	
	/**
	 * Does adding to found list after checking in found list
	 * @param scanStatus
	 * @param reason
	 * @return boolean value if duplicate or not
	 */
	protected boolean addToFoundBarcodeList(ScanStatus scanStatus, String reason) 
	{
			Log.d(TAG, "addToFoundBarcodeList method ges called");
			ItemStatusBean status = new ItemStatusBean();
			status.setReference(reason);
			status.setStatus(scanStatus);
			
			Log.d(TAG, "item added to found barcode List is:" + reason);
			// The presence check comes before the add, so the return value says whether an equal
			// entry already existed. The entry is added either way, so repeated scans appear more
			// than once in the list.
			boolean result = this.foundBarcodes.contains( status );
			foundBarcodes.add( status );
			
			return result;
	}
	
	/** ****************************************************************************************
	 * Method that creates a new thread to store the new product in database
	 */
	protected void insertNewProductIntoDatabase2( final Product2 newProduct, final String jobId ) 
	{
		Log.d(TAG, "insertNewProductIntoDatabase()--start");
		
		// The database work runs on its own thread so the UI thread is not blocked. Place and trip
		// ids come from the launching Intent.
		Thread newDbInsertThread = new Thread() 
		{

			@Override
			public void run() 
			{
				
				Log.d(TAG, "insertNewProductIntoDatabase()--thread to insert new product into database started");
				
				String placeId = getIntent().getStringExtra("PlaceID");
				String tripId = getIntent().getStringExtra("TripID");
				Log.d(TAG, "Tripid:-"+tripId+" PlaceID:-"+placeId+" jobId:-"+jobId);

				Place place = new Place();
				place.setPlaceId(placeId);
				place.setItemStatus(ItemFilter.EXISTING.toString());
				
				List<Product2> newProducts = new ArrayList<Product2>() ;
				
				if(newProduct != null)
				{
					Product2 s = newProduct;
					newProducts.add(s);
					
					newProduct.toString();
				}
					
				if (jobId != null)
				{
					newProduct.setProductGroup(jobId);
					newProduct.setStatusReason(SendItemType.JOB);

					Log.d(TAG,"Adding Product to JOB");
					List<Job> jobs = new ArrayList< Job >() ;
					Job jobdata = new Job();
					jobdata.setJobType(ItemFilter.EXISTING.toString());
					jobdata.setJobId(jobId);

					// Stored items are only matched when a trip exists and is not
					// PLACE_WITH_NO_TRIP. A stored item matches when its serial number equals the
					// new product's id. Each match is marked SCANNED and UPDATE and goes in as its
					// own one-item job next to the new product's job.
					if(tripId != null && !tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()))
					{
						
						Place exsistingPlace = DatabaseHelper.getInstance( getApplicationContext() ).getPlace2( placeId );
						
						if(exsistingPlace.getSignatures()!=null){
						List<Job> exsisting_jobs = exsistingPlace.getSignatures();
						
						for(Job exj : exsisting_jobs)
						{
							if(exj.getItems() != null )
							{
								Job jobdata_newproduct = new Job();
								jobdata_newproduct.setJobType(ItemFilter.EXISTING.toString());
								jobdata_newproduct.setJobId(exj.getJobId());
								List<Product2> mynewProducts= new ArrayList<Product2>() ;
								List<Product2> exsitings = exj.getItems() ;
								for(Product2 item  : exsitings)
								{
									if(item.getSerialNumber()!=null)
									{
										if(item.getSerialNumber().equals(newProduct.getProductId()))
										{
											item.setScanStatus(ScanStatus.SCANNED);
											//set picture state
											item.setHasPicture(newProduct.getHasPicture());
											item.setItemStatus(ItemFilter.UPDATE.toString());
											
											// add the scanned item
											mynewProducts.add(item);
									
											jobdata_newproduct.setItems(mynewProducts);
											
											jobs.add(jobdata_newproduct);
								
										}
									}
								}
							}
						}
						}
					}
					
					jobdata.setItems(newProducts);

					jobs.add(jobdata);
					
					place.setSignatureList(jobs);
					
					
				}
				else
				{						
					Log.d(TAG,"Adding Product to PLACE");					
					DatabaseHelper dbhandler = DatabaseHelper.getInstance( getApplicationContext() );
					newProduct.setProductGroup( placeId );
					newProduct.setStatusReason(SendItemType.PLACE);
					
					Place exsistingPlace = dbhandler.getPlace2( placeId );
					
					// Same matching as the job branch, but over the place's own product list.
					// Matched items are sent together with the new product in one list.
					if(tripId != null && !tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()))
					{
						
						if(exsistingPlace.getPlaceProducts()!=null){
							for(Product2 item : exsistingPlace.getPlaceProducts()) {
							
								if(item.getSerialNumber()!=null)
								{
									if(item.getSerialNumber().equals(newProduct.getProductId())){
										item.setScanStatus( ScanStatus.SCANNED ) ;
										item.setHasPicture(newProduct.getHasPicture());
										item.setItemStatus(ItemFilter.UPDATE.toString());
										newProducts.add(item);
									
									}
								}
						      }
						}
					}
					
					place.setPlaceProductsList(newProducts);					
				}
				List<Place> placeList = new ArrayList<Place>() ;
				placeList.add(place);
				
				DatabaseHelper.getInstance( getApplicationContext() ).applyPlaceList( tripId, placeList );
			
				Log.d(TAG, "insertNewProductIntoDatabase()--thread to insert new product into database completed");
				
			}
		};
		
		newDbInsertThread.start();
		Log.d(TAG, "insertNewProductIntoDatabase()--end");

	}

	 public boolean containsScannedOrNew( List<Product2> items, String refernce)
	 {
		 if(items != null)
		 {
			 for(Product2 item : items)
			 {
				 // Every item needs a non-null product name. An item counts only with an exact
				 // name match, a duplicate count of 0, and status SCANNED or NEW. A null list
				 // gives false.
				 if(item.getProductName().equals(refernce) &&
					item.getDuplicateCount()==0 &&
					(item.getScanStatus() == ScanStatus.SCANNED || item.getScanStatus() == ScanStatus.NEW ))
				 {
					 return true;		 
				 }
			 }
		 }
		 return false;
	 }
	 
	 public void handlePidionScan2(String scannedBarcode)
	 {
		 	Log.d(TAG, "handlePidionScan()--start");

		 	/*
		 	 * Note: Reset the Barcode Lifecycle manager so that there is no inactile Timer
		 	 */
		 	lifecycleManager.restartTimer();
		 	
		 	/*
		 	 * Now finding out which value to be stored in the Decode result...
		 	 * The value could be the scannedBarcode or a value from the list of 
		 	 * products.
		 	 */
		 	
		 	String decodeValue = this.findValueInList(this.products,scannedBarcode);
		 	
		 	// create a new object of result handler that will handle the decoded results
		 	this.decodeResult = new TextResultHandler( decodeValue );
		 	
	 }
	 
	 public boolean containsPartialScan( List<Product2> items, String refernce)
	 {
		 if(items != null)
		 {
			 for(Product2 item : items)
			 {
				 // Same rule as containsScannedOrNew, but only PARTIAL_SCAN status counts.
				 if(item.getProductName().equals(refernce) &&
					item.getDuplicateCount()==0 &&
					(item.getScanStatus() == ScanStatus.PARTIAL_SCAN ))
				 {
					 return true;		 
				 }
			 }
		 }
		 return false;
	 }

	 /**
	  * Can be used to check if barcode is already found or not
	  */
	 
	 public boolean isAlreadyFound( String barcode ) 
	 {
		 // The probe has only its reference set, so a match depends on how ItemStatusBean compares
		 // entries. Status plays a part only if its equality uses it.
		 ItemStatusBean itemStatus = new ItemStatusBean();
		 itemStatus.setReference(barcode);
		 
		 //just to get a clear understanding
		 if(this.foundBarcodes == null)
		 {
			 Log.d(TAG, "found barcode list is null!");
		 }
		 else if(this.foundBarcodes.isEmpty())
		 {
			 Log.d(TAG, "found barcode list is empty");
		 }
		 else if(this.foundBarcodes.contains(itemStatus))
		 {
			 Log.d(TAG,"found barcode list already contains the object");
		 }
		 else
		 {
			 Log.d(TAG, "this is a newly scanned barcode!!");
		 }
		 
		 //do the job
		 if( this.foundBarcodes == null || (this.foundBarcodes.isEmpty()) )
		 {
			 return false;
		 }
		 else
		 {
			 return this.foundBarcodes.contains( itemStatus  );
		 }
	 }
	 
	 protected Product2 makeNewProduct2( String productName ) 
	 {
		Log.d(TAG, "makeNewProduct()--start");
		 
		Product2 product = new Product2();
		product.setProductId( UUID.randomUUID().toString());
		//cut off string if length is more than 50
		if(productName.length()>50)
		{
			productName=productName.substring(0, 50);
			Log.d(TAG, "productDisplay.length() > 50..so cutting the string. Final string="+productName);
		}
		 product.setProductName( productName );
		 product.setScanStatus( ScanStatus.NEW );
		 product.setItemStatus(ItemFilter.NEW.toString());
		 product.setProductNote("");
		 
		 Log.d(TAG, "makeNewProduct()--end");
		 return product;
	 }
	 
	public boolean hasCompletedProduct(String barcodeToMatch)
	{
		
		if(this.products == null || (this.products.isEmpty()))
		{
			return false;
		}
		else 
		{
			for(Product2 item : products) 
			{
				if(item.getProductName().equals(barcodeToMatch))
				{
					// Only the first product with a matching name decides the result. It counts as
					// completed only when its duplicate count is 0.
					if(item.getDuplicateCount() == 0 )
					{
						//products list do contain it.
						return true;
					}
					// only the first matching product is checked
					return false;
				}
			}
		}
		return false;
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 9 belongs to the place-scan manual popup started in onClick. Its scan data
		// is passed back to this activity's caller and the activity closes. On scanner devices the
		// result is flagged as coming from the camera screen.
		if(requestCode == 9 && resultCode == RESULT_OK && data != null && data.getStringExtra("ScanData") != null )
		{
			if(Utility.isScannerDevice(getApplicationContext()))
			{
				data.putExtra("SCAN_PEDION_FROMCAMERA", true);
			}
			setResult(RESULT_OK, data);
			finish();

		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Portrait orientation is forced once the back press has been handled.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View view){
	    super.onClick(view);


	    final int viewId = view.getId();
	    
	    if(viewId == R.id.buttonFlashlight){
	    	
	    	/*
	    	 * Handle flash Light
	    	 */
	    	if(cameraManager != null){
	    		if(cameraManager.isFlashUnsupported())
	    		{
	    			Toast.makeText(this, getResources().getString(R.string.flash_not_supported),Toast.LENGTH_LONG).show();
	    		}
	    		else
	    		{
	    			//if a flash is already trying to get turned on...
	    			if(flashPending == true )
	    			{
	    				return;
	    			}

	    			/* show the toast about the status of flash
	    			 * if the strings have no length (flishMode is not initialized till now) flash mode cannot be shown.
	    			 */
	    			if(flashMode.length() > 0){
						IndefiniteToast.getInstance(getApplicationContext()).onScanStarted();
						IndefiniteToast.getInstance(getApplicationContext()).onBarcodeScanned(flashMode);
	    			}

	    			Log.d("Scanning Activity", "flash Button is clicked");
	    			// Disable the button until the flash is being got on or turned off
	    			flashlightButton.setOnClickListener(null);

	    			if(flashOn)
	    			{
	    				Log.d("Scanning Activity", "flash is going to be off");

	    				cameraManager.setTorch(false, null);
	    				// reopen the camera when the flash mode is not torch
	    				if( ! cameraManager.getFlashMode().equals("torch") )
	    				{
							cameraManager.closeDriver();
							stopCapture();
							this.cameraManager = null;

	    					this.cameraManager = new CameraManager(getApplication());
							SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
							initCamera2(surfaceView.getHolder());

							
	    					this.cameraManager.startPreview();

	    					if(this.viewfinderView != null)
	    					{
	    						this.viewfinderView.setCameraManager(this.cameraManager);
							}

	    				}
	    				flashlightButton.setBackgroundResource(R.drawable.flash_opt1_off);
	    				flashlightButton.setOnClickListener(this);
	    				flashOn = false;
	    			}
	    			else
	    			{	
	    				Log.d("Scanning Activity", "flash is going to be ON");
	     				//flash is pending
	    				flashPending = true;
	    				cameraManager.setTorch(true, null);
	    				if(cameraManager.getFlashMode().equals("on") || cameraManager.getFlashMode().equals("torch"))
	    				{
	    					// The click listener comes back only after a 1000 ms pause on a
	    					// background thread. The button state is restored on the UI thread,
	    					// and this happens in finally, so an interrupted sleep still
	    					// re-enables it.
	    					new Thread(new Runnable() {

	    						@Override
	    						public void run() {

	    							//Prevent pushing the flashButton randomly because some times the phones takes time...
	    							try {
	    								Thread.sleep(1000);
	    							} catch (InterruptedException e) {
	    								Log.e(TAG, Log.getStackTraceString(e));
	    								LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "onClick()", e.getMessage());
	    							}
	    							finally{
	    								runOnUiThread(new Runnable() {

	    									@Override
	    									public void run() {
	    										flashlightButton.setBackgroundResource(R.drawable.flash_opt1_on);
	    										flashlightButton.setOnClickListener(ScanningActivity.this);
	    										flashOn = true;
	    										flashPending = false;
	    									}
	    								});
	    							}
	    						}
	    					}).start();	
	    				}
	    			}		
	    		}
	    	}
	    }
	    
	    else if(viewId == R.id.button_manual_barcode)
	    {	
	    	Log.d(TAG, "button_manual_barcode pressed");
	   	
	    	//Handle manual barcode for places and jobs
	    	if(getIntent().hasExtra("SBC_KEY") && 
	    	   getIntent().getBooleanExtra("SBC_KEY", false)) 

	    	{			
	    		manualBarcodeIntent = new Intent(this, ManualBarcodePopupPlaceScan.class);
	   		 	startActivityForResult(this.manualBarcodeIntent, 9);
	   		 	
	    	}
	    	else
	    	{   
	    		this.manualBarcodeIntent.putParcelableArrayListExtra("LIST_OF_JOBS", (ArrayList<? extends Parcelable>) this.getTripList());	    	   	    	
	    		
	    		this.manualBarcodeIntent.putParcelableArrayListExtra("FOUND_BARCODES", this.foundBarcodes);
	    		
	    		Log.e("tdsgshs=", ""+this.products);
	    		
	    		this.manualBarcodeIntent.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<? extends Parcelable>) this.products);	    		
	    		
	    		IndefiniteToast.getInstance(ScanningActivity.this.getApplicationContext()).onScanStarted();
	    		
		    	startActivityForResult(this.manualBarcodeIntent, manualRequestCode); 
		    	
	    	}	
	    }
	}

	@Override 
	public void onCreate(Bundle icicle) 
	{
		this.setup(icicle,true );
	}

	@Override
	protected void onDestroy() 
	{
		if(this.lifecycleManager != null)
		{
			this.lifecycleManager.shutdown();
		}
		if(restartHandler != null)
		{
			restartHandler.removeCallbacks(restartRunnable);
			restartHandler = null;
		}

		if(restartRunnable != null)
		{
			restartRunnable = null;
		}

		
		if(pidionTimer != null)
		{
			// Cancelling the timer drops any pending debounced scan, so none runs after the
			// activity is gone.
			pidionTimer.cancel();
			pidionTimer = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		// The capture handler is stopped before the driver closes, so decoding does not run on a
		// closed camera. It is set to null so the next init builds a new one.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		if (lifecycleManager != null) {
			lifecycleManager.stopMonitoring();
		}

		 //stopping camera
		if (cameraManager != null) 
		{
			cameraManager.closeDriver();
		}

		if (!surfaceReady) 
		{
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			if (surfaceView != null) 
			{
				surfaceView.getHolder().removeCallback(ScanningActivity.this);
			}
		}
		
		super.onPause();

	}
	
	@Override
	protected void onResume() 
	{
		Log.i(TAG, "OnResume of Scanning Activity");
		
		// The manual popup intent is rebuilt on every resume, so extras added in onClick never
		// carry over from an earlier launch.
		this.manualBarcodeIntent = new Intent(ScanningActivity.this, ManualBarcodePopup.class); 
					
	   	super.onResume();
	    
		applyLanguage();

	    if(cameraEnabled){
	    	// A new camera manager is made on each resume because onPause closed the driver. The
	    	// capture handler is cleared and is created again in initCamera2.
	    	this.cameraManager = new CameraManager(getApplication());
	    }

	    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);				

	    if (viewfinderView != null) 
	    {
	    	viewfinderView.setCameraManager(cameraManager);
	    }
	    
	    resultView = findViewById(R.id.result_view);
	    statusView = (TextView) findViewById(R.id.status_view);

	    captureHandler = null;

	    // Reset all the view
	    resetViews();

	    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	    
	    if(surfaceView != null)
	    {
	    	SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    	// Callbacks are added only while the surface is not ready. onPause removes them under
	    	// the same condition, keeping the two in step.
	    	if (surfaceReady) 
	    	{
				// The activity was paused but not stopped, so the surface still
				// exists. Therefore
				// surfaceCreated() won't be called, so init the camera here.
				initCamera2(surfaceHolder);
			} 
	    	else 
	    	{
				// Install the callback and wait for surfaceCreated() to init
				// the camera.
				surfaceHolder.addCallback(ScanningActivity.this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
	    }

	    this.beepManager.refreshSettings();

	    //Waking up the lifecycle manager
	    lifecycleManager.startMonitoring();

		decodeFormats = null;
		characterSet = null;

		if(flashlightButton !=null)
		{
			flashlightButton.setBackgroundResource(R.drawable.flash_opt1_off);
		}

		// The torch is off after the camera reopens, so the flag and icon are reset to match.
		this.flashOn = false;

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		Log.d(TAG, "onSaveInstanceState()--start");
		// The key must match the one setup reads back when restoring.
		outState.putParcelableArrayList("FOUND_BARCODES", this.foundBarcodes);
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState()--end");

	}

	/**
	 * This is the EditText will disable following things: 
	 * 1.Manual Keybord of the device if user touches the edittext which we donot want to happen
	 * 2.Disable the editing of EditText too.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		EditText editText = (EditText)v;
		
		if(editText!=null)
		{
			// The touch is consumed and the field is cleared and disabled, so the soft keyboard
			// never opens on it.
			editText.setText(null);
			editText.setEnabled(false);
		}
		return true;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}

		// surfaceReady ensures the camera is opened only once for each surface lifetime.
		// surfaceDestroyed clears it.
		if (!surfaceReady) {
			surfaceReady = true;
			initCamera2(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * Method will remove timers related to pidion scanning i.e timer,timerTask and textwatcher.
	 */
	protected void removePidionTimers2()
	{
		Log.i(TAG, "removePidionTimers()--start");
		if(cameraEnabled && captureHandler == null){
			// Camera decoding restarts here because the first scanner keystroke stopped it in
			// onTextChanged; a handler still running is kept, so no second decode thread starts.
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
		}

		if(pidionTimer!=null)
		{
			// Once cancelled, a Timer cannot schedule again. It is set to null so onTextChanged
			// builds a fresh one on the next scan.
			pidionTimer.cancel();
			pidionTimer = null;
		}
		else
		{
			Log.d(TAG, "myPidionTimer was null so could not cancel it!");
		}

		if(barcodeEditText != null)
		{
			//Remove the textwatcher so that text field texts cant be autocompleted
			barcodeEditText.removeTextChangedListener(barcodeWatcher);
			//set the text field text to null on main thread because the field is there.
			barcodeEditText.setText(null);
			//set the focus again in the text field so that when user scans again onTextChanged is called
			barcodeEditText.requestFocus();
			//Add again the textWatcher because it has been removed above.
			barcodeEditText.addTextChangedListener(barcodeWatcher);
		}
		Log.i(TAG, "removePidionTimers()--end");
	}
	/**
	 * Will clear the textfield of EditText OnMainUI thread.
	 */
	public void clearBarcodeField()
	{
		if(barcodeEditText != null)
		{
			//Remove the textwatcher so that text field texts cant be autocompleted
			barcodeEditText.removeTextChangedListener(barcodeWatcher);
			//set the text field text i.e null on main thread because the field is there.
			barcodeEditText.setText(null);
		}
	}
	
	/**Returns if the CurrentResult is already found or not
	 * 
	 */
	public boolean isCurrentResultFound(){
		 ItemStatusBean itemStatus = new ItemStatusBean();
		 // decodeResult must already be set by handleDecode2 or handlePidionScan2 before this is
		 // called.
		 itemStatus.setReference(decodeResult.getDisplayContents().toString());
		 
		 //just to get a clear understanding
		 if(this.foundBarcodes == null)
		 {
			 Log.d(TAG, "found barcode list is null!");
		 }
		 else if(this.foundBarcodes.isEmpty())
		 {
			 Log.d(TAG, "found barcode list is empty");
		 }
		 else if(this.foundBarcodes.contains(itemStatus))
		 {
			 Log.d(TAG,"found barcode list already contains the object");
		 }
		 else
		 {
			 Log.d(TAG, "this is a newly scanned barcode!!");
		 }
		 
		 //do the job
		 if( this.foundBarcodes == null || (this.foundBarcodes.isEmpty()) )
		 {
			 return false;
		 }
		 else
		 {
			 return this.foundBarcodes.contains( itemStatus  );
		 }
		 
	}
	
	/**
	 * Whether the toast is on screen. Text toasts have no view on newer SDKs (target 30 and up),
	 * so those count as not shown.
	 */
	protected static boolean isToastShown(Toast toast) {
		return toast.getView() != null && toast.getView().isShown();
	}

	public void refreshViewfinder(){
		if(this.viewfinderView != null){
			this.viewfinderView.drawViewfinder();
		}
	}
	
	//Class that acts as a timer_task for pidion
	private class BarcodeTimerTask extends TimerTask
	{
		private String barcode;
		
		public void setBarcode(String b){
			this.barcode = b;
		}
		
		@Override
		public void run()
		{
			// This runs on the Timer thread, not the UI thread, so handlePidionScan2 and
			// everything it touches run off the main thread. Empty text, such as that left by
			// setText(null), never triggers a scan.
			if(this.barcode != null && !this.barcode.equals(""))
			{
				handlePidionScan2(this.barcode);
			}
		}
	}

	public List<Job> getTripList() {
		return tripList;
	}


	

}
