/*
 * Holds the string keys and numeric settings the app shares, including the preference file name
 * and the keys MetronomeService uses both as intent extra names and as stored int preferences.
 */
package com.melrelor.utils;

public class Constants {

	/**
	 * The fields are static but not final, so any code can reassign them at runtime.
	 */
	public static String SHARED_PREFERENCES = "melrelor_shared_preferences";
	public static String SHARED_PREFERENCES_CADENCIA = "cadencia";
	public static String SHARED_PREFERENCES_CADENCIA_LOOP = "cadencia_loop";
	public static String SHARED_PREFERENCES_PASOS = "pasos";
	public static String SHARED_PREFERENCES_SONIDO = "sonido";
	
	public static String SHARED_PREFERENCES_MINUTOS_LOOP = "minutos_loop";
	public static String UNIDADES_DISTANCIA = "unidades_distancia";
	public static String UNIDADES_ZANCADA = "unidades_zancada";
	public static String MODO_METRONOMO = "modo_metronomo";
	
	public static String SHARED_PREFERENCES_DISTANCIA_TOTAL = "distanciaTotal";
	public static String SHARED_PREFERENCES_TIEMPO_TOTAL = "tiempoTotal";
	public static String SHARED_PREFERENCES_RITMO_PROMEDIO_TOTAL = "ritmoPromedioTotal";

	public static String SHARED_PREFERENCES_ZANCADA = "zancada";
	public static String SHARED_PREFERENCES_LISTA_CHECKPOINTS = "listaCheckPoints";
	public static String SHARED_PREFERENCES_LISTA_PUNTOS = "listaPuntos";
	public static String DIALOG_VERSION_SHOWN = "dialog_version_shown";
	
	public static int SAMPLES_NUMBER = 10;

}
