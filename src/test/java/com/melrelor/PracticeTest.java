/*
 * Checks the run summary, the saved history, the discard dialog and the settings through the
 * page's api. Summaries come either from a real tracked run or from the totals that stopped()
 * writes into shared preferences. saveCurrentPractice turns those preferences, the settings and
 * the stored cadences into a history entry, which getHistorico reads back.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.melrelor.beans.Practica;
import com.melrelor.services.GPSTrackingService;
import com.melrelor.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PracticeTest extends AppTest {

    private Practica[] history() throws Exception {
        // getHistorico answers a JSON array of Practica objects.
        return new Gson().fromJson((String) api("getHistorico"), Practica[].class);
    }

    /** Totals as GPSTrackingService stores them when a run stops. */
    private void stopped(String time, String distance) {
        prefs().edit().putString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, time)
                .putString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, distance)
                .putString(Constants.SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL, "05:00")
                .putString(Constants.SHARED_PREFERENCES_ZANCADA, "118.5").commit();
    }

    @Test
    public void summaryGivesTheStoppedRunAndAZeroTimeRunIsNotSaved() throws Exception {
        open();
        run(GPSTrackingService.class);
        api("startGPSTracking");
        fix(0);
        // Two fixes a fraction of a second apart give 0.11 km, a time that truncates to zero, and
        // no full kilometre, hence no checkpoint.
        fix(0.001);
        api("stopGPSTracking");

        Practica summary = new Gson().fromJson((String) api("getResumenPractica"), Practica.class);
        assertEquals("0.11", summary.getDistancia());
        assertEquals("0:00:00", summary.getTiempo());
        assertEquals("00:00", summary.getRitmo());
        assertNotNull(summary.getZancada());
        assertEquals("[]", api("getCheckPointList"));
        assertEquals(2, ((String) api("getListaPuntos")).split("latitud").length - 1);

        api("saveCurrentPractice");
        // A run whose total time reads 0:00:00 is not added to the history.
        assertEquals(0, history().length);
    }

    @Test
    public void savedRunsAreListedNewestFirstWithTheCadenceOfTheirMode() throws Exception {
        open();
        assertEquals("[]", api("getHistorico"));
        // The cadences as the metronome and the loop services save them.
        prefs().edit().putInt(Constants.SHARED_PREFERENCES_CADENCIA, 172)
                .putInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP, 175).commit();

        // The three settings are distance units, stride units and mode; mode 1 makes the run take
        // the loop cadence, 175, while mode 0 below takes 172.
        api("setSettings", "1", "1", "1");
        stopped("0:25:00", "3.10");
        api("saveCurrentPractice");
        api("setSettings", "0", "0", "0");
        stopped("0:30:00", "6.00");
        api("saveCurrentPractice");

        // Newest first: the run saved second is at index 0.
        Practica[] runs = history();
        assertEquals(2, runs.length);
        assertEquals("6.00", runs[0].getDistancia());
        assertEquals("172", runs[0].getCadencia());
        assertEquals("0", runs[0].getUnidadesDistancia());
        assertEquals("3.10", runs[1].getDistancia());
        assertEquals("0:25:00", runs[1].getTiempo());
        assertEquals("05:00", runs[1].getRitmo());
        assertEquals("118.5", runs[1].getZancada());
        assertEquals("175", runs[1].getCadencia());
        assertEquals("1", runs[1].getUnidadesDistancia());
        assertEquals("1", runs[1].getUnidadesZancada());
        assertEquals("1", runs[1].getModoMetronomo());
        // The date is the day of saving, written as day, abbreviated month and year in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()), runs[1].getFecha());
    }

    @Test
    public void discardAsksThenSendsThePageHome() throws Exception {
        open();
        // Called off the main thread as the page does, so the dialog appears only after the main
        // looper idles.
        apiFromBridge("showDiscardPracticeDialog");
        assertEquals("Discard this run?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("javascript:goHome()", lastUrl());
    }

    @Test
    public void settingsReadZeroUntilSetThenReadBack() throws Exception {
        open();
        // Unset settings read back as the string 0 rather than being absent.
        assertEquals("{\"distancia\":\"0\",\"zancada\":\"0\",\"modo\":\"0\"}", api("getSettings"));
        api("setSettings", "1", "0", "1");
        assertEquals("{\"distancia\":\"1\",\"zancada\":\"0\",\"modo\":\"1\"}", api("getSettings"));
    }
}
