package com.galdavik.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galdavik.activity.R;
import com.galdavik.capture.BaseActivityHandler;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.SessionError;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.DetailException;
import com.galdavik.exception.MessageException;
import com.galdavik.exception.ServiceException;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service2.FileWriterTask;
import com.galdavik.useraction.UserActionTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class takes queued requests and synchronizes the offline data on its
 * own thread.
 * 
 */
public final class SyncController extends Thread {
	/**
	 * Lives for the whole process; on a terminated thread enqueueRequest() reads it to build the
	 * replacement instance.
	 */
	private Context context;
	private BaseActivityHandler responder;
	private static SyncController instance = null;
	private static boolean restartPending = false;
	private UserActionTask offlineDataManager = null;
	/**
	 * Static, so requests queued before the thread is replaced stay in the queue for the new
	 * instance.
	 */
	public static BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	/*
	 * While paused is true the sync loop stops; it is cleared again when a
	 * new request is enqueued.
	 */
	private boolean paused = false;
	/**
	 * Set by shutdown() and cleared again only when enqueueRequest() starts a NEW thread.
	 */
	public static boolean shutdownRequested = false;

	/**
	 * Construction of sync controller could not happen directly from other
	 * classes
	 * 
	 * @param context
	 *            Instance of application context
	 */
	private SyncController(Context context) {
		this.context = context;
		this.offlineDataManager = UserActionTask.getInstance(context);
	}

	/**
	 * Returns the given responder, or the responder of the current instance
	 * if it is null.
	 * 
	 * @return BaseActivityHandler
	 */
	private BaseActivityHandler resolveResponder(
			BaseActivityHandler baseActivityHandler) {
		if (baseActivityHandler != null) {
			return baseActivityHandler;
		}
		return instance.getResponder();
	}

	/**
	 * This method is used to get the single instance of this thread for
	 * synchronizing Offline data.
	 * 
	 * @return SyncController
	 */
	public static synchronized SyncController getInstance(Context context) {
		if (instance == null) {
			instance = new SyncController(context);
			instance.setName("Sync Offline Data Thread");
			instance.setPriority(MAX_PRIORITY);
			Log.d("Database Helper", "new SyncController object created  "
					+ instance);
		}
		return instance;
	}

	/**
	 * Requires getInstance() to have run first, since instance is used without a null check. The
	 * queue is emptied before the interrupt so no pending request is left waiting.
	 */
	public static void shutdown() {
		queue.clear();
		instance.interrupt();
		shutdownRequested = true;
		Log.d("SyncController", "Sync Controller is Interrupted");
	}

	public static BlockingQueue<Object> getQueue() {
		return queue;
	}

	/***
	 * @param theResponder
	 *            Responder who started the Thread
	 */
	public void setResponder(BaseActivityHandler theResponder) {
		responder = theResponder;
	}

