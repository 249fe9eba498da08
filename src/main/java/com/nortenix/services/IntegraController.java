/*
 * Posts JSON requests to several endpoints under Constants.URL through WebComms and hands the
 * replies to the calling Activity, using one AsyncTask whose procedencia string chooses the path.
 * onPreExecute shows a non-cancelable ProgressDialog. doInBackground sends the call to email,
 * datosPaciente, loadChat, peso or getLogo. onPostExecute casts the context to the Activity type
 * that path expects, passes it the result and dismisses the dialog. The worker methods fill shared
 * fields such as jsonMsg, fechaPeso, kg and imc, write to the "Integra Prefs" SharedPreferences,
 * and schedule AlarmManager alarms for the medicamento entries and the cita date.
 */
package com.nortenix.services;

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
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.nortenix.Chat.SocketActivity;
import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.config.SuscribeActivity;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.integrapp.initialcontent.CodeActivity;
import com.nortenix.listeners.AlarmReceiverCita;
import com.nortenix.listeners.AlarmReceiverMed;
import com.nortenix.listeners.AlarmReceiverNtf;
import com.nortenix.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params are positional strings whose meaning depends on procedencia: one email for the email,
 * emailNoEmail, suscripcion, loadchats, peso and logo paths, and six patient fields for alimentos.
 * The String result is parsed back to an int only on the email-type paths.
 */
public class IntegraController extends AsyncTask<Object, Void, String> {
    /**
     * Set from the "emailNut" reply key by email(), and reset to "" whenever email() falls through
     * to its -1 result.
     */
    String emailNut;
    /**
     * Returned as the task result on the alimentos, loadchats and peso paths.
     */
    String resultID;
    /**
     * Holds the "existe" array from loadChat and is read by onPostExecute on the loadchats path.
     * It starts empty, so a failed load hands SocketActivity an empty array.
     */
    JSONArray jsonMsg = new JSONArray();
    JSONArray newMessage = new JSONArray();

    /**
     * Count of entries from the last savePesos call, which is also the length of the three arrays
     * below.
     */
    int nPeso;
    /**
     * fechaPeso, kg and imc are parallel arrays indexed alike. savePesos rebuilds them, and they
     * are passed together to RegisterChooser.setPesos.
     */
    String[] fechaPeso;
    String[] kg;
    String[] imc;
    String[] maxFood;
    private Context context;
    /**
     * Created in the constructor, shown in onPreExecute, and dismissed either in onPostExecute or
     * in the catch blocks of the worker methods.
     */
    private ProgressDialog dialog;
    /**
     * Compared with equals in all three lifecycle methods, so a null value throws in onPreExecute
     * before any work starts.
     */
    String procedencia;
    FragmentManager fragmentManager;

    /**
     * ctx must be the Activity type that onPostExecute casts to for the chosen path: CodeActivity
     * for email, RegisterChooser for emailNoEmail and for the Activity calls made during alimentos
     * and peso, SuscribeActivity for suscripcion, and SocketActivity for loadchats. A mismatch
     * ends in a caught ClassCastException.
     */
    public IntegraController(Activity ctx, FragmentManager fragmentManager, String procedencia) {
        // Establezco como contexto el "contenedor" de actividades
        context =  ctx;
        this.procedencia = procedencia;
        this.fragmentManager= fragmentManager;
        // The dialog is bound to the Activity context. It is shown on every path, but only email
        // and suscripcion give it a message.
        dialog= new ProgressDialog(context);
        maxFood= new String[8];

    }

    public void setNewMessage(JSONArray json){
        this.newMessage=json;
    }

