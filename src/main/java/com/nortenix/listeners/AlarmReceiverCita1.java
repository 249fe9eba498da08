/*
 * Posts a reminder notification when its broadcast arrives, telling the user that the appointment
 * with their doctor is tomorrow, and tapping it opens CitaActivity. The channel id and name are
 * taken from AlarmReceiverCita, and every reminder is posted under the same fixed notification id.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.nortenix.integrapp.CitaActivity;
import com.nortenix.integrapp.R;

public class AlarmReceiverCita1 extends BroadcastReceiver {
    /**
     * A fixed id is passed to notify, so a new reminder replaces any earlier one still on screen
     * instead of adding a second one.
     */
    private int notificationId = 791;

    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent cita = new Intent(context, CitaActivity.class);
        cita.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent on each alarm.
        // FLAG_IMMUTABLE supplies the explicit mutability flag that newer Android releases
        // require.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, cita, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel is requested before the builder is made, because the builder names
        // CHANNEL_ID6 and notify posts into that channel.
        NotificationHelper.createNotificationChannel(context, AlarmReceiverCita.CHANNEL_ID6, AlarmReceiverCita.CHANNEL_NAME6);
        // The vibration array alternates off and on times in milliseconds: wait 1 s, vibrate 1 s,
        // pause 1 s, vibrate 1 s, pause 1 s.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, AlarmReceiverCita.CHANNEL_ID6)
                .setSmallIcon(R.drawable.appicon1)
                .setContentTitle("Monitor Nutricional")
                .setContentText("Recuerda!!! \nMañana es tu cita con tu médico.")
                .setSound(sonido)
                .setAutoCancel(true)
                .setWhen(when)
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        notificationManager.notify(notificationId, mBuilder.build());

    }
}