	/***
	 * @param newRequest
	 *            Request for which a data has to be retrieved
	 * @param isSynchronous
	 *            is it a synchronous call
	 */
	public void enqueueRequest(Object newRequest, boolean isSynchronous) {
		// Clearing paused here is what lets a loop stopped by a ServiceException or CodedException
		// run again.
		Log.d("SyncController", "Thread state is  :" + instance.getState());
		paused = false;
		// A terminated Thread can never be started again, so a fresh instance is built and given
		// the old responder.
		synchronized (SyncController.class) {
		if (instance.getState() == Thread.State.TERMINATED) {
			Log.d("SyncController",
					"Thread state is TERMINATED!..So making new instance of thread");
			responder = instance.getResponder();
			// Nulling instance forces getInstance() to construct a new thread rather than return
			// the dead one.
			instance = null;
			instance = getInstance(context);
			instance.setResponder(responder);

		}
		}
		// allow only one sync controller to run
		synchronized (instance) {

			// Only a NEW thread may be started; calling start() a second time throws
			// IllegalThreadStateException.
			if (instance.getState() == Thread.State.NEW) {
				// start the sync controller
				instance.start();
				shutdownRequested = false;
			}
		}

		if (newRequest != null) {
			try {
				String printMessage = "";

				if (newRequest instanceof Handler) {
					printMessage = "Queuing Request in Sync Controller for Handler:"
							+ newRequest.hashCode();
					Log.d("SyncController", "xx--xx--xx" + printMessage);

					// Handler requests are answered with message 0 once queued and message 2 if
					// queuing is interrupted.
					queue.put(newRequest);

					((Handler) newRequest).sendEmptyMessage(0);
				} else if (newRequest instanceof Object) {
					if (isSynchronous) {

						printMessage = "Synchronized Request is Received for Handler:"
								+ newRequest.hashCode();
						Log.d("SyncController", "xx--xx--xx" + printMessage);

						queue.put(newRequest);

						// wait until the marker behind the request has been taken from the queue
						Object marker = new Object();
						
						// The caller blocks until this marker is gone from the queue. Polling is
						// every 200 ms and also stops once the thread has terminated.
						queue.put(marker);

						int count = 0;
						while (queue.contains(marker)) {
							// wait() needs this object's monitor, and the timeout turns it into a
							// poll.
							synchronized (this) {
								wait(200);
							}
							if (instance.getState() == Thread.State.TERMINATED) {
								Log.d("SyncController",
										"xx--xx--xx" + "Sync Controller is in TERMINATED state. Handler:"
												+ newRequest.hashCode());
								break;
							}
							// Logs on every 8th poll, about every 1.6 seconds.
							if (count % 8 == 0) {
								Log.d("SyncController",
										"xx--xx--xx" + "Synchronized Request is being served Handler:"
												+ newRequest.hashCode());
							}
							count++;
						}
						
						// restartPending is set by run() after a CodedException. The request and
						// its marker are withdrawn and the request is queued again synchronously.
						// The flag is cleared first, so the request is queued again only if a new
						// CodedException sets it.
						if(restartPending){
							queue.remove(marker);
							queue.remove(newRequest);
							paused=false;
							Log.d("SyncController",
									"xx--xx--xx" + "Restarting Sync Controller Handler:"
											+ newRequest.hashCode());
							restartPending=false;
							enqueueRequest(newRequest, true);
						}

						printMessage = "Synchronized Request is Served for Handler:"
								+ newRequest.hashCode();
						Log.d("SyncController", "xx--xx--xx" + printMessage);

					} else {
						printMessage = "Queuing Request in Sync Controller for Handler:"
								+ newRequest.hashCode();
						queue.put(newRequest);
						Log.d("SyncController", "xx--xx--xx" + printMessage);
					}
				}

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Log.d("SyncController", "Controller interuppted!");
				Log.e("SyncController", Log.getStackTraceString(e));
				LogUtility.writeLogToFile(
						LogUtility.LogType.EXCEPTION,
						"SyncController",
						"startControllerThread(Object request, boolean isSynchronous)",
						e.getMessage());

				// If it is called from Handler
				if (newRequest != null && newRequest instanceof Handler)
					((Handler) newRequest).sendEmptyMessage(2);

			}
		}
	}

	/**
	 * This method sets the paused state of the sync controller thread.
	 * 
	 * @param value
	 *            Specifies the state of the thread
	 */
	public void setPaused(boolean value) {
		paused = value;
	}

	/**
	 * This method returns true when thread is in paused state otherwize false.
	 * 
	 * @return <code>true</code> if it is paused else returns false;
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * @return the responder who started the thread
	 */
	public BaseActivityHandler getResponder() {
		return responder;
	}

