/*
 * onCreate reads the credentials, place id and document id array once; applyLanguage, run on every
 * onResume, queries the stored statuses of each document and rebuilds the list adapter. A tap
 * passes the credentials and the tapped document's id to TransfollowActivity through
 * startActivity, not for a result, so new statuses show up only through the next onResume.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdavik.adapter.FreightDocumentAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.utility.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Transfollow freight documents of a place or job, each ticked once signed (status 3005);
 * a tap opens TransfollowActivity for that document. Started with the extras "tssc_username",
 * "tssc_password", "tssc_documents_ids" (String[]) and "PlaceID".
 */
public class TransfollowDocListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String username;
    private String password;
    private String placeId;
    /**
     * The order of this array fixes the list rows, and onItemClick indexes it by row position.
     */
    private String[] docIds;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.transfollow_list_screen);
        listView = (ListView) findViewById(R.id.listView);
        username = getIntent().getStringExtra("tssc_username");
        password = getIntent().getStringExtra("tssc_password");
        // The extra must be present, since applyLanguage loops over this array.
        docIds = getIntent().getStringArrayExtra("tssc_documents_ids");
        placeId = getIntent().getStringExtra("PlaceID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
        // Rebuilt on every resume, so a document signed in TransfollowActivity shows its tick.
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        Map<String, Boolean> signed = new HashMap<String, Boolean>();
        for (String docId : docIds) {
            List<Integer> statuses = db.getFreightDocumentStatuses(docId, placeId);
            // A document counts as signed when any stored status equals 3005, whatever came before
            // or after it; no statuses gives false.
            signed.put(docId, statuses != null && statuses.contains(TransfollowActivity.STATUS_SIGNED));
        }
        // Arrays.asList keeps the array order, so row position i maps to docIds[i].
        listView.setAdapter(new FreightDocumentAdapter(this, Arrays.asList(docIds), signed));
        listView.setOnItemClickListener(this);
        ((ImageView) findViewById(R.id.Homeicon)).setOnClickListener(this);
        ((Button) findViewById(R.id.backbtnPlace)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The question path (request 457) continues on any result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Homeicon:
                goHome();
                break;
            case R.id.backbtnPlace:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The installed-app check runs here as well as in TransfollowActivity, so no screen opens
        // when the app is missing.
        if (!Utility.detectTransfollowApp(getApplicationContext())) {
            showToast(getString(R.string.TSSC_TSSC_App_not_installed));
            return;
        }
        Intent intent = new Intent(this, TransfollowActivity.class);
        intent.putExtra("tssc_username", username);
        intent.putExtra("tssc_password", password);
        // Only the tapped document's id is passed, under the singular key that TransfollowActivity
        // reads.
        intent.putExtra("tssc_documents_id", docIds[position]);
        intent.putExtra("PlaceID", placeId);
        startActivity(intent);
    }
}
