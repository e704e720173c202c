/*
 * Lists outbox records from the local database, filtered by an optional search text, and opens a
 * detail screen for a tapped row. applyLanguage is the one reload path: it queries DatabaseHelper
 * with searchText, rebinds the adapter and reattaches item-click handling. onResume, the search
 * button, the keyboard search action, server responses with count 2 and a successful refresh all
 * end in it. A refresh runs on a worker thread with its own Looper: a Handler is queued on the
 * SyncController, and its reply decides whether outbox data is fetched before the dialog is
 * dismissed and the looper quit, ending the thread.
 */
package com.galdavik.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.OutboxAdapter;
import com.galdavik.controller.AlarmController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Record;
import com.galdavik.sync.SyncController;
import com.galdavik.useraction.UserActionTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;
import com.galdavik.utility.ValueHolder;

import java.util.ArrayList;
import java.util.List;

//This activity class will show the list of unsent messages, if there are any
public class OutBoxActivity extends BaseActivity implements
							android.widget.AdapterView.OnItemClickListener, TextView.OnEditorActionListener{

/**
 * Last result of getOutboxItems; onItemClick indexes into it by list position. When the query
 * returns null, this stays null while the list is shown an empty list, so there are no rows to
 * tap.
 */
private List<Record> messages;
private ListView listView;		        				//listview
private EditText searchBox;
private ImageView searchButton, homeButton, refreshButton;
private ProgressDialog progressDialog4;
/**
 * Null means no filter; searchMessages sets it from the search box and onNewIntent clears it. The
 * no-results toast only shows while it is non-null, so an empty box (an empty, non-null string)
 * can still trigger it.
 */
private String searchText;
public final String className = OutBoxActivity.class.getName();
	
/**
 * A new adapter is built on every reload rather than updating the old one.
 */
private void showMessages(List<Record> msgs){
	
	listView.setAdapter(new OutboxAdapter(msgs, this));
}
/**
 * Keeps the query in the field so later reloads (resume, server response, refresh) reuse the same
 * filter.
 */
private void searchMessages(){
	searchText = searchBox.getText().toString();
	applyLanguage();
}

@Override
protected void applyLanguage()
{
	super.applyLanguage();
	DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
	messages = dbHelper.getOutboxItems(searchText);
	List<Record> items = messages;
	// Null from the database is replaced by an empty list only for display.
	if(items == null)
	{
		if(searchText != null)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoMsgFound), Toast.LENGTH_SHORT).show();
		items = new ArrayList<Record>();
	}
	showMessages(items);
	listView.setOnItemClickListener(this);
	// Each reload adds another throttle handle, passing 2000, to resourceManager, which holds what
	// it returns.
	resourceManager.add(ThrottledClicks.throttleItemClicks(listView, this, 2000));
}

@Override
public void handleServerResponseData(ValueHolder responseData)
{
	 if(responseData == null)
		return;
	 // Only when handleSessionClosed returns false is the count checked; count 2 reloads the list
	 // and shows the downloaded toast, and any other count does nothing.
	 if(!handleSessionClosed(responseData))
	 if(responseData.getCount() == 2)
	 {
		 applyLanguage();
		 Utility.showShortToast(getApplicationContext(), getString(R.string.msg_messages_are_downloaded));	
	 }
}

