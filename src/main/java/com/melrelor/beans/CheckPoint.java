/*
 * Holds one split of a tracked run. GPSTrackingService fills one each time the distance passes
 * another whole kilometre or mile. Each split records the unit number, the formatted split time,
 * the average speed over the split and the estimated stride. The service turns the list of splits
 * into JSON when the run stops.
 */
package com.melrelor.beans;

public class CheckPoint {

    private int idKm;
    private long partialTimeMilliseconds;
    private String partialTimeMillisecondsFormat;
    /**
     * Average speed over the split, in km/h, or in mph when the distance unit preference is "1".
     */
    private float velocidadPromedio;
    /**
     * Estimated stride in centimetres, or in inches when the stride unit preference is "1".
     */
    private float zancada;

    public int getIdKm() {
        return idKm;
    }

    public void setIdKm(int idKm) {
        this.idKm = idKm;
    }

    public long getPartialTimeMilliseconds() {
        return partialTimeMilliseconds;
    }

    public void setPartialTimeMilliseconds(long partialTimeMilliseconds) {
        this.partialTimeMilliseconds = partialTimeMilliseconds;
    }

    public String getPartialTimeMillisecondsFormat() {
        return partialTimeMillisecondsFormat;
    }

    public void setPartialTimeMillisecondsFormat(String partialTimeMillisecondsFormat) {
        this.partialTimeMillisecondsFormat = partialTimeMillisecondsFormat;
    }

    public float getVelocidadPromedio() {
        return velocidadPromedio;
    }

    public void setVelocidadPromedio(float velocidadPromedio) {
        this.velocidadPromedio = velocidadPromedio;
    }

    public float getZancada() {
        return zancada;
    }

    public void setZancada(float zancada) {
        this.zancada = zancada;
    }

}
