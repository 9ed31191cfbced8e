/*
 * Forwards telecom call-log add-entry broadcasts to LifetimeDataService; any other or null intent
 * is logged and dropped.
 */
package com.android.sprint.lifetimedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LifetimeCallLogReceiver extends BroadcastReceiver {

    private static final String TAG = "LifetimeCallLogReceiver";
    private static boolean DBG = LifetimeData.DBG;

    public LifetimeCallLogReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent != null) && "com.android.server.telecom.intent.action.CALLS_ADD_ENTRY"
                .equals(intent.getAction())) {
            if (DBG) Log.d(TAG, "onRecive Intent " + intent.getAction());
            // The copy keeps the broadcast's action, data and extras, and setClass makes it an
            // explicit intent for the service.
            Intent intentService = new Intent(intent);
            intentService.setClass(context, LifetimeDataService.class);
            context.startService(intentService);
        } else {
            Log.e(TAG, " Received NULL or wrong Intent");
        }
    }
}
