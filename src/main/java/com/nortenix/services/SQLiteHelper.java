/*
 * Defines the schema of the app's SQLite database and builds it through the SQLiteOpenHelper
 * callbacks. onCreate runs the twelve CREATE TABLE strings when the database file is first
 * created. onUpgrade runs when the constructor's version is higher than the stored one: it drops
 * the tables and recreates them empty, so catalogue and user records such as RegistroFood and
 * PesoReg are lost. onDowngrade defers to the base class.
 */
package com.nortenix.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Clase para crear las tablas dentro de la base de datos
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    //<editor-fold desc="Create Tablas DB">
    String sqlTipoAlimento = "CREATE TABLE TipoAlimento (ID_TipoAlimento LONG PRIMARY KEY,TipoAlimento TEXT)";
    /**
     * "LONG" contains none of SQLite's affinity keywords, so these key columns get NUMERIC
     * affinity and are not rowid aliases. They stay unique, but an id is not generated
     * automatically, which is why FillDB always supplies ids explicitly.
     */
    String sqlUnidadesIntegrapp = "CREATE TABLE UnidadesIntegrapp (ID_UnidadIntegrapp LONG PRIMARY KEY, UnidadIntegrapp TEXT)";
    String sqlAlimento =
            "CREATE TABLE Alimento (" +
                    "ID_Alimento LONG PRIMARY KEY ," +
                    " Alimento TEXT," +
                    " Liquido INTEGER, " +
                    " Importancia INTEGER " +
                    " )";
    /**
     * SQLite enforces these FOREIGN KEY clauses only on a connection with foreign_keys turned on,
     * and this helper does not set it. The local column is spelled ID_UnidadIntegrap and
     * references ID_UnidadIntegrapp, so queries must use each spelling as written.
     */
    String sqlEquivalente =
            "CREATE TABLE Equivalente(" +
                    "ID_Equivalente LONG PRIMARY KEY ," +
                    " ID_Alimento LONG ," +
                    " ID_TipoAlimento LONG ," +
                    " ID_UnidadIntegrap LONG," +
                    " EquivalenteUnidad DOUBLE," +
                    " FOREIGN KEY(ID_Alimento) REFERENCES Alimento(ID_Alimento)," +
                    " FOREIGN KEY(ID_TipoAlimento) REFERENCES TipoAlimento(ID_TipoAlimento)," +
                    " FOREIGN KEY(ID_UnidadIntegrap) REFERENCES UnidadesIntegrapp(ID_UnidadIntegrapp) " +
                    ")";
    String sqlConsejos = "CREATE TABLE Consejo(" +
            "ID_Consejo LONG PRIMARY KEY , " +
            "Consejo TEXT , " +
            "Emocion LONG , " +
            "Escenario LONG )";
    /**
     * ID_Reg is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and never reuses a
     * value. An insert that omits AlimDiet stores the default 0 as the text '0', because of the
     * column's TEXT affinity.
     */
    String sqlFoodReg =
            "CREATE TABLE RegistroFood(" +
                    "ID_Reg INTEGER PRIMARY KEY AUTOINCREMENT , " +
                    "Fecha TEXT , " +
                    "Comida INT , " +
                    "Alimento TEXT , " +
                    "Cantidad FLOAT, " +
                    "TipoAlimento INT, " +
                    " Liquido INT, " +
                    " AlimDiet TEXT DEFAULT 0 )";
    /**
     * Each RegistroFood row can have several RegistroEq rows, linked through ID_Reg, one per food
     * type and equivalent amount.
     */
    String sqlFoodEq =
            "CREATE TABLE RegistroEq(" +
                    "ID_Eq INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "TipoAlimento INT , " +
                    "Equivalente DOUBLE , " +
                    "ID_Reg INTEGER, " +
                    " FOREIGN KEY(ID_Reg) REFERENCES RegistroFood(ID_Reg) )";
    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT is a rowid alias. If the id is omitted, SQLite
     * picks one above the current largest, and it may reuse the id of a deleted top row.
     */
    String sqlNewAlimento =
            "CREATE TABLE NewAlimento (" +
                    "ID_NewAlimento INTEGER PRIMARY KEY, " +
                    "NewAlimento Text, " +
                    "ID_UnidadIntegrap LONG, FOREIGN KEY(ID_UnidadIntegrap) REFERENCES UnidadesIntegrapp(ID_UnidadIntegrapp) )";
    /**
     * ID_Alimento has no FOREIGN KEY clause here, so it is stored as a plain number and never
     * checked against Alimento.
     */
    String sqlNewIngredientsFood =
            "CREATE TABLE NewIngredientsFood (" +
                    "ID_NewIngredients INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "NewMealName Text, " +
                    "Cantidad FLOAT, " +
                    "ID_Alimento LONG )";
    String sqlPesoReg =
            "CREATE TABLE PesoReg (" +
            "ID_PesoReg INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "Fecha Text, " +
            "Peso FLOAT )";
    String sqlIngDietaPac =
            "CREATE TABLE IngDietaPac (" +
            "ID_IngDietaPac INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "IdDieta INT, " +
            "IdAlim INT, " +
            "Alim Text, " +
            "Tipo INT, " +
            "Cantidad FLOAT, " +
            "Comida INT, " +
            "Unidad INT )";
    /**
     * ID_IngDietaPac links each equivalence row to an IngDietaPac row by value only, since no
     * FOREIGN KEY clause is declared.
     */
    String sqlEqIngDietaPac =
            "CREATE TABLE EqIngDietaPac (" +
            "ID_EqIngDietaPac INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "ID_IngDietaPac INT, " +
            "TipoAlimento INT, " +
            "Eq FLOAT )";
    //</editor-fold>


    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The version passed here is compared with the stored one when the database is opened,
        // which selects onCreate, onUpgrade or onDowngrade.
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {


        // SQLiteOpenHelper runs this inside a transaction, so if any CREATE fails none of the
        // tables are kept. Each referenced table is created before the tables whose FOREIGN KEY
        // clauses name it.
        db.execSQL(sqlTipoAlimento);
        db.execSQL(sqlUnidadesIntegrapp);
        db.execSQL(sqlAlimento);
        db.execSQL(sqlEquivalente);
        db.execSQL(sqlConsejos);
        db.execSQL(sqlFoodReg);
        db.execSQL(sqlFoodEq);
        db.execSQL(sqlNewAlimento);
        db.execSQL(sqlNewIngredientsFood);
        db.execSQL(sqlPesoReg);
        db.execSQL(sqlIngDietaPac);
        db.execSQL(sqlEqIngDietaPac);
    }

    /**
     * Borra y vuelve a crear todas las tablas cuando aumenta la versión de la BD
     * @param db Base de datos SQLite
     * @param oldVersion Version BD
     * @param newVersion Version nueva de BD
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("Update DB", "integrapp");
        // IF EXISTS lets the upgrade run even when the old schema lacks some of these tables.
        db.execSQL("DROP TABLE IF EXISTS TipoAlimento");
        db.execSQL("DROP TABLE IF EXISTS UnidadesIntegrapp");
        db.execSQL("DROP TABLE IF EXISTS Alimento");
        db.execSQL("DROP TABLE IF EXISTS Equivalente");
        db.execSQL("DROP TABLE IF EXISTS Consejo");
        db.execSQL("DROP TABLE IF EXISTS Equivalente");
        db.execSQL("DROP TABLE IF EXISTS Consejo");
        db.execSQL("DROP TABLE IF EXISTS RegistroFood");
        db.execSQL("DROP TABLE IF EXISTS RegistroEq");
        db.execSQL("DROP TABLE IF EXISTS NewAlimento");
        db.execSQL("DROP TABLE IF EXISTS NewIngredientsFood");
        db.execSQL("DROP TABLE IF EXISTS PesoReg");
        db.execSQL("DROP TABLE IF EXISTS IngDietaPac");
        db.execSQL("DROP TABLE IF EXISTS EqIngDietaPac");

        // The tables are recreated from the same strings as onCreate, so a new table has to be
        // added to onCreate and to this drop and create list alike.
        db.execSQL(sqlTipoAlimento);
        db.execSQL(sqlUnidadesIntegrapp);
        db.execSQL(sqlAlimento);
        db.execSQL(sqlEquivalente);
        db.execSQL(sqlConsejos);
        db.execSQL(sqlFoodReg);
        db.execSQL(sqlFoodEq);
        db.execSQL(sqlNewAlimento);
        db.execSQL(sqlNewIngredientsFood);
        db.execSQL(sqlPesoReg);
        db.execSQL(sqlIngDietaPac);
        db.execSQL(sqlEqIngDietaPac);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper implementation throws an SQLiteException, so opening the
        // database with a lower version than the stored one fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
