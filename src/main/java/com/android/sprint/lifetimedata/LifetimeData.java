/*
 * Reads six lifetime counters, each stored alone in its own file as a big-endian value in the form
 * DataInputStream reads. Every public getter passes a fixed path to readPersistData, which reads
 * one int for the call count and one long for the others. A missing file, a file shorter than the
 * value, or any read error all give 0, so a caller can't tell an empty counter from a failed read.
 */
package com.android.sprint.lifetimedata;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the lifetime totals that LifetimeDataService keeps under /persist/public/hiddenmenu. A
 * file that is missing or too short gives 0.
 */
public class LifetimeData {

    public static final boolean DBG = false;
    private static final String TAG = "LifetimeData";

    public static int getLifeCalls() {
        // The cast can't lose bits, because with isInt true the value came from readInt.
        return (int) readPersistData("/persist/public/hiddenmenu/life_calls", true);
    }

    public static long getLifeTimer() {
        return readPersistData("/persist/public/hiddenmenu/life_timer", false);
    }

    public static long getMobileLifeDataRx() {
        return readPersistData("/persist/public/hiddenmenu/data/mobile_data_rx", false);
    }

    public static long getMobileLifeDataTx() {
        return readPersistData("/persist/public/hiddenmenu/data/mobile_data_tx", false);
    }

    public static long getWifiLifeDataRx() {
        return readPersistData("/persist/public/hiddenmenu/data/wifi_data_rx", false);
    }

    public static long getWifiLifeDataTx() {
        return readPersistData("/persist/public/hiddenmenu/data/wifi_data_tx", false);
    }

    /** The call counter is stored as an int, every other value as a long. */
    private static long readPersistData(String file, boolean isInt) {
        final File dataFile = new File(file);

        if (!dataFile.exists()) {
            if (DBG) Log.d(TAG, "file is not there " + file);
            return 0;
        }

        DataInputStream in = null;

        try {
            in = new DataInputStream(new FileInputStream(dataFile));
            // A file shorter than 4 or 8 bytes makes the read throw EOFException, which is an
            // IOException, so the method ends in the catch and returns 0; bytes after the value
            // are ignored.
            return isInt ? in.readInt() : in.readLong();
        } catch (IOException ex0) {
            Log.e(TAG, "readPersistData(): exception when read " + file, ex0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex2) {
                    Log.e(TAG, "readPersistData(): exception when close file " + file);
                }
            }
        }
        // Reached only after a read exception; the missing-file case returned earlier.
        return 0;
    }
}
