/*
 * Collects a comment or message and stores it through DatabaseHelper in a way chosen by the
 * message kind that onCreate derives from the "Token" extra. onResume rebuilds the layout each
 * time and calls initViews, which sets the input length limit from a preference, preloads a saved
 * product comment and restores text. Pressing save runs sendComment on a worker thread, then
 * either returns a result intent when jobSession.isFourthMode(3) holds or leaves through
 * exitAfterSend. onCreate must run first, because initViews reads preferences and jobSession,
 * which it sets.
 */
package com.galdavik.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.config2.Configuration205;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ChangeType;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Product2;
import com.galdavik.model.Record;
import com.galdavik.model.Retake;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductCommentActivity extends BaseActivity implements TextView.OnEditorActionListener{
    private Button cancelButton, saveButton;
    private TextView titleView;
    private EditText messageInput;
    private ImageView homeIcon;
    private ProgressDialog progressDialog9;
    private final String tag9 = "ProductCommentActivity";
    private ServiceCommand messageType;
    private int textMessageId;
    /**
     * Filled from the saved instance state in onCreate or by loadSavedComment, then written into
     * the input at the end of initViews.
     */
    private String savedText;
    private String title;
    private String messageText;
    /**
     * Captured in onPause and put back in onResume, because onResume calls setContentView again
     * and so creates fresh views.
     */
    private String  pendingText;
    /**
     * Stays 0 unless the message branch or the final else branch of sendComment sets it; it is
     * passed to notifyMessage as a string.
     */
    private long outboxMessageId = 0;
    private String placeId;
    private DatabaseHelper dataManager;
    private String jobsId;
    private boolean newProduct;
    private boolean fromJobScanning;
    private String entityParentId;
    SharedPrefsWrapper preferences;
    /**
     * Its isFourthMode(3) result decides whether saving returns a result intent and whether
     * initViews shows the barcode title.
     */
    private Configuration205 jobSession;


    /**
     * Replaces every existing input filter with a single length filter, so a later call overrides
     * an earlier limit.
     */
    private void setMaxLength(int maxLength) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        messageInput.setFilters(fArray);
    }


    /**
     * <code>sendComment()</code> method is used to add the entered text to the database.
     * Depending on the message type the text is stored in a different way.
     */

    private void sendComment() {
        // Runs on the worker thread started by onClick, so the input text is read off the UI
        // thread.
        DatabaseHelper dataHelper = DatabaseHelper
                .getInstance(getApplicationContext());
        messageText = messageInput.getText().toString();
        if (messageType == ServiceCommand.sendMessage || messageType == ServiceCommand.replyMessage) {
            Record message = new Record();
            // Empty input is stored as an empty buffer rather than skipped.
            message.appendBuffer(messageText != null && messageText.length() > 0 ? messageText : "");
            message.setCount(Integer.valueOf(2));
            // textMessageId is set only for token 1, so a new message keeps rank 0.
            message.setRank(textMessageId);
            // The sort key is the current time formatted as an ISO date-time.
            message.setSortKey(Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
            outboxMessageId = dataHelper.insertOutbox(message);
            Log.d("New Message Activity", "Outbox Message ID is: "
                    + outboxMessageId);
        }
        else if (messageType == ServiceCommand.sendProductComment) {
            // Nothing is stored here for a new product or job scanning
            if (newProduct || fromJobScanning) {
                // Returning here skips both notifyMessage and the dialog dismiss at the end of
                // this method.
                return;
            }

            // Flags the place given by the PlaceID extra as modified.
            dataManager.getPlace2(getIntent().getStringExtra("PlaceID")).setModified(true);

            String productId = getIntent()
                    .getStringExtra("product_id");
            Product2 product = new Product2();
            product.setProductCode(messageText);
            product.setProductId(productId);
            List<NamedItem> productCommentList = new ArrayList<NamedItem>();
            NamedItem namedItem = new NamedItem();
            namedItem.setPriority(1);
            namedItem.setName(messageText);
            List<NamedItem> savedList;
            // Chooses UPDATE when a comment already exists for this product under entityParentId,
            // otherwise INSERT; for example, one stored row gives UPDATE, while a null or empty
            // list gives INSERT.
            if (!newProduct && !fromJobScanning
                    && (savedList = dataHelper.getSendExtraInfo(
                    SendItemType.COMMENT.toString(), productId, entityParentId)) != null
                    && !savedList.isEmpty()) {
                namedItem.setDrop(ChangeType.UPDATE);
            } else {
                namedItem.setDrop(ChangeType.INSERT);
            }
            productCommentList.add(namedItem);
            // Product comments are keyed by entityParentID, while retake comments below use
            // PlaceID.
            String placeId2 = getIntent().getStringExtra("entityParentID");
            dataHelper.insertSendExtraInfo(productCommentList,
                    getIntent().getStringExtra("product_id"),
                    SendItemType.COMMENT.toString(), placeId2);
        } else
            if (messageType == ServiceCommand.sendRetakeComment) {
                Retake retake = new Retake();
                retake.setRetakeCode(messageText);
                retake.setRetakeId(getIntent().getStringExtra(
                        "retake_id"));

            List<NamedItem> retakeCommentList = new ArrayList<NamedItem>();
            NamedItem namedItem = new NamedItem();
            namedItem.setPriority(1);
            namedItem.setName(messageText);
            // Retake comments are always marked INSERT, with no lookup of an existing row.
            namedItem.setDrop(ChangeType.INSERT);
            retakeCommentList.add(namedItem);
            String placeId2 = getIntent().getStringExtra("PlaceID");
            dataHelper.insertSendExtraInfo(retakeCommentList,
                    getIntent().getStringExtra("retake_id"),
                    SendItemType.COMMENT.toString(), placeId2);
        } else {
            // Handles sendPlaceComment and also a null messageType from an unknown token, storing
            // the text under the PlaceID extra.
            KeyValuePair commentSend = new KeyValuePair();
            commentSend.setValue(messageText);
            commentSend.setKey(getIntent().getStringExtra("PlaceID"));
            outboxMessageId = dataHelper.insertSendPlaceComment(commentSend);
        }
        // Reached by every branch except the early return for new products and job scanning.
        notifyMessage(messageType, String.valueOf(outboxMessageId), 1);
        progressDialog9.dismiss();

    }

    /**
     * <code>exitAfterSend()</code> method is used to exit from current activity after save the changes in the UI and database.
     * Depending on the message type it goes home or finishes the activity.
     */
    private void exitAfterSend() {
        // Only a plain new message (token 0) goes home; replies and every comment kind just
        // finish.
        if (messageType == ServiceCommand.sendMessage)
            goHome();
        else
            finish();
    }

    /**
     * <code>loadSavedComment()</code> method is used to fetch the saved comment from database.
     */
    private void loadSavedComment() {
        List<NamedItem> commentList = DatabaseHelper.getInstance(
                getApplicationContext()).getSendExtraInfo(
                SendItemType.COMMENT.toString(),
                getIntent().getStringExtra("product_id"), entityParentId);
        // Only the first stored comment is used; if none exists, savedText keeps its earlier
        // value.
        if (commentList != null && !commentList.isEmpty()) {
            savedText = commentList.get(0).getName();
        }
    }
    /**
     * Sends the barcode extras and the typed comment back to the caller with Token 3; jobsId is
     * added only when it is not null.
     */
    private void returnNewProductResult() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("BarcodeValue",
                getIntent().getStringExtra("NEW_BARCODE"));
        resultIntent.putExtra("BarcodeReason",
                getIntent().getStringExtra("BarcodeReason"));
        resultIntent.putExtra("isNewProduct", newProduct);
        resultIntent.putExtra("FROM_JOB_SCANNING", fromJobScanning);
        resultIntent.putExtra("BarcodeComment",
                messageInput.getText().toString());

        resultIntent
                .putExtra("entityParentID", entityParentId);
        resultIntent
                .putExtra("PlaceID", placeId);
        resultIntent.putExtra("NEW_PRODUCT_COMMENT", true);
        resultIntent.putExtra("Token", 3);
        if (jobsId != null) {
            resultIntent.putExtra("jobsId", jobsId);
        }

        setResult(RESULT_OK, resultIntent);
        Utility.hideKeyboard(messageInput);
        finish();
    }
    @Override
    protected void applyLanguage() {
        super.applyLanguage();
    }

    @Override
    public void onBackPressed() {
        // While commenting on a new product, Back does nothing, so the user has to save or cancel.
        if(!newProduct)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancelbutton:
                finish();
                break;

            case R.id.savebutton:
                dataManager = DatabaseHelper.getInstance(getApplicationContext());
                title = getIntent().getStringExtra("Title");
                placeId = getIntent().getStringExtra("PlaceID");
                // Empty input only shows a toast, and nothing is stored.
                if (!TextUtils.isEmpty(messageInput.getText().toString())) {
                    progressDialog9.setMessage(getResources().getString(R.string.Sending)
                            + "...");
                    // The dialog cannot be dismissed by the user while the worker thread keeps
                    // saving.
                    progressDialog9.setCancelable(false);
                    progressDialog9.show();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            sendComment();
                            // When the session config's fourth mode 3 holds, the comment is
                            // returned to the caller instead of the normal exit.
                            if (jobSession != null && jobSession.isFourthMode(3)) {
                                returnNewProductResult();

                            } else {
                                exitAfterSend();
                            }
                        }
                    };
                    thread.start();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unplanned_product_comment_mandatory_toast), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.newMsghomeicon:
                goHome();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utility.isTouchAllowed(messageInput);
    }

    /**
     * <code>onCreate(Bundle savedInstanceState)</code> method is used to create the activity and the life cycle of activity starts from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);// Change the theme color
        dataManager = DatabaseHelper.getInstance(getApplicationContext());
        preferences = SharedPrefsWrapper.getInstance(getApplicationContext());
        title = getIntent().getStringExtra("Title");
        placeId = getIntent().getStringExtra("PlaceID");
        jobsId = getIntent().getStringExtra("jobsId");
        newProduct = getIntent().getBooleanExtra("NEW_PRODUCT_COMMENT", false);
        entityParentId = getIntent().getStringExtra("entityParentID");
        String productId = getIntent().getStringExtra("product_id");
        String jobsId = getIntent().getStringExtra("jobsId");
        String placeId = getIntent().getStringExtra("PlaceID");
        // With no job id, the config comes from the place's photo source; otherwise it comes from
        // the category of the check-off item for this place and job.
        jobSession = Utility.isBlank(jobsId) ?
                dataManager.getPlace2(getIntent().getStringExtra("PlaceID")).getPhotoSource() : dataManager.getCheckOffItem(placeId, jobsId).getCategory();

        Log.v(tag9,"PlaceID received is :"+placeId);

        // Maps Token to a message kind: 0 new message, 1 reply (reading TextMessageId), 2 place
        // comment, 3 product comment, 4 retake comment; any other value leaves messageType null.
        switch (getIntent().getIntExtra("Token", 0)) {
            case 0:
                messageType = ServiceCommand.sendMessage;
                break;

            case 1:
                messageType = ServiceCommand.replyMessage;
                textMessageId = getIntent().getIntExtra("TextMessageId", 0);
                break;

            case 2:
                messageType = ServiceCommand.sendPlaceComment;
                break;

            case 3:
                messageType = ServiceCommand.sendProductComment;
                break;

            case 4:
                messageType = ServiceCommand.sendRetakeComment;
                break;

            default:
        }

        // Created once here and reused by each save; onDestroy dismisses it if it is still
        // showing.
        progressDialog9 = new ProgressDialog(this);
        // Restores the text that onSaveInstanceState stored under "messageText"; initViews later
        // writes it into the input.
        if (savedInstanceState != null) {
            savedText = savedInstanceState.getString("messageText");
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        if (progressDialog9 != null)
            if (progressDialog9.isShowing())
                progressDialog9.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    protected void onPause() {

        pendingText = messageInput.getText().toString();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyLanguage();
        // Each resume inflates a new view tree, so initViews must follow to re-bind the fields and
        // listeners.
        setContentView(R.layout.activity_product_comment);
        initViews();
        // Text kept in onPause overrides the savedText that initViews has just written.
        if (pendingText != null) {
            messageInput.setText(pendingText);
        }
        // Moves the cursor to the end of any restored text.
        if (messageInput.getText().toString() != null)
            messageInput.setSelection(messageInput.getText().length());

        if (title != null)
            titleView.setText(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes under the same key that onCreate reads back into savedText.
        outState.putString("messageText", messageInput.getText().toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private String barcode;

    public void initViews() {
        // Both flags are read again on every resume from the same intent, so they match their
        // onCreate values.
        fromJobScanning = getIntent().getBooleanExtra("FROM_JOB_SCANNING", false);
        newProduct = getIntent().getBooleanExtra("NEW_PRODUCT_COMMENT", false);
        if(newProduct || fromJobScanning) {
            barcode = getIntent().getStringExtra("NEW_BARCODE");
        }
        messageInput = (EditText) findViewById(R.id.newmessagedetail);
        messageInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        saveButton = (Button) findViewById(R.id.savebutton);
        saveButton.setText(getResources().getString(R.string.save_text));
        cancelButton.setText(getResources().getString(R.string.button_cancel));
        titleView = (TextView) findViewById(R.id.screenTitle);
        titleView.setSelected(true);
        homeIcon = (ImageView) findViewById(R.id.newMsghomeicon);

        // Measuring with UNSPECIFIED specs and fixing the height to the measured value pins the
        // field at its natural height.
        messageInput.measure(View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        messageInput.setHeight(messageInput.getMeasuredHeight());


        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        title = getIntent().getStringExtra("Title");
        String message = getIntent().getStringExtra("messageText");
        if (title != null)
            titleView.setText(title);
        if (message != null)
            messageInput.setText(message);
        String companyToShow = preferences.getString(
                "CompanyCodeToshow", null);
        // The first character of the stored company code sets the limit, for example "S..." gives
        // 100 characters and "A..." gives 50.
        String firstCharacter = companyToShow.substring(0, 1);
        if (firstCharacter.equalsIgnoreCase("Q")
                || firstCharacter.equalsIgnoreCase("S")
                || firstCharacter.equalsIgnoreCase("F"))
            setMaxLength(100);
        else
            setMaxLength(50);

        // For new products or job scanning, the barcode title and hint apply only in fourth mode
        // 3; other entries get the normal hint and their saved comment.
        if (newProduct || fromJobScanning) {
            if(jobSession != null && jobSession.isFourthMode(3)) {
                barcode = getIntent().getStringExtra("NEW_BARCODE");
                titleView.setText(getString(R.string.label_new_barcode)+" \""+barcode+"\"");
                messageInput.setHint(R.string.hint_enter_comment);
            }
       } else {
            messageInput.setHint(getResources().getString(R.string.enterComment));
                // Load the previously saved comment of the product.
                loadSavedComment();
        }
        // Runs after the "messageText" extra is applied, so savedText, which may be null, replaces
        // that text.
        messageInput.setText(savedText);

    }
}