    @Override
    protected void onPreExecute() {

        if(procedencia.equals("email") || procedencia.equals("suscripcion"))
            dialog.setMessage("Validando Datos");

        if(procedencia.equals("alimentos"));

        if(procedencia.equals("loadchats"));

        if(procedencia.equals("savechats"));

        if(procedencia.equals("peso"));

        if(procedencia.equals("logo"));

        // Non-cancelable, so the dialog stays up until onPostExecute or a worker's catch block
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(Object... params) {
        try {


            // The int from email() is turned into its decimal string so that onPostExecute can
            // parse it back, for example -1 becomes "-1". All three email-type paths share this
            // call.
            if(procedencia.equals("email") || procedencia.equals("suscripcion") || procedencia.equals("emailNoEmail"))
                return ""+email((String)params[0]);

            if(procedencia.equals("alimentos"))  {

                datosPaciente((String)params[0],(String)params[1],(String)params[2],(String)params[3],(String)params[4],(String)params[5]);
                return resultID;

            }

            if(procedencia.equals("loadchats"))  {
                loadChat((String)params[0]);
                return resultID;
            }
            if(procedencia.equals("peso"))  {
                peso((String)params[0]);
                return resultID;
            }
            // The logo path returns nothing of its own and falls through to the null below.
            if(procedencia.equals("logo"))  {
                getLogo((String) params[0]);

            }
        } catch (Exception e) {
            // A bad cast of params or an exception from a worker is printed, and the task yields
            // null.
            e.printStackTrace();

        }
        // Reached by the logo and savechats paths, by any unmatched procedencia, and after a
        // caught exception.
        return null;
    }
    @Override
    protected void onPostExecute(String result) {

        try {

            if(procedencia.equals("email")) {
                // If doInBackground returned null, parseInt throws NumberFormatException, and the
                // catch below still dismisses the dialog.
                int dias=Integer.parseInt(result);
                ((CodeActivity) context).setContinua(dias);
            }

            if(procedencia.equals("emailNoEmail")) {
                int dias=Integer.parseInt(result);
                ((RegisterChooser) context).setNoEmail(dias);
            }

            if(procedencia.equals("suscripcion")) {
                int dias=Integer.parseInt(result);
                ((SuscribeActivity) context).setContinua(dias);
            }

            if(procedencia.equals("alimentos"));

            if(procedencia.equals("peso"));


            // Passes jsonMsg even when loadChat failed; in that case it is still the empty array
            // from field initialisation.
            if(procedencia.equals("loadchats")) {
                ((SocketActivity) context).loadChat(jsonMsg);
            }

            if(procedencia.equals("savechats"));

            if(procedencia.equals("logo"));

            // The dialog is dismissed after the dispatch, and again in the catch, so both exits
            // close it.
            if (dialog.isShowing())
                dialog.dismiss();

        } catch (Exception e) {

            if (dialog.isShowing())
                dialog.dismiss();
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();

        }
    }


    /**
     * Posts {"email": email} to /mobile/existe and returns the reply's "existe" int. It returns -1
     * when that key is missing or on any exception. When the reply also carries "emailNut", the
     * logo and avatar images are downloaded by name and stored through saveLogo before "existe" is
     * read.
     */
    public int email(String email) {


        try {
            String webServiceUrl = Constants.URL + "/mobile/existe";

            JSONObject data = new JSONObject();

            data.put("email", email);

            String json = WebComms.getRawContentFromURLChunkedJSON(webServiceUrl, data);

            JSONObject respuesta = WebComms.convertStringToJSON(json);

            // A reply without "existe" skips the logo handling as well and ends at -1.
            if(respuesta.has("existe")) {

                if(respuesta.has("emailNut")) {
                    String logo_name = "";
                    String avatar_name="";

                    emailNut = respuesta.getString("emailNut");

                    Bitmap bmpLogo=null;
                    if(respuesta.has("logo")) {
                        logo_name = respuesta.getString("logo");
                        // Images are fetched only when their name key is present, so a missing
                        // "logo" leaves bmpLogo null and logo_name empty, which saveLogo treats as
                        // a request to clear the stored logo.
                        bmpLogo = WebComms.downloadBitmap(Constants.URL + "/media/logos/" + logo_name);
                    }

                    String url="";
                    if(respuesta.has("url")) {
                        url = respuesta.getString("url");
                    }

                    Bitmap bmpAvatar= null;
                    if(respuesta.has("avatar")) {
                        avatar_name = respuesta.getString("avatar");

                        bmpAvatar = WebComms.downloadBitmap(Constants.URL + "/media/avatar/" + avatar_name);
                    }
                    saveLogo(bmpLogo, logo_name, bmpAvatar, avatar_name, url, "email");
                }

                // Read after saveLogo, so a non-integer "existe" still leaves the logo stored but
                // returns -1.
                int exist = respuesta.getInt("existe");
                return exist;
            }

        } catch (Exception e) {
            // Dismisses here so that a failure does not keep the dialog up; onPostExecute checks
            // isShowing before dismissing again.
            if (dialog.isShowing())
                dialog.dismiss();
            e.printStackTrace();
        }
        emailNut="";
        return -1;


    }


    /**
     * Builds a body with datosPacientes (the six fields), comidas (the active foods of the day)
     * and platillosCreados (dishes the user made), and posts it to /mobile/paciente. It then
     * applies each optional key of the reply in turn. It returns true unless something throws, and
     * an exception abandons every reply key not yet applied.
     */
    public boolean datosPaciente(String nombre, String fechaNa, String estatura, String genero, String peso, String email) {

        try {
            String webServiceUrl = Constants.URL + "/mobile/paciente";

            JSONObject data = new JSONObject();
            JSONObject datosP = new JSONObject();
            datosP.put("email", email);
            datosP.put("nombre", nombre);
            datosP.put("fechaNa", fechaNa);
            datosP.put("estatura", estatura);
            datosP.put("genero", genero);
            datosP.put("peso", peso);
            JSONArray comidas = new JSONArray();


            // Read from the local database before the foods are walked. A database error here
            // reaches the catch below and aborts the upload.
            JSONArray platillosCreados= getJsonArrayNewFoodCreatedByUser();


            JSONObject dato;
            // Walks RegisterChooser.listFoodToday as a 5 by 3 grid. The static array must be at
            // least that large and every cell must hold a list, or the exception ends the method
            // with false.
            for(int i=0; i<5; i++ )
            for(int j=0; j<3; j++ )
                for (AddFood comida : RegisterChooser.listFoodToday[i][j]) {


                    if (comida.getActive()) {

                        //insertar comida rápida
                        if (comida.getTipoAlimento() == -1) {
                            // A tipoAlimento of -1 marks a composed dish. Its ingredients are
                            // looked up by name, and each becomes its own entry scaled by the dish
                            // cantidad, so the server receives ingredients rather than the dish.
                            JSONArray jsonComidasRapidas = getJsonArrayFromFoodIngredients(comida, comida.getCantidad());
                            for (int h = 0; h < jsonComidasRapidas.length(); h++) {


                                comidas.put(jsonComidasRapidas.get(h));

                            }
                        } else {
                            // Any other food becomes one entry. mapAlimento is flattened so that
                            // each equivalente in each list becomes one element carrying its key
                            // and the food cantidad. For example, the map {2:[0.5,1.0]} with
                            // cantidad 3 gives {2, 0.5, 3} and {2, 1.0, 3}.
                            dato = new JSONObject();
                            dato.put("alimento", comida.getAlimento());
                            dato.put("cantidad", comida.getCantidad());
                            dato.put("tipoAlimento", comida.getTipoAlimento());
                            dato.put("liquido", comida.getLiquido());
                            dato.put("comida", comida.getComida());
                            dato.put("fecha", comida.getFecha());

                            JSONArray jsonIngredientes = new JSONArray();
                            Map<Integer, List<Double>> ingredientes = comida.getMapAlimento();
                            JSONObject dataIngredientes;

                            for (Integer key : ingredientes.keySet()) {
                                List<Double> equivalentes = ingredientes.get(key);
                                for (Double equivalente : equivalentes) {
                                    dataIngredientes = new JSONObject();
                                    dataIngredientes.put("tipoAlimento", key);
                                    dataIngredientes.put("equivalente", equivalente);
                                    dataIngredientes.put("cantidad", comida.getCantidad());
                                    jsonIngredientes.put(dataIngredientes);
                                }

                            }
                            dato.put("mapAlimento", jsonIngredientes);
                            Log.e("comida", dato.toString());
                            comidas.put(dato);
                        }
                    }

                }
            data.put("datosPacientes", datosP);
            data.put("comidas", comidas);
            data.put("platillosCreados", platillosCreados);

            Log.e("cualquiercosas", comidas.toString());

            String json = WebComms.getRawContentFromURLChunkedJSON(webServiceUrl, data);


            JSONObject respuesta = WebComms.convertStringToJSON(json);
            // App configuration is applied first, independent of whether maxFood is present.
            if(respuesta.has("conf")) {
                saveAppConfig(respuesta.getJSONObject("conf"));
            }

            // remainDays, miNut, chat, isDietaLibre and the logo and avatar are all handled only
            // inside this block, so a reply without "maxFood" ignores them.
            if(respuesta.has("maxFood")) {
                Float maxFood[]=new Float[8];
                JSONObject jsonFoodMax= respuesta.getJSONObject("maxFood");
                // An empty maxFood object skips saveConfFood. A non-empty one must carry all eight
                // keys as numeric strings, which RegisterChooser receives as indices 0 to 7 in the
                // order below; otherwise the method ends with false.
                if(jsonFoodMax.length()>0) {
                    maxFood[0] = Float.valueOf(jsonFoodMax.getString("OrigenAnimal"));
                    maxFood[1] = Float.valueOf(jsonFoodMax.getString("Verduras"));
                    maxFood[2] = Float.valueOf(jsonFoodMax.getString("Frutas"));
                    maxFood[3] = Float.valueOf(jsonFoodMax.getString("Leguminosas"));
                    maxFood[4] = Float.valueOf(jsonFoodMax.getString("Cereales"));
                    maxFood[5] = Float.valueOf(jsonFoodMax.getString("Lacteos"));
                    maxFood[6] = Float.valueOf(jsonFoodMax.getString("Grasas"));
                    maxFood[7] = Float.valueOf(jsonFoodMax.getString("Azucares"));


                    ((RegisterChooser) context).saveConfFood(maxFood);
                }
                if(respuesta.has("remainDays")) {
                    Integer remainDays = respuesta.getInt("remainDays");
                    ((RegisterChooser) context).setRemainDays(remainDays);
                }

                if(respuesta.has("miNut")) {

                    String miNut = respuesta.getString("miNut");
                    // idNut is required whenever miNut is present; without it getInt throws and
                    // the rest of the reply is skipped.
                    Integer idNut = respuesta.getInt("idNut");
                    ((RegisterChooser)context).setMiNutriologo(miNut);
                    ((RegisterChooser)context).setidNutriologo(idNut);

                }

                if(respuesta.has("chat")) {

                    // Any non-zero value counts as true, and "cel" must accompany "chat".
                    boolean chat = respuesta.getInt("chat")==0?false:true;
                    String cel = respuesta.getString("cel");
                    ((RegisterChooser)context).setChat(chat, cel);

                }


                if(respuesta.has("isDietaLibre")) {

                    // Same rule as chat: any non-zero value is true, and "dLibre" must be present
                    // as an array.
                    boolean isDietaLibre = respuesta.getInt("isDietaLibre")==0?false:true;
                    JSONArray dLibre = respuesta.getJSONArray("dLibre");
                    ((RegisterChooser)context).setDietaLibre(isDietaLibre, dLibre);

                }



                Bitmap bmpLogo=null;
                String logo_name="";
                String avatar_name = "";
                if(respuesta.has("logo")) {
                    logo_name = respuesta.getString("logo");
                    bmpLogo = WebComms.downloadBitmap(Constants.URL + "/media/logos/" + logo_name);
                }

                String url="";
                if(respuesta.has("url")) {
                    url = respuesta.getString("url");
                }

                Bitmap bmpAvatar= null;
                if(respuesta.has("avatar")) {
                    avatar_name = respuesta.getString("avatar");
                    bmpAvatar = WebComms.downloadBitmap(Constants.URL + "/media/avatar/" + avatar_name);
                }
                // Passes "alimentos" so that saveLogo applies its NoEMAIL check.
                saveLogo(bmpLogo, logo_name, bmpAvatar, avatar_name, url, "alimentos");
            }


            // "chora" is required whenever "cita" is present, even when cita is empty.
            if(respuesta.has("cita")) {
                String cita = respuesta.getString("cita");
                String chora = respuesta.getString("chora");
                if(!cita.equals("")) {
                    Calendar cal = Calendar.getInstance();
                    // cita is split on "-" into year, month and day. The month is 1-based in the
                    // string, so it is reduced by one for Calendar, for example "3" becomes
                    // Calendar.MONTH 2.
                    String ano = cita.split("-")[0];
                    String mes = cita.split("-")[1];
                    String dia = cita.split("-")[2];
                    cal.set(Calendar.YEAR, Integer.valueOf(ano));
                    cal.set(Calendar.MONTH, Integer.valueOf(mes) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dia));
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    // The reminder fires at noon on the day before the appointment. Calendar.add
                    // carries across months, so day 1 moves to the last day of the previous month.
                    cal.add(Calendar.DATE, -1);

                    // The alarm is armed only when saveMedicalShared reports a new date, so
                    // repeated syncs of the same cita do not re-arm it.
                    if(saveMedicalShared(Integer.valueOf(ano), Integer.valueOf(mes), Integer.valueOf(dia), chora))
                        setAlarm(cal);
                }

            }

            if(respuesta.has("medicamento")) {
                saveMedicamentos(respuesta.getJSONArray("medicamento"));
            }

            if(respuesta.has("peso")) {
                // setPesos runs only when savePesos accepted a non-empty, fully parsed array.
                if(savePesos(respuesta.getJSONArray("peso"))){
                    ((RegisterChooser)context).setPesos(fechaPeso, kg, imc);
                }
            }

            if(respuesta.has("dietasPac")) {
                JSONArray dietasPac= respuesta.getJSONArray("dietasPac");

                ((RegisterChooser)context).setDietasPac(dietasPac);
            }



            return true;

        } catch (Exception e) {
            // Dismisses the dialog and reports false; onPostExecute does nothing further on this
            // path.
            if (dialog.isShowing())
                dialog.dismiss();
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }


    }