@Override
public void onBackPressed() {
	super.onBackPressed();
}
@Override
public void onClick(View v) {
    int viewId = v.getId();
	switch(viewId)
	{
	case R.id.outboxsearchImg:
		 InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		 // Hides the soft keyboard before searching so the results are not covered.
		 imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
		 searchMessages();	
	break;
	case R.id.homeicon:
		goHome();
	break;
	case R.id.refresh:
			// While feature 2 (the outbox task) is enabled, refresh is refused with the wait toast
			// and no sync is queued.
			if(isSyncTaskRunning(2))
	        {
	        	Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_msg_are_loaded));	
	        	return;
	        }	        
	        // The dialog cannot be cancelled by the user; it is closed by the handler's reply or
	        // by the offline branch.
	        progressDialog4.setMessage(getResources().getString(R.string.Refreshing)+"...");   
	        progressDialog4.setCancelable(false);
			progressDialog4.show(); 	        
			Thread t = new Thread() {
				public void run() {
					// Needed so the Handler created below binds to this thread's looper; the
					// thread then stays in Looper.loop until a quit call.
					Looper.prepare(); //For Preparing Message Pool for the child Thread
					if(isNetworkConnected())
					{				
						SyncController syncController = getSessionManager(getApplicationContext());
						UserActionTask task = UserActionTask.getInstance(getApplicationContext());
						task.enableRefresh();				
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								 // what 0 returns before the dismiss and quit at the end, so the
								 // thread keeps waiting for a later message; 1 means the
								 // controller processed the request; 2 only logs.
								 switch(msg.what)
								 {
							  		case 0:
							  			return;
							  		case 1: 
							  	   		 Log.d("Outbox Activity", "xx--xx--xxReturned from Sync Controller for Outbox Refresh RequestID:"+this.hashCode());
							  	   		 boolean status = false; 		
							  	   		 // stays true unless a network exception was handled
							  	   		 boolean synced = true;
								   		 try
							 			 {	   		 							 
									   		 // When the controller is paused no fetch happens,
									   		 // status stays false and the failure toast follows.
									   		 if(! syncController.isPaused())
									   		 {       	 							   				  		
									   		 	 UpdateData dm = UpdateData.getInstance(getApplicationContext(),!Utility.isFunctionBlocked(getApplicationContext(),0));
									   			 status = dm.getOutboxData2(false);							   						        							   			
									   		 }
									   		 else // Session Failed
									   		 {
									   			 Log.e("Outbox Activity", "Sync failed while refersh! ");
									   		 }
							 			 }
								   		 catch(ServiceException e)
								   		 {									   									   
								   			Log.e("Outbox Activity", "Network Exception occcured while refersh! "+ e.getMessage());
								   			Log.e("Outbox Activity", Log.getStackTraceString(e));
								   			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Outbox Activity", "onClick(View view)", e.getMessage());
								   			showToast(getResources().getString(R.string.refresh_requested));								   											   	
								   			AlarmController.cancelCheckFrModfctnAlarm2(getApplicationContext());
								   			startCheckService();
								   			AlarmController.startCheckForModfctnTrigger2(getApplicationContext());
								   			synced = false;
								   		 }
								   		 catch(CodedException e)
					            	   	 {
								   			Log.e("Outbox Activity", Log.getStackTraceString(e));									   			
					            	   		handleSessionError(e);
					            	   	 }					   				   						   				   				
							 			finally{
							 				 task.disableRefresh(); 
							 			 }
								   		 if(synced)
								   		 {
								   			 if(status)
									      	   {									      		       
									      		// applyLanguage touches views, so it must run on the
									      		// UI thread, not this worker.
									      		runOnUiThread(new Runnable()
									      		{
									      			@Override
									      			public void run()
									      			{									      			   
									      			    applyLanguage();  									      				
									      			}
									      		});												      		   
									      	   }
									      	   else
									      		   showToast(getResources().getString(R.string.refreshFailureMessage));	
								   		 }	
								   		 break;
							  		case 2:
							  			Log.d("Outbox Activity", "xx--xx--xxSync Controller failed for Outbox Refresh RequestID:"+this.hashCode());
							  			break;
							  		default:
							  			break;
								  }
								 // Quitting the looper makes Looper.loop return, which ends the
								 // worker thread.
								 progressDialog4.dismiss();
								 getLooper().quit();
							}
				       };
				      Log.d("Outbox Activity", "xx--xx--xxInvoking Sync Controller for Outbox Refresh RequestID:"+handler.hashCode());
				      // Replies for this handler arrive on the worker thread's message queue.
				      syncController.enqueueRequest(handler,false);
					}
					else
					{							
						progressDialog4.dismiss();  
						showToast(getResources().getString(R.string.refresh_in_offline));
						// Quitting before Looper.loop makes the loop return at once, so the thread
						// ends without waiting.
						Looper.myLooper().quit();
					}  
				  Looper.loop(); //Loop in the message queue
					}
				};
				t.start();
		}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 setTheme(R.style.Theme_Day);
	 setContentView(R.layout.outboxscreen); 
	 searchBox =  (EditText)findViewById(R.id.searchbox);
	 progressDialog4 = new ProgressDialog(this);       
}
@Override
protected void onDestroy() {
	if(progressDialog4 != null && progressDialog4.isShowing())
	{
		progressDialog4.dismiss();
	}
	super.onDestroy();
}
@Override
public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	if(actionId == EditorInfo.IME_ACTION_SEARCH)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		   searchMessages();
	}
	return false;
}

@Override
public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	// Positions match messages because the adapter was built from the same list when it was
	// non-null.
	final Record msg = messages.get(position);	
	Intent intent = new Intent(getApplicationContext(), OutboxDetail.class);
	// The record's timestamp travels under the key OutboxDetail reads as its messageId.
	intent.putExtra("TextMessageId", msg.getTimestamp());
	startActivity(intent);
}
@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Clears the filter only; the reload with no filter happens in the onResume that follows.
	searchBox.setText("");
	searchText = null;
	Log.d("Outbox Activity", "got new intent");
}
@Override
protected void onResume() {
	Log.d("Outbox Activity", "onResume()");
	
	super.onResume();
	
	
	// Views are looked up on each resume and must be set before applyLanguage uses listView.
	searchButton = (ImageView)findViewById(R.id.outboxsearchImg);
	homeButton = (ImageView)findViewById(R.id.homeicon);
	refreshButton = (ImageView)findViewById(R.id.refresh);
	listView = (ListView)findViewById(R.id.ListViewCatalog);
	listView.setEmptyView(findViewById(R.id.emptyView));
	searchButton.setOnClickListener(this);
	homeButton.setOnClickListener(this);
	refreshButton.setOnClickListener(this);
	searchBox.setOnEditorActionListener(this);
	applyLanguage();
	// The list is still shown; the toast only warns that the outbox task is still loading.
	if(isSyncTaskRunning(2))
    {
    	Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_msg_are_loaded));	
    }
}

@Override
protected void onStart() {
	super.onStart();
	
}

@Override
protected void onStop() {
	super.onStop();
}


}
