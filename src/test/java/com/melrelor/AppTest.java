package com.melrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.melrelor.activities.WebViewActivity;
import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.db.DBHelper;
import com.melrelor.utils.Constants;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app as its host would and runs the services that it starts, with the intents that it
 * sends. Everything opened is destroyed after each test, since the bus outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ActivityController<WebViewActivity> controller;
    protected WebViewActivity activity;
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private Recorder recorder;

    /** Records every message on the app's bus. */
    public static class Recorder {
        public final List<DataMessage> messages = new ArrayList<DataMessage>();

        @Subscribe
        public void on(DataMessage message) {
            messages.add(message);
        }
    }

    @Before
    public void freshDatabase() throws Exception {
        // DBHelper keeps its first context in a static; each test has a new app and data folder.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void destroyAll() {
        if (recorder != null) {
            MyBus.getInstance().getBus().unregister(recorder);
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    protected WebViewActivity open() {
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Calls a method of the page's "api" object, as the page does. */
    protected Object api(String name, Object... args) throws Exception {
        Object api = shadowOf(webView()).getJavascriptInterface("api");
        for (Method method : api.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(api, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method of the "api" object off the main thread, as the WebView's bridge thread does. */
    protected void apiFromBridge(String name) throws Exception {
        Thread bridge = new Thread(() -> {
            try {
                api(name);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        idle();
    }

    /** Runs the service that the app last asked to start, with the app's own intent. */
    protected <S extends Service> S run(Class<S> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        ServiceController<S> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    /** Ends a service as the system does after stopService(). */
    protected void stop(Service service) {
        for (ServiceController<?> controller : services) {
            if (controller.get() == service) {
                services.remove(controller);
                controller.destroy();
                return;
            }
        }
    }

    protected List<DataMessage> recordBus() {
        recorder = new Recorder();
        MyBus.getInstance().getBus().register(recorder);
        return recorder.messages;
    }

    protected ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix on the meridian 0: 0.001 degrees of latitude are 110.6 m. */
    protected void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setTime(System.currentTimeMillis());
        gps().simulateLocation(location);
        idle();
    }

    protected WebView webView() {
        return (WebView) activity.findViewById(R.id.webView);
    }

    protected String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
