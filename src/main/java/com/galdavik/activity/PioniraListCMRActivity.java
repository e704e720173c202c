/*
 * Lists several freight documents for one place and opens the per-document action screen for the
 * one tapped. onCreate reads the credentials and the place id from the intent. onResume reads the
 * document ids, looks up each one's stored statuses to mark it as signed or not, and then rebuilds
 * the list through applyLanguage. A tap first checks that the external consignment-note package
 * resolves. If it does, the tap forwards the credentials, the place id and the tapped document id
 * to the action screen.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdavik.adapter.FreightDocumentAdapter2;
import com.galdavik.database.DatabaseHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PioniraListCMRActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private final String logTag = "PioniraListCMRActivity";
	
	private String clientId;
	private String clientSecret;
	private String userId;
	private String placeId;
	
	private ListView listView;
	private String[] docIds = null;
	private List<String> docIdList;
	/**
	 * Maps each document id to its signed flag; every id's entry is overwritten on each onResume.
	 */
	private Map<String,Boolean> docStates = new HashMap<String,Boolean>();


	@Override
	protected void onResume() 
	{
	    super.onResume();
	    docIds = getIntent().getStringArrayExtra("PioniraDocIds");
	    placeId= getIntent().getStringExtra("PlaceID");
	    DatabaseHelper dbhelper = DatabaseHelper.getInstance(getApplicationContext());
	    // Re-evaluated on each resume, so a signature stored by the action screen shows after
	    // returning. A document counts as signed when its statuses contain 1000002, the value
	    // stored after a sign request returns 0.
	    for(int i = 0;i<docIds.length;i++)
	    {
	    	List<Integer> statuses = dbhelper.getFreightDocumentStatuses(docIds[i], placeId);
	    	if(statuses!=null && statuses.contains(1000002))
	    	{
	    		docStates.put(docIds[i], true);
	    	}
	    	else
	    	{
	    		docStates.put(docIds[i], false);
	    	}
	    }
	    // A fixed-size list view over the same array, passed to the adapter.
	    docIdList = Arrays.asList(docIds);
	    applyLanguage();
	}
	/**
	 * Creates a new adapter on each call, so each refresh replaces the list contents rather than
	 * updating them.
	 */
	public void populateList(List itemList2,Map docStates2) 
	{
	    FreightDocumentAdapter2 adapter = new FreightDocumentAdapter2(PioniraListCMRActivity.this, itemList2,docStates2);
	    listView.setAdapter(adapter);
	}
	@Override
	protected void applyLanguage() {
	    super.applyLanguage();
	    populateList(docIdList,docStates);
	    listView.setOnItemClickListener(this);
		ImageView Homeicon=(ImageView) findViewById(R.id.Homeicon);
		Button backbtnPlace = (Button) findViewById(R.id.backbtnPlace);
        Homeicon.setOnClickListener(this);
        backbtnPlace.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
    	switch(viewId)
    	{
    	case R.id.Homeicon:
		{
    		goHome();
    		break;
		}
    	case R.id.backbtnPlace:
    		onBackPressed();
    		break;
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("PioniraListCMRActivity", "PioniraListCMRActivity");
		super.onCreate(savedInstanceState);
		    setTheme(R.style.Theme_Day);
		    setContentView(R.layout.transfollow_list_screen);
		    listView = (ListView)findViewById(R.id.listView);
		    clientId = getIntent().getStringExtra("PioniraClientId");
		    clientSecret = getIntent().getStringExtra("PioniraClientSecret");
		    userId = getIntent().getStringExtra("PioniraUserId"); 
		    placeId = getIntent().getStringExtra("PlaceID");
		    applyLanguage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		// The intent carries only the external package name and is used just to check that the
		// package is installed before this app's own action screen opens.
		Intent pioniraIntent = new Intent();
		String packageName = "be.pionira.digicmr";
        pioniraIntent.setPackage(packageName);
        PackageManager packageManager = getPackageManager();
        ResolveInfo activity = packageManager.resolveActivity(pioniraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activity == null)
        {
        	String pionirUninstalledMsg = getApplicationContext().getString(R.string.pionira_package_missing);
        	Log.d("PioniraListCMRActivity", "Pionira : " + pionirUninstalledMsg);
            showToast(pionirUninstalledMsg);
        }
        else
        {
        	// The list position indexes docIds directly, since populateList hands the adapter the
        	// list built from that array.
        	int docPos = position;
       	 	Intent pionirIntent = new Intent(PioniraListCMRActivity.this,PioniraCMRActivity.class);
       	 	pionirIntent.putExtra("PioniraClientId",clientId);
       	 	pionirIntent.putExtra("PioniraClientSecret",clientSecret);
       	 	pionirIntent.putExtra("PioniraUserId",userId);
       	 	pionirIntent.putExtra("PioniraDocId",docIds[docPos]);
       	 	pionirIntent.putExtra("PlaceID",placeId);
       	 	startActivity(pionirIntent);
		}
	}
}
