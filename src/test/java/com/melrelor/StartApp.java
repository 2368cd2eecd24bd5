/*
 * Drives the launcher activity through create, start and resume under Robolectric, then prints the
 * URL its web view last loaded, the title and text of every posted notification and the class name
 * of each started service, asserting nothing.
 */
package com.melrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.melrelor.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start: opens the launcher activity under Robolectric and prints what a
 * user would get. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Lifecycle calls run in Android's order, so whatever the activity does on resume has
        // happened before anything is read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).create().start().resume().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        System.out.println("Page loaded: " + shadowOf(webView).getLastLoadedUrl());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Intent service;
        // Each call removes one started-service intent from the shadow's queue and returns null
        // once it is empty, so the loop prints every started service once.
        while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            System.out.println("Service started: " + service.getComponent().getClassName());
        }
    }
}
