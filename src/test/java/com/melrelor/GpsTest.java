/*
 * Runs GPSStatusService and GPSTrackingService under simulated fixes and checks what reaches the
 * page: javascript URLs loaded into the WebView, checkGPS answers, distance messages (id 0) on the
 * bus, and the totals and checkpoints stored in shared preferences. Fixes step north along one
 * meridian, so ten steps of 0.001 degrees make about 1.106 km.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.melrelor.activities.bus.DataMessage;
import com.melrelor.beans.CheckPoint;
import com.melrelor.services.GPSStatusService;
import com.melrelor.services.GPSTrackingService;
import com.melrelor.utils.Constants;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

public class GpsTest extends AppTest {

    /** The app times runs by the wall clock; each kilometre here takes about 1.5 s. */
    private void runTo(double from, double to) throws InterruptedException {
        fix(from);
        Thread.sleep(1500);
        // The bound adds half a step because repeated addition of 0.001 drifts in floating point;
        // with from 0 and to 0.010 this gives the ten fixes 0.001 to 0.010, about 1.106 km.
        for (double latitude = from + 0.001; latitude < to + 0.0005; latitude += 0.001) {
            fix(latitude);
        }
    }

    private CheckPoint[] checkpoints() {
        // Gson returns null when nothing was stored, so the length asserts then fail with an
        // exception.
        return new Gson().fromJson(prefs().getString(Constants.SHARED_PREFERENCES_LISTA_CHECKPOINTS, null), CheckPoint[].class);
    }

    private static float distance(List<DataMessage> messages) {
        // Scans from the newest message for the latest distance (id 0), so earlier values are
        // ignored; -1 marks that none was posted.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getId() == 0) {
                return (Float) messages.get(i).getData();
            }
        }
        return -1;
    }

    @Test
    public void gpsStateReachesThePage() throws Exception {
        open();
        run(GPSStatusService.class);
        assertEquals("javascript:updateGPSstatus('searching')", lastUrl());
        // checkGPS answers 0 while searching or connected, -1 when disabled and 1 after a fix, as
        // the asserts below trace.
        assertEquals(0, api("checkGPS"));

        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("javascript:updateGPSstatus('disconnected')", lastUrl());
        assertEquals(-1, api("checkGPS"));

        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertEquals("javascript:updateGPSstatus('connected')", lastUrl());
        assertEquals(0, api("checkGPS"));

        fix(40);
        assertEquals("javascript:updateGPSstatus('ready!')", lastUrl());
        assertEquals(1, api("checkGPS"));
        // Recording starts only after the first fix, so an empty list shows that a second fix
        // posts nothing.
        List<DataMessage> later = recordBus();
        fix(40.001);
        assertTrue(later.isEmpty());
    }

    @Test
    public void spanishPageGetsTheStateInSpanish() throws Exception {
        Locale english = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            open();
            assertEquals("ES", api("getLocale"));
            gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            run(GPSStatusService.class);
            assertEquals("javascript:updateGPSstatus('desconectado')", lastUrl());
            assertEquals(-1, api("checkGPS"));
        } finally {
            // The default locale is process-wide, so it is restored for later tests.
            Locale.setDefault(english);
        }
    }

    @Test
    public void runIsTrackedAndStoredWithItsCheckpoint() throws Exception {
        open();
        run(GPSTrackingService.class);
        List<DataMessage> bus = recordBus();
        api("startGPSTracking");
        fix(0);
        assertEquals("javascript:updateDistance('0.0')", lastUrl());
        runTo(0, 0.010);
        // 1.106 km rounds to 1.11, and a pace of about 1.36 s per km shows as 00:01.
        assertEquals(1.11f, distance(bus), 0);
        assertEquals("javascript:updateRitmo('00:01')", lastUrl());

        api("stopGPSTracking");
        assertEquals("javascript:setDatosResumen()", lastUrl());
        // The 1.5 s sleep plus a fraction of a second gives a total that truncates to one second.
        assertEquals("0:00:01", prefs().getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, null));
        assertEquals("1.11", prefs().getString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, null));
        assertEquals("00:01", prefs().getString(Constants.SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL, null));
        // One kilometre in one whole second is 3600 km/h; the stride is in cm, as for the run.
        CheckPoint[] checkpoints = checkpoints();
        assertEquals(1, checkpoints.length);
        assertEquals(1, checkpoints[0].getIdKm());
        assertEquals("00:01", checkpoints[0].getPartialTimeMillisecondsFormat());
        assertEquals(3600f, checkpoints[0].getVelocidadPromedio(), 0);
        float stride = Float.parseFloat(prefs().getString(Constants.SHARED_PREFERENCES_ZANCADA, null));
        assertEquals(1 / 1.11f, checkpoints[0].getZancada() / stride, 0.05f);
        // Counting the field name counts stored points, since split leaves one more piece than
        // there are matches.
        assertEquals(11, ((String) api("getListaPuntos")).split("latitud").length - 1);
    }

    @Test
    public void pausedTimeAndGroundAreLeftOut() throws Exception {
        open();
        run(GPSTrackingService.class);
        List<DataMessage> bus = recordBus();
        api("startGPSTracking");
        fix(0);
        fix(0.001);
        api("pauseGPSTracking");
        Thread.sleep(1200);
        fix(0.003);
        fix(0.005);
        api("resumeGPSTracking");
        fix(0.006);
        // 0.11 km before the pause plus 0.11 km from 0.005 to 0.006 after it; the 0.44 km covered
        // while paused counts for neither.
        assertEquals(0.22f, distance(bus), 0);
        api("stopGPSTracking");
        // The 1.2 s spent paused are left out, so the run's time stays under one second.
        assertEquals("0:00:00", prefs().getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, null));

        // A run stopped while paused leaves out the open pause, and the next run is tracked.
        api("startGPSTracking");
        fix(0);
        api("pauseGPSTracking");
        Thread.sleep(1200);
        api("stopGPSTracking");
        assertEquals("0:00:00", prefs().getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, null));
        api("startGPSTracking");
        fix(0);
        fix(0.001);
        // A single step reads as 0.11 km, so the new run starts from zero and not from the stopped
        // one.
        assertEquals(0.11f, distance(bus), 0);
    }

    @Test
    public void milesSetTheDistanceAndTheCheckpoints() throws Exception {
        open();
        // The first setting at 1 switches distances to miles.
        api("setSettings", "1", "1", "0");
        run(GPSTrackingService.class);
        List<DataMessage> bus = recordBus();
        api("startGPSTracking");
        runTo(0, 0.010);
        // 1.11 km are 0.69 mi: no checkpoint yet.
        assertEquals(0.69f, distance(bus), 0);
        for (int i = 11; i <= 15; i++) {
            fix(i * 0.001);
        }
        // Fifteen steps are about 1.66 km, or 1.03 mi, which is past the first mile.
        assertEquals(1.03f, distance(bus), 0);
        api("stopGPSTracking");
        assertEquals("1.03", prefs().getString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, null));
        // One mile in one whole second is 3602.15 mph.
        CheckPoint[] checkpoints = checkpoints();
        assertEquals(1, checkpoints.length);
        assertEquals(3602.15f, checkpoints[0].getVelocidadPromedio(), 0);
    }

    @Test
    public void aRelaunchedAppTracksOnce() throws Exception {
        open();
        GPSTrackingService first = run(GPSTrackingService.class);
        WebView closed = webView();
        // The first activity and its service are ended before a second launch, as after leaving
        // the app.
        controller.destroy();
        stop(first);
        open();
        run(GPSTrackingService.class);
        List<DataMessage> bus = recordBus();
        api("startGPSTracking");
        fix(0);
        // One distance message for one fix proves that only the new service tracks.
        assertEquals(1, bus.stream().filter(message -> message.getId() == 0).count());
        // The closed activity no longer answers the bus.
        assertEquals("file:///android_asset/html/index.html", shadowOf(closed).getLastLoadedUrl());
    }
}