    /**
     * Posts the email to /mobile/getPacMsg and stores the reply's "existe" array in jsonMsg for
     * onPostExecute. When the key is missing it returns false and leaves jsonMsg unchanged.
     */
    public boolean loadChat(String email) {



        try {
            String webServiceUrl = Constants.URL + "/mobile/getPacMsg";

            JSONObject data = new JSONObject();

            data.put("email", email);

            String json = WebComms.getRawContentFromURLChunkedJSON(webServiceUrl, data);

            JSONObject respuesta = WebComms.convertStringToJSON(json);
            if(respuesta.has("existe")) {
                jsonMsg= respuesta.getJSONArray("existe");
                return true;
            }

        } catch (Exception e) {
            // The toast is shown only if the dialog was still up, so a failure after an earlier
            // dismissal shows none.
            if (dialog.isShowing()) {
                dialog.dismiss();
                Toast.makeText(context, "Error: No se pudo conectar al servidor. Inténtelo más tarde", Toast.LENGTH_LONG).show();
            }

            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();

        }
            return false;




    }

    /**
     * Posts the email to /mobile/getPeso. It returns true whenever "peso" is present, even if
     * savePesos rejects the array, in which case setPesos is not called.
     */
    public boolean peso(String email) {



        try {
            String webServiceUrl = Constants.URL + "/mobile/getPeso";

            JSONObject data = new JSONObject();

            data.put("email", email);

            String json = WebComms.getRawContentFromURLChunkedJSON(webServiceUrl, data);

            JSONObject respuesta = WebComms.convertStringToJSON(json);
            if(respuesta.has("peso")) {

                if(savePesos(respuesta.getJSONArray("peso")))
                    ((RegisterChooser)context).setPesos(fechaPeso, kg, imc);
                return true;

            }

        } catch (Exception e) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                Toast.makeText(context, "Error: No se pudo conectar al servidor. Inténtelo más tarde", Toast.LENGTH_LONG).show();
            }


