/*
 * Groups three user choices as strings: distance, stride and mode. All three are set together
 * through the constructor and can be changed later through the setters; no defaults exist, so any
 * of them is null if passed as null.
 */
package com.melrelor.beans;

public class Settings {

    private String distancia;
    private String zancada;
    private String modo;

    public Settings(String distancia, String zancada, String modo) {
        this.distancia = distancia;
        this.zancada = zancada;
        this.modo = modo;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getZancada() {
        return zancada;
    }

    public void setZancada(String zancada) {
        this.zancada = zancada;
    }

    public String getModo() {
        return modo;
    }

    public void setModo(String modo) {
        this.modo = modo;
    }


}
