/*
 * Posts a medication reminder built from the alarm's extras. nMed picks the notification id and
 * request code, textMed fills the message, and the whole extras bundle travels with the
 * notification. Tapping opens RecompensaActivity, while the "Sí, lo hice" action fires a
 * PendingIntent to RegisterChooser with setComida set.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.config.RecompensaActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

//Aviso Medicina
public final class AlarmReceiverMed extends BroadcastReceiver {

    public static final String CHANNEL_ID3 = "CHANNEL_ID3";
    public static final String CHANNEL_NAME3 = "CHANNEL_NAME3";
    private final int notificationId = 500;

    private final void showMedicationNotification(Context context, int medIndex, String medText, Bundle extras) {
        int requestCode;
        PendingIntent pendingIntent = null;
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID3, CHANNEL_NAME3);
        String message = "Es hora " + medText + "!";
        Intent intent = new Intent(context, RegisterChooser.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("setComida", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Offsetting by 800 gives each medication its own request code (nMed 3 gives 803), so
            // FLAG_UPDATE_CURRENT only replaces that medication's pending intent. From Android 12
            // a mutability flag is required, hence FLAG_IMMUTABLE.
            requestCode = medIndex + 800;
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            requestCode = medIndex + 800;
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The same medIndex + 800 value serves as the notification id, so reminders for different
        // medications are posted under different ids.
        NotificationHelper.showActionNotification(context, "Monitor Nutricional",
                medIndex + 800, CHANNEL_ID3, message, RecompensaActivity.class,
                pendingIntent, R.drawable.icon_smile, "Sí, lo hice", extras);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int medIndex = extras.getInt("nMed");
            // String.valueOf turns a missing textMed into the text "null", and a missing nMed
            // reads as 0.
            String medText = String.valueOf(extras.getString("textMed"));
            this.showMedicationNotification(context, medIndex, medText, extras);
        }

    }
}
