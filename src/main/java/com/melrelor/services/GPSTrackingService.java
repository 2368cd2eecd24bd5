/*
 * Tracks a run from GPS fixes, steered by DataMessage events from the shared Otto bus: id 2
 * starts, 3 pauses, 4 resumes and 5 stops. Each fix taken while not paused adds the straight-line
 * distance from the previous fix and posts the distance (id 0) and the average pace (id 1). Fixes
 * are also thinned into the route list, and a CheckPoint is added at every whole kilometre or
 * mile. Times come from getCurrentTime, which subtracts finished pauses. On stop the totals and
 * both lists go to SharedPreferences, id 11 is posted and the state is reset.
 */
package com.melrelor.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.melrelor.activities.bus.DataMessage;
import com.melrelor.activities.bus.MyBus;
import com.melrelor.beans.CheckPoint;
import com.melrelor.beans.Punto;
import com.melrelor.utils.Constants;
import com.melrelor.utils.Utils;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GPSTrackingService extends Service implements LocationListener {

    /**
     * Obtained on the start and stop messages and null until then, which is why onDestroy checks
     * it.
     */
    private LocationManager locationManager;
    /**
     * lastLocation is the previous fix, used for segment distances; lastStoredLocation is the last
     * fix added to the route.
     */
    private Location lastLocation, lastStoredLocation;
    private SharedPreferences prefs;
    private Float distance = 0f;
    private MyBus bus = MyBus.getInstance();

    // Variables de tiempo
    private long startTimeMillis = 0;         // Tiempo cuando se empezó la práctica
    private long startPauseTimeMillis = 0;    // Momento en que empezó la pausa actual
    private long totalPauseTimeMillis = 0;    // Acumulador tiempos en pausa
    private boolean pause = false;

    /**
     * Pause-adjusted time of the last checkpoint, or of the start; each split is measured from it.
     */
    private long lastUDtimestamp = 0;
    public String tiempoTotal;
    public String distanciaTotal;
    private long ritmoPromedioTotalMs = 0;
    public String ritmoPromedioTotal;
    public String velocidadPromedioTotal;
    /**
     * Whole distance units already turned into checkpoints; the next checkpoint is due at this
     * value plus one.
     */
    private Integer contadorUnidadesDistancia = 0;
    public ArrayList listaCheckPoint = new ArrayList();
    public ArrayList listaPuntos = new ArrayList();

    private long tiempoTranscurrido = 0;
    /**
     * Distance in km rounded to two decimals, for example 1234.5 m gives 1.23; both the distance
     * messages and the stop handler use it.
     */
    private Float kmtruncado = new Float(0);

    // Conversiones de unidades
    Float inches = new Float(0.394);
    /**
     * millas turns km into miles, millasKM is one mile in km, and inches turns cm into inches.
     */
    Float millas = new Float(0.621);
    Float distancia = 0f;
    Float millasKM = new Float(1.6103059581320451);
    Float mph = 0.621372f;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus.getBus().register(this);                          // Nos registramos al bus para recibir eventos
        prefs = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        bus.getBus().unregister(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            // lastLocation still moves on while paused (see the end of this method). The first fix
            // after resuming therefore measures from the last paused fix, and ground covered
            // during the pause is not counted.
            if (!pause) {   // si el usuario esta en pausa no se acumula distancia

                // distanceBetween writes the metres into results[0]. On the first fix lastLocation
                // is null and results stays zero, so nothing is added.
                float[] results = new float[3];
                float[] resultsStored = new float[3];

                if (lastLocation != null) {
                    Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), results);
                }
                if (results != null && results.length != 0) {
                    if (lastStoredLocation == null) {
                        listaPuntos.add(new Punto(location.getLatitude(), location.getLongitude()));
                        lastStoredLocation = location;
                    } else {
                        Location.distanceBetween(lastStoredLocation.getLatitude(), lastStoredLocation.getLongitude(), location.getLatitude(), location.getLongitude(), resultsStored);
                        // A route point is kept only when it lies more than 5 m from the last
                        // stored point, which thins out jittery fixes.
                        if (resultsStored[0] > 5) {
                            listaPuntos.add(new Punto(location.getLatitude(), location.getLongitude()));
                            lastStoredLocation = location;
                        }
                    }
                    distance += results[0];
                    kmtruncado = round(distance / 1000, 2);


                    // Distancia
                    if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").trim().equals("0")) {
                        bus.getBus().post(new DataMessage(0, kmtruncado));
                    } else {
                        // Miles: for example 1.23 * 0.621 = 0.76383, which is posted as 0.76.
                        bus.getBus().post(new DataMessage(0, round(kmtruncado * millas, 2)));
                    }

                    float distanciaKm = distance / 1000;
                    float distanciaMillas = distanciaKm * millas;

                    Float limiteDistancia = new Float(1);   // 1 unidad de distancia (km o mi)
                    if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").trim().equals("1")) {  // Millas
                        distancia = distanciaMillas;
                    } else {
                        distancia = distanciaKm;
                    }

                    // A checkpoint is due when the distance passes the next whole unit, for
                    // example 1.02 km with the counter at 0. At most one checkpoint is added per
                    // fix, so a jump past two units is caught up on the following fix.
                    if (distancia - contadorUnidadesDistancia >= limiteDistancia) {

                        contadorUnidadesDistancia++;

                        long timestamp = getCurrentTime();
                        if (lastUDtimestamp == 0) {
                            lastUDtimestamp = startTimeMillis;
                        }
                        long partialTimeMilliseconds = timestamp - lastUDtimestamp;    // Tiempo parcial

                        CheckPoint checkPoint = new CheckPoint();
                        checkPoint.setIdKm(contadorUnidadesDistancia);
                        checkPoint.setPartialTimeMillisecondsFormat(Utils.formatTimeMillisecondsTo_00_00(partialTimeMilliseconds));

                        // Velocidad promedio
                        long segundos = TimeUnit.MILLISECONDS.toSeconds(partialTimeMilliseconds);
                        // Speed divides a full unit of metres by the whole seconds of the split.
                        // For a 300 s km split: 1000 / 300 = 3.33 m/s, times 3.6 = 12.0 km/h.
                        Float velocidadPromedio = Float.valueOf(0);

                        Float metrosRecorridos;
                        if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").trim().equals("1")) {  // Millas
                            metrosRecorridos = 1000 * millasKM;
                        } else {
                            metrosRecorridos = new Float(1000);
                        }

                        velocidadPromedio = metrosRecorridos / segundos;  // Esta en m/s

                        if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").trim().equals("1")) {  // Millas
                            velocidadPromedio = velocidadPromedio * 2.23693629f;   // mph
                        } else {  // Km
                            velocidadPromedio = velocidadPromedio * 3.6f;       // km/h
                        }

                        checkPoint.setVelocidadPromedio(round(velocidadPromedio, 2));

                        // Zancada promedio
                        Float zancadaPromedio = new Float(0);

                        // Stride is estimated from the set cadence, not measured. Steps = cadence
                        // per minute / 60000 * split ms, and stride = centimetres in the unit /
                        // steps. At 160 spm a 300000 ms km split gives 800 steps, and 100000 / 800
                        // = 125 cm.
                        if (partialTimeMilliseconds != 0) {

                            // obtengo la cadencia establecida por el usuario
                            // 160 steps per minute when no cadence is set.
                            Integer cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA, 160);

                            // Calculo el numero de pasos totales
                            Float pasosTotalesMs = cadencia / 60000f * partialTimeMilliseconds;

                            if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").trim().equals("0")) {  // KM
                                // Calculo la zancada
                                Float centimetros = new Float(100000);
                                zancadaPromedio = centimetros / pasosTotalesMs;
                            } else {  // Mi
                                Float centimetros = 100000 * millasKM;
                                zancadaPromedio = centimetros / pasosTotalesMs;
                            }
                        }

                        // Rounded before the inch conversion and again after it, so the inch value
                        // is derived from the rounded cm figure.
                        zancadaPromedio = round(zancadaPromedio, 2);
                        // A stride unit of "1" means inches. Example: 125 cm * 0.394 = 49.25 in.
                        if (prefs.getString(Constants.UNIDADES_ZANCADA, "0").trim().equals("1")) {  // Pulgadas
                            zancadaPromedio = zancadaPromedio * inches;
                            zancadaPromedio = round(zancadaPromedio, 2);
                        }
                        checkPoint.setZancada(zancadaPromedio);

                        listaCheckPoint.add(checkPoint);
                        lastUDtimestamp = timestamp;
                    }

                    // Tiempo
                    tiempoTranscurrido = getCurrentTime() - startTimeMillis;

                    // Ritmo
                    if (distancia > 0) {
                        // Pace is milliseconds per distance unit: for example 600000 ms over 2.0
                        // km gives 300000 ms, five minutes per km. The value is always kept for
                        // the stop handler, but it is posted only below 90 minutes per unit, which
                        // holds back the huge paces of the first few metres.
                        ritmoPromedioTotalMs = (long) (tiempoTranscurrido / distancia);
                        if (TimeUnit.MILLISECONDS.toMinutes(ritmoPromedioTotalMs) < 90) {
                            ritmoPromedioTotal = Utils.formatTimeMillisecondsTo_00_00(ritmoPromedioTotalMs);
                            bus.getBus().post(new DataMessage(1, ritmoPromedioTotal));
                        }
                    }
                }
            }
            lastLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /***********************************************************************************************
     ******************************************* EVENTOS DEL BUS ***********************************
     **********************************************************************************************/
    @Subscribe
    public void processGPSinteraction(DataMessage dm) {
        // Start: clears the previous run and asks for every GPS fix with no minimum time or
        // distance. It then sets both the start time and the first split time.
        if (dm.getId() == 2) {
            resetVariables();
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            startTimeMillis = System.currentTimeMillis();
            lastUDtimestamp = startTimeMillis;
        } else if (dm.getId() == 5) {
            // Stop: location updates end first, so no fix can change the totals while they are
            // being computed.
            locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
            locationManager.removeUpdates(this);

            // Calculo el tiempo total
            long tiempoTotalAux = 0;
            if (startTimeMillis != 0) {
                tiempoTotalAux = getCurrentTime() - startTimeMillis;
            }
            // A pause still in progress is not yet part of totalPauseTimeMillis, so its length is
            // subtracted here.
            if (startPauseTimeMillis != 0 && pause == true) {
                long millisAux = System.currentTimeMillis() - startPauseTimeMillis;
                tiempoTotalAux -= millisAux;
            }

            tiempoTotal = Utils.formatTimeMillisecondsTo_0_00_00(tiempoTotalAux);

            if (prefs.getString(Constants.UNIDADES_DISTANCIA, "0").equals("0")) {    // KM
                // kmtruncado is in km in both branches, so the miles branch converts it just as
                // the live distance message does.
                distanciaTotal = String.valueOf(round(kmtruncado, 2));
            } else {             // Millas
                distanciaTotal = String.valueOf(round(kmtruncado * millas, 2));
            }

            // String.valueOf gives a zero distance as "0.0".
            if (distanciaTotal.trim().equals("0.0")) {
                distanciaTotal = "00.00";
            }

            // This local value, not the public field, is what gets saved; it comes from the last
            // computed pace even if that pace was never posted.
            String ritmoPromedioTotal = Utils.formatTimeMillisecondsTo_00_00(ritmoPromedioTotalMs);

            // Calculo la zancada total
            Float zancadaTotal = new Float(0);
            // Same estimate as the per-split stride, over the whole run. For example, 5.0 km in
            // 1500000 ms at 160 spm gives 4000 steps, and 500000 / 4000 = 125 cm. With zero time
            // the stride stays 0.
            if (tiempoTotalAux != 0) {
                Integer cadencia = prefs.getInt(Constants.SHARED_PREFERENCES_CADENCIA, 160);

                // Calculo el numero de pasos totales
                Float pasosTotales = cadencia / 60000f * tiempoTotalAux;

                Float kmTotal = kmtruncado * 100000;
                zancadaTotal = kmTotal / pasosTotales;
            }

            if (prefs.getString(Constants.UNIDADES_ZANCADA, "0").equals("0")) {    // centimetros
                zancadaTotal = round(zancadaTotal, 2);
            } else {             // pulgadas
                zancadaTotal = zancadaTotal * inches;
                zancadaTotal = round(zancadaTotal, 2);
            }

            // Paso los campos a JSON
            Gson gson = new Gson();
            String jsonListaCheckPoint = gson.toJson(listaCheckPoint);
            String jsonListaPuntos = gson.toJson(listaPuntos);

            // Guardo los datos en las preferencias
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constants.SHARED_PREFERENCES_TIEMPO_TOTAL, tiempoTotal);
            editor.putString(Constants.SHARED_PREFERENCES_DISTANCIA_TOTAL, distanciaTotal);
            editor.putString(Constants.SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL, ritmoPromedioTotal);
            editor.putString(Constants.SHARED_PREFERENCES_ZANCADA, zancadaTotal.toString());
            editor.putString(Constants.SHARED_PREFERENCES_LISTA_CHECKPOINTS, jsonListaCheckPoint);
            editor.putString(Constants.SHARED_PREFERENCES_LISTA_PUNTOS, jsonListaPuntos);
            // commit writes synchronously, so the values are in place before the id 11 message
            // tells listeners to read them.
            editor.commit();

            bus.getBus().post(new DataMessage(11, null));
            // Resetting after saving leaves the public result strings set but empties both lists,
            // which are already stored as JSON.
            resetVariables();
        } else if (dm.getId() == 3) {
            // Pause: records when it began; distance stops accumulating from the next fix on.
            startPauseTimeMillis = System.currentTimeMillis();
            pause = true;
        } else if (dm.getId() == 4) {
            // Resume: the finished pause is added to totalPauseTimeMillis, which getCurrentTime
            // subtracts from every later timestamp. A 60000 ms pause, for example, moves every
            // later timestamp back by 60000 ms.
            if (startPauseTimeMillis != 0) {
                long millisAux = System.currentTimeMillis() - startPauseTimeMillis;
                totalPauseTimeMillis = totalPauseTimeMillis + millisAux;
                startPauseTimeMillis = 0;
            }
            pause = false;
        }
    }

    // redondeo a decimalPlace decimales (HALF_UP)
    private Float round(float d, int decimalPlace) {
        // Going through Float.toString makes the rounding work on the digits the float prints as,
        // so "2.345" becomes 2.35 under HALF_UP.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    private long getCurrentTime() {
        // Subtracts only finished pauses; a pause in progress keeps counting until the resume
        // message adds it.
        return System.currentTimeMillis() - totalPauseTimeMillis;
    }

    public void resetVariables() {
        // Clears the per-run state; it is called when a run starts and again after a run is saved.
        lastLocation = null;
        pause = false;
        startTimeMillis = 0;
        startPauseTimeMillis = 0;
        totalPauseTimeMillis = 0;
        distance = 0f;
        contadorUnidadesDistancia = 0;
        lastUDtimestamp = 0;
        tiempoTranscurrido = 0;
        kmtruncado = 0f;
        ritmoPromedioTotalMs = 0;
        listaCheckPoint.clear();
        listaPuntos.clear();
    }
}
