/*
 * Runs one server sync on a background thread, chosen by taskType, with a non-cancelable progress
 * dialog shown from onPreExecute until onPostExecute dismisses it. doInBackground sends the email
 * task types to checkEmailExists, "alimentos" to sendPatientData, "peso" to fetchWeight and "logo"
 * to fetchLogo. Each of these posts JSON through WebClient and either saves the reply in the
 * "Integra Prefs" SharedPreferences or passes it to the hosting activity. sendPatientData uploads
 * the diary and created recipes, then applies config, portion limits, images, appointment and
 * medication alarms from the reply. Alarms use fixed request codes so a later sync can rebuild and
 * cancel them.
 */
package app.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nortenix.integrapp.config.SuscribeActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.CodeActivity;
import com.nortenix.listeners.AlarmReceiverCita;
import com.nortenix.listeners.AlarmReceiverMed;
import com.nortenix.listeners.AlarmReceiverNtf;

import app.config.ContentTables;
import app.diary.FoodEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The Activity given to the constructor must fit the task type, because results are delivered by
 * casting context. "email" needs a CodeActivity and "suscripcion" a SuscribeActivity.
 * "emailNoEmail", "alimentos" and "peso" need a RegisterChooser.
 */
public class SyncTask extends AsyncTask<Object, Void, String> {

	FragmentManager fragmentManager;

	/**
	 * Holds the constructing Activity, which supplies SharedPreferences, the alarm service and the
	 * callback target.
	 */
	private Context context;
	private ProgressDialog progressDialog;

	/**
	 * Picks the branch in onPreExecute, doInBackground and onPostExecute. A value no branch
	 * handles, such as "savechats", does no background work and only shows and then dismisses the
	 * dialog.
	 */
	String taskType;
	String result;
	/**
	 * Set by checkEmailExists from the reply's "emailNut", and reset to "" when the reply has no
	 * "existe" key or the request fails.
	 */
	String nutEmail;
	String[] foodLimits;

	JSONArray foodList = new JSONArray();
	JSONArray mealList = new JSONArray();
	private String foodName;
	/**
	 * Copied from params[6] for "alimentos"; 1 or more makes onPostExecute show the graphic for
	 * foodName. It starts at 0, so a failure before the copy leaves the graphic unshown.
	 */
	private int action;

	public SyncTask(Activity activity, FragmentManager fManager,
			String taskType) {
		this.context = activity;
		this.taskType = taskType;
		this.fragmentManager = fManager;

		// The dialog is only created here; onPreExecute shows it when the task is executed.
		progressDialog = new ProgressDialog(context);
		foodLimits = new String[8];
		action = 0;
	}

	/**
	 * Posts the email to /mobile/logo and saves the logo, link, avatar and nutritionist note from
	 * the reply. Each field is optional, and a missing name becomes "", which saveImages takes as
	 * a request to clear that image. Any exception ends the remaining steps silently, so a failure
	 * after saveNutritionist keeps only the note.
	 */
	private void fetchLogo(String email) {

		try {
			String baseUrl = ContentTables.baseUrl + "/mobile/logo";

			JSONObject parent = new JSONObject();
			parent.put("email", email);

			String json = WebClient.postJson(baseUrl, parent);

			JSONObject jsonResponse = WebClient.parseJson(json);

			String logoNombre = "";
			Bitmap logoImage = null;
			if (jsonResponse.has("logo")){
				logoNombre = jsonResponse.getString("logo");
				logoImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/logos/"+logoNombre);

			}

			String url = "";
			if (jsonResponse.has("url")){
				url = jsonResponse.getString("url");
			}

			String avatarNombre = "";
			Bitmap avatarImage = null;
			if (jsonResponse.has("avatar")){
				avatarNombre = jsonResponse.getString("avatar");
				avatarImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/avatar/"+avatarNombre);
			}

			if (jsonResponse.has("miNut")) {
				saveNutritionist(jsonResponse.getString("miNut"));
			}

			// Passing "logo" means saveImages never takes its early return for this caller.
			saveImages(logoImage, logoNombre, avatarImage, avatarNombre, url, "logo");
		}
		catch (Exception e) {
			//Do nothing
		}
	}

