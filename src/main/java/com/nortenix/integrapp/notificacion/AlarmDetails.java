package com.nortenix.integrapp.notificacion;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.nortenix.integrapp.R;

/*Cancela la notificación del tiempo de comida indicada y se cierra*/
public class AlarmDetails extends Activity {

	/*Recibe únicamente el identificador de la notificación como parámetro*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opened from the notification posted by DisplayNotification. A missing NotifyID int extra
		// reads as 0.
		super.onCreate(savedInstanceState);

		/*Genera el layout de la actividad*/
		setContentView(R.layout.alarmdetails);
		
		/*Se obtiene la información de la notificación*/
		int notifyID = getIntent().getExtras().getInt("NotifyID");
		
		/*Se obtiene el gestor de notificaciones*/
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		/*Se cancela la notificación a partir de su id*/
		mNotificationManager.cancel(notifyID);
		
		/*Se cierra la actividad*/
		finish();
	}
}
