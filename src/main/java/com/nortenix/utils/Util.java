/*
 * Static helpers for the food diary that share static state in RegisterChooser. getListFood
 * indexes its listFoodToday array by a meal code from 0 to 4 and a day offset from 0 (today) to 2
 * (two days ago), and the containsInList variants scan such AddFood lists. getMapFood and
 * getMapFoodByName read portion equivalents from RegisterChooser.database. The other methods turn
 * numeric codes into Spanish labels or drawable ids; getMeal/getMealId and getDate/getDateFromInt
 * map the same codes in opposite directions.
 */
package com.nortenix.utils;

import android.database.Cursor;

import com.nortenix.dao.AddFood;
import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {

	
	/**
	 * An unrecognised meal or date falls back to index 0, which reads today's breakfast list; for
	 * example "Comida" with yesterday's date gives listFoodToday[2][1].
	 */
	public static List<AddFood> getListFood(String meal, String date)
	{
		return RegisterChooser.listFoodToday[getMeal(meal)][getDate(date)];
	}
	
	public static List<AddFood> getIgredientsList()
	{
		return RegisterChooser.listIngredients;
	}
	
	/**
	 * Linear scan that stops at the first case-sensitive exact name match; a null list, or a null
	 * name from getAlimento, throws NullPointerException.
	 */
	public static boolean containsInList(String nameFood, String meal, String date)
	{
		boolean encotrado = false;		
		List<AddFood> lista = getListFood(meal, date);
		
		int tam = lista.size();
		for(int i = 0; i < tam && !encotrado; i++)
			encotrado = lista.get(i).getAlimento().equals(nameFood);
		
		return encotrado;		
	}
	
	public static boolean containsInList(List<AddFood> lista, String nameFood)
	{
		boolean encotrado = false;		
		
		int tam = lista.size();
		for(int i = 0; i < tam && !encotrado; i++)
			encotrado = lista.get(i).getAlimento().equals(nameFood);
		
		return encotrado;		
	}
	
	/**
	 * Entries whose getIdAlimDiet is null are skipped rather than compared, so they never count as
	 * a match; the loop still ends at the first equal id.
	 */
	public static boolean containsInListChange(List<AddFood> lista, String ID_AlimentoChange)
	{
		boolean encotrado = false;		
		
		int tam = lista.size();
		for(int i = 0; i < tam && !encotrado; i++)
			if(lista.get(i).getIdAlimDiet() != null)
				encotrado = lista.get(i).getIdAlimDiet().equals(ID_AlimentoChange);
		
		return encotrado;		
	}
	
	/**
	 * Matches by substring, so the argument may carry text around its dd/MM/yyyy part. Each
	 * calendar.add steps one more day back from the previous check, so the tests run today,
	 * yesterday, then two days ago. An older date or any other text maps to 0, the same as today.
	 */
	public static int getDate(String date)
	{
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
   	
        if(date.contains(sdf.format(calendar.getTime())))
        	return 0;
        
        calendar.add(Calendar.DAY_OF_MONTH, -1);
    	
        if(date.contains(sdf.format(calendar.getTime())))
        	return 1;
        
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        
        if(date.contains(sdf.format(calendar.getTime())))
        	return 2;        
       
        return 0;
	}
	
	/**
	 * The tests are ordered and use substrings, so a label containing "Desayuno" wins over any
	 * later name; the two snacks differ only by their digit, and unknown labels return 0.
	 */
	public static int getMeal(String meal)
	{
		if(meal.contains("Desayuno"))
			return 0;
		if(meal.contains("Bocadillo 1"))
			return 1;
		if(meal.contains("Comida"))
			return 2;
		if(meal.contains("Bocadillo 2"))
			return 3;
		if(meal.contains("Cena"))
			return 4;
		return 0;
	}
	
	/**
	 * The list for a key is created on first use, so repeated keys accumulate their values in
	 * insertion order.
	 */
	private static void putObjects(Map<Integer, List<Double>> object, Integer key, Double value)
    {
        List<Double> listObject = object.get(key);
        if (listObject == null)
        {
            listObject = new ArrayList<Double>();
            object.put(key, listObject);
        }
        listObject.add(value);
    }

	/**
	 * Groups each EquivalenteUnidad row of one food under its ID_TipoAlimento; two rows of type 8
	 * with 0.5 and 1.0 give {8=[0.5, 1.0]}, and a food with no equivalents gives an empty map.
	 */
	public static HashMap<Integer, List<Double>> getMapFood(long foodID)
	{
		HashMap<Integer, List<Double>> mapQuantity = new HashMap<Integer, List<Double>>();
		
		Cursor cursor = RegisterChooser.database.rawQuery(
				"SELECT Alimento.ID_Alimento, Equivalente.ID_TipoAlimento, Equivalente.EquivalenteUnidad" +
				" FROM Equivalente,Alimento WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento" +
				" AND Alimento.ID_Alimento = " + foodID,null);
		
		// Recorremos el resultado para obtener los datos de los alimentos
		while (cursor.moveToNext()) 
		{
			int idType;
			Double equivalentUnidad;
			// Integer.valueOf and Double.valueOf throw on null or non-numeric text; such a row is
			// still stored, as type 0 with 0.0, so key 0 may mix real and failed rows.
			try
			{
				idType = Integer.valueOf(cursor.getString(1)); // ID_TipoAlimento
			    equivalentUnidad = Double.valueOf(cursor.getString(2)); // EquivalenteUnidad
		    } 
		    catch(Exception e) 
		    {
		    	idType = 0;
		    	equivalentUnidad = 0.0;
		    }
			putObjects(mapQuantity, idType, equivalentUnidad);
		}
		
		cursor.close();
		return mapQuantity;
	}
	
	/**
	 * Same grouping as getMapFood, but the name is bound as a LIKE pattern, so % or _ in foodName
	 * act as wildcards and the rows of several matching foods can merge under the same type keys.
	 */
	public static HashMap<Integer, List<Double>> getMapFoodByName(String foodName)
	{
		HashMap<Integer, List<Double>> mapQuantity = new HashMap<Integer, List<Double>>();
		
		Cursor cursor = RegisterChooser.database.rawQuery(
				"SELECT Alimento.ID_Alimento, Equivalente.ID_TipoAlimento, Equivalente.EquivalenteUnidad" +
				" FROM Equivalente,Alimento WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento" +
				" AND Alimento.Alimento like ?", new String[]{foodName});
		
		// Recorremos el resultado para obtener los datos de los alimentos
		while (cursor.moveToNext()) 
		{
			int idType;
			Double equivalentUnidad;
			try
			{
				idType = Integer.valueOf(cursor.getString(1)); // ID_TipoAlimento
			    equivalentUnidad = Double.valueOf(cursor.getString(2)); // EquivalenteUnidad
		    } 
		    catch(Exception e) 
		    {
		    	idType = 0;
		    	equivalentUnidad = 0.0;
		    }
			putObjects(mapQuantity, idType, equivalentUnidad);
		}
		
		cursor.close();
		return mapQuantity;
	}
	
	/**
	 * Rebuilds the dd/MM/yyyy string for the offsets getDate returns by stepping back one day per
	 * level, so 2 steps back twice; any value other than 0, 1 or 2 returns an empty string.
	 */
	public static String getDateFromInt(int intDate)
    {
    	String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        if(intDate == 0)
        {
        	date = sdf.format(calendar.getTime());
        }
        else
        {
	        calendar.add(Calendar.DAY_OF_MONTH, -1);
	        if(intDate == 1)
	        {
	        	date = sdf.format(calendar.getTime());
	        }
	        else
	        {
	        	calendar.add(Calendar.DAY_OF_MONTH, -1);
	        	if(intDate == 2)
	        		date = sdf.format(calendar.getTime());
	        }
        }
        return date;
    }
	
	/**
	 * Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes an array
	 * that starts on Sunday; a Wednesday (4) gives "scoreMiercoles".
	 */
	public static String getCurrentDay()
	{
		String days[] = {"scoreDomingo",
                "scoreLunes",
                "scoreMartes",
                "scoreMiercoles",
                "scoreJueves",
                "scoreViernes",
                "scoreSabado"};
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return days[day - 1];
	}
	
	/**
	 * Reverse of getMeal for codes 0 to 4; unlike getMeal, an unknown code yields an empty string
	 * instead of the breakfast label.
	 */
	public static String getMealId(int meal)
	{
		if(meal == 0)
			return "Desayuno";
		if(meal == 1)
			return "Bocadillo 1";
		if(meal == 2)
			return "Comida";
		if(meal == 3)
			return "Bocadillo 2";
		if(meal == 4)
			return "Cena";
		return "";
	}
	
	/**
	 * Infinitive phrasing of the same meal codes; the snack codes 1 and 3 share one phrase.
	 */
	public static String getMealIdInfi(int meal)
	{
		if(meal == 0)
			return "Desayunar";
		if(meal == 1 || meal == 3)
			return "comer un Bocadillo";
		if(meal == 2)
			return "Comer";
		if(meal == 4)
			return "Cenar";
		return "";
	}
	
	public static String getRecordatorioId(int recordatorio)
	{
		String recordatorioId = "";
		switch(recordatorio)
		{
			case 0 	: recordatorioId = "Tomar Agua";
			break;
			case 1 	: recordatorioId = "Comer Fruta";
			break;
			case 2 	: recordatorioId = "Ejercicio";
			break;
			case 3 	: recordatorioId = "Relajarse";
			break;
			case 4 	: recordatorioId = "Dormir bien";
			break;
			default: recordatorioId = "";
		}
		return recordatorioId;
	}
	
	/**
	 * getStringType, getType and getTypeNombre share one set of portion-type codes from 0 to 15.
	 * In all three, an unknown code falls back to the same entry as code 11.
	 */
	public static String getStringType(int type) {
		switch (type) {
		case 0:
			return "una pieza?";
		case 1:
			return "una pelota de beisball?";
		case 2:
			return "una palma de mano?";
		case 3:
			return "una pelota de ping pong?";
		case 4:
			return "una pila AA?";
		case 5:
			return "una pila AAA?";
		case 6:
			return "un DVD?";
		case 7:
			return "un dado?";
		case 8:
			return "un vaso?";
		case 9:
			return "una copa?";
		case 10:
			return "un vaso tequilero?";
		case 11:
			return "una pieza?";
		case 12:
			return "una cucharada?";
		case 13:
			return "una tazón?";
		case 14:
			return "una porción?";
		case 15:
			return "un gramo?";
		default:
			return "una pieza?";
		}
	}
	
	/**
	 * Returns the drawable resource id that illustrates each portion code.
	 */
	public static int getType(int type) {
		switch (type) {
		case 0:
			return R.drawable.piezas;
		case 1:
			return R.drawable.pelotabeisbol;
		case 2:
			return R.drawable.mazocartas;
		case 3:
			return R.drawable.pingpong;
		case 4:
			return R.drawable.pilaaa;
		case 5:
			return R.drawable.pilaaaa;
		case 6:
			return R.drawable.dvd;
		case 7:
			return R.drawable.dado;
		case 8:
			return R.drawable.vasounicel;
		case 9:
			return R.drawable.copa;
		case 10:
			return R.drawable.tequila;
		case 11:
			return R.drawable.pieza;
		case 12:
			return R.drawable.cucharada;
		case 13:
			return R.drawable.tazon;
		case 14:
			return R.drawable.cuadroporciones;
		case 15:
			return R.drawable.gramos;
		default:
			return R.drawable.pieza;
		}
	}
	
	/**
	 * Short display name per portion code; codes 0 and 11 differ only by plural.
	 */
	public static String getTypeNombre(int type) {
		switch (type) {
		case 0:
			return "Piezas";
		case 1:
			return "Beisbol";
			
		case 2:
			return "Palma de Mano";
		case 3:
			return "Ping Pong";
		case 4:
			return "Pila AA";
		case 5:
			return "Pila AAA";
		case 6:
			return "DVD";
		case 7:
			return "Dado";
		case 8:
			return "Taza o Vaso";
		case 9:
			return "Copa";
		case 10:
			return "Shot";
		case 11:
			return "Pieza";
		case 12:
			return "Cucharada";
		case 13:
			return "Tazón";
		case 14:
			return "Porciones";
		case 15:
			return "Gramo";
		default:
			return "Pieza";
		}
	}
	
}
