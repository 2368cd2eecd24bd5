package com.melrelor.beans;

/**
 * One point of a run's route. GPSTrackingService stores the list as JSON through Gson, and the
 * page reads these field names.
 */
public class Punto {

    private double latitud;
    private double longitud;

    public Punto(double latitud, double longitud) {
        this.latitud = latitud;
        this.longitud = longitud;
    }
}
