/*
 * Runs the app's single screen as a bundled HTML page inside a WebView and links it to the app's
 * Android services in both directions. onCreate posts an ongoing status-bar notification,
 * registers on the Otto bus, starts the GPS status and tracking services, picks "ES" or "EN" from
 * the device language and then loads the page. Bus messages reach the page as javascript: calls
 * that update GPS status, distance, pace and the summary. The page calls the inner "api" object to
 * read and write SharedPreferences, start and stop the metronome and loop services, drive tracking
 * through numbered DataMessages and save practices through DBHelper. onDestroy stops the services,
 * clears notifications and unregisters from the bus.
 */
package com.melrelor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.melrelor.R;
import com.melrelor.MelrelorApp;
import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.beans.Practica;
import com.melrelor.beans.Settings;
import com.melrelor.db.DBHelper;
import com.melrelor.services.GPSStatusService;
import com.melrelor.services.GPSTrackingService;
import com.melrelor.services.LoopService;
import com.melrelor.services.LoopServiceMP;
import com.melrelor.services.MetronomeService;
import com.melrelor.utils.Constants;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Hosts the HTML interface. Java pushes updates into the page with javascript: URLs, and the page
 * calls back through the "api" object. The activity is registered on the Otto bus from onCreate
 * to onDestroy.
 */
public class WebViewActivity extends Activity {


    /**
     * Notification id that showNotification posts under; cancelAll in onDestroy removes it along
     * with any other notifications from this app.
     */
    private static final int APP_EXECUTING = 0;

    /*********************************** VARIABLES *************************************/

    private WebView webView;
    /**
     * Set by showNotification during onCreate, and onDestroy calls cancelAll on it.
     */
    private NotificationManager mNotificationManager;
    private Notification notifAppAbierta;
    /**
     * The activity itself, kept for saveCurrentPractice and showVersionDialog, which run inside
     * the inner class.
     */
    private Context context; 

    /**
     * Shared bus singleton: registration in onCreate is balanced by unregistration in onDestroy,
     * so each activity instance receives messages only while it exists.
     */
    private MyBus bus = MyBus.getInstance();
    /**
     * Opened once in onCreate and then read and written by most api methods; saveCurrentPractice
     * reopens the same file into this field.
     */
    private SharedPreferences prefs;
    private APIInterface api;

    /**
     * Shown by configureWebView before the page loads and dismissed by the chrome client once
     * loading reaches 100 percent.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds "ES" or "EN" once onCreate has run; it is set before the page loads, so getLocale and
     * the GPS status texts always see a final value.
     */
    private String locale = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain R.id.webView, which configureWebView looks up.
        setContentView(R.layout.webview);
        context = this; 


