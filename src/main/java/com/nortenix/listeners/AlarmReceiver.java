/*
 * Posts a daily nutrition tip when its alarm fires, and keeps the tip rotation and weekly scores
 * in the "Integra Prefs" shared preferences. onReceive calls showNotification, which seeds the
 * index and context fields and then calls updatePreferences. That method advances the stored tip
 * id and caches the text of the next tip, which loadAdvice reads from the database. The
 * notification then shows whatever text getStoredAdvice finds, so an earlier cached tip (or an
 * empty string) appears when the lookup found no row.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.FoodDbHelper;

import com.nortenix.integrapp.ConsejosActivity;

import java.util.Calendar;

import app.diary.Advice;

//Consejos de nutrición
public final class AlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String CHANNEL_NAME = "CHANNEL_NAME";
    /**
     * Fixed id, so every tip is posted under the same notification id on CHANNEL_ID.
     */
    private final int notificationId = 1;
    /**
     * Set by showNotification before updatePreferences runs, because loadAdvice opens the database
     * with this field rather than with a parameter.
     */
    private Context context;
    /**
     * Reset to 1 on each broadcast and replaced by the stored idConsejo when one exists, so a
     * first run writes 2 and caches tip 2.
     */
    private int adviceIndex;

    private final void updatePreferences(Context context) {
        SharedPreferences.Editor editor = null;
        SharedPreferences preferences;
        if (context != null) {
            preferences = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
            if (preferences != null) {
                editor = preferences.edit();
            }
        } else {
            preferences = null;
        }

        if (editor != null) {
            // Advance to the next advice, wrapping around after the last one
            if (preferences != null && preferences.contains("idConsejo")) {
                // For example, a stored 5 writes 6 and caches tip 6, while a stored 116 (written
                // after tip 115) rolls back to 1, writes 2 and caches tip 2.
                this.adviceIndex = preferences.getInt("idConsejo", 1);
                if (this.adviceIndex > 115) {
                    this.adviceIndex = 1;
                }
            }

            // Storing 115 + 1 = 116 is allowed here: loadAdvice maps it to tip 1 for this run, and
            // the next run resets the index to 1.
            editor.putInt("idConsejo", this.adviceIndex + 1);
            Advice advice = this.loadAdvice(this.adviceIndex + 1);
            // When no row matches, the previously cached consejo text stays in place.
            if (advice != null && advice.getText() != null) {
                editor.putString("consejo", advice.getText());
            }

            // Weekly scores are reset on Sundays
            if (this.isSunday()) {
                editor.putInt("scoreLunes", 0);
                editor.putInt("scoreMartes", 0);
                editor.putInt("scoreMiercoles", 0);
                editor.putInt("scoreJueves", 0);
                editor.putInt("scoreViernes", 0);
                editor.putInt("scoreSabado", 0);
                editor.putInt("scoreDomingo", 0);
            }

            // commit writes synchronously, so getStoredAdvice can read the new consejo as soon as
            // this returns.
            editor.commit();
        }

    }

    private final boolean isSunday() {
        Calendar calendar = Calendar.getInstance();
        boolean sunday;
        // Calendar.getInstance uses the device's default time zone, so the Sunday check follows
        // local time.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            sunday = true;
        } else {
            sunday = false;
        }

        return sunday;
    }

    private final String getStoredAdvice(Context context) {
        String stored = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE).getString("consejo", null);
        String result;
        if (stored != null) {
            result = stored;
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the first matching Consejo row, or null if there is none. Ids above 115 read tip 1.
     * Needs this.context to be set beforehand.
     */
    private final Advice loadAdvice(int id) {
        if (id > 115) {
            id = 1;
        }

        Advice advice = null;
        SQLiteDatabase db = new FoodDbHelper(this.context, "DBAlimentos", null, 21).getWritableDatabase();
        String query = "SELECT Consejo.ID_Consejo, Consejo.Consejo, Consejo.Emocion, Consejo.Escenario FROM Consejo WHERE Consejo.ID_Consejo = ";
        Cursor cursor = db.rawQuery(query + id, null);
        if (cursor.moveToNext()) {
            advice = new Advice();
            advice.setId(Long.valueOf(cursor.getString(0)));
            advice.setText(cursor.getString(1));
            // Each column is read as a string, so emotion and scenario must hold integer text or
            // parseInt throws.
            advice.setEmotion(Integer.parseInt(cursor.getString(2)));
            advice.setScenario(Integer.parseInt(cursor.getString(3)));
        }

        cursor.close();

        return advice;
    }

    private final void showNotification(Context context) {
        this.adviceIndex = 1;
        this.context = context;
        this.updatePreferences(context);
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID, CHANNEL_NAME);
        String advice = this.getStoredAdvice(context);
        NotificationHelper.showBasicNotification(context,
                "Consejos de Nutrición", this.notificationId, CHANNEL_ID,
                advice, ConsejosActivity.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.showNotification(context);
    }
}
