/*
 * Posts a fixed food-diary prompt that opens MainActivity each time its alarm broadcast arrives,
 * creating channel CHANNEL_ID5 first.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortenix.integrapp.MainActivity;

//Diario de alimentos
public final class AlarmRecieverDiary extends BroadcastReceiver {

    public static final String CHANNEL_ID5 = "CHANNEL_ID5";
    public static final String CHANNEL_NAME5 = "CHANNEL_NAME5";
    /**
     * Assigned 10 in the constructor and never changed, so each prompt is posted under the same
     * id.
     */
    private final int notificationId;

    private final void showDiaryNotification(Context context, Intent intent) {
        // The channel is created on every broadcast so that it exists before the first post.
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID5, CHANNEL_NAME5);
        NotificationHelper.showBasicNotification(context, "Dieta Balanceada", this.notificationId, CHANNEL_ID5,
                "¿Que comiste hoy?", MainActivity.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.showDiaryNotification(context, intent);
    }

    public AlarmRecieverDiary() {
        this.notificationId = 10;
    }
}
