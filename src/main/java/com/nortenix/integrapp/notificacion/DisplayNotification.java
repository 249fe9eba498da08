package com.nortenix.integrapp.notificacion;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nortenix.integrapp.R;

/*Emite la notificación de un tiempo de comida*/
public class DisplayNotification extends Activity {

	/*Recibe como argumentos el id de la notificación y el tipo de comida*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reusing a NotifyID replaces the notification already shown with that id.
		super.onCreate(savedInstanceState);
		
		/*Se obtiene la información de la notificación*/
		int notifyID = getIntent().getExtras().getInt("NotifyID");
		// Comida appears only in the ticker text "Hora de ...".
		String comida = getIntent().getExtras().getString("Comida");
		
		/*Se crea el intent correspondiente a esta notificación*/
		Intent intent = new Intent(this, AlarmDetails.class);
		// Tapping the notification opens AlarmDetails with the same id, so it can cancel exactly
		// this notification.
		intent.putExtra("NotifyID", notifyID);
		
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		/*Se obtiene el gestor de notificaciones del Manager*/
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		/*Se crea la notificación con todos los campos necesarios*/
		Notification notification = new Notification(R.drawable.appleicon, "Hora de " + comida, System.currentTimeMillis());
		// The pattern alternates off and on in milliseconds: wait 100, vibrate 250, pause 100,
		// vibrate 500.
		notification.vibrate = new long[] { 100, 250, 100, 500};
		notification.contentIntent = pIntent;
		
		/*Se emite la notificación*/
		mNotificationManager.notify(notifyID, notification);
		
		/*Se cierra la actividad*/
		finish();
	}

}