	/**
	 * The thread life starts over here. The thread is started from
	 * enqueueRequest().
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		String printMessage;
		try {

			printMessage = "Sync data run method";

			// only repeated when the auto login reports an unexpected error
			syncLoop: while (true) {
				Log.d("SyncController", printMessage);

				// sync loop starts here
				while (!paused && !instance.isInterrupted()) {

					try {
						// sync the pending offline data
						offlineDataManager.sync();
					} catch (ServiceException e) {
						// suspend the thread for network issues
						paused = true;
						Log.e("SyncController",
								"Network Exception occured while syncing offline data");
						Log.e("SyncController", Log.getStackTraceString(e));
						LogUtility
								.writeLogToFile(
										LogUtility.LogType.EXCEPTION,
										"SyncController",
										"destroyController()",
										" : Network Exception occured while syncing offline data - "
												+ e.getMessage());

					} catch (CodedException e) {
						paused = true;
						// Tells a synchronous caller waiting in enqueueRequest() to queue its
						// request again.
						restartPending = true;

						Log.e("SyncController",
								"Session Closed while syncing offline data.Reason: "
										+ (e.getErrorCode() != null ? e
												.getErrorCode() : " NULL"));
						Log.e("SyncController", Log.getStackTraceString(e));
						// pause this thread, because session is already closed.

						// the try count decides whether to log in again
						SharedPrefsWrapper _Prefs = SharedPrefsWrapper
								.getInstance(context);

						// Stored as a string with default "3"; a non-numeric stored value makes
						// parseInt throw NumberFormatException. Only a value of 1 leads to an auto
						// login.
						String tryCnt = _Prefs.getString(
								"tryCount",
								String.valueOf(3));

						int tryCount = Integer.parseInt(tryCnt);

						if (tryCount == 1) {
							// try to relogin by calling autologin method.
							// if autologin is unsucesful
							// then delete the top row from userAction table.
							boolean success = false;
							try {
								success = Utility.autoLogin(context, true, true);
								
								if(success==true){
									// Clearing paused keeps the inner loop running, so sync() is
									// tried again with the new session.
									paused = false;
									restartPending = true;
								} else {
									// The failed login leaves paused true, so the loop ends after
									// this task is started.
									DatabaseHelper dbMan = DatabaseHelper
											.getInstance(context);
									new FileWriterTask(null, context)
											.execute(dbMan.getLastUserActionId());
								}

							} catch (DetailException e1) {

								Log.d("SyncController",
										"This should not be happen as it is force login 'true'");
								// paused is still true here, so the restarted loop only logs this
								// message and reaches the exit below.
								printMessage = "should not print this";
								continue syncLoop;
							} catch (MessageException e2) {

								Log.d("SyncController", e2.getMessage());
								Log.d("SyncController",
										"Deleting top row from UserAction Task");

								DatabaseHelper dbMan = DatabaseHelper
										.getInstance(context);
								new FileWriterTask(null, context)
										.execute(dbMan.getLastUserActionId());
							}
						} else if (e.getErrorCode() == SessionError.ERROR_SESSION_CLOSED) {
							// Sending applicationKiller
							queue.clear();

							// The queue is cleared first, so no pending request is served after
							// this message.
							Message applicationKiller = Message.obtain(responder,
									R.id.app_killer);
							if (resolveResponder(responder) != null)
								responder.sendMessageAtFrontOfQueue(applicationKiller);

							// Cleared so a synchronous caller does not queue its request again
							// after the session has closed.
							restartPending = false;

						} else if (e.getErrorCode() == SessionError.ERROR_SESSION_TIMEOUT) {

							// Sending pop-up start session close alert pop-up

							Message popUp = Message.obtain(responder,
									R.id.start_session_close_pop_up);
							if(resolveResponder(responder) != null)
								responder.sendMessageAtFrontOfQueue(popUp);
						}
					}
				}
				Log.d("SyncController",
						"Synchronisation failed...SyncController is going out running state now.");
				// On interrupt the thread ends without notifying the handler; otherwise that
				// handler receives message 2. After either return, the next enqueueRequest()
				// replaces the terminated thread.
				if (instance.isInterrupted()) {

					Log.d("SyncController", "Sync Controller is Null");
					return;
				}
				if (offlineDataManager.handler != null
						&& offlineDataManager.handler instanceof Handler) {

					((Handler) offlineDataManager.handler)
							.sendEmptyMessage(2);
				}
				return;
			}

		} catch (InterruptedException e) {
			Log.d("SyncController",
					"Sync controller interrupted hence Exiting.");
			Log.d("SyncController", "Sync Controller is NULL");
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
					"SyncController", "destroyController()",
					" :Sync controller interrupted hence Exiting. - "
							+ e.getMessage());
			return;
		}
	}
}
