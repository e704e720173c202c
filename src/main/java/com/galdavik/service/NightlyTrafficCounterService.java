package com.galdavik.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.utility.Utility;

public class NightlyTrafficCounterService extends IntentService {
    private static final String TAG = NightlyTrafficCounterService.class.getSimpleName();


    public NightlyTrafficCounterService() {
        super(TAG);
        Log.d(TAG,"NightlyTrafficCounterService Constructor calls...");
    }

    public void queueEndOfDayEvent(Context context) {

        // The usage log and the state message are queued before the counters are cleared, so
        // clearing happens only after both are recorded.
        DatabaseHelper.getInstance(context).insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(context, SessionEvent.END_OF_THE_DAY.toString()));
        Utility.queueStateMessage( ServiceCommand.sendTrafficStates, SessionEvent.END_OF_THE_DAY.toString(), 0, context );
        Utility.clearTrafficStates(getApplicationContext());
        Log.d(TAG,"Request queued for END_OF_THE_DAY event");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Without a SIM nothing is queued, and the counters are kept for the next run.
        if (Utility.checkSimState(getApplicationContext())){
            Log.i(TAG,"NightlyTrafficCounterService : Start");
            queueEndOfDayEvent(getApplicationContext());
        } else {
            Log.d(TAG,"Sim card unavailable so unable to start NightlyTrafficCounterService");
        }

        stopSelf();
    }
}
