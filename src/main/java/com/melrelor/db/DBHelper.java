/*
 * Keeps one shared SQLiteOpenHelper for the local database and maps Practica objects to rows of
 * its single practicas table. Callers get it through getInstance, store sessions with savePractica
 * and list them newest first with getAllPracticas. Both methods open the writable database through
 * the helper, which creates the table on first use through onCreate.
 */
package com.melrelor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrelor.beans.Practica;

import java.util.ArrayList;
import java.util.List;

/**
 * Single SQLiteOpenHelper for the melrelor database, which holds the practicas table.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process; later
     * calls return it whatever Context they pass.
     */
    private static DBHelper instance = null;
    private static final String DB_NOMBRE = "melrelor";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which only reruns the CREATE
     * TABLE IF NOT EXISTS statement. An existing table and its rows therefore stay as they are,
     * and no column is added.
     */
    private static final int DB_VERSION = 100;                                        // Versión de la base de datos

    // Nombres de tablas y campos
    public static final String TABLA_PRACTICAS = "practicas";
    private static final String TABLA_PRACTICAS_ID = "id";
    private static final String TABLA_PRACTICAS_DISTANCIA = "distancia";
    private static final String TABLA_PRACTICAS_RITMO = "ritmo";
    private static final String TABLA_PRACTICAS_ZANCADA = "zancada";
    private static final String TABLA_PRACTICAS_TIEMPO = "tiempo";
    private static final String TABLA_PRACTICAS_CADENCIA = "cadencia";
    private static final String TABLA_PRACTICAS_FECHA = "fecha";
    private static final String TABLA_PRACTICAS_UNIDADES_ZANCADA = "unidades_zancada";
    private static final String TABLA_PRACTICAS_UNIDADES_DISTANCIA = "unidades_distancia";
    private static final String TABLA_PRACTICAS_MODO_METRONOMO = "modo_metronomo";

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Protected, so code outside the package that is not a subclass has to go through getInstance.
     */
    protected DBHelper(Context context) {
        super(context, DB_NOMBRE, null, DB_VERSION);
    }

    /**
     * Closes the shared writable connection; a later getWritableDatabase call from savePractica or
     * getAllPracticas opens it again.
     */
    public void close() {
        this.getWritableDatabase().close();
    }

    /*************************************************************************************************
     ************************************ METODOS PARA ACTUALIZAR BD *********************************
     ************************************************************************************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because getAllPracticas reads SELECT * by position. Indexes 1 to 9
        // are distancia, ritmo, tiempo, cadencia, zancada, unidades_distancia, unidades_zancada,
        // fecha and modo_metronomo, and inserting a column before the end shifts every index after
        // it.
        String CREATE_PRACTICAS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLA_PRACTICAS + "("
                + TABLA_PRACTICAS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + TABLA_PRACTICAS_DISTANCIA + " TEXT, "
                + TABLA_PRACTICAS_RITMO + " TEXT, "
                + TABLA_PRACTICAS_TIEMPO + " TEXT, "
                + TABLA_PRACTICAS_CADENCIA + " TEXT, "
                + TABLA_PRACTICAS_ZANCADA + " TEXT, "
                + TABLA_PRACTICAS_UNIDADES_DISTANCIA + " TEXT, "
                + TABLA_PRACTICAS_UNIDADES_ZANCADA + " TEXT, "
                + TABLA_PRACTICAS_FECHA + " TEXT, "
                + TABLA_PRACTICAS_MODO_METRONOMO + " TEXT )";
        db.execSQL(CREATE_PRACTICAS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }

    /*************************************************************************************************
     ************************************** OPERACIONES SOBRE LA BD **********************************
     ************************************************************************************************/

    public void savePractica(Practica practica) {
        // The id column is left out so SQLite assigns the next AUTOINCREMENT value; null
        // properties are stored as SQL NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TABLA_PRACTICAS_DISTANCIA, practica.getDistancia());
        values.put(TABLA_PRACTICAS_RITMO, practica.getRitmo());
        values.put(TABLA_PRACTICAS_TIEMPO, practica.getTiempo());
        values.put(TABLA_PRACTICAS_CADENCIA, practica.getCadencia());
        values.put(TABLA_PRACTICAS_ZANCADA, practica.getZancada());
        values.put(TABLA_PRACTICAS_UNIDADES_DISTANCIA, practica.getUnidadesDistancia());
        values.put(TABLA_PRACTICAS_UNIDADES_ZANCADA, practica.getUnidadesZancada());
        values.put(TABLA_PRACTICAS_FECHA, practica.getFecha());
        values.put(TABLA_PRACTICAS_MODO_METRONOMO, practica.getModoMetronomo());

        // insert returns the new row id, or -1, and that value is not passed back, so callers do
        // not learn the assigned id.
        db.insert(TABLA_PRACTICAS, null, values);
    }

    public List<Practica> getAllPracticas() {
        List<Practica> practicaList = new ArrayList<Practica>();
        // Highest id first, so the most recently saved session heads the list.
        String selectQuery = "SELECT  * FROM " + TABLA_PRACTICAS + " ORDER BY " + TABLA_PRACTICAS_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null) {
            // On an empty table moveToFirst is false, and an empty list is returned rather than
            // null.
            if (cursor.moveToFirst()) {
                do {
                    Practica practica = new Practica();
                    practica.setId(cursor.getInt(0));
                    practica.setDistancia(cursor.getString(1));
                    practica.setRitmo(cursor.getString(2));
                    practica.setTiempo(cursor.getString(3));
                    practica.setCadencia(cursor.getString(4));
                    practica.setZancada(cursor.getString(5));
                    practica.setUnidadesDistancia(cursor.getString(6));
                    practica.setUnidadesZancada(cursor.getString(7));
                    practica.setFecha(cursor.getString(8));
                    practica.setModoMetronomo(cursor.getString(9));
                    practicaList.add(practica);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return practicaList;
    }

}
