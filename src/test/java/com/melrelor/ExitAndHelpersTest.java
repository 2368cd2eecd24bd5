/*
 * Calls the page's exit, helper and version-dialog methods through the api bridge and checks what
 * each leaves behind: dialogs, toasts, started and stopped services, intents and the analytics
 * log. Every test opens a fresh activity with open(). press() and apiFromBridge() idle the main
 * looper so queued work has run before the asserts.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.melrelor.services.GPSStatusService;
import com.melrelor.services.GPSTrackingService;
import com.melrelor.services.LoopService;
import com.melrelor.services.LoopServiceMP;
import com.melrelor.services.MetronomeService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class ExitAndHelpersTest extends AppTest {

    @Test
    public void exitAsksThenFinishesStopsEveryServiceAndRemovesTheNotification() throws Exception {
        open();
        activity.onBackPressed();
        assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button must close the question and keep the activity running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Called from a background thread as the page does; apiFromBridge idles the main looper
        // afterwards so the dialog is up before the check.
        apiFromBridge("salir");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Services and the notification are checked only after the full pause, stop and destroy,
        // so the test holds whichever of these steps stops them.
        controller.pause().stop().destroy();

        Set<String> stopped = new HashSet<String>();
        Intent service;
        // getNextStoppedService returns each stop request once and null at the end; a set ignores
        // order and repeats, so each of the five services must be stopped and no other.
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(service.getComponent().getClassName());
        }
        assertEquals(Set.of(MetronomeService.class.getName(), GPSStatusService.class.getName(),
                GPSTrackingService.class.getName(), LoopService.class.getName(), LoopServiceMP.class.getName()), stopped);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void pageHelpersAnswerThePage() throws Exception {
        open();
        assertEquals("EN", api("getLocale"));

        api("showToast", "long text");
        assertEquals("long text", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        api("showToastShort", "short text");
        assertEquals("short text", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        assertEquals(true, api("isNetworkAvailable"));
        // A null active network is the no-connection case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, api("isNetworkAvailable"));

        api("openFacebookPage");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/examplepage", browser.getDataString());

        api("trackPage", "home");
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("screen=home"));

        // Only a toast with the app's toast string is checked for this call.
        api("showAlertMessageNoGPS");
        assertEquals(app.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionDialogShowsUntilOkIsPressed() throws Exception {
        open();
        api("showVersionDialog");
        Dialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(version).getTitle().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(version.isShowing());

        // Counting shown dialogs before and after proves that the second call shows no dialog once
        // OK has been pressed.
        int shown = ShadowDialog.getShownDialogs().size();
        api("showVersionDialog");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
