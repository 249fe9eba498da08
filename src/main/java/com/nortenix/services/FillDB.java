/*
 * Seeds the shared static RegisterChooser.database with fixed catalogue rows: food types,
 * measuring units, foods, equivalences and advice entries. isFill tests for any TipoAlimento row.
 * alimentosDB inserts types, then units, then foods and equivalences. updateAlimentosDB empties
 * and refills only Alimento and Equivalente, and consejosDB inserts the Consejo rows. Most rows
 * come from string arrays in Constants, each appended after "VALUES", so every entry must already
 * be a parenthesised SQL value tuple. Each row runs as its own execSQL call, and the tables must
 * already exist (SQLiteHelper).
 */
package com.nortenix.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Clase para insertar datos
 */
public class FillDB {

    /**
     * Verificar si ya tiene datos
     *
     * @return TRUE si tiene datos de TipoAlimento || FALSE de lo contrario
     */
    public boolean isFill() {
        // RegisterChooser.database must be open here, because this method reads it without the
        // null check the insert methods make.
        String sql = "SELECT * FROM TipoAlimento";
        Cursor cursor = RegisterChooser.database.rawQuery(sql, null);

        // moveToFirst is true only when at least one row exists. TipoAlimento serves as the marker
        // because alimentosDB fills it first, and the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Insertar todos los datos de Alimentos en la base de datos
     */
    public void alimentosDB() {
        // RegisterChooser.database is shared and static. When it is null, nothing is inserted and no
        // error is raised.
        SQLiteDatabase db = RegisterChooser.database;
        // TipoAlimento and UnidadesIntegrapp go in before the Equivalente rows that refer to them.
        // Their ids are primary keys, so a second call on a filled database throws a constraint
        // exception on the first row; check isFill first.
        if (db != null) {
            insertTipoAlimento(db);
            insertUnidadesIntegrapp(db);
            insertAlimentosAux(db);
        }
    }

    /**
     * Borrar y volver a insertar los Alimentos y Equivalentes
     */
    public void updateAlimentosDB() {
        SQLiteDatabase db = RegisterChooser.database;
        if (db != null) {
            // Deleting first keeps the reinserted ids from colliding with the existing primary
            // keys. TipoAlimento, UnidadesIntegrapp, Consejo and the user tables stay untouched.
            deleteAlimentosAux(db);
            insertAlimentosAux(db);
        }
    }

    /**
     * Insertar todos los consejos en la base de datos
     */
    public void consejosDB() {
        SQLiteDatabase db = RegisterChooser.database;
        if (db != null) {
            // Nothing here checks for existing advice rows, so calling consejosDB twice hits the
            // ID_Consejo primary key and throws.
            insertaConsejos(db);
        }
    }

    private void insertaConsejos(SQLiteDatabase db) {

        // Each entry must give the four Consejo columns in table order: id, text, Emocion and
        // Escenario.
        for (String c : Constants.Consejos) {
            String sql = "INSERT INTO Consejo VALUES " + c;
            db.execSQL(sql);
        }
    }
    /**
     * Insertar todos los Alimentos y Equivalentes desde Constants
     *
     * @param db Base de datos SQLite
     */
    private void insertAlimentosAux(SQLiteDatabase db) {
        // An entry such as (id,'name',liquid,importance) becomes "INSERT INTO Alimento VALUES
        // (id,'name',liquid,importance)", matching the four Alimento columns in order. Foods are
        // inserted before the Equivalente rows that reference them.
        for (String aux : Constants.Alimento) {
            String sql = "INSERT INTO Alimento VALUES " + aux;
            db.execSQL(sql);
        }
        // Equivalente tuples need five values in column order: ID_Equivalente, ID_Alimento,
        // ID_TipoAlimento, ID_UnidadIntegrap and EquivalenteUnidad.
        for (String aux : Constants.Equivalentes) {
            String sql = "INSERT INTO Equivalente VALUES " + aux;
            db.execSQL(sql);
        }
    }

    /**
     * Insertar todos los Alimentos desde un archivo
     *
     * @param db Base de datos SQLite
     */
    private void insertAlimentos(SQLiteDatabase db) {

        try {
            // This overload builds one multi-row INSERT from the CSV at
            // Integra/Tabla_Alimentos.csv under external storage, and the String overload below
            // executes it. Each CSV line must already be a comma-separated Alimento tuple body.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Integra/Tabla_Alimentos.csv");
            try {
                InputStream csvStream = new FileInputStream(file);
                InputStreamReader csvStreamReader = new InputStreamReader(csvStream, "utf8");
                BufferedReader br = new BufferedReader(csvStreamReader);

                // The statement starts with an open "(" so that each line only needs to be
                // followed by ") , (".
                String line = br.readLine();
                String sql = "INSERT INTO Alimento VALUES ";
                sql = sql + "(";

                while (line != null) {
                    sql = sql + line + ") , (";
                    line = br.readLine();
                }


                br.close();
                csvStreamReader.close();
                insertAlimentos(sql, db);


            } catch (IOException e) {
                // A missing or unreadable file lands here as an IOException and is only logged.
                // Any other exception, such as an SQL error from execSQL, goes to the outer catch
                // and ends the method without a log.
                Log.e("Error", e.toString());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Ejecutar la sentencia de Alimentos quitando el último ", (" sobrante
     *
     * @param sql Sentencia INSERT
     * @param db Base de datos SQLite
     */
    private void insertAlimentos(String sql, SQLiteDatabase db) {
        // Cutting three characters turns the trailing ") , (" into ") ", closing the last tuple.
        // With an empty file the string is "INSERT INTO Alimento VALUES (", which this cuts to
        // "...VALUE"; execSQL rejects that, and the caller's outer catch absorbs the error.
        sql = sql.substring(0, sql.length() - 3);
        db.execSQL(sql);
    }


    /**
     * Insertar las unidades estandar Integrapp
     *
     * @param db Base de datos SQLite
     */
    private void insertUnidadesIntegrapp(SQLiteDatabase db) {
        String sql = "";
        // Unit ids 0 to 15 are written explicitly so that Equivalente.ID_UnidadIntegrap and
        // NewAlimento can refer to fixed numbers, with 0 standing for 'Otro'.
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (0,'Otro')";
        db.execSQL(sql);

        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (1,'Pelota de beisbol')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (2,'Palma de Mano')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (3,'Pelota de ping pong')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (4,'Pila AA')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (5,'Pila AAA')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (6,'DVD')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (7,'Dado')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (8,'Vaso')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (9,'Copa')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (10,'Onza')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (11,'Pieza')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (12,'Cucharada')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (13,'Tazón')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (14,'Porción')";
        db.execSQL(sql);
        sql = "INSERT INTO UnidadesIntegrapp (ID_UnidadIntegrapp,UnidadIntegrapp) VALUES (15,'Gramos')";
        db.execSQL(sql);
    }

    /**
     * Insertar los tipos de alimentos Integrapp
     *
     * @param db Base de datos SQLite
     */
    private void insertTipoAlimento(SQLiteDatabase db) {
        String sql = "";
        // Type ids 1 to 19 are fixed. Equivalente.ID_TipoAlimento references them, so renumbering
        // would orphan the equivalence rows in Constants.
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (1,'Verduras ')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (2,'Frutas ')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (3,'Cereales sin grasa')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (4,'Cereales con grasa')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (5,'Leguminosas')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (6,'AOA (A)')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (7,'AOA (B)')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (8,'AOA (C)')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (9,'AOA (D)')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (10,'Leche Descremada')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (11,'Leche Semidescremada')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (12,'Leche Entera')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (13,'Leche con Azucar')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (14,'Aceites y Grasas sin Proteinas')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (15,'Aceites y Grasas con  Proteinas')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (16,'Azucares sin Grasa')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (17,'Azucares con Grasa')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (18,'Bebidad Alcoholicas')";
        db.execSQL(sql);
        sql = "INSERT INTO TipoAlimento (ID_TipoAlimento,TipoAlimento) VALUES (19,'Libre')";
        db.execSQL(sql);
    }

    private void deleteAlimentosAux(SQLiteDatabase db) {
        String sql = "";
        // Every row of both tables is removed, with no WHERE clause.
        sql = "DELETE FROM Alimento";
        db.execSQL(sql);
        sql = "DELETE FROM Equivalente";
        db.execSQL(sql);
    }
}
