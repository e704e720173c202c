package com.galdavik.capture;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Address;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

/**
 * This class is the global crash handler of the application.
 * When a thread stops because of an uncaught exception, the handler logs the
 * exception details, stores a crash log and queues it for the service to send.
 * After that the process is killed.
 */

public class CrashReportHandler implements Thread.UncaughtExceptionHandler
{

	private final String TAG = "UncaughtExceptionHandler";

	/**
	 * keeps a reference to the application context
	 */
	private final Context context;

	private String className;

	/**
	 * Receives the current context object and stores the application context
	 * @param context
	 *            the current application context
	 */
	public CrashReportHandler(Context context, String className)
	{
		// The application context is kept rather than the caller's, so the handler holds no
		// activity.
		if (context != null) this.context = context.getApplicationContext();
		else this.context = context;
		this.className = className;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception)
	{

		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		// One trace string feeds stderr, logcat, the log file and the stored crash record.
		System.err.println(stackTrace);

		Log.v(TAG, "StackTrace = " + stackTrace.toString());
		Log.v(TAG, "className = " + className);
		PackageInfo versionInfo = null;
		try
		{
			versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// Missing package info leaves the version empty instead of aborting the report.
		String versionName = versionInfo == null ? "" : versionInfo.versionName;

		Log.v(TAG, "versionName=" + versionName);
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String message = versionName + " - " + stackTrace.toString();

		// The version prefix counts toward the 4000-character cap. For example, a 6000-character
		// message keeps only its first 4000.
		if (message.length() > 4000) message = message.substring(0, 4000);
		LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "uncaughtException(Thread thread, Throwable exception)", message);

		// put log in outbox and call for the start of the service
		Address logEntry = new Address();
		// Address fields carry the crash record: city holds the message, street "Error", name the
		// class, and country the UTC timestamp.
		logEntry.setCity(message);
		logEntry.setStreet("Error");
		logEntry.setName(className);
		logEntry.setCountry(Utility.formatIsoDateTime(Utility.toUtcDate(Calendar.getInstance().getTime(), context)));

		// The record must be stored and queued before the process is killed at the end of this
		// method. Only a positive id is queued for sending.
		long sentToTxId = db.insertCrashLog(logEntry);

		if (sentToTxId > 0)
		{
			// start the service for sending the log with the Id returned in the database
			Utility.queueStateMessage(ServiceCommand.sendCrashLogs, String.valueOf(sentToTxId), 0, context);
		}
		// Forcefully stop the application
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
