/*
 * Lists message templates for the stored driver code, filtered by optional search text, and hands
 * a picked template to NewMessageActivity. Views and listeners are bound in onResume, which then
 * calls applyLanguage; that override reloads the templates from DatabaseHelper and rebuilds the
 * adapter. A search through the button or the keyboard's search key reruns it with the box text,
 * and onNewIntent clears the search so the next resume loads with no search text.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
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

import com.galdavik.adapter.TemplateListAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.ListEntry;
import com.galdavik.prefs.SharedPrefsWrapper;

import java.util.ArrayList;
import java.util.List;

public class TemplateListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    private ListView listView;
    private ImageView homeButton;
    /**
     * Kept from the last load so onItemClick can map a row position to its entry; when the query
     * returns null the list gets an empty adapter, so there are no rows to click.
     */
    private List<ListEntry> templates;
    private EditText searchBox;
    private ImageView searchButton;
    private String searchText;
    private String driverCode;

    private void showTemplates(List<ListEntry> templatesTitles) {
        TemplateListAdapter listAdapter = new TemplateListAdapter(templatesTitles, this);
        listView.setAdapter(listAdapter);
    }

    /**
     * Trimmed, so a box holding only spaces gives an empty search string, not null.
     */
    private void readSearchText() {
        searchText = searchBox.getText().toString().trim();
        applyLanguage();
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        // The driver code defaults to an empty string and is lowercased for the query.
        driverCode = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("DriverCode", "");
        templates = databaseHelper.getTemplates(searchText, driverCode.toLowerCase());
        List<ListEntry> templateList = templates;
        // A null result becomes an empty list; the no-template toast appears only after a search,
        // not on a plain load where searchText is still null.
        if (templateList == null) {
            if (searchText != null) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.NoTemplateFound),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            templateList = new ArrayList<ListEntry>();
        }
        showTemplates(templateList);
        // ListView event, Load entry
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.templatesearchImg:
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                readSearchText();
                break;
            case R.id.homeicon:
                goHome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.template_list_screen);
        searchBox = (EditText) findViewById(R.id.searchbox);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(v.getWindowToken(), 0);
            readSearchText();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // finish only marks the activity to close; the method still goes on to start
        // NewMessageActivity with the title as message text.
        finish();
        ListEntry selectedTemplateEntry = templates.get(position);
        Intent intent = new Intent(this, NewMessageActivity.class);
        intent.putExtra("messageText", selectedTemplateEntry.getTitle());
        intent.putExtra("templateUI", true);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        searchBox.setText("");
        searchText = null;
        Log.d("Outbox Activity", "got new intent");
    }

    @Override
    protected void onResume() {
        Log.d("Outbox Activity", "onResume()");
        super.onResume();

        // Views are looked up on every resume, so applyLanguage and readSearchText need the first
        // onResume to have set listView.
        searchButton = (ImageView) findViewById(R.id.templatesearchImg);
        homeButton = (ImageView) findViewById(R.id.homeicon);
        listView = (ListView) findViewById(R.id.ListViewCatalog);

        searchButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        searchBox.setOnEditorActionListener(this);

        applyLanguage();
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
