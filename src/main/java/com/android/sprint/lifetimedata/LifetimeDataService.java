/*
 * Runs as an IntentService that updates lifetime counters kept in files under /persist. A telecom
 * call-log broadcast adds one call and the call's duration to stored totals. A shutdown broadcast
 * adds the current mobile and wifi traffic counts to stored byte totals. A hidden-activation
 * broadcast passes to ActivationDateUtil. Each update reads the old total through a LifetimeData
 * getter, adds to it, and overwrites the file through updatePersistData.
 */
package com.android.sprint.lifetimedata;

import android.app.IntentService;
import android.content.Intent;
import android.net.TrafficStats;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LifetimeDataService extends IntentService {
    private static boolean DBG = LifetimeData.DBG;
    private static final String LOG_TAG = "LifetimeDataService";
 
    public LifetimeDataService() {
            super("LifetimeDataService");
    }
    
    @Override
    protected void onHandleIntent(Intent intentData) {
            if (DBG) Log.d(LOG_TAG, "onHandleIntent");
            // Null intents and intents without an action are ignored.
            if (intentData == null) return;
            
            if(intentData.getAction() != null) {
                String action = intentData.getAction();
                if ("com.android.server.telecom.intent.action.CALLS_ADD_ENTRY".equals(action)) {
                    // A missing extra gives 0. Integer division truncates, so 65999 becomes 65.
                    int callDuration = (int)intentData.getLongExtra("duration", 0) / 1000;
                    
                    updateLifetimeCallsandTimer(callDuration);
                } else if(Intent.ACTION_SHUTDOWN.equals(action)) {
                    if (DBG) Log.d(LOG_TAG, "android.intent.action.ACTION_SHUTDOWN ");
                    logPersistData();
                } else if ("com.android.action.COMPLETE_HFA".equals(action)) {
                    ActivationDateUtil.checkAndSaveActivationDate();
                }
            }
            
    }
  
    /**
     * Two separate file writes. A failure in one is only logged and does not stop the other.
     */
    private void updateLifetimeCallsandTimer(int duration) {
            setLifeCalls();
            setLifeTimer(duration);
    }
            
    /**
     * Read-increment-write with no locking. It depends on IntentService handling one intent at a
     * time.
     */
    private static void setLifeCalls() {
        int lifeCalls = LifetimeData.getLifeCalls();
        lifeCalls++;
        updatePersistData("/persist/public/hiddenmenu/life_calls", lifeCalls);
    }
    
    /**
     * Adds this call's duration to the stored total. With a stored 120 and a 65-second call, 185
     * is written.
     */
    private static void setLifeTimer(int duration) {
        long lifeTimer = LifetimeData.getLifeTimer();
        lifeTimer += duration;
        updatePersistData("/persist/public/hiddenmenu/life_timer", lifeTimer);
    }
    
    /**
     * TrafficStats counts bytes since boot. Adding them to the stored totals at shutdown builds
     * totals that span reboots.
     */
    private static void logPersistData() {
        long cellData_rx = TrafficStats.getMobileRxBytes();
        long cellData_tx = TrafficStats.getMobileTxBytes();
        
        // Wifi is taken as all traffic minus mobile traffic. With 1000 total and 300 mobile
        // received bytes, wifi rx is 700.
        long wifiData_rx = TrafficStats.getTotalRxBytes() - cellData_rx;
        long wifiData_tx = TrafficStats.getTotalTxBytes() - cellData_tx;

        long cellData_rx_old = LifetimeData.getMobileLifeDataRx();
        long cellData_tx_old = LifetimeData.getMobileLifeDataTx();

        long wifiData_rx_old = LifetimeData.getWifiLifeDataRx();
        long wifiData_tx_old = LifetimeData.getWifiLifeDataTx();
        
        if (DBG) {
            Log.d(LOG_TAG, "Old Persist Data: CellRx" + cellData_rx_old + 
            		"; CellTx" + cellData_tx_old +
            		"; WifiRx" + wifiData_rx_old +
            		"; WifiTx" + wifiData_tx_old);
            
            Log.d(LOG_TAG, "Increased Data: CellRx" + cellData_rx + 
            		"; CellTx" + cellData_tx +
            		"; WifiRx" + wifiData_rx +
            		"; WifiTx" + wifiData_tx);
        }
        
        updatePersistData("/persist/public/hiddenmenu/data/mobile_data_rx", cellData_rx + cellData_rx_old);
        updatePersistData("/persist/public/hiddenmenu/data/mobile_data_tx", cellData_tx + cellData_tx_old);
        updatePersistData("/persist/public/hiddenmenu/data/wifi_data_rx", wifiData_rx + wifiData_rx_old);
        updatePersistData("/persist/public/hiddenmenu/data/wifi_data_tx",wifiData_tx + wifiData_tx_old);
    }
    
    /**
     * Replaces the file's contents with a single binary value. A missing file is first created and
     * made readable by all users. IO errors are logged, not thrown, so callers cannot tell whether
     * the write happened.
     */
    private static void updatePersistData(String file, long value) {
        File data_file = new File(file);
        DataOutputStream data_out = null;
        try {
            if (!data_file.exists()) {
                data_file.createNewFile();
                data_file.setReadable(true, false);
            }
            
            data_out =  new DataOutputStream(new FileOutputStream(data_file));
            
            if (data_out != null) {
                // The call counter is stored as an int, every other value as a long
                if ("/persist/public/hiddenmenu/life_calls".equals(file)) {
                    // Writes 4 bytes, which the reader of life_calls must expect. Other files get
                    // 8 bytes.
                    data_out.writeInt((int)value);
                } else {
                    data_out.writeLong(value);
                }
            } else {
                Log.e(LOG_TAG, "Error when write data to" + file);
            }
        }catch (IOException exception) {
                Log.e(LOG_TAG, "updatePersistData():caught IO exception" 
                              + file + exception);
        } finally {
            // Closing in finally releases the stream even when the write threw.
            if (data_out != null) {
                try {
                    data_out.close();
                }catch (IOException exception) {
                        Log.e(LOG_TAG,
                                      "updatePersistData():caught IO exception when close file"
                                      + file + exception);
                }
            }
        }
        
    }
}
