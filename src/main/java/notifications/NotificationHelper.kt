/*
 * Posts local notifications and registers the channel they go to. Each show function wraps an
 * Intent for the given activity class in a PendingIntent, fills a NotificationCompat builder and
 * posts the result under a fresh ID. createNotificationChannel must have run for idChannel before
 * any show call on Android 8 and later, because there the channel supplies sound, vibration and
 * importance. The functions share no state.
 */
@file:JvmName("NotificationHelper")

package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.nortenix.integrapp.R


// Notificación genérica con detalles (Título, cuerpo corto, cuerpo largo, grande, con detalles)
fun showFullNotification(
    context: Context,
    title: String,
    requestCode: Int,
    idChannel: String,
    contentText: String,
    cls: Class<*>,
    onCancelIntent: PendingIntent,
    okIconRes: Int,
    onOkBtnStr: String,
    bundle: Bundle,
    icon: Bitmap,
    text: String
) {
    // CLEAR_TASK with NEW_TASK empties the target's existing task, so tapping starts cls as the
    // only activity there.
    val intent = Intent(context, cls).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        putExtras(bundle)
    }

    // Because of UPDATE_CURRENT, a later call with the same requestCode and cls reuses this
    // PendingIntent and overwrites its extras. An older notification still on screen then opens
    // with the newest bundle. IMMUTABLE is added only from API 31, where a mutability flag is
    // mandatory.
    val pendingIntent = PendingIntent.getActivity(
        context, requestCode, intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
    )

    // The collapsed view shows contentText, and expanding it shows text through BigTextStyle. The
    // OK action reuses pendingIntent, so it opens the same screen as tapping the body, while the
    // other button fires the caller's onCancelIntent.
    val builder = NotificationCompat.Builder(context, idChannel)
        .setSmallIcon(R.drawable.appleicon)
        .setContentTitle(title)
        .setContentText(contentText)
        .setLargeIcon(icon)
        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
        .setColor(Color.WHITE)
        .setSubText(title)
        .setVibrate(longArrayOf(0, 1000, 500, 1000))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .addAction(R.drawable.icon_sad, "No pude", onCancelIntent)
        .addAction(okIconRes, onOkBtnStr, pendingIntent)

    // The ID is the current epoch millis truncated to 32 bits, so each call adds a new
    // notification rather than replacing one. Two calls in the same millisecond share an ID, and
    // the later one replaces the earlier.
    NotificationManagerCompat.from(context).notify(System.currentTimeMillis().toInt(), builder.build())
}



// Notificación básica con acción al tocar ( Abrir la app )
@JvmOverloads
fun showBasicNotification(
    context: Context,
    title: String,
    requestCode: Int,
    idChannel: String,
    contentText: String,
    cls: Class<*>,
    extras: Bundle? = null,
) {
    val intent = Intent(context, cls).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // When extras is null, the intent carries no extras.
        extras?.let { putExtras(it) }
    }

    val pendingIntent = PendingIntent.getActivity(
        context, requestCode, intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
    )

    // The vibration pattern is delay 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms. It and
    // the priority only take effect below Android 8; from Android 8 the channel's settings govern.
    val builder = NotificationCompat.Builder(context, idChannel)
        .setSmallIcon(R.drawable.appleicon)
        .setContentTitle(title)
        .setContentText(contentText)
        .setVibrate(longArrayOf(0, 1000, 500, 1000))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)

    NotificationManagerCompat.from(context).notify(System.currentTimeMillis().toInt(), builder.build())
}



// Notificación con botones (Abrir app o descartar)
fun showActionNotification(
    context: Context,
    title: String,
    requestCode: Int,
    idChannel: String,
    contentText: String,
    cls: Class<*>,
    onCancelIntent: PendingIntent,
    okIconRes: Int,
    onOkBtnStr : String,
    bundle: Bundle
) {
    val intent = Intent(context, cls).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        putExtras(bundle)
    }

    val pendingIntent = PendingIntent.getActivity(
        context, requestCode, intent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
    )

    val builder = NotificationCompat.Builder(context, idChannel)
        .setSmallIcon(R.drawable.appleicon)
        .setContentTitle(title)
        .setContentText(contentText)
        .setVibrate(longArrayOf(0, 1000, 500, 1000))
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .addAction(R.drawable.icon_sad, "No pude", onCancelIntent)
        .addAction(okIconRes, onOkBtnStr, pendingIntent)

    NotificationManagerCompat.from(context).notify(System.currentTimeMillis().toInt(), builder.build())
}



// Función para crear el canal de notificación
fun createNotificationChannel(context: Context,idChannel: String,nameChannel: CharSequence) {

    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
        .build()

    // Once a channel with idChannel exists, later calls leave its sound, lights and vibration
    // unchanged and only update its name and description.
    val channel = NotificationChannel(idChannel,nameChannel,NotificationManager.IMPORTANCE_DEFAULT).apply {
        description = "CHANNEL_DESP"
        // The second assignment wins, so the channel description is "Monitor Nutricional".
        description = "Monitor Nutricional"
        enableLights(true)
        enableVibration(true)
        setSound(soundUri, audioAttributes)
    }

    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(channel)
}