            e.printStackTrace();

        }
        return false;




    }


    /**
     * Expands a composed dish into ingredient entries through AddFood.getFoodFromName. Each
     * ingredient's cantidad is multiplied by cantidadPlatillo, while comida and fecha come from
     * the dish. For example, an ingredient of 0.5 in a dish taken at 2 gives cantidad 1.0, both on
     * the entry and on each mapAlimento element.
     */
    public JSONArray getJsonArrayFromFoodIngredients(AddFood comida, float cantidadPlatillo  ){
        JSONArray jsonComidas= new JSONArray() ;
        List<AddFood> ingredientes = AddFood.getFoodFromName(comida.getAlimento());
        JSONArray jsonIngredientes;
        JSONObject dato;
        try {
            JSONObject dataIngredientes;
            for (AddFood ingred: ingredientes){
                // Nested composed entries are skipped, not expanded, so expansion goes only one
                // level deep.
                if(ingred.getTipoAlimento()==-1)
                    continue;
                dato = new JSONObject();
                dato.put("alimento", ingred.getAlimento());
                dato.put("cantidad", ingred.getCantidad()*cantidadPlatillo);

                dato.put("tipoAlimento", ingred.getTipoAlimento());
                dato.put("liquido", ingred.getLiquido());
                dato.put("comida", comida.getComida());
                dato.put("fecha", comida.getFecha());
                jsonIngredientes= new JSONArray();
                Map<Integer, List<Double>> ingredientesHash=ingred.getMapAlimento();

                for (Integer key: ingredientesHash.keySet()){

                    List<Double> equivalentes = ingredientesHash.get(key);

                    for (Double equivalente: equivalentes){
                        dataIngredientes= new JSONObject();
                        dataIngredientes.put("tipoAlimento", key);
                        dataIngredientes.put("equivalente", equivalente);
                        dataIngredientes.put("cantidad", ingred.getCantidad()*cantidadPlatillo);
                        jsonIngredientes.put(dataIngredientes);
                    }

                }
                dato.put("mapAlimento", jsonIngredientes);
                jsonComidas.put(dato);
            }

        } catch (Exception e) {
            // On an exception the entries built so far are still returned.
            if (dialog.isShowing())
                dialog.dismiss();
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return jsonComidas;
    }


    /**
     * Groups NewIngredientsFood rows by NewMealName so that each user-made dish appears once, then
     * builds {"Nombre", "ingredientes"} for each dish. Unlike the comidas entries, ingredients
     * here keep their own unscaled cantidad, and mapAlimento elements carry no cantidad. The query
     * runs outside the try, so a database error reaches the caller.
     */
    public JSONArray getJsonArrayNewFoodCreatedByUser(){
        JSONArray retArray= new JSONArray();
        String _sql = "SELECT NewMealName FROM NewIngredientsFood GROUP BY NewMealName";
        Cursor cursor= RegisterChooser.database.rawQuery(_sql, null);
        JSONObject dato;
        try {
            JSONObject dataIngredientes;
            while (cursor.moveToNext()) {
                dato = new JSONObject();
                String newMealName= cursor.getString(0);
                dato.put("Nombre",newMealName);

                List<AddFood> ingredientes = AddFood.getFoodFromName(newMealName);
                JSONArray jsonIngredientes;

                jsonIngredientes= new JSONArray();
                for (AddFood ingred: ingredientes){
                    // Nested composed ingredients are left out, as in
                    // getJsonArrayFromFoodIngredients.
                    if(ingred.getTipoAlimento()==-1)
                        continue;

                    dataIngredientes = new JSONObject();
                    dataIngredientes.put("alimento", ingred.getAlimento());
                    dataIngredientes.put("cantidad", ingred.getCantidad());

                    dataIngredientes.put("tipoAlimento", ingred.getTipoAlimento());
                    dataIngredientes.put("liquido", ingred.getLiquido());

                    JSONArray jsonIngredientesEquivalentes= new JSONArray();
                    JSONObject dataIngredientesEquivalentes;
                    Map<Integer, List<Double>> ingredientesHash=ingred.getMapAlimento();

                    for (Integer key: ingredientesHash.keySet()){

                        List<Double> equivalentes = ingredientesHash.get(key);

                        for (Double equivalente: equivalentes){
                            dataIngredientesEquivalentes= new JSONObject();
                            dataIngredientesEquivalentes.put("tipoAlimento", key);
                            dataIngredientesEquivalentes.put("equivalente", equivalente);
                            jsonIngredientesEquivalentes.put(dataIngredientesEquivalentes);
                        }

                    }
                    dataIngredientes.put("mapAlimento", jsonIngredientesEquivalentes);
                    jsonIngredientes.put(dataIngredientes);
                }
                dato.put("ingredientes", jsonIngredientes);
                retArray.put(dato);
            }


        } catch (Exception e) {
            if (dialog.isShowing())
                dialog.dismiss();
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        // Closed after the loop on both the normal and the caught-exception paths.
        cursor.close();
        return retArray;
    }

    /**
     * Parses the medicamento array into parallel arrays, clears the earlier alarms, then arms one
     * alarm per entry. The text combines accion and descripcion, and primera, cada and ntfc set
     * the timing and the receiver.
     */
    private void saveMedicamentos(JSONArray jsonMeds){
        String med[];
        String fecha[];
        String primera[];
        String cada[];
        int ntf[];

        // An empty list still cancels the alarms set earlier and arms none.
        int tam= jsonMeds.length();


        med=new String[tam];
        fecha=new String[tam];
        primera=new String[tam];
        cada= new String[tam];
        ntf= new int[tam];
        int i=0;
        JSONObject jsonobject;
        try {
            // A JSONException stops parsing silently. Later slots keep null strings and ntf 0, and
            // their null primera then throws in the scheduling loop, which datosPaciente's catch
            // turns into false.
            for (; i < tam; i++) {
                jsonobject= jsonMeds.getJSONObject(i);
                med[i]=jsonobject.getString("accion")+" "+jsonobject.getString("descripcion");
                fecha[i]=jsonobject.getString("fecha");
                primera[i]=jsonobject.getString("primera"); //17:00
                cada[i]=jsonobject.getString("cada");
                ntf[i]= jsonobject.getInt("ntfc");
            }

        }catch(JSONException e){

        }
        // quitarAlarma targets AlarmReceiverMed with code 800+z for ntfc 0, else AlarmReceiverNtf
        // with code 900+z. Extras take no part in PendingIntent matching, so only the code and the
        // receiver class decide what is cancelled.
        for(int z=0; z<3; z++ )
            quitarAlarma(z, 0);

        // Slots 0 to 2 are cleared for both receivers whatever the new list holds. An alarm at
        // slot 3 or higher from a longer earlier list is cleared only when the new list reaches
        // that index with the same receiver kind.
        for(int z=0; z<3; z++ )
            quitarAlarma(z, 1);

        // Each new slot is also cancelled under its own receiver before it is armed again.
        for(int z=0; z<tam; z++ )
            quitarAlarma(z, ntf[z]);

        if(tam>0){
            for(int z=0; z<tam; z++ ) {

                Bundle bundle = new Bundle();
                bundle.putInt("nMed", z);
                bundle.putString("textMed", med[z]);

                Calendar cal = Calendar.getInstance();

                // primera is read as "HH:MM", and the first dose is placed today at that time, for
                // example "17:00" gives hour 17 and minute 0.
                int hora= Integer.valueOf(primera[z].split(":")[0]);
                int min= Integer.valueOf(primera[z].split(":")[1]);
                int tiempo= Integer.valueOf(cada[z]);
                // cada is in hours, converted to milliseconds, so 8 gives 28,800,000. An int holds
                // this only up to 596 hours; a larger cada overflows.
                int intervalo= tiempo*60*60*1000;
                cal.set(Calendar.HOUR_OF_DAY, hora);
                cal.set(Calendar.MINUTE, min);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                long ahora=System.currentTimeMillis();
                long primeraToma = cal.getTimeInMillis();

                // Avanza la primera toma hasta que quede en el futuro; sin intervalo, un día
                while(ahora-primeraToma>0) {
                    // For example, at 18:30 with primera 17:00 and cada 8, one step moves the dose
                    // to 01:00 the next day. A cada of 0 steps a day at a time.
                    cal.add(Calendar.HOUR, tiempo>0 ? tiempo : 24);
                    primeraToma = cal.getTimeInMillis();
                }
                // ntfc 0 arms an inexact repeating alarm at the cada interval under code 800+z.
                // Any other value arms a single exact one-shot alarm under code 900+z with no
                // repetition.
                if(ntf[z]==0) {
                    Intent myIntent = new Intent(context, AlarmReceiverMed.class);
                    myIntent.putExtras(bundle);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same code, so the receiver sees the new text.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 800+z, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), intervalo, pendingIntent);
                }else{
                    Log.e("ntf", med[z]);

                    Intent myIntent = new Intent(context, AlarmReceiverNtf.class);
                    myIntent.putExtras(bundle);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 900+z, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                }


            }
        }
    }

    /**
     * Copies fecha, peso and imc into the parallel arrays. It returns false for an empty array or
     * a missing key, and in that case nPeso is already set while the arrays may be partly filled.
     */
    private boolean savePesos(JSONArray jsonAPesos){

        nPeso=jsonAPesos.length();
        if(nPeso<=0)
            return false;

        fechaPeso= new String[nPeso];
        kg= new String[nPeso];
        imc= new String[nPeso];
        int i=0;
        JSONObject jsonobject;
        try {
            for (; i < nPeso; i++) {
                jsonobject= jsonAPesos.getJSONObject(i);
                fechaPeso[i]=jsonobject.getString("fecha");
                kg[i]=jsonobject.getString("peso");
                imc[i]=jsonobject.getString("imc");

            }

        }catch(JSONException e){
            return false;
        }
        // Hace únicos los valores repetidos de fecha, peso e imc
        int tamaño =nPeso;
        // For each entry z, later entries equal to it are made distinct. Fechas get "_1", "_2" and
        // so on, while kg and imc become z's value plus 0.1, plus 0.2 and so on, as float sums.
        // For example, kg "70","70","70" turns the second and third into about 70.1 and 70.2.
        // Values are compared as strings, so "70" and "70.0" count as different.
        for (int z = 0; z < tamaño-1; z++) {
            int k = z + 1;
            int con = 1;
            float incrementoKg = 0.1f;
            float incrementoImc= 0.1f;
            for (; k < tamaño; k++) {
                if (fechaPeso[z].equals(fechaPeso[k])) {
                    fechaPeso[k] = fechaPeso[z] + "_" + con;
                    con++;

                }

                if (kg[z].equals(kg[k])) {
                    // A duplicated kg or imc that is not numeric throws NumberFormatException
                    // here, which is not caught in this method.
                    float oldPeso= Float.valueOf(kg[z]);
                    kg[k] = oldPeso+incrementoKg+"";
                    incrementoKg+=0.1f;
                }

                if (imc[z].equals(imc[k])) {
                    float oldImc= Float.valueOf(imc[z]);
                    imc[k] = oldImc+incrementoImc+"";
                    incrementoImc+=0.1f;
                }




            }
        }
        return true;

    }

    /**
     * Posts the email to /mobile/logo, stores miNut when present, and stores the logo and avatar
     * with proced "logo", which skips saveLogo's NoEMAIL check. Any exception is swallowed, and
     * onPostExecute gets null.
     */
    private void getLogo(String email){
        String json="";
        try {
            String webServiceUrl = Constants.URL + "/mobile/logo";

            JSONObject data = new JSONObject();

            data.put("email", email);

            json = WebComms.getRawContentFromURLChunkedJSON(webServiceUrl, data);

            JSONObject respuesta = WebComms.convertStringToJSON(json);

            String logo_name = "";
            String avatar_name="";
            Log.e("IntegraController++", json);

            Bitmap bmpLogo=null;
            if(respuesta.has("logo")) {
                logo_name = respuesta.getString("logo");
                bmpLogo = WebComms.downloadBitmap(Constants.URL + "/media/logos/" + logo_name);
            }

            String url="";
            if(respuesta.has("url")) {
                url = respuesta.getString("url");
            }

            Bitmap bmpAvatar= null;
            if(respuesta.has("avatar")) {
                avatar_name = respuesta.getString("avatar");

                bmpAvatar = WebComms.downloadBitmap(Constants.URL + "/media/avatar/" + avatar_name);
            }
            if(respuesta.has("miNut")) {
                saveMiNut(respuesta.getString("miNut"));

            }
            saveLogo(bmpLogo, logo_name, bmpAvatar, avatar_name, url, "logo");


        }catch(Exception e){
        }
    }

    /**
     * The bundle only mirrors the one used when scheduling. Matching depends on the receiver class
     * and the request code: 800+z for ntfc 0, else 900+z.
     */
    private void quitarAlarma(int z, int ntfc){

        Bundle bundle = new Bundle();
        bundle.putInt("nMed", z);
        bundle.putInt("textMed", z);
        Intent myIntent;
        PendingIntent pendingIntent;
        AlarmManager alarmManager;

            myIntent = new Intent(context, ntfc==0 ? AlarmReceiverMed.class : AlarmReceiverNtf.class);
            myIntent.putExtras(bundle);
            // getBroadcast creates the PendingIntent if none matches, and cancelling it then
            // removes no alarm.
            pendingIntent = PendingIntent.getBroadcast(context, (ntfc==0 ? 800 : 900)+z, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

    }

    /**
     * Uses the fixed request code 791, so only one appointment alarm exists and each new call
     * replaces the earlier one. As a non-repeating set, a time already past fires at once.
     */
    private void setAlarm(Calendar targetCal){
        if(targetCal==null )
            return;

        Intent myIntent = new Intent(context, AlarmReceiverCita.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 791, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Stores the appointment date as "a-m-d" without zero padding under Medical0 and returns
     * whether it differs from the stored one; the first date ever stored counts as new. On the
     * unchanged path the editor is not committed, so the new hour is not written either.
     */
    protected boolean saveMedicalShared(int a, int m, int d, String hora){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String anterior=sharedPref.getString("Medical0",null);

        String nueva= a+"-"+(m)+"-"+d;

        editor.putString("MedicalHour",hora);

        if(anterior==null){
            editor.putString("Medical0",nueva);
            editor.commit();
            return true;
        }else if(anterior.equals(nueva)){
            return false;
        }
        editor.putString("Medical0",nueva);
        editor.commit();

        return true;

    }

    private void saveMiNut(String miNut){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("miNut",miNut);
        Log.e("miNut", miNut);
        editor.commit();

    }

    private void saveAppConfig(JSONObject jsonObject){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "Integra Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        try {
            // Each flag is stored as true only for the value 1, so 2 gives false. A missing key
            // stops the remaining puts, but the ones already made are still committed below.
            editor.putBoolean("appHabitos", jsonObject.getInt("habitos")==1);
            editor.putBoolean("appMedidas", jsonObject.getInt("medidas")==1);
            editor.putBoolean("appRecompensas", jsonObject.getInt("recompensas")==1);
            editor.putBoolean("appPlannutricional", jsonObject.getInt("plannutricional")==1);
            editor.putBoolean("appComida", jsonObject.getInt("comida")==1);
            editor.putBoolean("appPagos", jsonObject.getInt("pagos")==1);
            editor.putString("appPagosUrl", jsonObject.getString("pagosUrl"));

        }catch (JSONException e){
            e.printStackTrace();
        }

        editor.commit();

    }



    /**
     * Writes the logo and avatar names and images as Base64 PNG strings into "Integra Prefs". The
     * url is stored only together with a logo.
     */
    private void saveLogo(Bitmap bmpLogo, String logo, Bitmap bmpAvatar, String avatar, String url, String proced){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "Integra Prefs", Context.MODE_PRIVATE);
        String logoData ="";
        String avatarData="";
        SharedPreferences.Editor editor = sharedPref.edit();
        String nutriologoEmail=sharedPref.getString("nutriologoEmail", "");
        String userIntegra=sharedPref.getString("userIntegra", "");

        // On any path other than "logo", a stored non-empty nutriologoEmail with userIntegra equal
        // to "NoEMAIL" makes the method return without writing anything. An empty nutriologoEmail
        // always falls through to the writes.
        if(!proced.equals("logo")){
            if(nutriologoEmail.equals(""))
                ;
            else if(userIntegra.equals("NoEMAIL")){
                Log.e("DP", "PONER LOGOS: "+nutriologoEmail);
				return;
			}
        }

        // An empty logo name clears the logo, its image and the url together. A logo whose image
        // could not be downloaded keeps the stored one.
        if(logo.equals("")){
            editor.putString("logo", "");
            editor.putString("image_data", "");
            editor.putString("url", "");
        }else if(bmpLogo!=null){
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 10 has no effect. Base64.DEFAULT inserts
            // line breaks into the stored string.
            bmpLogo.compress(Bitmap.CompressFormat.PNG, 10, logoStream);
            byte[] logoBytes = logoStream.toByteArray();
            logoData = Base64.encodeToString(logoBytes, Base64.DEFAULT);
            editor.putString("logo", logo);
            editor.putString("image_data", logoData);
            editor.putString("url", url);
        }

        // An empty avatar name clears both avatar keys. An avatar whose image could not be
        // downloaded keeps the stored one.
        if(avatar.equals("")){
            editor.putString("avatar", "");
            editor.putString("image_avatar", "");
        }else if(bmpAvatar!=null){
            ByteArrayOutputStream avatarStream = new ByteArrayOutputStream();
            bmpAvatar.compress(Bitmap.CompressFormat.PNG, 10, avatarStream);
            byte[] avatarBytes = avatarStream.toByteArray();
            avatarData = Base64.encodeToString(avatarBytes, Base64.DEFAULT);
            editor.putString("avatar", avatar);
            editor.putString("image_avatar", avatarData);
        }
        editor.commit();
    }




}