	/**
	 * Rebuilds the PendingIntent that scheduleMedication armed for a slot and cancels its alarm.
	 * Extras take no part in PendingIntent matching, so only the receiver class and the request
	 * code must agree with the armed one. Example: slot 2 with flag 1 rebuilds code 902 on
	 * AlarmReceiverNtf.
	 */
	private void cancelNotification(int notificationId, int pendingFlag) {
		Bundle bundle = new Bundle();
		bundle.putInt("nMed", notificationId);
		bundle.putInt("textMed", notificationId);

		// A zero flag matches the repeating medication alarm (AlarmReceiverMed, codes from 800),
		// any other flag the notification alarm (AlarmReceiverNtf, codes from 900).
		int requestCode = notificationId + (pendingFlag == 0 ? 800 : 900);
		Intent notAlarmIntent;
		notAlarmIntent = new Intent(context, pendingFlag == 0 ? AlarmReceiverMed.class : AlarmReceiverNtf.class);
		notAlarmIntent.putExtras(bundle);
		PendingIntent notAlarmPendingIntent;
		// From API 31 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
		// on those versions; the same split recurs wherever alarms are built below.
		if (Build.VERSION.SDK_INT >= 31) {
			notAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode,
					notAlarmIntent, PendingIntent.FLAG_IMMUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			notAlarmPendingIntent = PendingIntent.getBroadcast(context, requestCode,
					notAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		AlarmManager notAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notAlarmManager.cancel(notAlarmPendingIntent);
	}

	/**
	 * Copies server feature switches, meal labels and the four extra-function buttons into
	 * preferences. Integer flags become booleans by comparing with 1, so 2 or -1 count as off.
	 * Keys are read in order, and a missing or mistyped key stops the copy, but commit still runs:
	 * keys written before it are saved and later ones keep their old values.
	 */
	private void saveConfig(JSONObject jsonConf) {
		SharedPreferences mySettings = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		try {
			// misc
			editor.putBoolean( "appHabitos", jsonConf.getInt("habitos") == 1 );
			editor.putBoolean( "appMedidas", jsonConf.getInt("medidas") == 1 );
			editor.putBoolean( "appRecompensas", jsonConf.getInt("recompensas") == 1 );
			editor.putBoolean( "appPlannutricional", jsonConf.getInt("plannutricional") == 1 );
			editor.putBoolean( "appComida", jsonConf.getInt("comida") == 1 );

			editor.putBoolean( "appPagos", jsonConf.getInt("pagos") == 1 );
			editor.putString( "appPagosUrl", jsonConf.getString("pagosUrl"));

			editor.putString( "desayuno", jsonConf.getString("desayuno"));
			editor.putString( "bocadillo1", jsonConf.getString("bocadillo1"));
			// The preference "comida" is filled from the server key "comidas"; the server key
			// "comida" feeds appComida instead.
			editor.putString( "comida", jsonConf.getString("comidas"));
			editor.putString( "bocadillo2", jsonConf.getString("bocadillo2"));
			editor.putString( "cena", jsonConf.getString("cena"));

			// funciones extra
			editor.putBoolean( "funcionesExtras", jsonConf.getInt("funExtra") == 1);
			editor.putBoolean( "funExtraBnt1", jsonConf.getInt("fun1") == 1);
			editor.putBoolean( "funExtraBnt2", jsonConf.getInt("fun2") == 1);
			editor.putBoolean( "funExtraBnt3", jsonConf.getInt("fun3") == 1);
			editor.putBoolean( "funExtraBnt4", jsonConf.getInt("fun4") == 1);

			editor.putString( "funExtraUrl1", jsonConf.getString("urlfun1"));
			editor.putString( "funExtraUrl2", jsonConf.getString("urlfun2"));
			editor.putString( "funExtraUrl3", jsonConf.getString("urlfun3"));
			editor.putString( "funExtraUrl4", jsonConf.getString("urlfun4"));

			editor.putInt( "funExtraIcn1", jsonConf.getInt("btnfun1"));
			editor.putInt( "funExtraIcn2", jsonConf.getInt("btnfun2"));
			editor.putInt( "funExtraIcn3", jsonConf.getInt("btnfun3"));
			editor.putInt( "funExtraIcn4", jsonConf.getInt("btnfun4"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		editor.commit();
	}

	/**
	 * Joins each element's string form with commas into "intechange" and drops the trailing comma:
	 * [3, 5] becomes "3,5", and an empty array gives "".
	 */
	private void saveExchanges(JSONArray exchanges) {
		SharedPreferences mySettings = context.getSharedPreferences(
				"Integra Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		String data="";
		try {
			for(int i=0;i<exchanges.length();i++){
				data += exchanges.get(i).toString()+",";
			}
		} catch (JSONException e) {
		}

		if (data.isEmpty())
			editor.putString("intechange", "");
		else
			editor.putString("intechange", data.substring(0, data.length() - 1));

		editor.commit();
	}

	/**
	 * Each element overwrites the same four keys, so the last element wins, and boolCal ends true
	 * only if that last one parsed. An element missing a key blanks all four and sets boolCal
	 * false, though a later valid element restores them. An empty array sets boolCal false and
	 * leaves the old values.
	 */
	private void saveCalories(JSONArray calories) {
		SharedPreferences mySettings = context.getSharedPreferences(
				"Integra Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		editor.putBoolean("boolCal", false);
		JSONObject jsonCalories = null;
		for (int i = 0; i < calories.length(); i++) {
			try {
				jsonCalories = calories.getJSONObject(i);

				editor.putString("kcal", jsonCalories.getString("kcal"));
				editor.putString("porHCO", jsonCalories.getString("porHCO"));
				editor.putString("porLip", jsonCalories.getString("porLip"));
				editor.putString("porPro", jsonCalories.getString("porPro"));

				editor.putBoolean("boolCal", true);

			} catch (JSONException e) {

				editor.putString("kcal", "");
				editor.putString("porHCO", "");
				editor.putString("porLip", "");
				editor.putString("porPro", "");

				editor.putBoolean("boolCal", false);
			}

		}

		editor.commit();
	}

	//Save logo and avatar
	private void saveImages(Bitmap logoIn, String nombreLogo, Bitmap avatarIn,
							String nombreAvatar, String url, String where) {

		SharedPreferences mySettings = context.getSharedPreferences("Integra Prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		// checkEmailExists writes nutriologoEmail only after calling here, so the value read now
		// is the one stored by an earlier run.
		String nutiEmail = mySettings.getString("nutriologoEmail", "");
		String userIntegra = mySettings.getString("userIntegra", "");

		// For every caller except "logo", nothing changes when a nutritionist email is stored and
		// userIntegra is exactly "NoEMAIL"; all three conditions must hold for the skip.
		if (!where.equals("logo") && !nutiEmail.equals("") && userIntegra.equals("NoEMAIL")) {
			return;
		}

		//Save Logo
		if (nombreLogo.equals("")) {
			// An empty name clears the name, the image and the link together; the link is stored
			// only alongside a downloaded logo.
			editor.putString("logo", "");
			editor.putString("image_data", "");
			editor.putString("url", "");
		}
		// A logo whose image could not be downloaded keeps the stored one.
		else if (logoIn != null) {

			// PNG is lossless, so Bitmap.compress ignores the quality of 10 and the full image is
			// kept as Base64 text; DEFAULT inserts line breaks into that text.
			final int COMPRESSION_QUALITY = 10;
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			logoIn.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
					byteArrayBitmapStream);
			byte[] b = byteArrayBitmapStream.toByteArray();
			String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

			editor.putString("logo", nombreLogo);
			editor.putString("image_data", encodedImage);
			editor.putString("url", url);
		}

		//Save Avatar
		if (nombreAvatar.equals("")) {
			// The avatar follows the same rules as the logo but has no link of its own.
			editor.putString("avatar", "");
			editor.putString("image_avatar", "");
		}
		else if (avatarIn != null) {

			final int COMPRESSION_QUALITY = 10;
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			avatarIn.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY,
					byteArrayBitmapStream);
			byte[] b = byteArrayBitmapStream.toByteArray();
			String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

			editor.putString("avatar", nombreAvatar);
			editor.putString("image_avatar", encodedImage);
		}


		editor.commit();
	}


	/**
	 * Stores the medication entries as four parallel comma lists under medText, medFecha, medHora
	 * and medCada. pending must be at least as long as days, because it is indexed with the same
	 * counter.
	 */
	private void saveMedication(String[] medication, String[] days,
			String[] schedule, String[] repeat, int[] pending) {
		SharedPreferences mySettings = context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		// The leading and trailing commas are removed below. Entries "A" and "B" are stored as
		// "A,B". With no entries, or null input, each key is stored as "".
		String tempMed = ",", tempDay = ",", tempSch = ",", tempRep = ",";
		if (days != null) {

			for (int a=0; a < days.length; a++) {
				// Entries with a non-zero flag are one-time reminders; they are left out of the
				// stored lists but scheduleMedication still arms them.
				if (pending[a] == 0) {
					tempMed += medication[a] + ",";
					tempDay += days[a] + ",";
					tempSch += schedule[a] + ",";
					tempRep += repeat[a] + ",";
				}
			}
		}
		editor.putString("medText", tempMed.replaceAll("^,|,$", ""));
		editor.putString("medFecha", tempDay.replaceAll("^,|,$", ""));
		editor.putString("medHora", tempSch.replaceAll("^,|,$", ""));
		editor.putString("medCada", tempRep.replaceAll("^,|,$", ""));

		editor.commit();
	}

	/**
	 * Parses each medication object into parallel arrays, stores the repeating ones through
	 * saveMedication, then cancels and re-arms one alarm per index. The text is "accion
	 * descripcion", "primera" is the first time as hours:minutes, and "cada" is the repeat in
	 * hours. If parsing throws, nothing is saved and the arrays keep only what was filled before
	 * the failure.
	 */
	private void scheduleMedication(JSONArray medicamento) {
		int count = medicamento.length();
		// An empty array clears all four stored medication lists; the alarms are still cancelled
		// below and none is armed.
		if (count == 0) {
			saveMedication(null, null, null, null, null);
		}
		String[] medication = new String[count];
		String[] days = new String[count];
		String[] schedule = new String[count];
		String[] repeat = new String[count];
		int[] pending = new int[count];

		JSONObject jsonMedicamento;
		try {
			for (int i=0; i < count; i++) {

				jsonMedicamento = medicamento.getJSONObject(i);
				medication[i] = jsonMedicamento.getString("accion") + " "
						+ jsonMedicamento.getString("descripcion");
				days[i] = jsonMedicamento.getString("fecha");
				schedule[i] = jsonMedicamento.getString("primera");
				repeat[i] = jsonMedicamento.getString("cada");
				pending[i] = jsonMedicamento.getInt("ntfc");

			}

			saveMedication(medication, days, schedule, repeat, pending);
		}
		catch (JSONException e) {
		}

		// These loops always clear the first three slots of both ranges: codes 800 to 802 and
		// 900 to 902.
		for (int i = 0; i < 3; i++) {
			cancelNotification(i, 0);
		}

		for (int i = 0; i < 3; i++) {
			cancelNotification(i, 1);
		}

		// Each slot is cleared in the same range it is about to be armed in, so
		// FLAG_UPDATE_CURRENT and the new alarm replace the old one cleanly.
		for (int a=0; a < count; a++) {
			cancelNotification(a, pending[a]);
		}

		if (count > 0) {

			Intent alarmIntent;

			for (int a=0; a < count; a++) {

				Bundle bundle = new Bundle();
				// The extras carry the slot index and text to the receiver; they do not tell
				// pending intents apart.
				bundle.putInt("nMed", a);
				bundle.putString("textMed", medication[a]);

				Calendar first = Calendar.getInstance();
				// A "primera" of "08:30" gives hora 8 and minutos 30; a value without a colon
				// throws here.
				int hora = Integer.valueOf(schedule[a].split(":")[0]);
				int minutos = Integer.valueOf(schedule[a].split(":")[1]);
				int horaRep = Integer.valueOf(repeat[a]);
				// Hours to milliseconds: a "cada" of 8 gives 8 × 3,600,000 = 28,800,000.
				long repItvl = horaRep * 60 * 60 * 1000;

				first.set(Calendar.HOUR_OF_DAY, hora);
				first.set(Calendar.MINUTE, minutos);
				first.set(Calendar.SECOND, 0);
				first.set(Calendar.MILLISECOND, 0);
				// Example: at 14:30 with primera 08:00 and cada 8, today's 08:00 is past, so the
				// loop below moves to 16:00; with cada 0 it moves to 08:00 the next day. A time
				// equal to now is kept.
				long now = System.currentTimeMillis();
				long diff = now - first.getTimeInMillis();

				// Advance the first alarm past the current time; with no interval, to the next day
				while(diff > 0) {

					first.add(Calendar.HOUR, horaRep > 0 ? horaRep : 24);
					diff = now - first.getTimeInMillis();
				}

				// A zero flag arms a repeating alarm on AlarmReceiverMed with request code a+800.
				// Any other value arms a single alarm on AlarmReceiverNtf with code a+900.
				// cancelNotification clears either range by the same flag.
				if (pending[a] == 0) {

					alarmIntent = new Intent(context, AlarmReceiverMed.class);
					alarmIntent.putExtras(bundle);
					PendingIntent alarmPendingIntent;
					if (Build.VERSION.SDK_INT >= 31) {
						alarmPendingIntent = PendingIntent.getBroadcast(
								context, a + 800, alarmIntent,
								PendingIntent.FLAG_IMMUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
					}
					else {
						alarmPendingIntent = PendingIntent.getBroadcast(
								context, a + 800, alarmIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// setInexactRepeating lets the system shift deliveries, so reminders can
					// arrive later than the computed times.
					alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(),
							repItvl, alarmPendingIntent);
				}
				else {

					alarmIntent = new Intent(context, AlarmReceiverNtf.class);
					alarmIntent.putExtras(bundle);
					PendingIntent alarmPendingIntent;
					if (Build.VERSION.SDK_INT >= 31) {
						alarmPendingIntent = PendingIntent.getBroadcast(
								context, a + 900, alarmIntent,
								PendingIntent.FLAG_IMMUTABLE  | PendingIntent.FLAG_UPDATE_CURRENT);
					}
					else {
						alarmPendingIntent = PendingIntent.getBroadcast(
								context, a + 900, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}

					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// set arms a single delivery that does not repeat.
					alarmManager.set(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), alarmPendingIntent);
				}
			}
		}
	}

	/**
	 * Overwrites "miNut" with the given text, replacing any earlier note.
	 */
	private void saveNutritionist(String nutNote) {
		SharedPreferences mySettings = context.getSharedPreferences("Integra Prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		editor.putString("miNut", nutNote);
		editor.commit();
	}

	/**
	 * A null calendar does nothing. Request code 791 is fixed, so each call replaces the previous
	 * appointment alarm, and setAndAllowWhileIdle lets it fire while the device is in Doze.
	 */
	private void scheduleAppointment(Calendar calDate) {
		Intent alarmCitaIntent;
		PendingIntent alarmCitaPendingIntent;
		AlarmManager alarmCitaManager;

		if (calDate != null) {
			alarmCitaIntent = new Intent(context, AlarmReceiverCita.class);
			if (Build.VERSION.SDK_INT >= 31) {
				alarmCitaPendingIntent = PendingIntent.getBroadcast(context, 791, alarmCitaIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else {
				alarmCitaPendingIntent = PendingIntent.getBroadcast(context, 791, alarmCitaIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			alarmCitaManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmCitaManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
					calDate.getTimeInMillis(), alarmCitaPendingIntent);
		}
	}


	/**
	 * Uploads the profile, the diary and the created recipes to /mobile/paciente in one request,
	 * then applies every optional section of the reply, mostly through RegisterChooser methods, so
	 * context must be a RegisterChooser. Returns true only when every step completes. A
	 * JSONException returns false with earlier sections already saved. Any other exception, such
	 * as a ClassCastException or an unparseable number, dismisses the dialog and returns false.
	 */
	public boolean sendPatientData(String name, String fecha,
			String altura, String genero, String peso, String email, String token) {
try {
		String baseUrl = ContentTables.baseUrl + "/mobile/paciente";

		JSONObject dataIn = new JSONObject();
		dataIn.put("email", email);
		dataIn.put("nombre", name);
		dataIn.put("fechaNa", fecha);
		dataIn.put("estatura", altura);
		dataIn.put("genero", genero);
		dataIn.put("peso", peso);
		dataIn.put("token", token);


		//Send Diet
		JSONArray jsonDiet = new JSONArray();

		//Send Recipes
		JSONArray jsonRecipeCreated = loadRecentMeals();

		JSONObject jsonRequest = new JSONObject();

		// Walks the static RegisterChooser.mealLists over 5 by 3 slots and sends only entries
		// flagged isFromDatabase. Food type -1 marks a created dish, which buildFoodEntries
		// expands into its ingredients; any other entry becomes one object.
		for (int i = 0; i < 5; i++) {

			for (int j = 0; j < 3; j++) {

				for (FoodEntry foodEntry : RegisterChooser.mealLists[i][j]) {

					if (foodEntry.isFromDatabase()) {

						if (foodEntry.getFoodType() == -1) {

							//Send Meal
							JSONArray createdDiet = buildFoodEntries(foodEntry, foodEntry.getQuantity());
							for (int k = 0; k < createdDiet.length(); k++) {
								jsonDiet.put(createdDiet.get(k));
							}
						}
						else {

							JSONObject jsonAux = new JSONObject();
							jsonAux.put("alimento", foodEntry.getFoodName());
							jsonAux.put("cantidad", foodEntry.getQuantity());
							jsonAux.put("tipoAlimento", foodEntry.getFoodType());
							jsonAux.put("liquido", foodEntry.getLiquid());
							jsonAux.put("comida", foodEntry.getMeal());
							jsonAux.put("fecha", foodEntry.getDate());

							JSONArray mapAlimento = new JSONArray();

							Map<Integer, List<Double>> mapFood = foodEntry.getEquivalents();

							// Each equivalent in each list becomes its own pair, all carrying the
							// entry's quantity: {2: [0.5, 1.0]} yields two objects for type 2,
							// with 0.5 and 1.0.
							for(Integer exId : mapFood.keySet()) {

								for (Double equivalente : mapFood.get(exId)) {

									JSONObject jsonPar = new JSONObject();
									jsonPar.put("tipoAlimento", exId);
									jsonPar.put("equivalente", equivalente);
									jsonPar.put("cantidad", foodEntry.getQuantity());

									mapAlimento.put(jsonPar);
								}
							}

							jsonAux.put("mapAlimento", mapAlimento);

							jsonDiet.put(jsonAux);
						}
					}
				}
			}
		}

		jsonRequest.put("datosPacientes", dataIn);
		jsonRequest.put("comidas", jsonDiet);
		jsonRequest.put("platillosCreados", jsonRecipeCreated);

		String json = WebClient.postJson(baseUrl, jsonRequest);

		JSONObject jsonResponse = WebClient.parseJson(json);

		try {

			if (jsonResponse.has("dietasPac")) {
				JSONArray jsonDietas = jsonResponse.getJSONArray("dietasPac");
				((RegisterChooser)context).guardarDietas(jsonDietas);
			}

			if (jsonResponse.has("conf")) {
				JSONObject jsonConf = jsonResponse.getJSONObject("conf");
				saveConfig(jsonConf);
			}

			if (jsonResponse.has("maxFood")) {
				// The eight limits go to savePortionConfig in the fixed order from OrigenAnimal to
				// Azucares. An empty object skips the update. A missing key returns false through
				// the JSONException path, and a non-numeric value returns false through the outer
				// catch.
				Float[] foodLimitValues = new Float[8];

				JSONObject maxFood = jsonResponse.getJSONObject("maxFood");

				if (maxFood.length() > 0) {

					foodLimitValues[0] = Float.valueOf(maxFood.getString("OrigenAnimal"));
					foodLimitValues[1] = Float.valueOf(maxFood.getString("Verduras"));
					foodLimitValues[2] = Float.valueOf(maxFood.getString("Frutas"));
					foodLimitValues[3] = Float.valueOf(maxFood.getString("Leguminosas"));
					foodLimitValues[4] = Float.valueOf(maxFood.getString("Cereales"));
					foodLimitValues[5] = Float.valueOf(maxFood.getString("Lacteos"));
					foodLimitValues[6] = Float.valueOf(maxFood.getString("Grasas"));
					foodLimitValues[7] = Float.valueOf(maxFood.getString("Azucares"));

					((RegisterChooser)context).savePortionConfig(foodLimitValues);
				}
			}

			if (jsonResponse.has("remainDays")) {
				Integer remainingDays = jsonResponse.getInt("remainDays");
				((RegisterChooser)context).guardaDiasGratis(remainingDays);
			}

			if (jsonResponse.has("miNut")) {
				String miNut = jsonResponse.getString("miNut");
				// A reply carrying "miNut" must also carry idNut and isStudent, or the method
				// returns false.
				Integer idNut = jsonResponse.getInt("idNut");
				Integer isStudent = jsonResponse.getInt("isStudent");

				((RegisterChooser)context).guardaNota(miNut);
				((RegisterChooser)context).guardaNutriologo(idNut, isStudent);
			}

			if (jsonResponse.has("chat")) {
				// Any non-zero "chat" enables it, and "cel" must come with it.
				boolean chat = jsonResponse.getInt("chat") != 0;
				String cel = jsonResponse.getString("cel");

				((RegisterChooser)context).setFCMData(chat, cel);
			}

			if (jsonResponse.has("isDietaLibre")) {
				boolean isDietaLibre = jsonResponse.getInt("isDietaLibre") != 0;
				JSONArray dLibre = jsonResponse.getJSONArray("dLibre");

				((RegisterChooser)context).saveFreeDiet(isDietaLibre, dLibre);
			}

			//Read logo and avatar
			String logoNombre = "";
			Bitmap logoImage = null;
			if (jsonResponse.has("logo")) {
				logoNombre = jsonResponse.getString("logo");
				logoImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/logos/"+logoNombre);
			}

			String url = "";
			if (jsonResponse.has("url")) {
				url = jsonResponse.getString("url");
			}

			String avatarNombre = "";
			Bitmap avatarImage = null;
			if (jsonResponse.has("avatar")) {
				avatarNombre = jsonResponse.getString("avatar");
				avatarImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/avatar/"+avatarNombre);
			}
			// Passing "alimentos" means saveImages skips the update when a nutritionist email is
			// stored and userIntegra is "NoEMAIL".
			saveImages(logoImage, logoNombre, avatarImage, avatarNombre, url, "alimentos");


			if (jsonResponse.has("cita")) {

				String fechaCita = jsonResponse.getString("cita");
				String horaCita = jsonResponse.getString("chora");
				if (fechaCita.equals("")) {
					clearMedicalPrefs();
				}
				else {

					Calendar calendar = Calendar.getInstance();


					// "cita" is split on "-" into year, month and day, and "chora" is split on
					// ":"; only its hour is used, and minutes and seconds are zeroed.
					String ano = fechaCita.split("-")[0];
					String mes = fechaCita.split("-")[1];
					String dia = fechaCita.split("-")[2];
					String hora = horaCita.split(":")[0];


					calendar.set(Calendar.YEAR, Integer.valueOf(ano));
					// Calendar months start at 0, so a month of 3 becomes index 2.
					calendar.set(Calendar.MONTH, Integer.valueOf(mes)-1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dia));
					calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora));
					Log.e("Hora",""+Integer.valueOf(hora));
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					// Remind one day before the appointment
					calendar.add(Calendar.DAY_OF_MONTH, -1);

					// saveMedicalSchedule returns true only when the date differs from the stored
					// one, so a repeat sync with the same appointment does not re-arm the alarm.
					// clearMedicalPrefs removes the stored date, which lets the next appointment
					// arm again.
					if (saveMedicalSchedule(Integer.valueOf(ano), Integer.valueOf(mes),
							Integer.valueOf(dia), horaCita)) {
						scheduleAppointment(calendar);
					}
				}
			}
			else {
				// A reply without "cita" clears the stored appointment data, the same as an empty
				// date.
				clearMedicalPrefs();
			}

			if (jsonResponse.has("medicamento")) {
				scheduleMedication(jsonResponse.getJSONArray("medicamento"));
			}

			// This branch also reads "conf". A JSONException at any step returns false, but
			// everything saved before that step stays persisted.
			if (jsonResponse.has("peso")){
				JSONArray pesos = jsonResponse.getJSONArray("peso");
				JSONObject conf = jsonResponse.getJSONObject("conf");

				((RegisterChooser)context).guarda2GPesos(pesos, conf);
			}

			if (jsonResponse.has("intercambios")) {
				JSONArray exchanges = jsonResponse.getJSONArray("intercambios");

				saveExchanges(exchanges);
			}

			if (jsonResponse.has("kcal")) {
				JSONArray kcal = jsonResponse.getJSONArray("kcal");
				// The kcal section also requires regKcal, regKCal1 and regKCal2; if any is
				// missing, the method returns false before saveCalories runs.
				JSONArray regKcal = jsonResponse.getJSONArray("regKcal");
				JSONArray regKCal1 = jsonResponse.getJSONArray("regKCal1");
				JSONArray regKCal2 = jsonResponse.getJSONArray("regKCal2");

				saveCalories(kcal);

				((RegisterChooser)context).fillNt(regKcal, regKCal1, regKCal2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("ex",e.getMessage());
			return false;
		}
		return true;
	} catch (Exception e) {
			// This path also covers failures while the request is being built, in which case
			// nothing was sent.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			System.out.println("Exception: " + e.getMessage());
			Log.e("ERROR", e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Putting null removes a key, so the next saveMedicalSchedule finds no Medical0 and treats any
	 * date as new.
	 */
	protected void clearMedicalPrefs() {
		SharedPreferences mySettings = context.getSharedPreferences(
				"Integra Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		editor.putString("MedicalHour", null);
		editor.putString("MedicalDate", null);
		editor.putString("Medical0", null);
		editor.commit();
	}

	/**
	 * For "alimentos", params holds name, fecha, height, gender, weight and email at 0 to 5, the
	 * action Integer at 6, the food name at 7 and the token at 8. The email task types return
	 * checkEmailExists's int as text, which onPostExecute parses back. Any exception, such as a
	 * missing or mistyped parameter, is printed and null is returned.
	 */
	@Override
	protected String doInBackground(Object... params) {
		try {
			if (taskType.equals("email") || taskType.equals("suscripcion") || taskType.equals("emailNoEmail")) {
				String response = "" + checkEmailExists((String) params[0]);//Checamos existencia de email en linea
				return response;
			}
			else if (taskType.equals("alimentos")) {

				// The cast from Object to int unboxes, so params[6] must be an Integer. It is read
				// before the upload, so onPostExecute sees it even if the upload fails.
				action = (int) params[6];
				foodName = (String) params[7];

				//Enviamos y guardamos la configuracion de la dieta
				sendPatientData((String) params[0],
						(String) params[1], (String) params[2], (String) params[3],
						(String) params[4], (String) params[5], (String) params[8]);

				return result;

			}
			else if (taskType.equals("peso")) {

				fetchWeight((String) params[0]);

				return result;
			}
			else if (taskType.equals("logo")) {

				fetchLogo((String) params[0]);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the server's "existe" integer, or -1 when the reply lacks that key or anything
	 * fails. When the reply names a nutritionist, that email, the logo, the link and the avatar
	 * are stored before "existe" is read, so they stay saved even if reading it then fails.
	 */
	public int checkEmailExists(String emailUser){
		try {

			String baseUrl = ContentTables.baseUrl + "/mobile/existe";
			JSONObject dataIn = new JSONObject();
			dataIn.put("email", emailUser);
			String json = WebClient.postJson(baseUrl, dataIn);

			JSONObject jsonResponse = WebClient.parseJson(json);

			if(jsonResponse.has("existe")){

				if(jsonResponse.has("emailNut")){
					nutEmail = jsonResponse.getString("emailNut");

					String logoNombre = "";
					Bitmap logoImage = null;
					if (jsonResponse.has("logo")) {
						logoNombre = jsonResponse.getString("logo");
						logoImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/logos/"+logoNombre);
					}

					String url = "";
					if (jsonResponse.has("url")) {
						url = jsonResponse.getString("url");
					}

					String avatarNombre = "";
					Bitmap avatarImage = null;
					if (jsonResponse.has("avatar")) {
						avatarNombre = jsonResponse.getString("avatar");
						avatarImage = WebClient.downloadBitmap(ContentTables.baseUrl + "/media/avatar/"+avatarNombre);
					}
					// saveImages runs before nutriologoEmail is written, so its skip check sees
					// the email stored by an earlier run.
					saveImages(logoImage, logoNombre, avatarImage, avatarNombre, url, "email");
					context.getSharedPreferences("Integra Prefs", Context.MODE_PRIVATE).edit().putString("nutriologoEmail", nutEmail).commit();
				}
				int existInt = jsonResponse.getInt("existe");
				return existInt;
			}else
			{
				nutEmail = "";
				return -1;
			}


		} catch (Exception e) {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			e.printStackTrace();
			nutEmail = "";
			return -1;
		}
	}



	/**
	 * Expands a created dish into ingredient objects through FoodEntry.Companion.searchFoods and
	 * skips nested dishes (type -1). Each ingredient amount, both at top level and in each
	 * equivalent pair, is multiplied by porcion: 50 with porcion 2 becomes 100. Meal and date come
	 * from the dish, not the ingredient. An exception ends the loop and returns the objects built
	 * so far.
	 */
	public JSONArray buildFoodEntries (FoodEntry foodEntry, float porcion) {

		JSONArray foodArray = new JSONArray();
		JSONArray mapAlimento;

		JSONObject jsonFood;

		List<FoodEntry> foodList = FoodEntry.Companion.searchFoods(foodEntry.getFoodName(), porcion);

		try {

			for (FoodEntry foodItem : foodList) {

				if (foodItem.getFoodType() == -1) {
					continue;
				}
				JSONObject jsonAux = new JSONObject();
				jsonAux.put("alimento", foodItem.getFoodName());
				jsonAux.put("cantidad", foodItem.getQuantity()*porcion);
				jsonAux.put("tipoAlimento", foodItem.getFoodType());
				jsonAux.put("liquido", foodItem.getLiquid());
				jsonAux.put("comida", foodEntry.getMeal());
				jsonAux.put("fecha", foodEntry.getDate());

				mapAlimento = new JSONArray();

				Map<Integer, List<Double>> mapFood = foodItem.getEquivalents();

				for(Integer exId : mapFood.keySet()) {

					for (Double equivalente : mapFood.get(exId)) {

						jsonFood = new JSONObject();
						jsonFood.put("tipoAlimento", exId);
						jsonFood.put("equivalente", equivalente);
						jsonFood.put("cantidad", foodItem.getQuantity()*porcion);

						mapAlimento.put(jsonFood);
					}
				}

				jsonAux.put("mapAlimento",mapAlimento);
				foodArray.put(jsonAux);
			}
		}
		catch (Exception e) {

			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}

		return foodArray;
	}

	/**
	 * Builds one object per distinct NewMealName in the local NewIngredientsFood table and
	 * resolves its ingredients through searchFoods with the Cantidad of one row from that name's
	 * group. Unlike buildFoodEntries, amounts are not multiplied and equivalent pairs carry no
	 * cantidad. On an exception the meals built so far are returned, and the cursor is still
	 * closed.
	 */
	public JSONArray loadRecentMeals() {

		JSONArray recentMeals = new JSONArray();
		JSONObject jsonFood;
		JSONArray listIngredient;

		Cursor cursor = RegisterChooser.database.rawQuery("SELECT NewMealName, Cantidad FROM NewIngredientsFood GROUP BY NewMealName", null);

		try {

			while (cursor.moveToNext()) {

				JSONObject jsonAux = new JSONObject();
				String nombre = cursor.getString(0);
				jsonAux.put("Nombre", nombre);

				float porcion = cursor.getFloat(1);

				List<FoodEntry> foodList = FoodEntry.Companion.searchFoods(nombre, porcion);

				listIngredient = new JSONArray();

				for (FoodEntry foodItem : foodList) {

					if (foodItem.getFoodType() == -1) {
						continue;
					}

					jsonFood = new JSONObject();
					jsonFood.put("alimento", foodItem.getFoodName());
					jsonFood.put("cantidad", foodItem.getQuantity());
					jsonFood.put("tipoAlimento", foodItem.getFoodType());
					jsonFood.put("liquido", foodItem.getLiquid());

					JSONArray mapAlimento = new JSONArray();

					Map<Integer, List<Double>> mapFood = foodItem.getEquivalents();

					for (Integer exId : mapFood.keySet()) {

						for (Double equivalente : mapFood.get(exId)) {

							JSONObject jsonEx = new JSONObject();
							jsonEx.put("tipoAlimento", exId);
							jsonEx.put("equivalente", equivalente);

							mapAlimento.put(jsonEx);
						}
					}

					jsonFood.put("mapAlimento", mapAlimento);

					listIngredient.put(jsonFood);
				}

				jsonAux.put("ingredientes", listIngredient);

				recentMeals.put(jsonAux);
			}
		}
		catch(Exception e) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}

		cursor.close();

		return recentMeals;
	}

	/**
	 * Runs on the UI thread with doInBackground's return value. The email branches parse that
	 * value as an int, so a null from a failed background step throws; the catch below then only
	 * dismisses the dialog, and no activity callback is made.
	 */
	@Override
	protected void onPostExecute(String strFromDoInBg) {
		try{
		
		if(taskType.equals("email")){
			int email_not_existe = Integer.parseInt(strFromDoInBg);
			((CodeActivity) context).activateSubscription(email_not_existe);
		}
		else if (taskType.equals("emailNoEmail")) {
			int email_not_existe = Integer.parseInt(strFromDoInBg);
			((RegisterChooser) context).activaPeriodo(email_not_existe);
		}
		else if(taskType.equals("suscripcion")){
			
		    int email_not_existe = Integer.parseInt(strFromDoInBg);
			((SuscribeActivity)context).activate(email_not_existe);

		}
		else if (taskType.equals("alimentos")) {
			((RegisterChooser)context).checkFirstBoot();

			// Only 1 or more triggers showGraphic; checkFirstBoot runs whether or not the upload
			// succeeded.
			if (action >= 1) {

				((RegisterChooser)context).showGraphic(foodName);
			}

		}
		else if (taskType.equals("peso")) {

		}
		else if (taskType.equals("savechats")) {

		}
		else if (taskType.equals("logo")) {

		}

		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

				} catch (Exception e) {

						if(progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					System.out.println("Exception: "+e.getMessage());
					e.printStackTrace();
				}

	}




	/**
	 * Posts the email to /mobile/getPeso. When the reply has "peso", it passes that array with the
	 * required "conf" object to guarda2GPesos and returns true; without "peso" it returns false.
	 * On any exception it returns false, and the error toast appears only if the dialog was still
	 * showing.
	 */
	public boolean fetchWeight(String email) {

		try {
			String baseUrl = ContentTables.baseUrl + "/mobile/getPeso";

			JSONObject parent = new JSONObject();
			parent.put("email", email);

			String json = WebClient.postJson(baseUrl, parent);

			JSONObject jsonResponse = WebClient.parseJson(json);

			if (jsonResponse.has("peso")) {

				JSONArray pesos = jsonResponse.getJSONArray("peso");
				JSONObject conf = jsonResponse.getJSONObject("conf");

				((RegisterChooser)context).guarda2GPesos(pesos, conf);

				return true;
			}
			else {
				return false;
			}
		}
		catch (Exception e) {

			if(progressDialog.isShowing()) {
				progressDialog.dismiss();

				Toast.makeText(context, "Error: No se pudo conectar al servidor. Int\u00e9ntelo " +
						"m\u00e1s tarde", Toast.LENGTH_LONG).show();
			}
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Runs on the UI thread before doInBackground. The dialog is shown for every task type and
	 * made non-cancelable, so it stays until onPostExecute or an error path dismisses it; only the
	 * email and suscripcion types set a message.
	 */
	@Override
	protected void onPreExecute() {
		if(taskType.equals("email") || taskType.equals("suscripcion")){
			progressDialog.setMessage("Validando Datos");
	}
		else if(taskType.equals("alimentos")){
		}
		
		else if (taskType.equals("peso")) {
		}
		else if (taskType.equals("logo")) {
		}
		
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	/**
	 * Always stages MedicalHour and MedicalDate but commits only when the new date key differs
	 * from Medical0; on a repeated date the staged values are dropped and false is returned.
	 * Example: mes 3 and dia 5 give a key ending in "-3-5", with no zero padding, and a
	 * MedicalDate of "5/3/" followed by the year.
	 */
	protected boolean saveMedicalSchedule (int ano, int mes, int dia, String hora) {

		SharedPreferences mySettings = this.context.getSharedPreferences("Integra Prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySettings.edit();

		String storedDate = mySettings.getString("Medical0", null),
				oldDate = (storedDate == null) ? "" : storedDate,
				medInfo = ano + "-" + mes + "-" + dia;

		editor.putString("MedicalHour",hora);
		editor.putString("MedicalDate",dia+"/"+mes+"/"+ano);

		if (oldDate == "" || !oldDate.equals(medInfo)) {
			editor.putString("Medical0", medInfo);
			editor.commit();
			return true;
		}
		else {
			return false;
		}
	}


}
