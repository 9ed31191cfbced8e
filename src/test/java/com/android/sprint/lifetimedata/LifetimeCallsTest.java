/*
 * Robolectric tests for call counting. Each test starts from an empty counter folder, sends a
 * CALLS_ADD_ENTRY broadcast, runs the service it starts by hand, and reads the totals back through
 * LifetimeData. The two static helpers are package-visible so LifetimeShutdownAndActivationTest
 * can use them too.
 */
package com.android.sprint.lifetimedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each call broadcast adds one call and its whole seconds to the lifetime totals. */
@RunWith(RobolectricTestRunner.class)
public class LifetimeCallsTest {

    static final String CALLS_ADD_ENTRY = "com.android.server.telecom.intent.action.CALLS_ADD_ENTRY";

    private Application app;

    /** Plays the phone's partition: the data folder exists and holds no counters yet. */
    static void clearPersistFiles() {
        File dir = new File("/persist/public/hiddenmenu");
        // mkdirs also creates hiddenmenu, the parent of data. Deleting a file that isn't there
        // just returns false, so the loop works on a fresh folder or a used one.
        new File(dir, "data").mkdirs();
        for (String name : new String[] {"life_calls", "life_timer", "data/mobile_data_rx",
                "data/mobile_data_tx", "data/wifi_data_rx", "data/wifi_data_tx",
                "data/activation_date"}) {
            new File(dir, name).delete();
        }
    }

    /** Sends the broadcast as the phone would and runs the service intent that it starts. */
    static void broadcastAndRunService(Application app, Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The broadcast is only queued. Idling the main looper delivers it, so the receiver has
        // run before the started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the intent it returns, so each call sees only the service
        // started by this broadcast.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LifetimeDataService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the files are written before
        // the helper returns and the asserts that follow can read them.
        Robolectric.buildService(LifetimeDataService.class, started).create().get()
                .onHandleIntent(started);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        clearPersistFiles();
    }

    @Test
    public void callBroadcastsAddCallsAndSeconds() {
        broadcastAndRunService(app, new Intent(CALLS_ADD_ENTRY).putExtra("duration", 65999L));
        assertEquals(1, LifetimeData.getLifeCalls());
        // 65999 ms counts as 65 seconds because the fraction is dropped, not rounded; the next
        // 2000 ms add 2, for 67.
        assertEquals(65, LifetimeData.getLifeTimer());

        broadcastAndRunService(app, new Intent(CALLS_ADD_ENTRY).putExtra("duration", 2000L));
        assertEquals(2, LifetimeData.getLifeCalls());
        assertEquals(67, LifetimeData.getLifeTimer());
    }

    @Test
    public void callWithoutDurationCountsWithNoSeconds() {
        broadcastAndRunService(app, new Intent(CALLS_ADD_ENTRY));
        assertEquals(1, LifetimeData.getLifeCalls());
        // Without the duration extra the call still counts, and 0 seconds are added.
        assertEquals(0, LifetimeData.getLifeTimer());
    }

    @Test
    public void receiverStartsNoServiceForNullOrOtherIntent() {
        LifetimeCallLogReceiver receiver = new LifetimeCallLogReceiver();
        receiver.onReceive(app, null);
        receiver.onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        // Both calls must return without throwing and start no service, since neither a null
        // intent nor a shutdown intent is a call broadcast.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
