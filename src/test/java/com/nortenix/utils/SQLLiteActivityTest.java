/*
 * Checks that SQLLiteActivity.insert sets up the local database: the test reopens DBUsuarios
 * through SQLiteHelper at version 14, counts six named tables in sqlite_master and reads the
 * stored version.
 */
package com.nortenix.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortenix.services.SQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLLiteActivityTest {

    @Test
    public void insertCreatesTheOlderLocalDatabase() {
        SQLLiteActivity activity = Robolectric.buildActivity(SQLLiteActivity.class).setup().get();
        activity.insert();
        SQLiteDatabase db = new SQLiteHelper(activity, "DBUsuarios", null, 14).getReadableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN "
                + "('TipoAlimento','Alimento','Equivalente','RegistroFood','PesoReg','IngDietaPac')", null);
        // Each of the six names can match only one row, so a count of 6 means every one of those
        // tables exists.
        assertEquals(6, tables.getCount());
        tables.close();
        assertEquals(14, db.getVersion());
    }
}
