/*
 * Shows one stored template in a read-only text box and lets the user edit and save it, delete it
 * after a confirmation, or use it to start a new message. The template id, text and driver code
 * come from intent extras in onCreate, while the layout is set and bound in onResume and again in
 * onConfigurationChanged through bindViews. savedText carries text across those rebinds, and
 * inViewMode records whether edit or save should show, so a configuration change restores the
 * current mode.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdavik.database.DatabaseHelper;

public class TemplateMessageActivity extends BaseActivity {

    private EditText templateText;
    private String originalMessageText;
    private Button useButton;
    private ImageView homeButton;
    private ImageView deleteButton;
    private Button backButton;
    private Button saveButton;
    private Button editButton;
    /**
     * Read from the TemplateMessageID extra with a default of 0; save and delete act on this row.
     */
    private int templateId;
    private String driverCode;
    /**
     * Text to put back after a rebind: set on configuration change, after a successful save or
     * from a saved state bundle; null leaves the intent's template text showing.
     */
    private String savedText;
    /**
     * True while the box is read-only with edit showing, false while editing with save showing.
     */
    private boolean inViewMode = true;

    private void saveTemplate() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

        // Blank or whitespace-only text is refused with a toast. The duplicate check uses the
        // trimmed text but the untrimmed text is stored, so "  Hi " is checked as "Hi" and saved
        // as "  Hi ".
        if (templateText.getText().toString().trim().length() != 0) {
            if (databaseHelper.templateExists(templateText.getText().toString().trim(), driverCode)) {
                Toast.makeText(this, R.string.template_already_exists, Toast.LENGTH_SHORT).show();
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                return;
            }

            // After the update the new text becomes the original, so later rebinds show the saved
            // version.
            databaseHelper.updateTemplateMessage(templateId, templateText.getText().toString());
            originalMessageText = templateText.getText().toString();
            savedText = originalMessageText;
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);

            templateText.setCursorVisible(false);
            templateText.setEnabled(false);
            Toast.makeText(this, getResources().getString(R.string.template_saved), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.template_blank_msg, Toast.LENGTH_SHORT).show();
        }

    }

    private void deleteTemplate() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        databaseHelper.deleteTemplate(templateId);
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newMsghomeicon:
                goHome();
                break;
            case R.id.backbutton:
                finish();
                break;
            case R.id.usebutton:
                Intent intent = new Intent(this, NewMessageActivity.class);
                intent.putExtra("messageText", templateText.getText().toString());
                intent.putExtra("templateUI", true);
                startActivity(intent);
                finish();
                break;
            case R.id.deleteImage:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_delete_title);
                builder.setMessage(R.string.confirm_delete_template_msg);
                // Only Yes deletes: the template is removed, a toast confirms it and the screen
                // closes, while No just cancels the dialog.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTemplate();
                        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.temmplate_delete_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Create and show the alert dialog
                builder.show();
                break;
            case R.id.save_button:
                saveTemplate();
                // A blank or duplicate text leaves save visible, so the mode stays edit; save is
                // hidden only after a successful save.
                inViewMode = saveButton.getVisibility() == View.GONE;
                break;
            case R.id.edit_button:
                // Edit mode enables the box, shows the cursor and the save button, and forces the
                // soft keyboard open.
                templateText.setEnabled(true);
                templateText.requestFocus();
                templateText.setCursorVisible(true);
                editButton.setVisibility(View.GONE);
                inViewMode = false;
                saveButton.setVisibility(View.VISIBLE);
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The text must be read before setContentView replaces the layout, since bindViews fills
        // the new box with the intent's text.
        savedText = templateText.getText().toString();
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.templatemessage);
        applyLanguage();
        bindViews();

        templateText.setText(savedText);
        templateText.requestFocus();
        // Reapplies edit or view mode according to inViewMode.
        if (!inViewMode) {
            templateText.setEnabled(true);
            templateText.requestFocus();
            templateText.setCursorVisible(true);
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            templateText.setEnabled(false);
            templateText.setCursorVisible(false);
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        // Extras are read once here; a missing messageText or DriverCode leaves its field null.
        originalMessageText = getIntent().getStringExtra("messageText");
        driverCode = getIntent().getStringExtra("DriverCode");
        this.templateId = getIntent().getIntExtra("TemplateMessageID", 0);
        if (savedInstanceState != null) {
            savedText = savedInstanceState.getString("messageText");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content view is replaced on every resume, so views are rebound each time.
        applyLanguage();
        setContentView(R.layout.templatemessage);
        bindViews();

        // bindViews resets the box to the original text, so unsaved or restored text is put back
        // when present.
        if (savedText != null) {
            templateText.setText(savedText);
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

    /**
     * Must follow setContentView: it looks up the current layout's views, wires them to onClick
     * and sets button labels, leaving the box disabled and holding originalMessageText.
     */
    public void bindViews() {

        // Show template Message
        templateText = (EditText) findViewById(R.id.template_text);
        templateText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // Measuring with UNSPECIFIED specs gives the height the current text needs, and setHeight
        // then fixes the box at that height.
        templateText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        templateText.setHeight(templateText.getMeasuredHeight());
        templateText.setEnabled(false);

        templateText.setText(originalMessageText);
        homeButton = (ImageView) findViewById(R.id.newMsghomeicon);

        useButton = (Button) findViewById(R.id.usebutton);
        deleteButton = (ImageView) findViewById(R.id.deleteImage);
        deleteButton.setOnClickListener(this);
        useButton.setText(getResources().getString(R.string.Use_text));
        useButton.setOnClickListener(this);

        editButton = (Button) findViewById(R.id.edit_button);
        editButton.setOnClickListener(this);
        editButton.setText(getResources().getString(R.string.edit_text));
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        saveButton.setText(getResources().getString(R.string.save_text));
        backButton = (Button) findViewById(R.id.backbutton);
        backButton.setText(getResources().getString(R.string.BackButtonText));
        backButton.setOnClickListener(this);

        homeButton.setOnClickListener(this);
        // The keyboard is kept hidden whenever this window gains focus; edit mode opens it
        // explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

}
