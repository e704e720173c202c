/*
 * Covers the messaging and settings screens after the seed driver logs in. It checks the inbox
 * listing and read reports, inbox refresh, new messages and replies with their outbox records,
 * templates saved, picked, edited and deleted, outbox refresh, and the message interval setting.
 * Nothing follows started activities automatically, so each screen is opened by taking the intent
 * the app started and launching it through AppDriver.open. Outcomes are checked in three places:
 * the requests the back-office server recorded, the app's database through DatabaseHelper, and the
 * text gathered from a screen's views. Asynchronous work is awaited by polling under a time limit.
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.InboxActivity;
import com.galdavik.activity.InboxDetail;
import com.galdavik.activity.InformationActivity;
import com.galdavik.activity.MessageListActivity;
import com.galdavik.activity.NewMessageActivity;
import com.galdavik.activity.OutBoxActivity;
import com.galdavik.activity.OutboxDetail;
import com.galdavik.activity.R;
import com.galdavik.activity.SettingActivity;
import com.galdavik.activity.TemplateListActivity;
import com.galdavik.activity.TemplateMessageActivity;
import com.galdavik.custom.Picker;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Record;
import com.galdavik.model.Step;
import com.galdavik.prefs.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so request lists such as received("Login") start empty.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theInboxListsTheSeedMessagesAndOpeningAnUnreadOneReportsItRead() throws Exception {
        loginAndSync();
        MessageListActivity list = AppDriver.open(MessageListActivity.class, new Intent());
        ListView menu = list.findViewById(R.id.message_item_list);
        // The first menu row's unread counter reads "1": one of the two seed inbox messages is
        // unread.
        assertEquals("1", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.unreadedMessageCount)).getText().toString());
        // Row 0 of the message menu opens the inbox.
        clickRow(list, R.id.message_item_list, 0);
        InboxActivity inbox = (InboxActivity) openStarted(InboxActivity.class);

        ListView messages = inbox.findViewById(R.id.InboxListViewCatalog);
        // The inbox lists both seed messages.
        assertEquals(2, messages.getAdapter().getCount());
        // The unread row is found by its text, so the test does not depend on the order the inbox
        // sorts messages.
        int unread = rowOf(messages, "Please check the tyre pressure");
        clickRow(inbox, R.id.InboxListViewCatalog, unread);

        assertTrue(AppDriver.settle(() -> !server.received("Read_TextMessage").isEmpty(), 5000));
        // The read report names text message "2", the id of the unread seed message.
        assertEquals("2", server.received("Read_TextMessage").get(0).get("textMessageId"));
        Activity detail = openStarted(InboxDetail.class);
        assertTrue(AppDriver.describe(detail).contains("Please check the tyre pressure of trailer OT-12-AB."));
        // After the read is reported, both the unread inbox count and the pending user-action
        // count in the database reach 0.
        assertTrue(AppDriver.settle(() -> db().getInboxUnreadCount() == 0 && db().getUserActionCount() == 0, 5000));
    }

    @Test
    public void refreshingTheInboxShowsANewDispatcherMessage() throws Exception {
        loginAndSync();
        InboxActivity inbox = AppDriver.open(InboxActivity.class, new Intent());
        // The message is added on the server after the inbox has loaded, so only the refresh click
        // can bring it onto the screen.
        server.addInboxMessage("Extra pick-up at Utrecht");

        inbox.findViewById(R.id.refreshImage).performClick();

        assertTrue(AppDriver.settle(() -> AppDriver.describe(inbox).contains("Extra pick-up at Utrecht"), 8000));
    }

    @Test
    public void aNewMessageIsSentAndShownInTheOutbox() throws Exception {
        loginAndSync();
        MessageListActivity list = AppDriver.open(MessageListActivity.class, new Intent());
        // Row 2 of the message menu opens the new-message screen.
        clickRow(list, R.id.message_item_list, 2);
        NewMessageActivity screen = (NewMessageActivity) openStarted(NewMessageActivity.class);
        ((EditText) screen.findViewById(R.id.newmessagedetail)).setText("Running 20 minutes late");
        screen.findViewById(R.id.sendbutton).performClick();

        assertTrue(AppDriver.settle(() -> !server.received("Send_TextMessage_v2").isEmpty(), 5000));
        // The typed text is sent unchanged in the message field of Send_TextMessage_v2.
        assertEquals("Running 20 minutes late", server.received("Send_TextMessage_v2").get(0).get("message"));
        // The outbox record for the text must exist and its getCount must reach 0 after the send
        // is accepted; in the refused-reply test the same kind of record holds 3.
        assertTrue(AppDriver.settle(() -> outbox("Running 20 minutes late") != null
                && outbox("Running 20 minutes late").getCount() == 0, 5000));
        OutBoxActivity outboxScreen = AppDriver.open(OutBoxActivity.class, new Intent());
        assertTrue(AppDriver.describe(outboxScreen).contains("Running 20 minutes late"));
    }

    @Test
    public void aReplyIsSentWithTheInboxMessageId() throws Exception {
        loginAndSync();
        // Builds the intent the inbox gives InboxDetail for the seed message with id 1.
        Intent fromInbox = new Intent(AppDriver.app(), InboxDetail.class);
        fromInbox.putExtra("ArrivalDate", "2024-05-02T06:45:00");
        fromInbox.putExtra("Message", "Good morning, two trips planned for today.");
        fromInbox.putExtra("MessageID", 1);
        fromInbox.putExtra("FirstName", "Petra");
        fromInbox.putExtra("LastName", "Jansen");
        InboxDetail detail = AppDriver.open(InboxDetail.class, fromInbox);
        // The reply button starts NewMessageActivity for that message.
        detail.findViewById(R.id.repltbutton).performClick();
        NewMessageActivity reply = (NewMessageActivity) openStarted(NewMessageActivity.class);
        ((EditText) reply.findViewById(R.id.newmessagedetail)).setText("Thanks, on my way");
        reply.findViewById(R.id.sendbutton).performClick();

        assertTrue(AppDriver.settle(() -> !server.received("Send_TextMessageReply_v2").isEmpty(), 5000));
        // The reply request carries textMessageId "1", taken from the MessageID extra, and the
        // typed text.
        assertEquals("1", server.received("Send_TextMessageReply_v2").get(0).get("textMessageId"));
        assertEquals("Thanks, on my way", server.received("Send_TextMessageReply_v2").get(0).get("message"));
    }

    @Test
    public void aSavedTemplateIsPickedFromTheListIntoANewMessage() throws Exception {
        loginAndSync();
        MessageListActivity list = AppDriver.open(MessageListActivity.class, new Intent());
        clickRow(list, R.id.message_item_list, 2);
        NewMessageActivity screen = (NewMessageActivity) openStarted(NewMessageActivity.class);
        ((EditText) screen.findViewById(R.id.newmessagedetail)).setText("Loading finished");
        // Saving stores the typed text as a template; the toast is asserted at once, so it is
        // shown before the click returns.
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(screen.getString(R.string.template_saved), ShadowToast.getTextOfLatestToast());
        // The template button opens the template list.
        screen.findViewById(R.id.template_Btn).performClick();

        Activity templates = openStarted(TemplateListActivity.class);
        ListView rows = templates.findViewById(R.id.ListViewCatalog);
        // Picking the saved template's row opens a new-message screen prefilled with its text.
        clickRow(templates, R.id.ListViewCatalog, rowOf(rows, "Loading finished"));
        NewMessageActivity filled = (NewMessageActivity) openStarted(NewMessageActivity.class);
        assertEquals("Loading finished", ((EditText) filled.findViewById(R.id.newmessagedetail)).getText().toString());
    }

    @Test
    public void aTemplateIsEditedAndDeletedOnItsScreen() throws Exception {
        loginAndSync();
        // Inserted straight into the database for driver "1001", so the list shows it at position
        // 0.
        db().insertTemplate("Loading finished", "1001");
        TemplateListActivity templates = AppDriver.open(TemplateListActivity.class, new Intent());
        ListView rows = templates.findViewById(R.id.ListViewCatalog);
        // The row's arrow starts the template screen, which is built here with a controller so its
        // lifecycle can be driven below.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imagearrow).performClick();
        ActivityController<TemplateMessageActivity> controller = Robolectric.buildActivity(TemplateMessageActivity.class,
                startedIntent(TemplateMessageActivity.class)).setup();
        TemplateMessageActivity template = controller.get();

        template.findViewById(R.id.edit_button).performClick();
        ((EditText) template.findViewById(R.id.template_text)).setText("Unloading finished");
        template.findViewById(R.id.save_button).performClick();
        // getTemplates(null, "1001") returns the edited text as the first template's title.
        assertEquals("Unloading finished", db().getTemplates(null, "1001").get(0).getTitle());
        // Pausing and resuming must not reload the old text over the saved one.
        controller.pause().resume(); // the saved text stays on the screen
        assertEquals("Unloading finished", ((EditText) template.findViewById(R.id.template_text)).getText().toString());

        template.findViewById(R.id.deleteImage).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // With its only template deleted, getTemplates returns null rather than an empty list, and
        // the screen finishes.
        assertTrue(AppDriver.settle(() -> db().getTemplates(null, "1001") == null, 2000));
        assertTrue(template.isFinishing());
    }

    @Test
    public void refreshingTheOutboxDownloadsWhatTheServerHolds() throws Exception {
        loginAndSync();
        OutBoxActivity outboxScreen = AppDriver.open(OutBoxActivity.class, new Intent());
        // Posted straight to the server, so before the refresh no local outbox record holds this
        // text.
        sentFromAnotherDevice("Fuel card left at the depot");
        assertNull(outbox("Fuel card left at the depot"));

        outboxScreen.findViewById(R.id.refresh).performClick();

        assertTrue(AppDriver.settle(() -> AppDriver.describe(outboxScreen).contains("Fuel card left at the depot"), 8000));
    }

    @Test
    public void theMessageIntervalPickedInSettingsIsStoredAndArmsTheCheck() throws Exception {
        AppDriver.grantPermissions();
        // Settings is built with a controller because the picker's result has to arrive while
        // settings is stopped and then restarted, as on a device.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
        SettingActivity settings = controller.get();
        // Row 2 is the message interval; when it is not locked, clicking it starts the Picker.
        clickRow(settings, R.id.ListView1, 2);
        Intent pickerIntent = startedIntent(Picker.class);
        // Settings is paused before the picker opens over it.
        controller.pause();
        Picker picker = AppDriver.open(Picker.class, pickerIntent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.timepicker_input)).setText("10");
        // The set button finishes the picker with the entered value in its result.
        dialog.findViewById(R.id.setbutton).performClick();
        assertTrue(picker.isFinishing());
        controller.stop();
        // The picker's result code and intent reach settings while stopped, before it restarts and
        // resumes.
        shadowOf(settings).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.restart().resume();

        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(AppDriver.app());
        // The interval is stored as the string "10" under the key exactly as the app spells it.
        assertEquals("10", prefs.getString("Messsage Frequency", null));
        // The alarm JSON must hold CHCK_MOD as true; with the "{}" default, a missing key makes
        // getBoolean throw and the test fails.
        assertTrue(new org.json.JSONObject(prefs.getString("key_alarm_json", "{}")).getBoolean("CHCK_MOD"));
        // The row text is refreshed to "10 mins" after the resume.
        assertTrue(AppDriver.settle(() -> AppDriver.describe(settings).contains("10 mins"), 2000));
    }

    @Test
    public void anIntervalTheBackOfficeSetsIsLockedInSettings() throws Exception {
        loginAndSync();
        SettingActivity settings = AppDriver.open(SettingActivity.class, new Intent());
        // After login the stored interval is "5" and row 2 is locked: it shows the
        // Blocked_Settings_Toast, starts no screen and leaves the value as it was.
        clickRow(settings, R.id.ListView1, 2);

        assertEquals(settings.getString(R.string.Blocked_Settings_Toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertEquals("5", SharedPrefsWrapper.getInstance(AppDriver.app()).getString("Messsage Frequency", null));
    }

    @Test
    public void withGpsBlockedTheGpsRowSaysSoAndTheListStaysUsable() throws Exception {
        AppDriver.grantPermissions();
        // GPS is marked blocked before settings opens, so the screen reads it while building its
        // rows.
        SharedPrefsWrapper.getInstance(AppDriver.app()).putString("GPSBlocked", "true");
        SettingActivity settings = AppDriver.open(SettingActivity.class, new Intent());
        // Row 1 is the GPS row; when blocked it shows Blocked_Fun_Toast and starts nothing.
        clickRow(settings, R.id.ListView1, 1);
        assertEquals(settings.getString(R.string.Blocked_Fun_Toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        clickRow(settings, R.id.ListView1, 2);
        // startedIntent asserts the picker was started, so the interval row still works with GPS
        // blocked.
        startedIntent(Picker.class);
    }

    @Test
    public void theInformationScreenShowsVehicleAndDriverAfterLogin() throws Exception {
        loginAndSync();
        InformationActivity info = AppDriver.open(InformationActivity.class, new Intent());
        assertEquals("TRUCK1", ((TextView) info.findViewById(R.id.vehicleCode)).getText().toString());
        assertEquals("1001", ((TextView) info.findViewById(R.id.driverCode)).getText().toString());
    }

    @Test
    public void aRefusedReplyStaysFailedInTheOutboxAndIsResentAsAReply() throws Exception {
        loginAndSync();
        // Only the next reply is refused; the resend below is accepted.
        server.refuseNext("Send_TextMessageReply_v2", "ERROR_MESSAGE_REFUSED");
        // Built as InboxDetail's reply button would build it: Token and TextMessageId are both 1,
        // tying the reply to seed message 1.
        Intent fromInboxDetail = new Intent(AppDriver.app(), NewMessageActivity.class);
        fromInboxDetail.putExtra("Title", "Reply to Petra Jansen");
        fromInboxDetail.putExtra("Token", 1);
        fromInboxDetail.putExtra("TextMessageId", 1);
        NewMessageActivity reply = AppDriver.open(NewMessageActivity.class, fromInboxDetail);
        ((EditText) reply.findViewById(R.id.newmessagedetail)).setText("Tyres checked");
        reply.findViewById(R.id.sendbutton).performClick();
        // After the refusal the outbox record for the text stays, with getCount at 3.
        assertTrue(AppDriver.settle(() -> outbox("Tyres checked") != null && outbox("Tyres checked").getCount() == 3, 8000));

        OutBoxActivity outboxScreen = AppDriver.open(OutBoxActivity.class, new Intent());
        clickRow(outboxScreen, R.id.ListViewCatalog, rowOf(outboxScreen.findViewById(R.id.ListViewCatalog), "Tyres checked"));
        OutboxDetail detail = (OutboxDetail) openStarted(OutboxDetail.class);
        // The screen description is passed as the assertion message, so a failure shows what the
        // detail screen showed instead of Failed.
        assertTrue(AppDriver.describe(detail), AppDriver.describe(detail).contains(detail.getString(R.string.Failed)));
        // After the back button on the failed detail, a second Send_TextMessageReply_v2 arrives.
        detail.findViewById(R.id.backButton).performClick();

        // The resend keeps the reply form: the same textMessageId "1" and text, and no plain
        // Send_TextMessage_v2 is sent.
        assertTrue(AppDriver.settle(() -> server.received("Send_TextMessageReply_v2").size() == 2, 8000));
        assertEquals("1", server.received("Send_TextMessageReply_v2").get(1).get("textMessageId"));
        assertEquals("Tyres checked", server.received("Send_TextMessageReply_v2").get(1).get("message"));
        assertTrue(server.received("Send_TextMessage_v2").isEmpty());
        // Once the resend is accepted the record's getCount drops to 0.
        assertTrue(AppDriver.settle(() -> outbox("Tyres checked").getCount() == 0, 5000));
    }

    // ---- helpers ----

    /** Sends a message to the back office as another device of the same session would. */
    private void sentFromAnotherDevice(String text) throws Exception {
        // Uses the logged-in app's SessionID, so the server files the message under the same
        // session.
        String session = SharedPrefsWrapper.getInstance(AppDriver.app()).getString("SessionID", null);
        // The text is placed in the SOAP envelope without XML escaping, so callers pass plain text
        // with no markup characters.
        String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<Send_TextMessage_v2 xmlns=\"http://galdavik.org\"><session><SessionID>" + session + "</SessionID></session>"
                + "<message>" + text + "</message></Send_TextMessage_v2></soap:Body></soap:Envelope>";
        // Posts directly to the server's message service URL, bypassing the app entirely.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.imwsUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.getOutputStream().write(envelope.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // A 200 status means the server accepted the message; reading the whole body completes the
        // exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().readAllBytes();
    }

    /** Logs in the seed driver and waits until the start tasks have filled the inbox and outbox. */
    private void loginAndSync() throws Exception {
        // Waits up to 15000 ms until both seed inbox messages are stored and the outbox list is no
        // longer null, which shows the post-login downloads have finished.
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        assertTrue(AppDriver.settle(() -> {
            List<Step> in = db().getInboxMessages(false, null);
            return in != null && in.size() == 2 && db().getOutboxItems(null) != null;
        }, 15000));
        // Drains every screen started so far, so later startedIntent calls only see what the
        // test's own clicks start.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the screens the home screen started are not followed here
        }
    }

    /**
     * Goes through getInstance, so the test reads the same database the app writes.
     */
    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(AppDriver.app());
    }

    /**
     * Returns the first outbox record whose buffer equals the text, or null when there is none; a
     * null list from the database is treated as empty.
     */
    private static Record outbox(String text) {
        List<Record> all = db().getOutboxItems(null);
        for (Record r : all == null ? List.<Record>of() : all) {
            if (text.equals(r.getBuffer())) {
                return r;
            }
        }
        return null;
    }

    private static void clickRow(Activity screen, int listId, int position) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        // Populates the rows so the list has children when the click is dispatched.
        shadowOf(list).populateItems();
        // Clicks with a freshly built row view for the position and the adapter's id for it, which
        // is what the list's item-click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppDriver.settle(() -> true, 200);
    }

    /**
     * Returns the index of the first row whose concatenated texts contain the given text, building
     * each row anew from the adapter; if no row matches it throws AssertionError naming the text.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collect(row, sb);
            if (sb.toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Walks the view tree depth first, appending every TextView's text followed by '|', so matches
     * can span nested layouts.
     */
    private static void collect(android.view.View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Opens the screen of the given class that the app started (skipping others), as started. */
    private static Activity openStarted(Class<? extends Activity> screen) throws InterruptedException {
        return AppDriver.open(screen, startedIntent(screen));
    }

    /** The intent that started the given screen, skipping the other screens started before it. */
    private static Intent startedIntent(Class<? extends Activity> screen) throws InterruptedException {
        // A one-element array carries the match out of the polling lambda.
        Intent[] found = new Intent[1];
        AppDriver.settle(() -> {
            Intent intent;
            // Each call drains the started-intent queue; intents for other screens, or with no
            // component, are discarded, so they are lost to any later call.
            while ((intent = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 5000);
        // Fails with the screen's simple name when nothing matching was started within 5000 ms.
        assertNotNull("no " + screen.getSimpleName() + " started", found[0]);
        return found[0];
    }
}
