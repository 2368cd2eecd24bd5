/*
 * Launches the app through the inherited open() helper and checks what the launch leaves behind:
 * the bundled index page is loaded with a JavaScript interface named "api", an ongoing
 * notification is posted, two GPS services start, and the metronome's sound map holds eight
 * entries.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.melrelor.services.GPSStatusService;
import com.melrelor.services.GPSTrackingService;
import com.melrelor.services.MetronomeService;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launchLoadsThePageAndStartsTheServices() {
        open();
        assertEquals("file:///android_asset/html/index.html", lastUrl());
        assertNotNull(shadowOf(webView()).getJavascriptInterface("api"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Melrelor is running", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The ongoing flag is tested with a bitwise mask because the flags field can carry other
        // bits at the same time.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Each getNextStartedService call consumes one intent, so these two lines also check the
        // order: the status service starts before the tracking service.
        assertEquals(GPSStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GPSTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(8, MetronomeService.soundPoolMap.size());
    }
}
