/*
 * Robolectric tests for the shutdown and activation paths, reusing LifetimeCallsTest's folder
 * reset and broadcast runner. Traffic counts are set through ShadowTrafficStats before a shutdown
 * broadcast. The activation tests read the stored date straight from its file as one long, in the
 * same form LifetimeData reads its counters.
 */
package com.android.sprint.lifetimedata;

import static com.android.sprint.lifetimedata.LifetimeCallsTest.broadcastAndRunService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/** Traffic is added on each shutdown, and the activation date is kept once. */
@RunWith(RobolectricTestRunner.class)
public class LifetimeShutdownAndActivationTest {

    private static final String COMPLETE_HFA = "com.android.action.COMPLETE_HFA";
    private static final String ACTIVATION_DATE = "/persist/public/hiddenmenu/data/activation_date";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LifetimeCallsTest.clearPersistFiles();
    }

    @Test
    public void shutdownAddsMobileAndWifiBytes() {
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setMobileRxBytes(1200);
        ShadowTrafficStats.setTotalTxBytes(700);
        // Wi-Fi totals are expected to be total minus mobile: 5000 - 1200 gives 3800 received, and
        // 700 - 300 gives 400 sent.
        ShadowTrafficStats.setMobileTxBytes(300);

        broadcastAndRunService(app, new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(1200, LifetimeData.getMobileLifeDataRx());
        assertEquals(3800, LifetimeData.getWifiLifeDataRx());
        assertEquals(300, LifetimeData.getMobileLifeDataTx());
        assertEquals(400, LifetimeData.getWifiLifeDataTx());

        // The stats are unchanged, so a second shutdown that doubles every total shows that each
        // shutdown adds the current counts, not the difference since the last shutdown.
        broadcastAndRunService(app, new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(2400, LifetimeData.getMobileLifeDataRx());
        assertEquals(7600, LifetimeData.getWifiLifeDataRx());
        assertEquals(600, LifetimeData.getMobileLifeDataTx());
        assertEquals(800, LifetimeData.getWifiLifeDataTx());
    }

    @Test
    public void activationDateIsWrittenOnce() throws IOException {
        long before = System.currentTimeMillis();
        broadcastAndRunService(app, new Intent(COMPLETE_HFA));
        long saved = readActivationDate();
        // The saved value must fall between the times taken just before and just after handling,
        // so it is the millisecond time of the broadcast.
        assertTrue(saved >= before && saved <= System.currentTimeMillis());

        broadcastAndRunService(app, new Intent(COMPLETE_HFA));
        // A second COMPLETE_HFA leaves the first date in place.
        assertEquals(saved, readActivationDate());
    }

    @Test
    public void zeroOrShortActivationDateIsOverwritten() throws IOException {
        // Eight zero bytes read back as the long 0, and three bytes are too short to hold a long.
        // Each case must be replaced by the current time, here by calling ActivationDateUtil
        // directly rather than through a broadcast.
        for (byte[] stored : new byte[][] {new byte[8], new byte[] {1, 2, 3}}) {
            try (FileOutputStream out = new FileOutputStream(ACTIVATION_DATE)) {
                out.write(stored);
            }
            long before = System.currentTimeMillis();
            ActivationDateUtil.checkAndSaveActivationDate();
            assertTrue(readActivationDate() >= before);
        }
    }

    private static long readActivationDate() throws IOException {
        // Throws EOFException if the file holds fewer than eight bytes, which fails the test.
        try (DataInputStream in = new DataInputStream(new FileInputStream(ACTIVATION_DATE))) {
            return in.readLong();
        }
    }
}
