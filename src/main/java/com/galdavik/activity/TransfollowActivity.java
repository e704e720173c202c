package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.adapter.TransfollowAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.DocumentAction;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Transfollow freight document of a place or job: show it or sign it in the installed
 * Transfollow app, after the caller's LOGIN request returned 1001. Started with the extras
 * "tssc_username", "tssc_password", "tssc_documents_id" and "PlaceID" (a job id at job level).
 * Each result code of the app is stored as it comes as a status of the document (below 1000000,
 * the range DatabaseHelper reads as Transfollow's; 3005 is a completed document).
 */
public class TransfollowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected static final int SHOW_FREIGHTDOCUMENT_REQUEST_CODE = 100006;
    protected static final int SIGN_FREIGHTDOCUMENT_REQUEST_CODE = 100007;

    /** The completed (signed) status that DatabaseHelper.hasCompletedFreightDocuments counts. */
    static final int STATUS_SIGNED = 3005;

    private final String logTag = "TransfollowActivity";

    private String username;
    private String password;
    private String docId;
    private String placeId;
    private ArrayList<DocumentAction> actions;

    /**
     * Maps a result code of the Transfollow app to display text; other codes give "Unknown result
     * code" plus the number.
     */
    public static String getResultMessage(int code, Context context) {
        switch (code) {
            case 1001:
                return context.getString(R.string.trailers_tf_login_succeeded);
            case 1002:
                return context.getString(R.string.trailers_tf_login_failed);
            case STATUS_SIGNED:
                return context.getString(R.string.trailers_tf_document_signed);
        }
        return "Unknown result code " + code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.transfollow_screen);
        // Grid order: show document first, then signature (TransfollowAdapter keeps this order).
        actions = new ArrayList<DocumentAction>();
        actions.add(DocumentAction.SHOW_DOCUMENT);
        actions.add(DocumentAction.SIGNATURE);
        username = getIntent().getStringExtra("tssc_username");
        password = getIntent().getStringExtra("tssc_password");
        docId = getIntent().getStringExtra("tssc_documents_id");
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
        Map<DocumentAction, Boolean> actionStates = new HashMap<DocumentAction, Boolean>();
        List<Integer> statuses = DatabaseHelper.getInstance(getApplicationContext()).getFreightDocumentStatuses(docId, placeId);
        // Any stored result means the document was opened in the app; 3005 means it is signed.
        actionStates.put(DocumentAction.SHOW_DOCUMENT, statuses != null && !statuses.isEmpty());
        actionStates.put(DocumentAction.SIGNATURE, statuses != null && statuses.contains(STATUS_SIGNED));

        GridView itemGrid = (GridView) findViewById(R.id.itemGridTF);
        itemGrid.setAdapter(new TransfollowAdapter(this, actionStates, actions));
        itemGrid.setOnItemClickListener(this);
        TextView title = (TextView) findViewById(R.id.TransfollowMenuText);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setSingleLine(true);
        title.setText(getString(R.string.TSSC_FreightDocumentNumber) + docId);
        title.setSelected(true);
        ((ImageView) findViewById(R.id.Homeicon)).setOnClickListener(this);
        ((Button) findViewById(R.id.backbtnPlace)).setOnClickListener(this);
    }

    /**
     * The app intent with the credentials and the document id, or null (after a toast) when no
     * Transfollow app is installed.
     */
    private Intent buildTransfollowIntent(String action) {
        Intent intent = Utility.detectTransfollowApp(getApplicationContext()) ? Utility.getTransfollowIntent(getApplicationContext()) : null;
        String packageName = Utility.getTransfollowPackage(getApplicationContext());
        if (intent == null || packageName == null) {
            showToast(getString(R.string.TSSC_TSSC_App_not_installed));
            return null;
        }
        intent.setAction(packageName + ".intent.action." + action);
        intent.putExtra(packageName + ".intent.extras.USERNAME", username);
        intent.putExtra(packageName + ".intent.extras.PASSWORD", password);
        intent.putExtra(packageName + ".intent.extras.FREIGHT_DOCUMENT_ID", docId);
        return intent;
    }

    private void openDocument(String action, int requestCode) {
        LogUtility.logDebug(LogType.EXTERNAL_APPS, logTag, "openDocument(String, int)", action + " " + docId);
        Intent intent = buildTransfollowIntent(action);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultMsg = getResultMessage(resultCode, getApplicationContext());
        LogUtility.logDebug(LogType.EXTERNAL_APPS, logTag, "onActivityResult", resultCode + " -- " + resultMsg);
        if (requestCode != SHOW_FREIGHTDOCUMENT_REQUEST_CODE && requestCode != SIGN_FREIGHTDOCUMENT_REQUEST_CODE) {
            return;
        }
        DatabaseHelper.getInstance(getApplicationContext()).setFreightDocumentStatus2(docId, placeId, resultCode);
        // A refused login closes the screen once the message is confirmed.
        if (resultCode == 1002) {
            Log.d(logTag, "Transfollow - Result code is : " + resultCode + " - " + resultMsg);
            new AlertDialog.Builder(this).setMessage(resultMsg).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // The question path (request 457) continues on any result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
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
        // The cell tag is the action's icon (TransfollowAdapter).
        int icon = ((Integer) v.getTag()).intValue();
        if (icon == R.drawable.transfollow_view_doc) {
            openDocument("SHOW_FREIGHT_DOCUMENT", SHOW_FREIGHTDOCUMENT_REQUEST_CODE);
        } else if (icon == R.drawable.transfollow_sign) {
            openDocument("START_SIGNOFF_FREIGHT_DOCUMENT", SIGN_FREIGHTDOCUMENT_REQUEST_CODE);
        }
    }
}
