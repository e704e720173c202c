package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galdavik.adapter.MessageMenuAdapter;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.ValueHolder;
import com.galdavik.database.DatabaseHelper;

/**
 * Message list activity class
 */
public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ImageView homeIcon;

    /**
     * Set values to the views on the screen.
     */
    @Override
    protected void applyLanguage() {
        // This runs on every resume and on some server responses, so views and listeners are
        // fetched and attached again and the unread count is read fresh each time.
        listView = (ListView) findViewById(R.id.message_item_list);
        homeIcon = (ImageView) findViewById(R.id.messageshomeicon);
        homeIcon.setOnClickListener(this);
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        int unreadMessageCount = db.getInboxUnreadCount();

        MessageMenuAdapter adapter = new MessageMenuAdapter(this, unreadMessageCount);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Each call hands one more throttled item-click subscription, with a 2000 ms window, to
        // resourceManager.
        resourceManager.add(ThrottledClicks.throttleItemClicks(listView, this, 2000));
    }

    /**
     * Handle server response data.
     *
     * @param data the response received from the server
     */
    @Override
    public void handleServerResponseData(ValueHolder data) {
        if (data == null) {
            return;
        }
        // A closed session takes precedence over any other handling of the response.
        if (handleSessionClosed(data)) {
            return;
        }
        // Only a response whose count is 3 rebuilds the list; every other count is ignored.
        if (data.getCount() == 3) {
            applyLanguage();
        }
    }

    /**
     * On back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after the default back handling has already run.
        goHome();
    }

    /**
     * On click.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.messageshomeicon) {
            goHome();
        }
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
        setContentView(R.layout.message_screen);
    }

    /**
     * On item click.
     *
     * @param parent the list view
     * @param view the clicked item view
     * @param index the position of the clicked item
     * @param id the row id of the clicked item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Intent i = null;
        // Only positions 0 to 2 open a screen; any other position returns without starting an
        // activity, so a null intent is never started.
        switch (index) {
            case 0:
                i = new Intent(this, InboxActivity.class);
                break;
            case 1:
                i = new Intent(this, OutBoxActivity.class);
                break;
            case 2:
                i = new Intent(this, NewMessageActivity.class);
                i.putExtra("Title", getResources().getString(R.string.newmessage));
                i.putExtra("templateUI", true);
                // Token 0 makes NewMessageActivity use the sendMessage command, and templateUI
                // shows its template and save buttons.
                i.putExtra("Token", 0);
                break;
            default:
                return;
        }
        startActivity(i);
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
    }
}
