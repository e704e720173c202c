/*
 * Collects a text from the user and stores it locally in the way the "Token" extra selects: 0 new
 * message, 1 reply, 2 place comment, 3 product comment, 4 retake comment. Send shows a
 * non-cancellable progress dialog, then stores the text through DatabaseHelper on a background
 * thread and calls notifyMessage. onResume and onConfigurationChanged both rebuild the layout and
 * call initViews to rebind the view fields. The typed text is carried across these rebuilds
 * through savedMessage, pausedText and the saved instance state. With the templateUI extra,
 * template buttons appear, and Save stores the text as a template keyed by the lower-cased
 * DriverCode preference.
 */
package com.galdavik.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * New Message screen
 */
public class NewMessageActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private String title = null;
    private ServiceCommand command;
    private String messageText;
    private Button cancelButton;
    private Button sendButton;
    private EditText messageInput;
    private TextView screenTitle;
    /**
     * Only set for replies (Token 1). It becomes the rank of the outbox record and stays 0
     * otherwise.
     */
    private int textMessageId = 0;
    /**
     * Both hold text across a rebuild. onResume applies savedMessage first and pausedText second,
     * so pausedText wins when both are set.
     */
    private String savedMessage = null;
    private String pausedText = null;
    private ImageView homeIcon;
    private ProgressDialog sendDialog;
    /**
     * Holds the row id from insertOutbox or insertSendPlaceComment. Product and retake comments do
     * not update it, so notifyMessage gets its earlier value, which is 0 on a fresh screen.
     */
    private long outboxMessageId = 0;
    private Button templateButton, saveButton;
    private boolean templateUi;
    private String driverCode;
    private String placeId;
    private final String TAG = NewMessageActivity.class.getSimpleName();

    /**
     * Stores the entered text according to the command: as an outbox message,
     * a product comment, a retake comment or a place comment.
     */
    private void sendNewMessage() {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        messageText = messageInput.getText().toString();
        // Only trailing whitespace is removed; leading spaces are kept. For example, "Hi there \n"
        // becomes "Hi there".
        messageText = messageText.replaceAll("\\s+$", "");
        // Any command other than the message, product and retake cases falls to the final branch
        // and is stored as a place comment. That includes a null command left by an unknown Token.
        if (command == ServiceCommand.sendMessage || command == ServiceCommand.replyMessage) {
            Record msg = new Record();
            if (messageText != null && messageText.length() > 0) {
                msg.appendBuffer(messageText);
            }else{
                msg.appendBuffer("");
            }
            msg.setCount(2);
            msg.setRank(textMessageId);
            // The sort key is the current time as an ISO date-time string.
            msg.setSortKey(Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
            outboxMessageId = db.insertOutbox(msg);
            Log.d("New Message Activity", "Outbox Message ID is: " + outboxMessageId);
        } else if (command == ServiceCommand.sendProductComment) {
            Product2 product = new Product2();
            product.setProductCode(messageText);
            product.setProductId(getIntent().getStringExtra("product_id"));
            List<NamedItem> extraInfo = new ArrayList<NamedItem>();
            NamedItem item = new NamedItem();
            item.setPriority(1);
            item.setName(messageText);
            item.setDrop(ChangeType.INSERT);
            extraInfo.add(item);
            String parentID = getIntent().getStringExtra("entityParentID");
            // The comment is stored as a single NamedItem with priority 1 and change type INSERT,
            // keyed by product_id with the COMMENT type. entityParentID is the parent.
            db.insertSendExtraInfo(extraInfo, getIntent().getStringExtra("product_id"), SendItemType.COMMENT.toString(), parentID);
        } else if (command == ServiceCommand.sendRetakeComment) {
            Retake retake = new Retake();
            retake.setRetakeCode(messageText);
            retake.setRetakeId(getIntent().getStringExtra("retake_id"));
            List<NamedItem> extraInfo = new ArrayList<NamedItem>();
            NamedItem item = new NamedItem();
            item.setPriority(1);
            item.setName(messageText);
            item.setDrop(ChangeType.INSERT);
            extraInfo.add(item);
            String parentID = getIntent().getStringExtra("PlaceID");
            // The retake comment has the same shape as the product comment but uses retake_id, and
            // PlaceID as the parent.
            db.insertSendExtraInfo(extraInfo, getIntent().getStringExtra("retake_id"), SendItemType.COMMENT.toString(), parentID);
        } else {
            KeyValuePair item = new KeyValuePair();
            item.setValue(messageText);
            item.setKey(getIntent().getStringExtra("PlaceID"));
            outboxMessageId = db.insertSendPlaceComment(item);
        }
        // Runs for every command after the insert. sendDialog is dismissed only after
        // notifyMessage returns.
        notifyMessage(command, String.valueOf(outboxMessageId), 1);
        sendDialog.dismiss();
    }

    /**
     * Called after sending: goes home for a new message, otherwise closes
     * this screen.
     */
    private void finishAfterSend() {
        // Only a new message returns to home. Replies and comments just close this screen back to
        // their caller.
        if (command == ServiceCommand.sendMessage) {
            goHome();
        } else {
            finish();
        }
    }

    /**
     * Apply language.
     */
    @Override
    protected void applyLanguage() {
        super.applyLanguage();
    }

    /**
     * On back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On click.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        Toast toast = null;
        switch (v.getId()) {
            case R.id.sendbutton:
                // The trim check rejects whitespace-only text, which gets the empty-message toast
                // instead.
                if (!messageInput.getText().toString().trim().equals("")) {
                    sendDialog.setMessage(getResources().getString(R.string.Sending) + "...");
                    // The dialog cannot be cancelled, so the send button cannot start a second
                    // worker thread while the first one still stores and notifies.
                    sendDialog.setCancelable(false);
                    sendDialog.show();
                    // Storing and notifying run off the UI thread. finishAfterSend runs on the
                    // same thread only after sendNewMessage completes.
                    new Thread() {
                        @Override
                        public void run() {
                            sendNewMessage();
                            finishAfterSend();
                        }
                    }.start();
                } else {
                    toast = Toast.makeText(this, getResources().getString(R.string.emptyMsg), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.cancelbutton:
                finish();
                break;
            case R.id.newMsghomeicon:
                goHome();
                break;
            // This screen closes before the template list opens. The typed text is not handed to
            // the list.
            case R.id.template_Btn:
                finish();
                Intent i = new Intent(NewMessageActivity.this, TemplateListActivity.class);
                startActivity(i);
                break;
            case R.id.save_btn:
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                int value;
                // Blank text, existence and insert all use the trimmed text. driverCode is read
                // only in initViews when templateUI is set, and the Save button is wired only
                // then.
                if (messageInput.getText().toString().trim().length() != 0) {
                    if (!db.templateExists(messageInput.getText().toString().trim(), driverCode.toLowerCase())) {
                        db.insertTemplate(messageInput.getText().toString().trim(),
                                driverCode.toLowerCase());
                        value = R.string.template_saved;
                    } else {
                        value = R.string.template_already_exists;
                    }
                } else {
                    value = R.string.template_blank_msg;
                }
                toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
                toast.show();
                break;
        }
    }

    /**
     * On configuration changed.
     *
     * @param newConfig the new config
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The text must be captured before setContentView replaces the views, or it would be lost.
        // initViews then rebinds messageInput so the text can be restored.
        savedMessage = messageInput.getText().toString();
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.newmessage);
        applyLanguage();
        initViews();
        messageInput.setText(savedMessage);
        messageInput.requestFocus();
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        // initViews reads the title again, so the later value is the one shown.
        title = getIntent().getStringExtra("Title");
        //Fetch place_id from the parameter passed from intents
        placeId = getIntent().getStringExtra("PlaceID");
        Log.v(TAG, "PlaceID received is :"+placeId);
        // Token defaults to 0, so a missing extra means a new message. Only a reply also reads
        // TextMessageId, defaulting to 0.
        switch (getIntent().getIntExtra("Token", 0)) {
            case 0:
                command = ServiceCommand.sendMessage;
                break;
            case 1:
                command = ServiceCommand.replyMessage;
                textMessageId = getIntent().getIntExtra("TextMessageId", 0);
                break;
            case 2:
                command = ServiceCommand.sendPlaceComment;
                break;
            case 3:
                command = ServiceCommand.sendProductComment;
                break;
            case 4:
                command = ServiceCommand.sendRetakeComment;
                break;
        }
        // One dialog is created per activity instance and reused for every send.
        sendDialog = new ProgressDialog(this);
        // The restored text is applied to the field in onResume, after the views exist.
        if (savedInstanceState != null) {
            savedMessage = savedInstanceState.getString("messageText");
        }
    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        // This closes the inherited progressDialog, not sendDialog, when it is still showing at
        // destroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * On editor action.
     *
     * @param view the view
     * @param actionId the action id
     * @param event the event
     * @return always false, so the default handling applies
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling.
        return false;
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        // The text is captured on every pause so onResume can put it back into the rebuilt field.
        pausedText = messageInput.getText().toString();
        super.onPause();
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
        // Because the layout is recreated on every resume, initViews must follow to rebind all
        // view fields and listeners.
        setContentView(R.layout.newmessage);
        initViews();
        // Order matters: initViews may prefill the messageText extra, then savedMessage overrides
        // it, then pausedText overrides both.
        if (savedMessage != null) {
            messageInput.setText(savedMessage);
        }
        if (pausedText != null) {
            messageInput.setText(pausedText);
        }
        // The cursor is placed after the last character of whatever text was restored.
        if (messageInput.getText().toString() != null) {
            messageInput.setSelection(messageInput.getText().length());
        }
        if (title != null) {
            screenTitle.setText(title);
        }
        // The soft keyboard stays hidden when the screen appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current text under "messageText", the key that onCreate reads back.
        outState.putString("messageText", messageInput.getText().toString());
    }

    /**
     * On start.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * On stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inits the views.
     */
    public void initViews() {
        messageInput = (EditText) findViewById(R.id.newmessagedetail);
        // IME_ACTION_NONE sets no action for the keyboard's action key.
        messageInput.setImeOptions(EditorInfo.IME_ACTION_NONE);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        sendButton = (Button) findViewById(R.id.sendbutton);
        sendButton.setText(getResources().getString(R.string.sendButtonText));
        cancelButton.setText(getResources().getString(R.string.BackButtonText));
        screenTitle = (TextView) findViewById(R.id.screenTitle);
        screenTitle.setSelected(true);
        homeIcon = (ImageView) findViewById(R.id.newMsghomeicon);
        // The field is measured with no size limits, and its height is then fixed to the measured
        // value.
        messageInput.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        messageInput.setHeight(messageInput.getMeasuredHeight());
        messageInput.setHint(getResources().getString(R.string.enterTextMessage));
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        // The messageText extra only prefills the field. onResume may then replace it with
        // savedMessage or pausedText.
        title = getIntent().getStringExtra("Title");
        String msgText = getIntent().getStringExtra("messageText");
        if (title != null) {
            screenTitle.setText(title);
        }
        if (msgText != null) {
            messageInput.setText(msgText);
        }
        // The template layout stays hidden unless templateUI is true. Token 0 from the message
        // list sets it.
        templateUi = getIntent().getBooleanExtra("templateUI", false);
        if (templateUi) {
            templateButton = (Button) findViewById(R.id.template_Btn);
            saveButton = (Button) findViewById(R.id.save_btn);
            templateButton.setText(getResources().getString(R.string.Templates_text));
            saveButton.setText(getResources().getString(R.string.save_text));
            saveButton.setOnClickListener(this);
            templateButton.setOnClickListener(this);
            RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.templateButtonLayout);
            buttonLayout.setVisibility(View.VISIBLE);
            SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(getApplicationContext());
            driverCode = sharedPrefs.getString("DriverCode", null);
        }
    }
}
