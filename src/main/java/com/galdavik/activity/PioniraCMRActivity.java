/*
 * Shows the action grid for one freight document, hands the chosen action to an external
 * consignment-note app, and records the outcome in the local database. onCreate reads the
 * credentials, document id and place id from the launching intent and fixes the action order.
 * applyLanguage, run from onResume, reads the stored statuses to mark which actions are done and
 * binds the grid and header. A grid tap builds an intent for the external package and starts it
 * for a result. onActivityResult turns the returned code into a stored status, so the next
 * onResume shows the updated state, and codes 1001 and 1002 also raise a blocking dialog that
 * closes the screen.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.adapter.CmrItemAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.DocumentAction;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PioniraCMRActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * view request from a sign request.
     */
    protected static final int SHOW_FREIGHTDOCUMENT_REQUEST_CODE = 100004;
    protected static final int SIGN_FREIGHTDOCUMENT_REQUEST_CODE = 100005;


    /**
     * Copied from the launching intent in onCreate and sent as extras with every external request;
     * docId and placeId also key the status rows in the database.
     */
    String clientId;
String clientSecret;
String userId;
String docId;
String placeId;
/**
 * Rebuilt on every applyLanguage: true for an action once its status value is stored for this
 * document and place.
 */
private Map<DocumentAction,Boolean> actionStates;
/**
 * Grid order, fixed in onCreate as signature first, then show document.
 */
private ArrayList<DocumentAction> actions;

	private final String logTag = "PioniraCMRActAdapter";
	/**
	 * Maps a result code from the external app to a message: 1001 and 1002 use localized strings,
	 * 1003 and 1004 use fixed English text, and any other code, including 0, falls through to the
	 * generic text.
	 */
	public static String resultMessage(int code, Context context)
    {      
    	switch (code)
        {
        case 1001:
            return context.getString(R.string.pionira_login_invalid_credentials);
        case 1002:
            return context.getString(R.string.pionira_show_freight_document_not_found);
        case 1003:
            return "Consignment note signed for pickup";
        case 1004:
            return "Consignment note signed for delivery";
        }
        return "Unknown result code " + code;
    }
    
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    // Rebuilds the grid each time the screen comes back, which is how a status stored in
	    // onActivityResult becomes visible.
	    applyLanguage();
	}

	private void viewFullFreightDocument2(String freightDocumentID)
    {
        LogUtility.logDebug(LogType.EXTERNAL_APPS,logTag,"viewFullFreightDocument(String freightDocumentID)", "Performing view doc command...");
        // A null intent means the external package did not resolve; the user has already seen a
        // toast, so nothing is started.
        Intent intent = buildPioniraIntent();
        if (intent != null)
        {
            intent.setAction("be.pionira.digicmr.action.SHOW_CONSIGNMENT_NOTE");
            intent.putExtra("be.pionira.digicmr.extras.CLIENT_ID",          clientId );
            intent.putExtra("be.pionira.digicmr.extras.CLIENT_SECRET",      clientSecret );
            intent.putExtra("be.pionira.digicmr.extras.USER_ID",            userId );
            
            // The note number is added only when non-empty; otherwise the request goes out without
            // it.
            if (freightDocumentID != null && freightDocumentID.length() > 0) {
                 intent.putExtra("be.pionira.digicmr.extras.CONSIGNMENT_NOTE_NUMBER", freightDocumentID);
            }
            startActivityForResult(intent,SHOW_FREIGHTDOCUMENT_REQUEST_CODE);
        }
    }
    
	private void signFreightDocument2(String freightDocumentID)
    {
        LogUtility.logDebug(LogType.EXTERNAL_APPS,logTag,"signFreightDocument(String freightDocumentID)", "Performing signing command...");
        Intent intent = buildPioniraIntent();  
        if (intent != null)
        {
            intent.setAction("be.pionira.digicmr.action.START_SIGNOFF_CONSIGNMENT_NOTE");
            intent.putExtra("be.pionira.digicmr.extras.CLIENT_ID",          clientId );
            intent.putExtra("be.pionira.digicmr.extras.CLIENT_SECRET",      clientSecret );
            intent.putExtra("be.pionira.digicmr.extras.USER_ID",            userId );
            if (freightDocumentID != null && freightDocumentID.length() > 0) {
                 intent.putExtra("be.pionira.digicmr.extras.CONSIGNMENT_NOTE_NUMBER", freightDocumentID);
            }
            startActivityForResult(intent, SIGN_FREIGHTDOCUMENT_REQUEST_CODE);
        }
    }
	
/**
 * Builds an intent restricted to the external package and asks the PackageManager whether a
 * default activity in it resolves. When none does, the package is treated as missing: a localized
 * toast is shown and null is returned, which callers use to skip the launch. The action and extras
 * are left to the caller.
 */
