/*
 * Plain record of one saved practice session, with one property for each column of the practicas
 * table. DBHelper writes every property except the id on insert, and fills all of them, the id
 * included, when it reads rows back. Every measured value is kept as a String, so numbers arrive
 * already formatted and their units travel separately in the unidades fields.
 */
package com.melrelor.beans;

public class Practica {

    private String cadencia;
    private String distancia;
    private String ritmo;
    private String zancada;
    private String tiempo;
    /**
     * Boxed so it can stay null before the row exists; the database assigns it through the
     * AUTOINCREMENT key, and savePractica never reads it.
     */
    private Integer id;
    private String fecha;
    private String unidadesZancada;
    private String unidadesDistancia;
    private String modoMetronomo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getRitmo() {
        return ritmo;
    }

    public void setRitmo(String ritmo) {
        this.ritmo = ritmo;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getCadencia() {
        return cadencia;
    }

    public void setCadencia(String cadencia) {
        this.cadencia = cadencia;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getZancada() {
        return zancada;
    }

    public void setZancada(String zancada) {
        this.zancada = zancada;
    }

    public String getUnidadesZancada() {
        return unidadesZancada;
    }

    public void setUnidadesZancada(String unidadesZancada) {
        this.unidadesZancada = unidadesZancada;
    }

    public String getUnidadesDistancia() {
        return unidadesDistancia;
    }

    public void setUnidadesDistancia(String unidadesDistancia) {
        this.unidadesDistancia = unidadesDistancia;
    }

    public String getModoMetronomo() {
        return modoMetronomo;
    }

    public void setModoMetronomo(String modoMetronomo) {
        this.modoMetronomo = modoMetronomo;
    }
}
