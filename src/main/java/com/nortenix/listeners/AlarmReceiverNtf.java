/*
 * Posts a generic notification whose text comes from the textMed extra, and passes the whole
 * extras bundle on to NotificacionActivity. Broadcasts without extras are ignored.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nortenix.integrapp.NotificacionActivity;

//Aviso Notificacion
public final class AlarmReceiverNtf extends BroadcastReceiver {

    public static final String CHANNEL_ID7 = "CHANNEL_ID7";
    public static final String CHANNEL_NAME7 = "CHANNEL_NAME7";
    /**
     * Every notification from this receiver shares id 600 on CHANNEL_ID7, unlike the
     * per-medication ids in AlarmReceiverMed.
     */
    private final int notificationId = 600;

    private final void showNotification(Context context, Intent intent, int index, String text, Bundle extras) {
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID7, CHANNEL_NAME7);
        NotificationHelper.showBasicNotification(context, "Notificación: ", this.notificationId, CHANNEL_ID7, text, NotificacionActivity.class, extras);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int index = extras.getInt("nMed");
            // A missing textMed becomes the literal text "null".
            String text = String.valueOf(extras.getString("textMed"));
            this.showNotification(context, intent, index, text, extras);
        }

    }
}
