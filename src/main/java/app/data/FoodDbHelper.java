/*
 * Defines the SQLite schema for food logs, food equivalents, advice, custom recipes, body
 * measurements and diet ingredients, and lets Android's SQLiteOpenHelper build it. Each table's
 * CREATE statement is held in an instance field. onCreate runs all fourteen statements in one
 * fixed order on a fresh database. onUpgrade drops every table and runs the same statements again,
 * so an upgrade leaves every table empty and discards stored rows; downgrades are left to the base
 * class.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FoodDbHelper extends SQLiteOpenHelper {

    /**
     * In SQLite a column declared LONG gets NUMERIC affinity, and a PRIMARY KEY not written
     * exactly as INTEGER is not a rowid alias, so this key and the other LONG keys are never
     * filled in automatically and inserts must supply them.
     */
    String createTipoAlimentoTable = "CREATE TABLE TipoAlimento (ID_TipoAlimento LONG PRIMARY KEY,TipoAlimento TEXT)";
    String createUnidadesIntegrappTable = "CREATE TABLE UnidadesIntegrapp (ID_UnidadIntegrapp LONG PRIMARY KEY, UnidadIntegrapp TEXT)";
    String createAlimentoTable = "CREATE TABLE Alimento (ID_Alimento LONG PRIMARY KEY, Alimento TEXT, Liquido INTEGER,  Importancia INTEGER  )";
    /**
     * The unit column here is spelled ID_UnidadIntegrap, while the column it references is
     * ID_UnidadIntegrapp; queries against Equivalente must use the shorter spelling.
     */
    String createEquivalenteTable = "CREATE TABLE Equivalente(ID_Equivalente LONG PRIMARY KEY , ID_Alimento LONG , ID_TipoAlimento LONG , ID_UnidadIntegrap LONG, EquivalenteUnidad DOUBLE, FOREIGN KEY(ID_Alimento) REFERENCES Alimento(ID_Alimento), FOREIGN KEY(ID_TipoAlimento) REFERENCES TipoAlimento(ID_TipoAlimento), FOREIGN KEY(ID_UnidadIntegrap) REFERENCES UnidadesIntegrapp(ID_UnidadIntegrapp) )";
    String createConsejoTable = "CREATE TABLE Consejo(ID_Consejo LONG PRIMARY KEY , Consejo TEXT , Emocion LONG , Escenario LONG )";
    /**
     * AUTOINCREMENT means ids of deleted rows are not handed out again; AlimDiet has TEXT
     * affinity, so its default 0 is stored as the text '0'.
     */
    String createRegistroFoodTable = "CREATE TABLE RegistroFood(ID_Reg INTEGER PRIMARY KEY AUTOINCREMENT , Fecha TEXT , Comida INT , Alimento TEXT , Cantidad FLOAT, TipoAlimento INT,  Liquido INT,  AlimDiet TEXT DEFAULT 0 )";
    /**
     * Several RegistroEq rows can point to one RegistroFood entry through ID_Reg, each with its
     * own TipoAlimento and amount.
     */
    String createRegistroEqTable = "CREATE TABLE RegistroEq(ID_Eq INTEGER PRIMARY KEY AUTOINCREMENT, TipoAlimento INT , Equivalente DOUBLE , ID_Reg INTEGER,  FOREIGN KEY(ID_Reg) REFERENCES RegistroFood(ID_Reg) )";
    /**
     * ID_NewAlimento is INTEGER PRIMARY KEY, a rowid alias: if omitted, SQLite picks one above the
     * current largest id and may reuse ids after deletes.
     */
    String createNewAlimentoTable = "CREATE TABLE NewAlimento (ID_NewAlimento INTEGER PRIMARY KEY, NewAlimento Text, ID_UnidadIntegrap LONG, ID_AlimDB LONG, FOREIGN KEY(ID_UnidadIntegrap) REFERENCES UnidadesIntegrapp(ID_UnidadIntegrapp) )";
    /**
     * A row inserted without a mix id gets ID_NewMezclaFood 0, which matches no NewMezclaFood row
     * because AUTOINCREMENT ids start at 1.
     */
    String createNewIngredientsFoodTable = "CREATE TABLE NewIngredientsFood (ID_NewIngredients INTEGER PRIMARY KEY AUTOINCREMENT, NewMealName Text, Cantidad FLOAT, ID_Alimento LONG, ID_NewMezclaFood LONG DEFAULT 0)";
    String createNewMezclaFoodTable = "CREATE TABLE NewMezclaFood (ID_NewMezclaFood INTEGER PRIMARY KEY AUTOINCREMENT, IdFile Text, Instrucciones Text )";
    /**
     * Every measurement defaults to 0, so an entry that stores only Fecha and Peso reads 0 for all
     * other measures.
     */
    String createPesoRegTable = "CREATE TABLE PesoReg (ID_PesoReg INTEGER PRIMARY KEY AUTOINCREMENT, Num INT, Fecha Text, Peso FLOAT DEFAULT 0, Imc FLOAT DEFAULT 0, Cintura FLOAT DEFAULT 0, Cadera FLOAT DEFAULT 0, Abdomen FLOAT DEFAULT 0, Grasa FLOAT DEFAULT 0, Mmuscular FLOAT DEFAULT 0, Campo1 FLOAT DEFAULT 0, Campo2 FLOAT DEFAULT 0, Campo3 FLOAT DEFAULT 0, Campo4 FLOAT DEFAULT 0, Bicipital FLOAT DEFAULT 0, Subescapular FLOAT DEFAULT 0, Suprailiaco FLOAT DEFAULT 0, Tricipital FLOAT DEFAULT 0, Biestiolideo FLOAT DEFAULT 0, Femoral FLOAT DEFAULT 0, Antebrazo FLOAT DEFAULT 0, Brazo FLOAT DEFAULT 0, Muslo FLOAT DEFAULT 0, Pierna FLOAT DEFAULT 0 )";
    /**
     * GraphReg repeats the PesoReg measurement names as INT columns; Peso and Grasa default to 1
     * and the others to 0, and TxtCampo1 to TxtCampo4 are text columns named after Campo1 to
     * Campo4.
     */
    String createGraphRegTable = "CREATE TABLE GraphReg (ID_GraphReg INTEGER PRIMARY KEY AUTOINCREMENT, Peso INT DEFAULT 1, Imc INT DEFAULT 0, Cintura INT DEFAULT 0, Cadera INT DEFAULT 0, Abdomen INT DEFAULT 0, Grasa INT DEFAULT 1, Mmuscular INT DEFAULT 0, Campo1 INT DEFAULT 0, Campo2 INT DEFAULT 0, Campo3 INT DEFAULT 0, Campo4 INT DEFAULT 0, Bicipital INT DEFAULT 0, Subescapular INT DEFAULT 0, Suprailiaco INT DEFAULT 0, Tricipital INT DEFAULT 0, Biestiolideo INT DEFAULT 0, Femoral INT DEFAULT 0, Antebrazo INT DEFAULT 0, Brazo INT DEFAULT 0, Muslo INT DEFAULT 0, Pierna INT DEFAULT 0, TxtCampo1 Text, TxtCampo2 Text, TxtCampo3 Text, TxtCampo4 Text )";
    String createIngDietaPacTable = "CREATE TABLE IngDietaPac (ID_IngDietaPac INTEGER PRIMARY KEY AUTOINCREMENT, IdDieta INT, IdAlim INT, Alim Text, Tipo INT, Cantidad FLOAT, PesoNeto FLOAT, Equiv FLOAT, Comida INT, Unidad INT )";
    /**
     * ID_IngDietaPac names an IngDietaPac row but has no FOREIGN KEY clause.
     */
    String createEqIngDietaPacTable = "CREATE TABLE EqIngDietaPac (ID_EqIngDietaPac INTEGER PRIMARY KEY AUTOINCREMENT, ID_IngDietaPac INT, TipoAlimento INT, Eq FLOAT )";

    /**
     * SQLiteOpenHelper compares version with the one stored in the file when the database is first
     * opened, then calls onCreate or onUpgrade.
     */
    public FoodDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTipoAlimentoTable);
        db.execSQL(createUnidadesIntegrappTable);
        db.execSQL(createAlimentoTable);
        db.execSQL(createEquivalenteTable);
        db.execSQL(createConsejoTable);
        db.execSQL(createRegistroFoodTable);
        db.execSQL(createRegistroEqTable);
        db.execSQL(createNewAlimentoTable);
        db.execSQL(createNewIngredientsFoodTable);
        db.execSQL(createNewMezclaFoodTable);
        db.execSQL(createPesoRegTable);
        db.execSQL(createGraphRegTable);
        db.execSQL(createIngDietaPacTable);
        db.execSQL(createEqIngDietaPacTable);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when a table is absent, so the second drops of
        // Equivalente and Consejo do nothing.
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
        db.execSQL("DROP TABLE IF EXISTS NewMezclaFood");
        db.execSQL("DROP TABLE IF EXISTS PesoReg");
        db.execSQL("DROP TABLE IF EXISTS GraphReg");
        db.execSQL("DROP TABLE IF EXISTS IngDietaPac");
        db.execSQL("DROP TABLE IF EXISTS EqIngDietaPac");

        // The same strings as onCreate are reused, so an upgraded database and a fresh one get
        // identical schemas.
        db.execSQL(createTipoAlimentoTable);
        db.execSQL(createUnidadesIntegrappTable);
        db.execSQL(createAlimentoTable);
        db.execSQL(createEquivalenteTable);
        db.execSQL(createConsejoTable);
        db.execSQL(createRegistroFoodTable);
        db.execSQL(createRegistroEqTable);
        db.execSQL(createNewAlimentoTable);
        db.execSQL(createNewIngredientsFoodTable);
        db.execSQL(createNewMezclaFoodTable);
        db.execSQL(createPesoRegTable);
        db.execSQL(createGraphRegTable);
        db.execSQL(createIngDietaPacTable);
        db.execSQL(createEqIngDietaPacTable);
    }
}
