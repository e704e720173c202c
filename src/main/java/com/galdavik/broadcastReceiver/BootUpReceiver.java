/*
 * Runs after device boot. It logs per-app data usage tagged as a BOOTUP event, deletes old backup
 * log files, then queues the traffic states saved before the last shutdown. queueShutdownRequest
 * stores those states in the local database, queues a sendTrafficStates message with the SHUTDOWN
 * event and clears them, but only when the SIM check passes.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(BootUpReceiver.class.getSimpleName(),"BootUpReceiver called after boot");
		LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE,BootUpReceiver.class.getSimpleName(), "onReceive(Context context, Intent intent)",
				Utility.buildAllAppDataUsage(context, SessionEvent.BOOTUP.toString()));
		// Delete old backup log files
		Log.i(BootUpReceiver.class.getSimpleName(),"Delete Log files function called.");
		// The argument 30 is the limit deleteOldLogFiles uses to decide which backup log files
		// count as old.
		LogUtility.deleteOldLogFiles(30);
		Log.i(BootUpReceiver.class.getSimpleName(),"Delete Log files function Ended.");

		queueShutdownRequest(context);
	}

	//Queues the stored traffic states as a SHUTDOWN state message
	public void queueShutdownRequest(Context context){
		SharedPrefsWrapper preference = SharedPrefsWrapper.getInstance(context);
		String trafficStates = preference.getString("TRAFFIC_STATES","0|0|0|0|0|0");
		if(trafficStates != null && Utility.checkSimState(context)){
			DatabaseHelper localDB =  DatabaseHelper.getInstance(context);
			localDB.insertSendTrafficInfo("Traffic_V1", preference.getString("TRAFFIC_STATES","0|0|0|0|0|0"));
			Utility.queueStateMessage(ServiceCommand.sendTrafficStates, SessionEvent.SHUTDOWN.toString(), 0, context);
			// Order matters: the states are written to the database and the message is queued
			// before clearTrafficStates erases them, so nothing is lost between the two steps.
			Utility.clearTrafficStates(context);
		}else{
			Log.i(BootUpReceiver.class.getSimpleName(), "Unable to queue SHUTDOWN request");
		}
	}
}
