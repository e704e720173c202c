/*
 * Lists inbox messages from the local database, filtered by a show-all toggle and an optional
 * search text, and lets the user open, search or refresh them. applyLanguage is the single
 * rendering path: it persists the toggle, queries DatabaseHelper, drops special messages and
 * rebinds the list. Toggling, searching, resuming and a successful refresh all rerun it. A refresh
 * runs on a worker thread with its own Looper and hands a Handler to the SyncController queue.
 * Once that handler hears the sync has finished, it downloads inbox data and dismisses the shared
 * progress dialog. Tapping a row marks an unread message read before opening InboxDetail.
 */
package com.galdavik.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.InboxAdapter;
import com.galdavik.controller.AlarmController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Step;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.sync.SyncController;
import com.galdavik.useraction.UserActionTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.ValueHolder;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener 
{
	public final String tag6 = InboxActivity.class.getName();
	/**
	 * Restored from the "toggle" preference in onCreate and written back on every applyLanguage
	 * pass.
	 */
	private boolean showAll = false;
	private ImageView searchIcon, homeIcon, refreshIcon, toggleIcon;
	private EditText searchText;
	private ListView listView;
	/**
	 * Holds exactly the rows bound to the adapter, so onItemClick can index it by list position.
	 */
	private List<Step> messages;
	private ViewGroup searchLayout;
	/**
	 * One dialog is reused for every refresh; it is created in onCreate and dismissed in onDestroy
	 * if still showing.
	 */
	private ProgressDialog progressDialog3;
	
	public void showMessages(final List<Step> inboxMessageList) 
	{
		listView.setAdapter(new InboxAdapter(inboxMessageList,this));
	}

	// Load message from the local DB and loads it in the custom list
	@Override
	protected void applyLanguage()
	{
		super.applyLanguage();
		Log.d("Inbox Activity","rendering view");
		
		// The icon is set from showAll on every pass, so it matches the filter even when
		// applyLanguage is reached from resume or refresh rather than from a toggle click.
		if(showAll==false) 
		{
			toggleIcon.setImageResource(R.drawable.messagetoogle_off);
		}
		else 
		{
			toggleIcon.setImageResource(R.drawable.messagetoogle_on);
		}
		
		// Persisting here means every route that redraws the list also saves the current toggle
		// for the next onCreate.
		SharedPrefsWrapper.getInstance(getApplicationContext()).putBoolean("toggle", showAll);
		// searchQuery is null when no search text is set; readSearchText maps empty input to null.
		messages = DatabaseHelper.getInstance(getApplicationContext()).getInboxMessages(showAll, searchQuery);
		 
		listView = (ListView) findViewById(R.id.InboxListViewCatalog);
		listView.setEmptyView(findViewById(R.id.emptyView));
		
		List<Step> temp = new ArrayList<Step>();
		// A null result leaves messages null and shows an empty list; the toast appears only when
		// a search was active.
		if (messages == null) 
		{
			if(searchQuery!= null)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoMsgFound), 
						   Toast.LENGTH_SHORT).show();
		}
		else
		{
			Log.d("InboxActivity ", " objlist with size: "+messages.size());
			for(Step msgObj : messages) 
			{
				// Special inbox messages and special update messages are kept out of the visible
				// list.
				if(!Utility.isSpecialInboxMessage(msgObj.getDescription()) 
						&& !Utility.isSpecialMessageUpdate(msgObj.getDescription())) 
				{
					temp.add(msgObj);
				}
			}
			Log.d("InboxActivity ", " updated objlist with size: "+temp.size());
			// Replacing messages with the filtered list keeps positions aligned: if the second of
			// three rows is special, view position 1 maps to the third database row.
			messages = temp;
		}
		showMessages(temp);
		listView.setOnItemClickListener(this);
		// Item clicks are routed through ThrottledClicks with the value 2000, and the returned
		// handle is kept in resourceManager.
		resourceManager.add(ThrottledClicks.throttleItemClicks(listView, this, 2000));
	}

	@Override
	public void handleServerResponseData(ValueHolder responseData)
	{
		// A response is ignored when handleSessionClosed handles it or its count is not 3, the
		// same value passed to isSyncTaskRunning. The controls disabled in onResume are re-enabled
		// before the outcome is reported.
		if (!handleSessionClosed(responseData) && responseData.getCount() == 3)
		{
			refreshIcon.setEnabled(true);
			toggleIcon.setEnabled(true);
			searchLayout.setEnabled(true);
			searchText.setEnabled(true);
			// The list is redrawn only when the response flag is set; otherwise only a failure
			// toast is shown.
			if (responseData.isFlag())
			{
				applyLanguage();
				Utility.showShortToast(getApplicationContext(), getString(R.string.msg_messages_are_downloaded));
			}
			else
			{
				Utility.showShortToast(getApplicationContext(), getString(R.string.msg_problem_with_loading_messages));
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		// Created here so the dialog exists before any click can reach the refresh case or
		// onDestroy.
		progressDialog3 = new ProgressDialog(this);
		setContentView(R.layout.inboxscreen);
		searchText = (EditText) findViewById(R.id.searchtext);
		searchLayout=(ViewGroup)findViewById(R.id.searchRL);
		
		//Closing the popUp
		Intent popupIntent = new Intent(getApplicationContext(), PopUp.class);
        popupIntent.putExtra("ClosePopup","true");
        startActivity(popupIntent);
        
        // Restores the toggle saved by the last applyLanguage, defaulting to false.
        showAll=SharedPrefsWrapper.getInstance(getApplicationContext()).getBoolean("toggle", false);
	}

	protected void onStart() 
	{
		super.onStart();
		Log.d("Inbox Activity", "onStart() called");
		// Views are looked up here because onStart runs before onResume, whose applyLanguage call
		// uses toggleIcon. Clicks on them are handled in onClick.
		searchIcon = (ImageView) findViewById(R.id.searchImage);
		homeIcon = (ImageView) findViewById(R.id.Inboxhomeicon);
		refreshIcon = (ImageView) findViewById(R.id.refreshImage);
		toggleIcon = (ImageView) findViewById(R.id.toggleImage);
		
		searchIcon.setOnClickListener(this);
		toggleIcon.setOnClickListener(this);
		homeIcon.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
		
		searchText.setOnEditorActionListener(this);
	}

	public boolean onEditorAction(TextView containerView, int imeOptionSelected, KeyEvent cancelledKeyDown) 
	{
		// Only the search IME action triggers a search. Returning false lets the editor apply its
		// default handling as well.
		if (imeOptionSelected == EditorInfo.IME_ACTION_SEARCH) 
		{
			InputMethodManager inputManager = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
			
			readSearchText();
		}
		return false;
	}

	protected void onDestroy() 
	{
		// Dismissing before super.onDestroy keeps a showing dialog from staying attached to the
		// window of a destroyed activity.
		if(progressDialog3 != null && progressDialog3.isShowing())
		{
			progressDialog3.dismiss();
		}
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Only the search box is cleared; searchQuery keeps its last value until the next search
		// is read.
		searchText.setText("");
	}
	
	public void onBackPressed() 
	{
		// Back always leads to MessageListActivity rather than to whichever screen was underneath.
		InboxActivity.this.finish();
		startActivity(new Intent(getApplicationContext(), MessageListActivity.class));
	}

	//user selects row in list view
	public void onItemClick(AdapterView<?> v, View vi, int position, long id) 
	{
		Intent iSingle = new Intent(getApplicationContext(), InboxDetail.class);
		Step objInbox = messages.get(position);
		// An isCompleted() value of 0 is treated as unread. A readMessage command with the message
		// sequence is sent, and the local row is marked read.
		if (objInbox.isCompleted() == 0) 
		{
			notifyMessage(ServiceCommand.readMessage, String.valueOf(objInbox.getSequence()), 1);
			DatabaseHelper.getInstance(getApplicationContext()).markInboxMessageRead(objInbox.getSequence());
		}
		// These keys are the ones InboxDetail reads in onResume; the Step's code, label and note
		// carry the arrival date and the sender names.
		iSingle.putExtra("ArrivalDate", objInbox.getCode());
		iSingle.putExtra("Message", objInbox.getDescription());
		iSingle.putExtra("MessageID", objInbox.getSequence());
		iSingle.putExtra("FirstName", objInbox.getLabel());
		iSingle.putExtra("LastName", objInbox.getNote());
		Log.v("message id", ": " + objInbox.getSequence());
		 
		startActivity(iSingle);
	}
	
	private String searchQuery; 
	
	private void readSearchText() 
	{
		searchQuery = searchText.getText().toString();
		// Empty text becomes null, so the database query and the empty-result toast treat it as no
		// search; for example "" becomes null, while "abc" stays "abc".
		if (searchQuery != null && searchQuery.equals(""))
			searchQuery = null;
		applyLanguage();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Redrawing on every resume picks up rows changed while another screen was in front, such
		// as a message just marked read.
		applyLanguage();
		showPlanningNotification();
		// While that sync runs, search, toggle and refresh stay disabled until
		// handleServerResponseData re-enables them.
		if (isSyncTaskRunning(3)) 
		{
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_msg_are_loaded));
				
			refreshIcon.setEnabled(false);
			toggleIcon.setEnabled(false);
			searchLayout.setEnabled(false);
			searchText.setEnabled(false);
		}
	}
	
	private void showPlanningNotification() 
	{
		NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1234);
    	SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
    	prefs.putString("MSG_NOTIFICATION_FLAG", "false");
    	// Notification 1234 is always cancelled and MSG_NOTIFICATION_FLAG cleared. Notification
    	// 1235 is rebuilt only when the screen was launched with BOTH_NOTIFICATION or
    	// PLANNING_NOTIFICATION_FLAG is "true".
    	if (this.getIntent().getBooleanExtra("BOTH_NOTIFICATION",false) || prefs.getString("PLANNING_NOTIFICATION_FLAG", "false").equals("true")) 
        {
    		notificationManager.cancel(1235);
        	Intent notifyIntent = new Intent(getApplicationContext(), TripActivity.class);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1, so the
			// rebuilt notification carries a fresh one that opens TripActivity.
			PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 1,notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			NotificationData notificationData = new NotificationData();
			notificationData.setSmallIcon(R.drawable.application_icon);
			notificationData.setText(getResources().getString(R.string.planningnotfctn_ticketext));
			notificationData.setContentIntent(intent);
			notificationData.setNotificationId(1235);
					
			DefaultNotificationHelper.getInstance().showNotificationOnChannel(getApplicationContext(), notificationData, true, DefaultNotificationHelper.SILENT);
        }
	}

	@Override
	public void onClick(View clickedView_v) 
	{
		int id =clickedView_v.getId();
		switch (id) 
		{
		
		case R.id.Inboxhomeicon: 
			goHome(); 
			break;
		
		case R.id.toggleImage: 
			// The state and icon are flipped here; applyLanguage then persists the new value and
			// reloads the list with it.
			if (showAll == false) 
			{
				toggleIcon.setImageResource(R.drawable.messagetoogle_on);
				showAll = true;
			} 
			else 
			{
				toggleIcon.setImageResource(R.drawable.messagetoogle_off);
				showAll = false;
			}
			applyLanguage();
			break;
		
		case R.id.searchImage: 
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
			readSearchText(); 
			break;
		
		case R.id.refreshImage:
			if (isSyncTaskRunning(3)) 
			{
				Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_msg_are_loaded));
			}
			else
			{
				showPlanningNotification();
				progressDialog3.setMessage(getResources().getString(R.string.Refreshing) + "...");
				// Not cancelable, so the screen stays blocked until the handler or the offline
				// branch dismisses the dialog.
				progressDialog3.setCancelable(false);
				progressDialog3.show();
				Thread refreshBtnThread = new Thread()
				{
					public void run() 
					{
						// The Handler created below binds to this worker's Looper, so
						// handleMessage runs on the worker thread, not the UI thread.
						Looper.prepare();
						if (isNetworkConnected()) 
						{
							final SyncController syncController = getSessionManager(getApplicationContext());
							
							final UserActionTask userActionTask = UserActionTask.getInstance(getApplicationContext());
							// Paired with disableRefresh in the finally block, so the flag is
							// released whatever the outcome.
							userActionTask.enableRefresh();
							
							Handler uiHandler = new Handler()
							{
								public void handleMessage(Message msg)
								{
									switch(msg.what)
									{
									// Returning here skips the dismiss and quit below, so the
									// thread keeps looping for a later message.
									case 0:
										// Nothing to do, the progress dialog stays visible
										return;
									case 1:
										Log.d("Inbox Activity", "xx--xx--xxReturned from Sync Controller for Inbox Refresh RequestID:"+hashCode());
										boolean refreshResult = false;
										boolean networkFailure = false;
										try
										{
											// Inbox data is fetched only when the controller is
											// not paused; otherwise refreshResult stays false and
											// the failure toast below is shown.
											if (!syncController.isPaused())
											{
												UpdateData updateObj = UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(), 0));
												refreshResult = updateObj.getInboxData2(false);
											}
											else
											{
												Log.e("Inbox Activity", "Sync failed while refersh! ");
											}
										}
										catch(ServiceException serEx)
										{
											// A ServiceException skips the success and failure
											// handling below. Instead the check-for-modification
											// alarm is cancelled, startCheckService runs and the
											// trigger is scheduled again.
											networkFailure = true;
											Log.e("Inbox Activity", "Network Exception occcured while refersh! "+serEx.getMessage());
											Log.e("Inbox Activity", Log.getStackTraceString(serEx));
											showToast(getResources().getString(R.string.refresh_requested));
											AlarmController.cancelCheckFrModfctnAlarm2(getApplicationContext());
											startCheckService();
											AlarmController.startCheckForModfctnTrigger2(getApplicationContext());
											LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "InboxActivity", "onClick(View view)", serEx.getMessage());
										}
										catch(CodedException codeEx)
										{
											Log.e("Home Activity", Log.getStackTraceString(codeEx));
											// networkFailure stays false here, so the
											// refresh-failure toast also follows a session error.
											handleSessionError(codeEx);
											LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "InboxActivity", "onClick(View view)", codeEx.getMessage());
										}
										finally
										{
											userActionTask.disableRefresh();
										}
										if (!networkFailure)
										{
											if (refreshResult)
											{
												// applyLanguage touches views, so it is posted to
												// the UI thread because this handler runs on the
												// worker.
												runOnUiThread(new Runnable()
												{
													public void run()
													{
														applyLanguage();
													}
												});
											}
											else
											{
												showToast(getResources().getString(R.string.refreshFailureMessage));
											}
										}
										break;
									case 2: 
										Log.d("Inbox Activity", "xx--xx--xxSync Controller Failed for Inbox Refresh RequestID:"+hashCode());
										break;
									}
									// Any message other than 0 ends here: the dialog closes, and
									// quitting the Looper lets Looper.loop below return so the
									// thread can end.
									progressDialog3.dismiss();
									Looper.myLooper().quit();
								}
							};
							
							Log.d("Inbox Activity", "xx--xx--xxInvoking Sync Controller for Inbox Refresh RequestID:"+uiHandler.hashCode());
							// SyncController later sends this handler the message that drives
							// handleMessage.
							syncController.enqueueRequest(uiHandler, false);
						}
						else
						{
							progressDialog3.dismiss();
							showToast(getResources().getString(R.string.refresh_in_offline));
							// Quitting before the loop starts makes Looper.loop below return at
							// once instead of blocking.
							Looper.myLooper().quit();
						}
						// Blocks the worker thread while it processes handler messages, until one
						// of the quit calls.
						Looper.loop();
					}
				};
				refreshBtnThread.start();
			}
			break;
		}
	}
	
	protected void onStop() 
	{
		//Closing the inbox activity if app opens from notification tab
		if (this.getIntent().getBooleanExtra("BOTH_NOTIFICATION",false)) 
		{
			finish();
		}
		super.onStop();
	}
}