        //GET SHARED PREFERENCES
        prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);

        //NOTIFICACIÓN EN BARRA DE ESTADO
        showNotification();


        //REGISTRAR EN BUS DE OTTO PARA RECIBIR MENSAJES
        bus.getBus().register(this);

        //INICIAR SERVICIO DE GPS
        startService(new Intent(this, GPSStatusService.class));

        //INICIAR SERVICIO DE TRACKING DE RECORRIDO
        startService(new Intent(this, GPSTrackingService.class));

        //CONFIGURAR WEBVIEW
        WebView configuredWebView = configureWebView();

        // getDisplayLanguage names the language in the device's own language. A Spanish device
        // gives "español", which starts with "espa" and yields "ES". An English device gives
        // "English", and any other language also falls through to "EN".
        if (Locale.getDefault().getDisplayLanguage().toLowerCase().trim().startsWith("espa")) {
            locale = "ES";
        } else {
            locale = "EN";
        }

        // Loaded only after the locale is chosen and the "api" object is added in
        // configureWebView, so the page's scripts can call api methods while they start up.
        configuredWebView.loadUrl("file:///android_asset/html/index.html");

        //INICIALIZAR SONIDOS DEL METRONOMO
        MetronomeService.initSounds(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the metronome and both loop variants too, because the page may have started any of
        // them; stopping a service that isn't running does nothing.
        stopService(new Intent(this, MetronomeService.class));
        stopService(new Intent(this, GPSStatusService.class));
        stopService(new Intent(this, GPSTrackingService.class));
        stopService(new Intent(this, LoopService.class));
        stopService(new Intent(this, LoopServiceMP.class));

        // Removes the ongoing notification, which setOngoing keeps from being swiped away.
        mNotificationManager.cancelAll();

        bus.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back key opens the exit confirmation instead of closing the screen at once.
     */
    public void onBackPressed() {
        getOut();
    }

    /**
     * Message ids handled here: 6 to 9 set the GPS status text, 0 carries the distance as a Float,
     * 1 carries the pace as a String, and 11 opens the summary. For example, id 7 with locale "ES"
     * loads javascript:updateGPSstatus('conectado'). The tracking commands 2 to 5 that the api
     * posts, and any other id, change nothing here.
     */
    @Subscribe
    public void dataMessageAvailable(DataMessage dm) {

        if (dm.getId() == 6) {


            String status = "";

            if (locale == "EN") {
                status = "disconnected";
            } else if (locale == "ES") {
                status = "desconectado";
            }

            webView.loadUrl("javascript:updateGPSstatus('" + status + "')");
        } else if (dm.getId() == 7) {


            String status = "";

            if (locale == "EN") {
                status = "connected";
            } else if (locale == "ES") {
                status = "conectado";
            }

            webView.loadUrl("javascript:updateGPSstatus('" + status + "')");
        } else if (dm.getId() == 8) {

            String status = "";

            if (locale == "EN") {
                status = "ready!";
            } else if (locale == "ES") {
                status = "listo!";
            }

            webView.loadUrl("javascript:updateGPSstatus('" + status + "')");
        } else if (dm.getId() == 9) {

            String status = "";

            if (locale == "EN") {
                status = "searching";
            } else if (locale == "ES") {
                status = "buscando";
            }

            webView.loadUrl("javascript:updateGPSstatus('" + status + "')");
        }

        if (dm.getId() == 0) {
            // Id 0 must carry a Float or the cast throws; a distance of 1.25 is sent as
            // updateDistance('1.25').
            Float data = (Float) dm.getData();
            webView.loadUrl("javascript:updateDistance('" + data.toString() + "')");
        } else if (dm.getId() == 1) {

            String data = (String) dm.getData();
            webView.loadUrl("javascript:updateRitmo('" + data + "')");
        }


        if (dm.getId() == 11) //se ha parado el recorrido y estamos yendo a la pantalla de resumen
        {

            // Calls the page function without arguments; the page has to fetch whatever data it
            // shows.
            webView.loadUrl("javascript:setDatosResumen()");

        }

    }

    /**
     * Answering yes calls finish, which leads to onDestroy stopping the services; "No" just closes
     * the dialog.
     */
    private void getOut() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.exit_msg)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        WebViewActivity.this.finish();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Only navigates the page home on yes; no stored practice data is touched in Java here.
     */
    private void discardPractice() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.delete_practice)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        webView.loadUrl("javascript:goHome()");
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /*********************************** NOTIFICACIÓN BARRA DE ESTADO *************************************/

    private void showNotification() {
        // Tapping the notification reopens this activity with the intent that first launched it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getIntent(), 0);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence msgOpened = "Melrelor";
        CharSequence msgTitle = getText(R.string.app_started);
        CharSequence msgContent = getText(R.string.app_label);

        // setOngoing keeps the notification in place until onDestroy cancels it.
        notifAppAbierta =
                new NotificationCompat.Builder(this)
                        .setContentIntent(contentIntent)
                        .setTicker(msgOpened)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setOngoing(true)
                        .build();

        mNotificationManager.notify(APP_EXECUTING, notifAppAbierta);
    }

    /*************************************** GPS ENABLE ***************************************/

    private void buildAlertMessageNoGps() {
        // Shown when the page calls showAlertMessageNoGPS.
        Toast.makeText(getApplicationContext(), R.string.toast, Toast.LENGTH_LONG).show();
    }

    /******************************** CONFIGURE WEBVIEW AND INTERFACE ***************************/

    private WebView configureWebView() {
        webView = (WebView) findViewById(R.id.webView);

        // Blocks the screen until onProgressChanged reports 100.
        progressDialog = ProgressDialog.show(this, getText(R.string.app_loading_1), getText(R.string.app_loading_2));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        }

        webView.setWebChromeClient(new WebChromeClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The dialog is dismissed only at 100, and the isShowing check stops a second dismiss
            // on later 100 reports.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100 && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });

        // JavaScript is required for both the page and the api bridge; DOM storage enables the
        // page's localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Clears history, form data and the cache, including disk files, each time the screen is
        // built, so the page starts without earlier cached state.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        api = new APIInterface(this);
        // The page reaches this object as the global "api"; on API 17 and later only methods
        // annotated @JavascriptInterface can be called.
        webView.addJavascriptInterface(api, "api");

        return webView;
    }

    /*************************************** WEB INTERFACE CLASS ***************************************/

    //CLASE QUE FACILITA LA COMUNICACIÓN ENTRE LA WEBVIEW Y LA APP
    //ES ACCEDIDA DESDE LAS PAGINAS HTML
    //NO EXPONER FUNCIONES PELIGROSAS

    private class APIInterface {
        /**
         * The activity passed in by configureWebView; used for the audio service and for DBHelper.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        APIInterface(Context c) {
            mContext = c;
        }

        public void log(String log) {
            Log.d("log", log);
        }

        // The page calls in on the WebView's bridge thread, while the dialogs and the web view
        // their buttons touch belong to the main thread.
        @JavascriptInterface
        public void salir() {
            runOnUiThread(new Runnable() {
                public void run() {
                    getOut();
                }
            });
        }

        @JavascriptInterface
        public void showDiscardPracticeDialog() {
            runOnUiThread(new Runnable() {
                public void run() {
                    discardPractice();
                }
            });
        }

        //Método para obtener la cadencia deseada
        @JavascriptInterface
        public String getCadencia() {

            // Returns 160 when no cadence has been stored; the int is turned into a string for
            // JavaScript.
            Integer cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA, 160);
            return String.valueOf(cadencia);
        }

        //Método para obtener la cadencia del loop
        @JavascriptInterface
        public String getCadenciaLoop() {

            // Same default of 160 as the metronome cadence, but read from the loop key.
            Integer cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP, 160);
            return String.valueOf(cadencia);

        }


        //Método para obtener los pasos
        @JavascriptInterface
        public String getSteps() {

            // Defaults to 1 step when nothing has been stored.
            Integer pasos = prefs.getInt(Constants.SHARED_PREFERENCES_PASOS, 1);
            return String.valueOf(pasos);

        }

        //OBTENER EL SONIDO DE LOS PITITOS
        @JavascriptInterface
        public String getSound() {

            // Defaults to sound 1 when nothing has been stored.
            Integer sonido = prefs.getInt(Constants.SHARED_PREFERENCES_SONIDO, 1);
            return String.valueOf(sonido);
        }


        //REPRODUCIR EL SONIDO DE LOS PITITOS
        @JavascriptInterface
        public void playSound(String sound) {

            // Maps the page's choice 1 to 4 onto sound-map keys 1, 3, 5 and 7; for example, "3"
            // plays key 5. Any other number keeps key 1, and text that isn't a number makes
            // valueOf throw.
            Integer soundInt = Integer.valueOf(sound);
            Integer soundFinal = 1;

            if (soundInt == 1)
                soundFinal = 1;
            else if (soundInt == 2)
                soundFinal = 3;
            else if (soundInt == 3)
                soundFinal = 5;
            else if (soundInt == 4)
                soundFinal = 7;

            AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);


            // Uses the sounds loaded by initSounds in onCreate: priority 1, loop 0 so it plays
            // once, and rate 1f for normal speed.
            MetronomeService.soundPool.play(MetronomeService.soundPoolMap.get(soundFinal), streamVolume, streamVolume, 1, 0, 1f);
        }

        //Método para obtener el locale
        @JavascriptInterface
        public String getLocale() {

            return locale;
        }


        //Método para Iniciar servicio del metrónomo
        @JavascriptInterface
        public void start(String cadencia, String pasos, String sonido) {

            // The page's values travel as String extras under the same keys that the preference
            // reads use.
            Intent service = new Intent(WebViewActivity.this, MetronomeService.class);
            service.putExtra(Constants.SHARED_PREFERENCES_CADENCIA, cadencia);
            service.putExtra(Constants.SHARED_PREFERENCES_PASOS, pasos);
            service.putExtra(Constants.SHARED_PREFERENCES_SONIDO, sonido);
            startService(service);

        }

        //Método para parar servicio del metrónomo
        @JavascriptInterface
        public void stop() {
            stopService(new Intent(WebViewActivity.this, MetronomeService.class));
        }

        //Método para obtener el histórico de prácticas
        @JavascriptInterface
        public String getHistorico() {

            // Serializes every stored practice to a JSON array for the history page.
            DBHelper db = DBHelper.getInstance(mContext);
            Gson gson = new Gson();
            String json = gson.toJson(db.getAllPracticas());
            return json;
        }


        //Método para guardar Settings (unidades)
        @JavascriptInterface
        public void setSettings(String unidadesDistancia, String unidadesZancada, String modoMetronomo) {

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(Constants.UNIDADES_DISTANCIA, unidadesDistancia);
            editor.putString(Constants.UNIDADES_ZANCADA, unidadesZancada);
            editor.putString(Constants.MODO_METRONOMO, modoMetronomo);

            // commit writes synchronously, so a getSettings call right after sees the new values.
            editor.commit();

        }

        //Método para obtener UNIDADES
        @JavascriptInterface
        public String getSettings() {

            // Each unit or mode is "0" when it has never been saved.
            Settings settings = new Settings(prefs.getString(Constants.UNIDADES_DISTANCIA, "0"), prefs.getString(Constants.UNIDADES_ZANCADA, "0"), prefs.getString(Constants.MODO_METRONOMO, "0"));

            Gson gson = new Gson();
            String json = gson.toJson(settings);
            return json;
        }

        //Método para Iniciar servicio del LOOP
        @JavascriptInterface
        public void startLoop(String cadencia, String minutes) {

            Intent service = null;
            Log.i("ANDROD VERSION", String.valueOf(Build.VERSION.SDK_INT));
            // API 15 and later use LoopService; API 14 and earlier use LoopServiceMP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                service = new Intent(WebViewActivity.this, LoopService.class);
            else
                service = new Intent(WebViewActivity.this, LoopServiceMP.class);

            service.putExtra(Constants.SHARED_PREFERENCES_CADENCIA_LOOP, cadencia);
            service.putExtra(Constants.SHARED_PREFERENCES_MINUTOS_LOOP, minutes);

            startService(service);

        }

        //Método para parar servicio del LOOP
        @JavascriptInterface
        public void stopLoop() {
            // Both variants are stopped because only one runs and which one depends on the API
            // level.
            stopService(new Intent(WebViewActivity.this, LoopService.class));
            stopService(new Intent(WebViewActivity.this, LoopServiceMP.class));

        }

        //Método para obtener los MINUTOS
        @JavascriptInterface
        public String getMinutes() {

            // Defaults to 1 minute when nothing has been stored.
            Integer minutes = prefs.getInt(Constants.SHARED_PREFERENCES_MINUTOS_LOOP, 1);
            return String.valueOf(minutes);

        }


        //Método para el control de analytics
        @JavascriptInterface
        public void trackPage(String view) {

            // Sends one screen-view hit named by the page, then clears the screen name so later
            // hits from the same tracker don't carry it.
            Tracker t = ((MelrelorApp) getApplication()).getTracker(
                    MelrelorApp.TrackerName.APP_TRACKER);

            t.setScreenName(view);
            t.send(new HitBuilders.AppViewBuilder().build());
            t.setScreenName(null);

        }


        //Método para comprobar el gps
        @JavascriptInterface
        public int checkGPS() {
            //1= conectado, 0=buscando, -1 desconectado

            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Returns -1 when the GPS provider is off, whatever the fix state; otherwise the
            // GPSStatusService flag picks 1 for a fix or 0 while searching.
            if (!enabled) {
                return -1;
            } else {
                if (GPSStatusService.isGPSFix) {
                    return 1;
                } else { //gps buscando
                    return 0;
                }
            }

        }

        //Método para mostrar un aviso al usuario para activar el gps
        @JavascriptInterface
        public void showAlertMessageNoGPS() {
            buildAlertMessageNoGps();
        }

        //Método para iniciar el servicio de gps tracking
        @JavascriptInterface
        public void startGPSTracking() {
            // Tracking commands go out as bus message ids: 2 start, 3 pause, 4 resume and 5 stop,
            // each with an empty payload.
            bus.getBus().post(new DataMessage(2, ""));

        }

        //Método para parar el servicio de gps tracking
        @JavascriptInterface
        public void stopGPSTracking() {
            bus.getBus().post(new DataMessage(5, ""));

        }

        //Método para pausar el servicio de gps tracking
        @JavascriptInterface
        public void pauseGPSTracking() {
            bus.getBus().post(new DataMessage(3, ""));

        }

        //Método para reanudar el servicio de gps tracking
        @JavascriptInterface
        public void resumeGPSTracking() {


            bus.getBus().post(new DataMessage(4, ""));

        }

        //Método que devuelve los datos de la práctica actual para mostrarlos en la
        //pagina de resumen del recorrido
        @JavascriptInterface
        public String getResumenPractica() {
            // Builds the summary from the stored totals; each missing value becomes an empty
            // string in the JSON.
            Practica practica = new Practica();
            practica.setDistancia(prefs.getString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, ""));
            practica.setTiempo(prefs.getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, ""));
            practica.setRitmo(prefs.getString(Constants.SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL, ""));
            practica.setZancada(prefs.getString(Constants.SHARED_PREFERENCES_ZANCADA, ""));

            Gson gson = new Gson();
            String json = gson.toJson(practica);
            return json;
        }

        //Método para guardar práctica actual
        @JavascriptInterface
        public void saveCurrentPractice() {

            // Skips saving only when the stored total time is exactly "0:00:00"; a missing time
            // reads as "" and is still saved.
            if (!prefs.getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, "").equals("0:00:00")) {
                DBHelper db = DBHelper.getInstance(context);
                Practica practica = new Practica();

                //leer la cadencia del metrónomo o la del loop según el modo
                prefs = WebViewActivity.this.getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
                // Mode "0", which is also the default, takes the metronome cadence; any other
                // number takes the loop cadence; text that isn't a number throws here.
                int modoMetronomo = Integer.parseInt(prefs.getString(Constants.MODO_METRONOMO, "0"));

                Integer cadencia;
                if (modoMetronomo == 0)
                    cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA, 0);
                else
                    cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA_LOOP, 0);

                // A cadence that was never stored is saved as "0".
                practica.setCadencia(cadencia.toString());
                practica.setDistancia(prefs.getString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, ""));

                //obtener la fecha actual
                Calendar calendario = GregorianCalendar.getInstance();
                Date fecha = calendario.getTime();
                // Day, abbreviated month in the device language and four-digit year, all separated
                // by spaces.
                SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                practica.setFecha(formatoDeFecha.format(fecha));
                practica.setRitmo(prefs.getString(Constants.SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL, ""));
                practica.setTiempo(prefs.getString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, ""));
                practica.setZancada(prefs.getString(Constants.SHARED_PREFERENCES_ZANCADA, ""));

                practica.setUnidadesZancada(prefs.getString(Constants.UNIDADES_ZANCADA, "0"));
                practica.setUnidadesDistancia(prefs.getString(Constants.UNIDADES_DISTANCIA, "0"));
                practica.setModoMetronomo(prefs.getString(Constants.MODO_METRONOMO, "0"));

                // Stored through DBHelper, where getHistorico later reads it back.
                db.savePractica(practica);
            }
        }

        //Método para obtener la lista de checkpoints
        @JavascriptInterface
        public String getCheckPointList() {
            // Returns the stored string as it is, or "" when no list has been saved.
            return prefs.getString(Constants.SHARED_PREFERENCES_LISTA_CHECKPOINTS, "");
        }


        //Método para obtener la lista de puntos del recorrido
        @JavascriptInterface
        public String getListaPuntos() {
            // Returns the stored string as it is, or "" when no list has been saved.
            return prefs.getString(Constants.SHARED_PREFERENCES_LISTA_PUNTOS, "");
        }

        //Método para abrir facebook
        @JavascriptInterface
        public void openFacebookPage() {
            // Opens a fixed web page with ACTION_VIEW, so it leaves the app for a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
            startActivity(browserIntent);
        }


        //Método para comprobar si hay conexión a internet
        @JavascriptInterface
        public boolean isNetworkAvailable() {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no active network, so the null check
            // comes before isConnected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();

        }

        //Método para mostrar mensajes emergentes largos
        @JavascriptInterface
        public void showToast(String msg) {
            // Long duration; showToastShort below differs only in using the short duration.
            Toast.makeText(getApplicationContext(),
                    msg, Toast.LENGTH_LONG).show();
        }

        //Método para mostrar mensajes emergentes cortos
        @JavascriptInterface
        public void showToastShort(String msg) {
            Toast.makeText(getApplicationContext(),
                    msg, Toast.LENGTH_SHORT).show();
        }

        //Metodo para mostrar dialog de la versión nueva de la app
        @JavascriptInterface
        public void showVersionDialog() {
            // The flag is set only when OK is pressed, and setCancelable(false) leaves OK as the
            // only way to close the dialog. It therefore keeps appearing on each call until OK is
            // pressed once.
            Boolean shown = prefs.getBoolean(Constants.DIALOG_VERSION_SHOWN, false);
            if (shown == false) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.version)
                        .setTitle(R.string.version_titulo)
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(Constants.DIALOG_VERSION_SHOWN, true);
                                editor.commit();
                            }
                        });
                // Built on the activity context because a dialog needs an activity window.
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }


}
