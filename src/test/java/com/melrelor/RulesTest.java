/*
 * Checks rules that need no page: the two time formats, the non-repeating draws of MyRandom, and
 * MyBus handing posts from other threads to the main thread.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.utils.MyRandom;
import com.melrelor.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends AppTest {

    @Test
    public void timesAreFormattedForPacesAndTotals() {
        assertEquals("05:00", Utils.formatTimeMillisecondsTo_00_00(300000));
        // 5525999 ms is 5525 whole seconds, or 92 min 5 s; this format does not roll minutes into
        // hours and drops the leftover 999 ms.
        assertEquals("92:05", Utils.formatTimeMillisecondsTo_00_00(5525999));
        // Below a second everything truncates to zero.
        assertEquals("0:00:00", Utils.formatTimeMillisecondsTo_0_00_00(999));
        assertEquals("1:32:05", Utils.formatTimeMillisecondsTo_0_00_00(5525999));
    }

    @Test
    public void loopSampleDrawsStayInRangeAndNeverRepeat() {
        // With 10, draws fall in 1 to 10 and none equals the one before, checked over 200 draws.
        MyRandom random = MyRandom.getInstance(10);
        int previous = random.nextRnd();
        for (int i = 0; i < 200; i++) {
            int next = random.nextRnd();
            assertTrue(next >= 1 && next <= 10);
            assertNotEquals(previous, next);
            previous = next;
        }
    }

    @Test
    public void busHandsEventsFromOtherThreadsToTheMainThread() throws Exception {
        final List<Thread> threads = new ArrayList<Thread>();
        Object subscriber = new Object() {
            @com.squareup.otto.Subscribe
            public void on(DataMessage message) {
                threads.add(Thread.currentThread());
            }
        };
        MyBus.getInstance().getBus().register(subscriber);
        try {
            Thread bridge = new Thread(() -> MyBus.getInstance().getBus().post(new DataMessage(2, "")));
            bridge.start();
            bridge.join();
            // Nothing has arrived yet because the bus queued the delivery on the main looper,
            // which runs only at idle().
            assertTrue(threads.isEmpty());
            idle();
            assertEquals(1, threads.size());
            assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        } finally {
            MyBus.getInstance().getBus().unregister(subscriber);
        }
    }
}
