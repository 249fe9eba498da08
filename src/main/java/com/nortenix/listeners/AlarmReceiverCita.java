/*
 * Posts a fixed appointment reminder that opens CitaActivity when tapped, each time its alarm
 * broadcast arrives. The channel is created before posting, and no data from the incoming intent
 * is read.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortenix.integrapp.CitaActivity;

//Aviso cita
public final class AlarmReceiverCita extends BroadcastReceiver {

    public static final String CHANNEL_ID6 = "CHANNEL_ID6";
    public static final String CHANNEL_NAME6 = "CHANNEL_NAME6";
    /**
     * Constant id 790, so repeated reminders share one notification id.
     */
    private final int notificationId = 790;

    private final void showAppointmentNotification(Context context, Intent intent) {
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID6, CHANNEL_NAME6);
        NotificationHelper.showBasicNotification(context, "Monitor Nutricional", this.notificationId,
                CHANNEL_ID6, "Mañana es tu cita con tu médico. Toca aquí para ver la hora.", CitaActivity.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.showAppointmentNotification(context, intent);
    }
}