private Intent buildPioniraIntent()
    {
        String packageName = "be.pionira.digicmr";
        Intent intent = new Intent();
        intent.setPackage(packageName);
        PackageManager packageManager = getPackageManager();
        ResolveInfo activity = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activity == null)
        {
        	String pionirUninstalledMsg = getApplicationContext().getString(R.string.pionira_package_missing);
        	Log.d("PioniraCMRActAdapter", "Pionira : " + pionirUninstalledMsg);
            showToast(pionirUninstalledMsg);
            intent = null;
        }
        return intent;
    }

	@Override
	protected void applyLanguage() {
	    super.applyLanguage();
	    actionStates = new HashMap<DocumentAction,Boolean>();
		actionStates.put(DocumentAction.SHOW_DOCUMENT, false);
		actionStates.put(DocumentAction.SIGNATURE, false);
	    
		// Status values are 1000000 plus the result code stored in onActivityResult, for example
		// 1000001 after a successful view and 1000002 after a successful sign. A null list leaves
		// both actions false.
		List<Integer> statuses = DatabaseHelper.getInstance(getApplicationContext()).getFreightDocumentStatuses(docId, placeId);
		if(statuses!=null && statuses.contains(1000001))
		{
			actionStates.put(DocumentAction.SHOW_DOCUMENT, true);
		}
		if(statuses!=null && statuses.contains(1000002))
		{
			actionStates.put(DocumentAction.SIGNATURE, true);
		}
		GridView itemGridTF=(GridView)findViewById(R.id.itemGridTF);
		// The adapter receives both the action order and the done state of each action.
		CmrItemAdapter  adapter  = new CmrItemAdapter(PioniraCMRActivity.this,actionStates,actions);
		itemGridTF.setAdapter(adapter);
		itemGridTF.setOnItemClickListener(PioniraCMRActivity.this);
		ImageView Homeicon=(ImageView) findViewById(R.id.Homeicon);
		Button backbtnPlace = (Button) findViewById(R.id.backbtnPlace);
		backbtnPlace.setTag(getString(R.string.tag_backbuttonplace));
		TextView TransfollowMenuText = (TextView)findViewById(R.id.TransfollowMenuText);	
        TransfollowMenuText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        TransfollowMenuText.setSingleLine(true);
        // The header is the localized label followed directly by the document id, scrolled as a
        // marquee; setSelected(true) is what lets the marquee run.
        TransfollowMenuText.setText(getApplicationContext().getString(R.string.TSSC_FreightDocumentNumber)+docId);
        TransfollowMenuText.setSelected(true);
        Homeicon.setOnClickListener(this);
        backbtnPlace.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The message is looked up from the raw code, before the remapping below.
		String resultmsg = resultMessage(resultCode,getApplicationContext());
		Log.d("PioniraCMRActAdapter", "Pionira result msg :"+resultCode+" -- "+resultmsg);
		LogUtility.logDebug(LogType.EXTERNAL_APPS, logTag, "onActivityResult", resultCode+" -- "+resultmsg);
		if(SHOW_FREIGHTDOCUMENT_REQUEST_CODE == requestCode || SIGN_FREIGHTDOCUMENT_REQUEST_CODE == requestCode)
		{
			// A result of 0 is remapped per request, to 1 for view and 2 for sign, so a successful
			// view stores 1000001 and a successful sign stores 1000002, the values applyLanguage
			// checks. Any other code is stored as is; for example, 1002 becomes 1001002.
			if(SHOW_FREIGHTDOCUMENT_REQUEST_CODE == requestCode && resultCode==0)
			{
				resultCode=1;
			}
			else if(SIGN_FREIGHTDOCUMENT_REQUEST_CODE == requestCode && resultCode==0)
			{
				resultCode=2;
			}
			
			DatabaseHelper.getInstance(getApplicationContext()).setFreightDocumentStatus2(docId,placeId,1000000 + resultCode);
			// Credential and not-found errors show a non-cancelable dialog whose OK button
			// finishes the activity.
			if(resultCode == 1001 || resultCode==1002)
			{
				Log.d("PioniraCMRActAdapter", "Pionira - Result code is : "+resultCode+" - "+resultmsg);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(resultmsg)
		         .setCancelable(false)
		         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		             @Override
		             public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id) {
		                 finish();
		             }
		         });
		AlertDialog alert = builder.create();
		alert.show();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The back key and the back button both return RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
	    int id = v.getId();
	    switch(id)
	    {
	    case R.id.Homeicon:
	    	goHome();
	    	break;
	    case R.id.backbtnPlace:
	    	setResult(RESULT_OK);
			finish();
	    	break;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("PioniraCMRActAdapter", "PioniraCMRActAdapter");
		super.onCreate(savedInstanceState);
		    setTheme(R.style.Theme_Day);
		    setContentView(R.layout.transfollow_screen);
		    // This order is the display order handed to the adapter.
		    actions = new ArrayList<DocumentAction>();
		    actions.add(DocumentAction.SIGNATURE);
		    actions.add(DocumentAction.SHOW_DOCUMENT);
		    clientId = getIntent().getStringExtra("PioniraClientId");
		    clientSecret = getIntent().getStringExtra("PioniraClientSecret");
		    userId = getIntent().getStringExtra("PioniraUserId"); 
		    docId = getIntent().getStringExtra("PioniraDocId");	
		    placeId = getIntent().getStringExtra("PlaceID");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The clicked view's tag holds a drawable resource id, so the action is chosen by icon
		// rather than by position; the back icon behaves like the back key.
		int dbValue = ((Integer)v.getTag()).intValue(); 
		switch(dbValue){
		case R.drawable.ecmr_cmr_document:
			viewFullFreightDocument2(docId);
			break;
		case R.drawable.ecmr_cmr_signature:
			signFreightDocument2(docId);
			break;
		case R.drawable.backbutton:
			this.onBackPressed();
			break;
		}
	}
}
