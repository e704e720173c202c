/*
 * Drives the app through login against a BackOfficeServer, then runs its background work by hand
 * and checks the SOAP calls the server recorded. Services are never run by the platform here: each
 * test takes the intent the app started from Robolectric's started-service list and runs that
 * service with Robolectric's service controllers. Every Observable.interval timer is driven by the
 * static TestScheduler, which setUp installs before login so that the timers made during login use
 * it. Tests share the static clock, SyncController.queue and the app's singletons, which setUp
 * forgets through reflection and tearDown shuts down.
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.UpdateDialogActivity;
import com.galdavik.controller.AsyncTaskManager;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Step;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.CheckModfctnServc;
import com.galdavik.service.DownloaderService;
import com.galdavik.service.GPSService;
import com.galdavik.service.GPSThread;
import com.galdavik.service.LoginScreenService;
import com.galdavik.service.NightlyTrafficCounterService;
import com.galdavik.service.TXSmartForegroundService;
import com.galdavik.service.TrafficCounterService;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import backoffice.BackOfficeServer;
import backoffice.Received;

/** Background work and sync: the services, timers and the queue the app runs after login. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Each test gets a new server from setUp; tests queue inbox messages, planning changes, faults
     * and closed sessions on it, then read back the calls it recorded, by SOAP method name,
     * through received.
     */
    private BackOfficeServer server;
    /** Stands in for RxJava's clock, so the app's timers (Observable.interval) fire when the test says. */
    private static TestScheduler clock;

    /**
     * Order matters: the clock must be in place before startServer and login, and the singletons
     * must be forgotten before login recreates them. AppDriver.reset covers the database, prefs,
     * UpdateData, SyncController and UserActionTask; this list adds the controllers it does not
     * clear.
     */
    @Before
    public void setUp() throws Exception {
        clock = new TestScheduler();
        // The handler ignores the scheduler it is given and returns the clock for every
        // computation request, so app timers fire only when a test calls advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        forget(com.galdavik.useraction.UserActionTask.class, com.galdavik.useraction.UserActionTask2.class,
                com.galdavik.service.GPSController.class, com.galdavik.controller.AsyncTaskManager.class,
                com.galdavik.controller.RxTimerController.class);
        // The queue is static and so outlives a test; an action left from the last test would
        // otherwise be sent during this one.
        SyncController.queue.clear();
        // startServer runs AppDriver.reset, which stops any sync thread left from the last test
        // and makes the singletons on this test's application, before StoredCWSUrl points the app
        // at the new server's port.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Runs while RxTimerController still holds this test's instance; setUp forgets it only
        // when the next test starts.
        com.galdavik.controller.RxTimerController.getInstance().clearAll2();
        // The field is read by reflection instead of through getInstance, so shutdown is only
        // called when this test actually created a SyncController.
        java.lang.reflect.Field f = SyncController.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            SyncController.shutdown();
        }
        server.stop();
        // Removes the handler, so code run after these tests gets RxJava's own computation
        // scheduler again.
        RxJavaPlugins.reset();
    }

    @Test
    public void afterLoginTheForegroundServiceRunsWithItsNotification() throws Exception {
        login();

        // startedService drains the started-service list, so this is the intent the login used to
        // start the service.
        Intent start = startedService(TXSmartForegroundService.class);
        assertNotNull(start);
        org.robolectric.android.controller.ServiceController<TXSmartForegroundService> controller =
                Robolectric.buildService(TXSmartForegroundService.class, start).create().startCommand(0, 1);
        Service service = controller.get();

        // Both the id and the notification come from the service's last startForeground call.
        assertEquals(19871111, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(AppDriver.app().getString(com.galdavik.activity.R.string.txsmartForegroundChannelId), notification.getChannelId());
        assertEquals(com.galdavik.activity.R.drawable.tx, notification.getSmallIcon().getResId());

        // setOnline broadcasts CONNECTIVITY_ACTION and idles the main looper, so the receiver has
        // already run by the next assertion.
        setOnline(false); // the service's network receiver shows the offline state

        NotificationManager nm = AppDriver.app().getSystemService(NotificationManager.class);
        // The offline icon is read from NotificationManager under the same id the foreground
        // notification used.
        assertEquals(com.galdavik.activity.R.drawable.tx_grey, shadowOf(nm).getNotification(19871111).getSmallIcon().getResId());

        // it keeps the device awake while it runs (a later login starts it again), and lets it sleep once stopped
        android.os.PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // A second start command (startId 2) before destroy; both the lock seen earlier and the
        // latest lock must be released, so a lock taken by that second start is covered too.
        controller.startCommand(0, 2).destroy();
        assertTrue(!wakeLock.isHeld() && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theModificationCheckDownloadsANewInboxMessageAndAlerts() throws Exception {
        login();
        // Counts UPDATE_COUNTER local broadcasts; the whole check must send exactly one.
        AtomicInteger counterUpdates = new AtomicInteger();
        LocalBroadcastManager.getInstance(AppDriver.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counterUpdates.incrementAndGet();
            }
        }, new IntentFilter("com.galdavik.activity.UPDATE_COUNTER"));
        // Drops the calls made during login, so each count below covers the modification check
        // alone.
        server.clearReceived();
        server.addInboxMessage("Load at dock 4");
        server.changePlanningItem("PLACE-2002", "Comment", "Ring twice");

        checkModifications();

        assertEquals(1, server.received("Get_Modifications_Available_V3").size());
        assertEquals(1, server.received("Get_TextMessagesInbox_v2").size());
        assertTrue(inboxTexts().contains("Load at dock 4"));
        // Besides lastKnownModificationID, the check must keep PLACE-2001, which the server did
        // not change, while storing the new comment of PLACE-2002.
        assertNotNull(server.received("Get_Planning_v3").get(0).get("lastKnownModificationID"));
        assertEquals("Ring twice", DatabaseHelper.getInstance(AppDriver.app()).getPlace2("PLACE-2002").getComment());
        assertNotNull(DatabaseHelper.getInstance(AppDriver.app()).getPlace2("PLACE-2001"));
        assertEquals(1, counterUpdates.get());
        NotificationManager nm = AppDriver.app().getSystemService(NotificationManager.class);
        // Both notification ids must be posted after the check.
        assertNotNull(shadowOf(nm).getNotification(1234));
        assertNotNull(shadowOf(nm).getNotification(1235));
    }

    @Test
    public void anUpdateMessageIsReadAndOffersTheUpdate() throws Exception {
        login();
        server.clearReceived();
        // Drains the screens started so far, so AppDriver.next below returns the screen this check
        // opens.
        startedActivities();
        // A running task whose top activity is HomeActivity; the next test passes an empty task
        // list to show the other case.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(AppDriver.app(), HomeActivity.class);
        shadowOf(AppDriver.app().getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
        // The id returned here must come back, as a string, in the Read_TextMessage call that
        // marks the message read.
        int id = server.addInboxMessage("{\"Type\":\"update\",\"appUrl\":\"https://updates.example/txsmart.apk\",\"appVersion\":\"1.0.1\"}");

        checkModifications();

        assertEquals(String.valueOf(id), server.received("Read_TextMessage").get(0).get("textMessageId"));
        assertEquals("https://updates.example/txsmart.apk", SharedPrefsWrapper.getInstance(AppDriver.app()).getString("REMOTE_UPDATE_URL", null));
        assertTrue(SharedPrefsWrapper.getInstance(AppDriver.app()).getBoolean("IS_LATER_SELECTED_HOME_ACTIVITY", false));
        android.app.Activity dialog = AppDriver.next();
        assertTrue(dialog instanceof UpdateDialogActivity);
        // Pressing update now must start DownloaderService and finish the dialog.
        dialog.findViewById(com.galdavik.activity.R.id.updateNowButton).performClick();
        assertNotNull(startedService(DownloaderService.class));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void anUpdateMessageWithNoTaskOfTheAppStillOpensTheUpdateDialog() throws Exception {
        login();
        startedActivities();
        // With no task of the app the dialog still opens, and IS_LATER_SELECTED_HOME_ACTIVITY must
        // stay false, unlike the previous test where it becomes true.
        shadowOf(AppDriver.app().getSystemService(android.app.ActivityManager.class)).setTasks(new ArrayList<>());
        server.addInboxMessage("{\"Type\":\"update\",\"appUrl\":\"https://updates.example/txsmart.apk\",\"appVersion\":\"1.0.3\"}");

        checkModifications();

        // startedActivities drained the list before the check, so the dialog must be the only
        // screen it started.
        assertEquals(java.util.Collections.singletonList(UpdateDialogActivity.class.getName()), startedActivities());
        assertTrue(!SharedPrefsWrapper.getInstance(AppDriver.app()).getBoolean("IS_LATER_SELECTED_HOME_ACTIVITY", false));
    }

    @Test
    public void aGpsFixIsSentAsThePositionAndItsSpeedStartsDriving() throws Exception {
        login();
        // Only calls made after login count, so Send_Position below comes from this fix.
        server.clearReceived();

        runGps(52.37, 4.89, 15f); // 54 km/h: above the 20 km/h driving threshold

        // The calls are made off the test thread, so settle keeps running the main looper and
        // polls until each one is recorded.
        assertTrue(AppDriver.settle(() -> !server.received("Send_Position").isEmpty(), 10000));
        assertEquals("52.37", server.received("Send_Position").get(0).get("Position/Latitude"));
        assertTrue(AppDriver.settle(() -> !server.received("Start_Activity").isEmpty(), 10000));
        // The same activity id must be both sent to the server and stored under ActivityID.
        assertEquals("128", server.received("Start_Activity").get(0).get("activity/ID"));
        assertEquals("128", SharedPrefsWrapper.getInstance(AppDriver.app()).getString("ActivityID", null));
    }

    @Test
    public void offlineFixesAreBufferedAndSentWithSendPositionsWhenBackOnline() throws Exception {
        login();
        server.clearReceived();
        // Offline before the fix, so the position is buffered in the database instead of being
        // sent.
        setOnline(false);

        // Speed 0 makes runGps leave the fix without a speed.
        runGps(52.37, 4.89, 0f);
        DatabaseHelper db = DatabaseHelper.getInstance(AppDriver.app());
        assertTrue(AppDriver.settle(db::hasBufferedCoordinates, 10000));
        assertTrue(server.received("Send_Position").isEmpty());

        setOnline(true);
        // Coming back online alone is not checked here; the modification check's run must send the
        // buffer in a single Send_Positions call and then empty it.
        checkModifications();

        assertEquals(1, server.received("Send_Positions").size());
        assertEquals("52.37", server.received("Send_Positions").get(0).get("Lat"));
        assertTrue(!db.hasBufferedCoordinates());
    }

    @Test
    public void aGpsCycleEndsTheThreadThatListenedForItsFix() throws Exception {
        login();
        // The provider must be enabled, or GPSThread would have no provider to listen to.
        shadowOf(AppDriver.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Snapshot of the provider threads already alive, since earlier GPS work may have left
        // some running.
        List<Thread> before = providerThreads();

        // run is called on the test thread, so the cycle has finished when it returns.
        new GPSThread(Robolectric.buildService(GPSService.class).get(), 1).run(); // one second with no fix

        // Every provider thread still alive must have existed before the cycle, so the one started
        // for it has ended.
        assertTrue(AppDriver.settle(() -> before.containsAll(providerThreads()), 5000));
    }

    @Test
    public void aQueuedActionIsSentAndLeavesTheQueue() throws Exception {
        login();
        server.clearReceived();

        // Queuing the action starts the sync on its own; no timer is advanced here.
        Utility.queueStateMessage(ServiceCommand.pausePlace, "PLACE-2001", 0, AppDriver.app());

        assertTrue(AppDriver.settle(() -> !server.received("Pause_Place").isEmpty(), 10000));
        assertEquals("PLACE-2001", server.received("Pause_Place").get(0).get("placeId"));
        // A null top action means the sent action was removed from the database's queue.
        assertTrue(AppDriver.settle(() -> DatabaseHelper.getInstance(AppDriver.app()).getTopUserAction2() == null, 5000));
    }

    @Test
    public void aStopQueuedForAPlaceNoLongerInThePlanningIsStillSent() throws Exception {
        login();
        server.clearReceived();

        // PLACE-CANCELLED is not a place in the seed planning; the stop must still be sent under
        // that id.
        Utility.queueStateMessage(ServiceCommand.stopPlace, "PLACE-CANCELLED", 0, AppDriver.app());

        assertTrue(AppDriver.settle(() -> !server.received("Stop_Place").isEmpty(), 10000));
        assertEquals("PLACE-CANCELLED", server.received("Stop_Place").get(0).get("placeId"));
        assertTrue(AppDriver.settle(() -> DatabaseHelper.getInstance(AppDriver.app()).getTopUserAction2() == null, 5000));
    }

    @Test
    public void anActionQueuedOfflineIsSentOnceTheNetworkIsBack() throws Exception {
        login();
        server.clearReceived();
        setOnline(false);

        Utility.queueStateMessage(ServiceCommand.pausePlace, "PLACE-2001", 0, AppDriver.app());
        // The condition never holds, so this only runs the looper and waits for one second; its
        // false result is ignored.
        AppDriver.settle(() -> false, 1000);
        assertTrue(server.received("Pause_Place").isEmpty());
        // The action stays queued in the database while offline.
        assertNotNull(DatabaseHelper.getInstance(AppDriver.app()).getTopUserAction2());

        setOnline(true);
        // The action is sent by the sync that the modification check runs, once the network is
        // back.
        checkModifications();

        assertEquals(1, server.received("Pause_Place").size());
        assertNull(DatabaseHelper.getInstance(AppDriver.app()).getTopUserAction2());
    }

    @Test
    public void theTrafficCountersGoOutAsTrafficStates() throws Exception {
        login();
        // Two logins: per the comment, only the second, auto-login path sets the nightly alarm.
        login(); // the same driver again: the auto-login path sets the nightly alarm
        server.clearReceived();
        Intent nightly = null;
        AlarmManager alarms = AppDriver.app().getSystemService(AlarmManager.class);
        // Scans every scheduled alarm for the one whose intent targets
        // NightlyTrafficCounterService; the last match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent().getClassName().equals(NightlyTrafficCounterService.class.getName())) {
                nightly = saved;
            }
        }
        assertNotNull(nightly);
        DatabaseHelper db = DatabaseHelper.getInstance(AppDriver.app());
        // Rows already stored before this test's steps; the new rows are counted from here.
        int rows = db.getSendTrafficInfos().size();

        // the 15-minute timer stores the states, a restart queues them (BootUpReceiver)
        clock.advanceTimeBy(15, TimeUnit.MINUTES);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent traffic = startedService(TrafficCounterService.class);
        assertNotNull(traffic);
        // handleIntent runs the service's work at once on the test thread.
        Robolectric.buildIntentService(TrafficCounterService.class, traffic).create().handleIntent();
        // The boot broadcast adds the SHUTDOWN state; the nightly service adds END_OF_THE_DAY.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the nightly alarm queues the day's states
        Robolectric.buildIntentService(NightlyTrafficCounterService.class, nightly).create().handleIntent();
        // Two new rows: with 3 rows before there must be 5, and they are values 3 and 4 of the
        // single send.
        assertEquals(rows + 2, db.getSendTrafficInfos().size());
        checkModifications();

        assertEquals(1, server.received("Send_Generic_Parameters").size());
        Received sent = server.received("Send_Generic_Parameters").get(0);
        // getAll returns the repeated fields in order, so index rows is the first state added by
        // this test.
        assertEquals("Traffic_V1", sent.getAll("Name").get(rows));
        assertTrue(sent.getAll("Value").get(rows).contains("|SHUTDOWN|"));
        assertTrue(sent.getAll("Value").get(rows + 1).contains("|END_OF_THE_DAY|"));
        // The table must be empty once the send has gone out.
        assertEquals(0, db.getSendTrafficInfos().size());
    }

    @Test
    public void aSessionClosedByTheServerShutsTheAppDown() throws Exception {
        login();
        // Once sessions are closed, the server's later replies tell the app its session ended.
        server.closeSessions();
        startedActivities();

        checkModifications();
        // peekNextStartedActivity leaves the intent on the list so getNextStartedActivity can take
        // it below.
        AppDriver.settle(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 3000);

        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AppShutDown", false));
        // The shutdown flag is stored as the string "true", not as a boolean.
        assertEquals("true", SharedPrefsWrapper.getInstance(AppDriver.app()).getString("KEY_WAS_APP_SHUT_DOWN", null));
    }

    @Test
    public void aSessionClosedWhileSyncingStopsTheSyncAndShutsTheAppDown() throws Exception {
        login();
        server.closeSessions();
        // Cleared after closeSessions, so an empty Pause_Place list shows that the sync never sent
        // the action.
        server.clearReceived();
        startedActivities();

        Utility.queueStateMessage(ServiceCommand.pausePlace, "PLACE-2001", 0, AppDriver.app());

        assertTrue(AppDriver.settle(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 10000));
        assertTrue(shadowOf(AppDriver.app()).getNextStartedActivity().getBooleanExtra("AppShutDown", false));
        assertTrue(SyncController.getInstance(AppDriver.app()).isPaused());
        assertTrue(server.received("Pause_Place").isEmpty());
        // The action stays in the database to be sent later.
        assertTrue(DatabaseHelper.getInstance(AppDriver.app()).getUserActionCount() > 0);
    }

    @Test
    public void aSoapFaultIsTriedAgainWhileAnHttpErrorPausesTheSync() throws Exception {
        login();
        server.clearReceived();
        DatabaseHelper db = DatabaseHelper.getInstance(AppDriver.app());

        // a SOAP Fault makes the caller's reply null: the task tries again at once
        server.failNext("Pause_Place", 500);
        Utility.queueStateMessage(ServiceCommand.pausePlace, "PLACE-2001", 0, AppDriver.app());
        // Two calls: the faulted one and its retry. The action leaves the queue after the retry.
        assertTrue(AppDriver.settle(() -> server.received("Pause_Place").size() == 2 && db.getTopUserAction2() == null, 10000));

        // an HTTP error is a ServiceException: no retry, the sync pauses and keeps the action
        server.failNext("Pause_Place", 503);
        Utility.queueStateMessage(ServiceCommand.pausePlace, "PLACE-2002", 0, AppDriver.app());
        assertTrue(AppDriver.settle(() -> SyncController.getInstance(AppDriver.app()).isPaused(), 10000));
        // Three calls in all: the 503 call is not retried.
        assertEquals(3, server.received("Pause_Place").size());
        assertNotNull(db.getTopUserAction2());

        // the next request (here the modification check's sync) sends it
        checkModifications();
        assertEquals(4, server.received("Pause_Place").size());
        // Index 3 is the fourth call, the one made by the modification check's sync.
        assertEquals("PLACE-2002", server.received("Pause_Place").get(3).get("placeId"));
        assertNull(db.getTopUserAction2());
    }

    // ---- helpers ----

    /** Logs the seed driver in and waits until the home screen's download tasks are done. */
    @SuppressWarnings("unchecked")
    private static void login() throws Exception {
        // AppDriver.login returns the login screen when HomeActivity was never reached, so this
        // fails when login fails.
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        // The task list is private, so it is read by reflection on every poll.
        java.lang.reflect.Field f = AsyncTaskManager.class.getDeclaredField("tasks");
        f.setAccessible(true);
        assertTrue(AppDriver.settle(() -> {
            try {
                List<android.os.AsyncTask<?, ?, ?>> tasks = (List<android.os.AsyncTask<?, ?, ?>>) f.get(AsyncTaskManager.getInstance());
                // A null list means no task was ever added; otherwise every task must have
                // FINISHED within 15 seconds.
                return tasks == null || tasks.stream().allMatch(t -> t.getStatus() == android.os.AsyncTask.Status.FINISHED);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 15000));
    }

    /** Forgets a singleton kept in a static "instance" field. */
    private static void forget(Class<?>... classes) throws Exception {
        // Each class must declare a static field named instance, or getDeclaredField throws
        // NoSuchFieldException and the test fails.
        for (Class<?> c : classes) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The last intent that started the given service, taking every started service off the list. */
    private static Intent startedService(Class<? extends Service> service) {
        Intent found = null;
        // The loop drains the whole list and keeps the last match, so calling it again returns
        // null until the service is started again.
        for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Takes every started screen off the list; returns their class names. */
    private static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null; ) {
            // An intent with no component is recorded by its string form.
            names.add(i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName());
        }
        return names;
    }

    /** Lets the login's CHCK_MOD timer run out ("Messsage Frequency" minutes) and runs the check it starts. */
    private static void checkModifications() {
        // Uses 5 minutes when the pref is missing; the key is spelled as the app stores it.
        int minutes = Integer.parseInt(SharedPrefsWrapper.getInstance(AppDriver.app()).getString("Messsage Frequency", "5"));
        // Drains any earlier start of the service, so the assertion below proves the timer's run
        // started it.
        startedService(CheckModfctnServc.class);
        // With Messsage Frequency "5" the clock moves 5 minutes, firing the timer once.
        clock.advanceTimeBy(minutes, TimeUnit.MINUTES);
        // Idling runs the main-thread work the timer posted, which starts CheckModfctnServc.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent check = startedService(CheckModfctnServc.class);
        assertNotNull(check);
        // The check's work runs at once on the test thread, so its calls are recorded when this
        // method returns.
        Robolectric.buildIntentService(CheckModfctnServc.class, check).create().handleIntent();
    }

    /**
     * Runs the login screen service as the login started it (LOGIN_SCREEN_DATA 2: the real GPS
     * after login), then the GPSService it starts, and lets the location manager give a fix.
     */
    private static void runGps(double latitude, double longitude, float speed) throws Exception {
        Intent login = startedService(LoginScreenService.class);
        // The login must have started this service with LOGIN_SCREEN_DATA 2; -1 means the extra
        // was missing.
        assertEquals(2, login.getIntExtra("LOGIN_SCREEN_DATA", -1));
        Robolectric.buildService(LoginScreenService.class, login).create().startCommand(0, 1);
        Intent start = startedService(GPSService.class);
        assertNotNull(start);
        LocationManager lm = AppDriver.app().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
        // Waits until GPSService has asked for GPS updates; a fix simulated before that would
        // reach no listener.
        assertTrue(AppDriver.settle(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        // At zero the speed is left unset, so the fix has no speed at all.
        if (speed > 0) {
            fix.setSpeed(speed);
        }
        // The fix carries the current time, not an old one.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** The live threads GPSThread started to listen to a location provider. */
    private static List<Thread> providerThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches threads whose classes are nested in GPSThread, whose names start with
            // GPSThread's name followed by "$".
            if (thread.getClass().getName().startsWith(GPSThread.class.getName() + "$")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static void setOnline(boolean online) {
        // Sets a Wi-Fi network as connected or disconnected, then broadcasts the change and idles
        // the main looper so receivers act on it before the caller goes on.
        ConnectivityManager cm = AppDriver.app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> inboxTexts() {
        List<String> texts = new ArrayList<>();
        // Collects the description of each inbox message the database holds, for text checks.
        for (Step step : DatabaseHelper.getInstance(AppDriver.app()).getInboxMessages(false, null)) {
            texts.add(step.getDescription());
        }
        return texts;
    }
}
