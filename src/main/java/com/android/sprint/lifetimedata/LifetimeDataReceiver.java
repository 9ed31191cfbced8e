/*
 * Forwards every broadcast it receives to LifetimeDataService by copying the intent and pointing
 * the copy at the service, so the service does all of the work.
 */
package com.android.sprint.lifetimedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Hands the shutdown and COMPLETE_HFA broadcasts that the manifest lets through to the service. */
public class LifetimeDataReceiver extends BroadcastReceiver {

    private static final String TAG = "LifetimeDataReceiver";
    /**
     * Not final, but only read here; it copies LifetimeData's switch once, when the class loads.
     */
    private static boolean DBG = LifetimeData.DBG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DBG) Log.d(TAG, "onReceive Intent " + intent.getAction());
        // The copy keeps the action, by which the service tells the two apart.
        Intent intentService = new Intent(intent);
        intentService.setClass(context, LifetimeDataService.class);
        context.startService(intentService);
    }
}
