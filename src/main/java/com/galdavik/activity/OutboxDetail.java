/*
 * Shows one outbox record, looked up by the id from the launching intent, with a status icon and
 * text chosen by the record's count, and lets the user refresh it or resend it after a failure.
 * onResume inflates the layout, binds views and listeners and calls applyLanguage, which rereads
 * the record from DatabaseHelper and fills the views. Refresh runs on a worker thread with its own
 * Looper and a Handler queued on the SyncController, then reruns applyLanguage on the UI thread.
 * The back button finishes the screen, or for count 3 resends on a worker thread that updates the
 * database, notifies the service and closes the screen.
 */
package com.galdavik.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Record;
import com.galdavik.sync.SyncController;
import com.galdavik.useraction.UserActionTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

//this activity will define the detailed message screen, and give the user an option to resend the unsent messages
public class OutboxDetail extends BaseActivity {

private Typeface typeface;
/**
 * Read from the TextMessageId extra in onCreate, which is 0 when the extra is missing.
 */
private long messageId;
/**
 * Replaced on every applyLanguage; onClick's back-button branch reads its count.
 */
private Record message;
private RelativeLayout fromLayout;
private TextView dayText, timeText, messageText, fromText, treatedByText;
private TextView retryingText;
private ImageView homeButton,readImage,refreshButton;
private Button backButton;
private ProgressDialog progressDialog5;

/**
 * Runs on a worker thread started from onClick. Count 3 (failed, the only state that resends) with
 * a nonzero rank is sent as a reply. Every other case uses sendMessage.
 */
private void resendMessage()
{
	ServiceCommand cmd=ServiceCommand.sendMessage;
	if(message.getCount() == 3)
	{
		if(message.getRank()!=0)
			cmd = ServiceCommand.replyMessage;
		else
			cmd = ServiceCommand.sendMessage;
	}
	DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
	// The database row is updated before the service is notified; only after both does the dialog
	// close and the screen finish.
	dbHelper.updateOutboxStatus(messageId, -1, 2);
	notifyMessage(cmd, String.valueOf(messageId),1);
	progressDialog5.dismiss();  	
	finish();

}

@Override
protected void applyLanguage()
{
	super.applyLanguage();
	DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
	// Every view below is filled from this fresh read, so a state change made by a refresh shows
	// on the next call.
	message = dbHelper.getOutboxItem(messageId);
	
	if(message.getSortKey() !=null)
	{
		// Uses indexes 0 to 3 of the parsed array, shown in the order 2, 0, 3, then 1 after a
		// dash.
		String DateTime[] = Utility.parseArrivalDate2(message.getSortKey());
		dayText.setText(DateTime[2]+"  "+DateTime[0]+" "+DateTime[3]+" - "+DateTime[1]);
	}
	else {
		
		dayText.setText("");
	}
	//Message was treated
	if(message.getCount() == 0)
	{
		readImage.setImageResource(R.drawable.messagetreated);
    	retryingText.setVisibility(View.GONE);
	}
	else if(message.getCount() == 1)
	{
		// Count 1 fills the from row with code and label, each null treated as empty; for example
		// code null and label X gives " X".
		fromLayout.setVisibility(View.VISIBLE);
		readImage.setImageResource(R.drawable.messagesent);	
		String treatedBy = message.getCode() == null ? "":message.getCode();
		treatedBy += " ";
		treatedBy += message.getLabel() == null ? "":message.getLabel();
		treatedByText.setText(treatedBy);
		// hide retrying text
    	retryingText.setVisibility(View.GONE);
    	this.treatedByText.setTypeface(typeface);
    	this.treatedByText.setSelected(true);
    	this.treatedByText.setEnabled(true);
    	fromText.setTypeface(typeface);
	}
	//Messages is being retried
	else if(message.getCount() == 2)
	{
		fromLayout.setVisibility(View.GONE);
    	readImage.setImageResource(R.drawable.messagenotsend);
		retryingText.setVisibility(View.VISIBLE);
		// The button text follows the count, and onClick uses the same count 3 test to choose
		// between resend and finish.
		backButton.setText(R.string.BackButtonText);
    	retryingText.setText(R.string.Retrying);	
	}
	//unable to send message even after retrying
	else if(message.getCount() == 3)
	{
		fromLayout.setVisibility(View.GONE);
    	readImage.setImageResource(R.drawable.messagenotsend);
		retryingText.setVisibility(View.VISIBLE);
		// A failed record turns the back button into a retry button.
		backButton.setText(R.string.Retry);
    	retryingText.setText(R.string.Failed);	
	}
	// Body text and typefaces are set for every count; counts other than 0 to 3 keep the layout's
	// default icon and visibility.
	messageText.setText(message.getBuffer());
	messageText.setTypeface(typeface);
	dayText.setTypeface(typeface);
	timeText.setTypeface(typeface);
}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Thread t;
		switch(viewId)
		{
			case R.id.outboxDetailshomeicon:
				goHome();
			break;
			case R.id.Outboxrefresh:
				Log.d("Outbox Detail Activity", "refresh pressed");
				progressDialog5.setMessage(getResources().getString(R.string.Refreshing)+"...");   
		        progressDialog5.setCancelable(false);
				// Not cancelable, so it stays up until the handler or the offline branch closes
				// it.
				progressDialog5.show(); 			
				t = new Thread() {
					public void run() {
						// Lets the Handler below bind to this worker's looper; the thread runs
						// until quit is called.
						Looper.prepare(); //For Preparing Message Pool for the child Thread
						if(isNetworkConnected())
						{						
							SyncController syncController = getSessionManager(getApplicationContext());
							UserActionTask task = UserActionTask.getInstance(getApplicationContext());
							task.enableRefresh();
							Handler handler = new Handler() {
								@Override
							  	  public void handleMessage(Message msg) {
								  // what 1 fetches outbox data and reloads; 2 quits and dismisses
								  // without reloading; other values are ignored.
								  switch(msg.what)
								  {
								  case 1:
								   Log.d("Outbox Detail Activity", "xx--xx--xxReturned from Sync Controller for OutboxDetail Refresh RequestID:"+this.hashCode());
							   		try
							   		{							   					 								   								
								   		 if(! syncController.isPaused())
								   		 {       	 							   				  		
								   		  	UpdateData dm = UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(),0));
								   			// The returned status is not checked; the screen
								   			// reloads whatever the outcome.
								   			dm.getOutboxData2(false);							   						        							   			
								   		 }
								   		 else // Session Failed
								   		 {
								   			 Log.e("Outbox Detail Activity", "Sync failed while refersh! ");
								   		 }
								   								   			   		 
								   	 }
									   		 catch(ServiceException e)
										   	{									   									   
								   			Log.e("Outbox Detail Activity", "Network Exception occcured while refersh! "+ e.getMessage());
								   			Log.e("Outbox Detail Activity", Log.getStackTraceString(e));
								   			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Outbox Detail Activity", "onClick()", e.getMessage());				   
								   		 }
								   		 catch(CodedException e)
					            	   	{
								   			Log.e("Outbox Detail Activity", Log.getStackTraceString(e));
								   			handleSessionError(e);
					            	   }					   				   						   				   				
							   		 finally{
							   			 task.disableRefresh(); 
							   			 // Quitting here stops the loop after this message, but
							   			 // the rest of handleMessage still runs.
							   			 getLooper().quit();
							   			 
							   		 }
								   		
								   	 // Posted to the UI thread because applyLanguage sets views.
								   	 runOnUiThread(new Runnable()
								   		{
								   			 @Override
									      			public void run()
									      			{
									      			   
									      			    applyLanguage();  									      				
									      			}
								   		});
								   	 if(progressDialog5 != null && progressDialog5.isShowing())
								   	 {
								   		progressDialog5.dismiss(); 
								   	 }
								   	 else
								   		 return;							   		
								  		
								  break;
								  case 2:
							  		  Log.d("Outbox Detail Activity", "xx--xx--xxSync Controller failed for OutboxDetail Refresh RequestID:"+this.hashCode());
							  		  // Quit first, then dismiss if still showing; no reload
							  		  // follows.
							  		  getLooper().quit();
							  		  if(progressDialog5 != null && progressDialog5.isShowing())
							  			  progressDialog5.dismiss();
							  		  return;				   				     				    
								  }  
								  }
					       };
					       Log.d("Outbox Detail Activity", "xx--xx--xxInvoking Sync Controller for OutboxDetail Refresh RequestID:"+handler.hashCode());
					       syncController.enqueueRequest(handler,false);
						}
					  else
					   {
						   // Offline: the looper is quit before Looper.loop, so the loop returns
						   // at once, and the dismiss is posted to the UI thread.
						   Looper.myLooper().quit();
						   runOnUiThread(new Runnable()
					      		{
					      			@Override
					      			public void run()
					      			{
					      				if(progressDialog5 != null && progressDialog5.isShowing())
										{
											progressDialog5.dismiss();
										}
					      			}
					      		});
					   }
					  Looper.loop();							    
					}
				 };
					t.start();
			break;
			case R.id.backButton:
				// Only a failed record (count 3) resends; every other count just closes the
				// screen.
				if(message.getCount() == 3)
				{
					progressDialog5.setMessage(getResources().getString(R.string.Sending)+"...");  
			        // The back key still does nothing here because the dialog subclass from
			        // onCreate overrides onBackPressed.
			        progressDialog5.setCancelable(true);
			        progressDialog5.show();  
					t = new Thread() {
						public void run() {
					        // Runs off the UI thread; resendMessage then dismisses the dialog and
					        // finishes the activity itself.
					        resendMessage();
						}
					};
					t.start();
				}
				else
					finish();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setTheme(R.style.Theme_Day);
		 // An empty onBackPressed means the back key never closes this dialog.
		 progressDialog5 = new ProgressDialog(this){
	        	@Override
	        	public void onBackPressed() {}
	        	};
		// Loaded once and applied to the text views in each applyLanguage.
		typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
		Intent intent = getIntent();
		messageId = intent.getLongExtra("TextMessageId", 0);		
	}
	@Override
	protected void onDestroy() {
		if(progressDialog5 != null && progressDialog5.isShowing())
			{
				progressDialog5.dismiss();
			}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTheme(R.style.Theme_Day);
		// The layout is inflated again on every resume, so all view fields and listeners are
		// rebound here before applyLanguage uses them.
		setContentView(R.layout.outboxdetailscreen);		
		fromLayout = (RelativeLayout)findViewById(R.id.fromRl);
		fromLayout.setVisibility(View.GONE);
		retryingText = (TextView)findViewById(R.id.retrying);
		retryingText.setVisibility(View.GONE);
		readImage = (ImageView)findViewById(R.id.imageread);
		refreshButton = (ImageView)findViewById(R.id.Outboxrefresh);
		dayText = (TextView)findViewById(R.id.textday);
		timeText = (TextView)findViewById(R.id.texttime);
		messageText = (TextView)findViewById(R.id.messagedetailTxt);
		fromText = (TextView)findViewById(R.id.from);
		treatedByText = (TextView)findViewById(R.id.treatedBy);
		homeButton = (ImageView)findViewById(R.id.outboxDetailshomeicon);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
		applyLanguage();
	}

	/**
	 * Empty and without a super call, so nothing is written to the bundle, not even view state;
	 * the screen rebuilds from the intent's id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
	}
}
