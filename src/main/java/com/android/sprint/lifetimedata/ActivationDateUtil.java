/*
 * Records a one-time activation timestamp in a file on the persist partition.
 * checkAndSaveActivationDate first reads the file and writes a new date only when no usable date
 * is found. The file holds one big-endian 8-byte long: the time in milliseconds when it was
 * written. A missing file, a stored zero or any read error all count as "no date", so in each of
 * those cases the current time is written.
 */
package com.android.sprint.lifetimedata;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivationDateUtil {

    private static final String TAG = "ActivationDateUtil";
    private static final String ACTIVATION_DATA_FILE_LOCATION = "/persist/public/hiddenmenu/data/activation_date";
    private static boolean DBG = LifetimeData.DBG;

    /**
     * Reading before writing keeps an existing nonzero date, so repeated calls leave the first
     * stored date unchanged.
     */
    public static void checkAndSaveActivationDate() {
        if (noActivationDate()) {
            saveActivationDate();
        }
    }

    private static boolean noActivationDate() {
        final File activationDataFile = new File(ACTIVATION_DATA_FILE_LOCATION);

        if (!activationDataFile.exists()) {
            if (DBG) Log.d(TAG, "file is not there");
            return true;
        }

        DataInputStream in = null;

        try {
            in = new DataInputStream(new FileInputStream(activationDataFile));
            // readLong consumes the first 8 bytes; a file shorter than that throws EOFException,
            // which the catch handles, so the method returns true.
            long activationDate = in.readLong();
            if (activationDate == 0) {
                if (DBG) Log.d(TAG, "no date in file");
                return true;
            } else {
                return false;
            }
        } catch (IOException ex0) {
            Log.e(TAG, "Activation Data file Exception: ", ex0);
        }  finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex2) {
                    Log.e(TAG, "noActivationDate(): exception when close file");
                }
            }
        }
        // Reached only after an IOException, because both returns inside the try exit before this
        // line; an unreadable file is then treated as having no date.
        return true;
    }

    private static void saveActivationDate() {

        final File activationDataFile = new File(ACTIVATION_DATA_FILE_LOCATION);

        DataOutputStream out = null;

        final File dir = activationDataFile.getParentFile();

        // If the parent directory is missing and cannot be created, nothing is written, and a
        // later call will try again.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "fail to create directory " + dir.getAbsolutePath());
            return;
        }

        try {
            // FileOutputStream truncates existing content, so the file ends up holding exactly one
            // long.
            out = new DataOutputStream(new FileOutputStream(activationDataFile));
            out.writeLong(System.currentTimeMillis());
        } catch (IOException ex0) {
            Log.e(TAG, "Activation Data Write Exception: ", ex0);
        } finally {
            if(out != null) {
                try{
                    out.close();
                } catch(Exception ex2) {
                    Log.e(TAG, "noActivationDate(): exception when close file");
                }
            }
        }
    }
}
