/*
 * Posts a healthy-habit reminder chosen by the meal extra of the alarm broadcast. The type number
 * selects an icon, a title and a message from resources through three parallel switches.
 * showRecommendationNotification combines them with a PendingIntent to RegisterChooser for the
 * "Sí, lo hice" action, while tapping opens RecordatorioActivity with the original extras. Both
 * Android-version branches build the same notification and differ only in the PendingIntent flags.
 */
package com.nortenix.listeners;

import notifications.NotificationHelper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.RecordatorioActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

//Aviso hábitos saludables
public final class AlarmRecieverRec extends BroadcastReceiver {

    public static final String CHANNEL_ID4 = "CHANNEL_ID4";
    public static final String CHANNEL_NAME4 = "CHANNEL_NAME4";
    /**
     * Base for both the notification id and the request code, each of which adds the type to it.
     */
    private final int notificationId = 2;

    /**
     * Types 1 to 6 map to their own drawables, with 5 and 6 sharing the vegetables icon; 0 and
     * every other value fall through to the water icon.
     */
    private final int getRecommendationIcon(int type, Context context) {
        int icon;
        switch (type) {
            case 1:
                icon = R.drawable.ico_fruta;
                break;
            case 2:
                icon = R.drawable.ico_ejercicio;
                break;
            case 3:
                icon = R.drawable.ico_relajarse;
                break;
            case 4:
                icon = R.drawable.ico_dormir;
                break;
            case 5:
                icon = R.drawable.ico_verduras;
                break;
            case 6:
                icon = R.drawable.ico_verduras;
                break;
            default:
                icon = R.drawable.ico_agua;
        }

        return icon;
    }

    /**
     * Uses the same type mapping as getRecommendationIcon to resolve a title string; the default
     * case returns directly, which gives the same result as breaking out.
     */
    private final String getRecommendationTitle(int type, Context context) {
        String title;
        switch (type) {
            case 1:
                title = context.getResources().getString(R.string.msgTi_fruta);
                break;
            case 2:
                title = context.getResources().getString(R.string.msgTi_ejercicio);
                break;
            case 3:
                title = context.getResources().getString(R.string.msgTi_relajarse);
                break;
            case 4:
                title = context.getResources().getString(R.string.msgTi_dormir);
                break;
            case 5:
                title = context.getResources().getString(R.string.msgTi_vegetales);
                break;
            case 6:
                title = context.getResources().getString(R.string.msgTi_vegetales);
                break;
            default:
                title = context.getResources().getString(R.string.msgTi_agua);
                return title;
        }

        return title;
    }

    /**
     * Resolves the body text with the same mapping, so all three switches must change together
     * when a type is added, or icon, title and message will disagree.
     */
    private final String getRecommendationMessage(int type, Context context) {
        String message;
        switch (type) {
            case 1:
                message = context.getResources().getString(R.string.msgRe_fruta);
                break;
            case 2:
                message = context.getResources().getString(R.string.msgRe_ejercicio);
                break;
            case 3:
                message = context.getResources().getString(R.string.msgRe_relajarse);
                break;
            case 4:
                message = context.getResources().getString(R.string.msgRe_dormir);
                break;
            case 5:
                message = context.getResources().getString(R.string.msgRe_vegetales);
                break;
            case 6:
                message = context.getResources().getString(R.string.msgRe_vegetales);
                break;
            default:
                message = context.getResources().getString(R.string.msgRe_agua);
                return message;
        }

        return message;
    }

    private final void showRecommendationNotification(Context context, int type, Bundle extras) {
        NotificationHelper.createNotificationChannel(context, CHANNEL_ID4, CHANNEL_NAME4);
        // Android 12 and later require an explicit mutability flag on a PendingIntent, so this
        // branch adds FLAG_IMMUTABLE; the else branch is otherwise identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(context, RegisterChooser.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("setComida", true);
            String title = this.getRecommendationTitle(type, context);
            String appName = context.getString(R.string.app_name);
            String message = this.getRecommendationMessage(type, context);
            // A request code of 2 + type keeps one pending intent per type (meal 3 gives 5), so
            // FLAG_UPDATE_CURRENT only refreshes that type's intent.
            int requestCode = this.notificationId + type;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String actionText = "Sí, lo hice";
            // The drawable is decoded to a Bitmap because showFullNotification takes the picture
            // as a Bitmap rather than as a resource id.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), this.getRecommendationIcon(type, context));
            // Using the same 2 + type value as the notification id puts different habits under
            // different ids, while a repeat of one type reuses its id.
            int id = this.notificationId + type;
            NotificationHelper.showFullNotification(context, title, id, CHANNEL_ID4,
                    appName, RecordatorioActivity.class, pendingIntent, R.drawable.icon_smile, actionText, extras, icon, message);
        } else {
            Intent intent = new Intent(context, RegisterChooser.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("setComida", true);
            String title = this.getRecommendationTitle(type, context);
            String appName = context.getString(R.string.app_name);
            String message = this.getRecommendationMessage(type, context);
            int requestCode = this.notificationId + type;
            // Below Android 12, no mutability flag is passed.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String actionText = "Sí, lo hice";
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), this.getRecommendationIcon(type, context));
            int id = this.notificationId + type;
            NotificationHelper.showFullNotification(context, title, id, CHANNEL_ID4,
                    appName, RecordatorioActivity.class, pendingIntent, R.drawable.icon_smile, actionText, extras, icon, message);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing meal key reads as 0, which every switch sends to the water reminder.
            int type = extras.getInt("meal");
            this.showRecommendationNotification(context, type, extras);
        }

    }
}
