package com.nortenix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A food entry with its name, quantity, type of food, and the equivalents
 * of each type of food it contains.
 * Registered foods and diet foods are told apart by the active flag.
 */
public class AddFood {
	//Local variables.
	HashMap mapAlimento=new HashMap();
	String alimento;
	float cantidad;
	int tipoAlimento;
	int liquido;
	//Dieta parameters.
	boolean active;
	boolean nuevo;
	int comida;
	long id;
	String fecha;
	String alimDiet;
	
	

	/**
	 * Quantity arrives as an int but is stored as a float. The entry starts active, so
	 * insertAddFood will write it.
	 */
	public AddFood(String alimento, int cantidad, int tipoAlimento, int liquido) {
		this.alimento=alimento;
		this.cantidad=cantidad;
		this.tipoAlimento=tipoAlimento;
		this.liquido=liquido;
		this.active=true;
	}

	
	/**
	 * Leaves active false, so insertAddFood skips the entry until setActive(true) is called.
	 */
	public AddFood() {
		
	}

	public String getIdAlimDiet() {
		return alimDiet;
	}

	public void setIdAlimDiet(String alimDiet) {
		this.alimDiet = alimDiet;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	
	public int getComida() {
		return comida;
	}

	public void setComida(int comida) {
		this.comida = comida;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}


	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	

	public boolean getNuevo() {
		return nuevo;
	}

	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}

	
	/**
	 * Groups values by key and creates the list on the first use of a key. Values keep their
	 * insertion order within a key.
	 */
	private static void putObjects(Map<Integer, List<Double>> map, Integer key, Double value) {
	    List<Double> objects = map.get(key);
	    if (objects == null) {
	        objects = new ArrayList<Double>();
	        map.put(key, objects);
	    }
	    objects.add(value);
	}
	
	/**
	 * Function which set the equivalents of this foods, with its type of food.
	 */
	public void setMapAlimento(HashMap<Integer, List<Double>> mapAliments) {
		// Copies the outer map, so later puts or removes on the caller's map don't reach this
		// entry. The inner lists are still shared with the caller.
		mapAlimento=new HashMap<Integer, List<Double>>(mapAliments);
	}
	
	/**
	 * Function which returns a Map with the type of foods and their equivalents.
	 */
	public Map getMapAlimento() {
		// Returns the internal map, not a copy, so changes made through it change this entry.
		return mapAlimento;
	}
	
	public void setAlimento(String alimento) {
		this.alimento=alimento;
	}
	
	public void setCantidad(float cantidad) {
		this.cantidad=cantidad;
	}
	
	public void setTipoAlimento(int tipoAlimento){
		this.tipoAlimento=tipoAlimento;
	}
	
	public void setLiquido(int liquido) {
		this.liquido=liquido;
	}
	
	public String getAlimento() {
		return alimento;
	}
	
	public float getCantidad() {
		return cantidad;
	}
	
	public int getTipoAlimento(){
		return tipoAlimento;
	}
	
	public int getLiquido() {
		return liquido;
	}
	
	/**
	 * Method which insert an AddFood object into the DB (the changes in real time, not in the diet).
	 */
	public static void insertAddFood(AddFood addFood, String sgnMeal, String sgnDate) {		
		long id;
		SQLiteDatabase db=RegisterChooser.database;
		// Only active entries are written; diet entries (active false) are ignored. Nothing
		// happens when there is no open database.
		if(db!=null && addFood.getActive()) {
			int meal=Util.getMeal(sgnMeal);
			ContentValues registroF=new ContentValues();
			registroF.put("Fecha", sgnDate);
			registroF.put("Comida", meal);
			registroF.put("Alimento", addFood.getAlimento());
			registroF.put("Cantidad",addFood.getCantidad());
			registroF.put("TipoAlimento",addFood.getTipoAlimento());
			registroF.put("Liquido", addFood.getLiquido());
			registroF.put("AlimDiet", addFood.getIdAlimDiet());
			// The new RegistroFood row id links every equivalent row below through ID_Reg.
			id=db.insert("RegistroFood",null,registroF);
			Map mapAlim=addFood.getMapAlimento();
			Integer key=null;
			List<Double> eqQ=null;
			Iterator i = mapAlim.keySet().iterator();
			while (i.hasNext()) {
				Log.e("AddFood","iterar");
				//Get the type of food.
				key = (Integer) i.next();
				//Get the equivalents of this type of food.
				eqQ=(List<Double>)mapAlim.get(key);
				// Writes one RegistroEq row per value. A type with three equivalents gives three
				// rows with the same TipoAlimento and ID_Reg. An empty map writes no equivalent
				// rows.
				for (double value : eqQ) {
					ContentValues eqTiempoC=new ContentValues();
					eqTiempoC.put("TipoAlimento", key);
					eqTiempoC.put("Equivalente", value);
					eqTiempoC.put("ID_Reg", id);
					db.insert("RegistroEq",null,eqTiempoC);
				}	
			}	
		}
	}
	
	//This query is used for modifying the aliments consume by the user. This new food contain the new quantities.
	//This method should delete and Insert.
	public static void updateFood(AddFood addFood, String sgnMeal, String sgnDate) {
		SQLiteDatabase db=RegisterChooser.database;
		if(db!=null) {
			// Deletes every food of this meal and date before inserting, so the meal ends holding
			// only the new entry. If that entry is inactive, the meal is left empty.
			deleteFood(sgnMeal, sgnDate);
				insertAddFood(addFood, sgnMeal, sgnDate);
		}
	}
	
	//This method is used to delete the consume of a meal on a day.
	public static void deleteFood(String sgnMeal, String sgnDate) {
		SQLiteDatabase db=RegisterChooser.database;
		if(db!=null){
			int meal=Util.getMeal(sgnMeal);
			// The date is bound as an argument and the meal number is concatenated as an int.
			db.delete("RegistroFood","Fecha = ? and Comida = "+meal, new String[] {""+sgnDate});
		}
	}
	
	/**
	 * Gets the foods registered for a meal on a date, each one with its equivalents.
	 */
	public static List<AddFood> getFoodDay(int meal, String date) {
		List<AddFood> foods=new ArrayList<AddFood>();
		double equivalente;
		long idReg;
		int tipoAlimento;
		AddFood addItem;
		String[] projection = {"alimento","cantidad","tipoAlimento", "ID_Reg"};
		String[] selectionArgs = {""+meal,date};

		String sql="";
		SQLiteDatabase db=RegisterChooser.database;
		if(db!=null) {
			// Columns are read by position below, so this order must stay: alimento, cantidad,
			// TipoAlimento, ID_Reg, Liquido, Comida, Fecha, AlimDiet. Fecha uses LIKE, so a date
			// containing % or _ matches more than one day.
			sql="Select alimento, cantidad,TipoAlimento,ID_Reg,Liquido, Comida, Fecha, AlimDiet " +
			" From RegistroFood where Comida = "+meal+" and Fecha like ?";
			Cursor registroFood = db.rawQuery(sql,new String[] {""+date});
			if (registroFood.moveToFirst()) {
		    	do{
		    		addItem=new AddFood();
		    		addItem.alimento=registroFood.getString(0);
		    		// Numbers are read as strings and parsed, so a NULL in these columns throws.
		    		addItem.cantidad=Float.valueOf(registroFood.getString(1));
		    		addItem.tipoAlimento=Integer.valueOf(registroFood.getString(2));
					// Entries read here are active, so they can be written back through
					// updateFood.
					addItem.active=true;
					addItem.alimDiet=registroFood.getString(7);
		    		idReg=Long.valueOf(registroFood.getString(3));
		    		addItem.liquido=Integer.valueOf(registroFood.getString(4));
					addItem.setComida(Integer.valueOf(registroFood.getString(5)));
					addItem.setFecha(registroFood.getString(6));
		    		//Second query for getting the equivalents of the food i.
		    		Cursor regEquivalent = db.query("RegistroEq",
		    		new String[] {"TipoAlimento","Equivalente"},"ID_Reg = ?",new String[] {""+idReg},null,null,null);
		    		//Call function for creating the equivalents, then save this HashMap to the AddFood Object.
		    		HashMap<Integer, List<Double>> mapAliment=new HashMap<Integer, List<Double>>();
		    		// A food with no equivalent rows keeps an empty map.
		    		if(regEquivalent.moveToFirst()){
		    			do {
			    			tipoAlimento=Integer.valueOf(regEquivalent.getString(0));
			    			equivalente=Double.valueOf(regEquivalent.getString(1));
			    			putObjects(mapAliment, tipoAlimento, equivalente);
		    			} while(regEquivalent.moveToNext());
		    		}
		    		regEquivalent.close();
		    		addItem.setMapAlimento(mapAliment);
		    		//Add this new AddFood object to the list.
		    		foods.add(addItem);
		    	}while(registroFood.moveToNext());
			}
			registroFood.close();
		}
		// Empty when there is no database or no matching rows.
		return foods;
	}
	
	/**
	 * Diet foods for a meal of a diet. They are inactive, so insertAddFood never writes them.
	 * Liquido is 0, and fecha and alimDiet stay null.
	 */
	public static List<AddFood> getFoodDieta(int meal, int idDieta) {
		List<AddFood> foods=new ArrayList<AddFood>();
		int idIngDietaPac;
		int tipoAlimento;
		double equivalente;
		AddFood addItem;
		SQLiteDatabase db=RegisterChooser.database;
		if (db != null) {
			String sql = "Select Alim, Cantidad, Tipo, Comida, Unidad, ID_IngDietaPac " +
					" From IngDietaPac where Comida = " + meal + " and IdDieta = " + idDieta;
			Cursor ingFood = db.rawQuery(sql, null);
			if (ingFood.moveToFirst()) {
				do {
					addItem = new AddFood();
					addItem.alimento = ingFood.getString(0);
					addItem.cantidad = Float.valueOf(ingFood.getString(1));
					addItem.tipoAlimento = Integer.valueOf(ingFood.getString(4));
					addItem.active = false;
					idIngDietaPac = Integer.valueOf(ingFood.getString(5));
					addItem.liquido = 0;
					addItem.setComida(Integer.valueOf(ingFood.getString(3)));
					//Second query for getting the equivalents of the food i.
					Cursor regEquivalent = db.query("EqIngDietaPac",
							new String[]{"TipoAlimento", "Eq"}, "ID_IngDietaPac = ?", new String[]{"" + idIngDietaPac}, null, null, null);
					//Call function for creating the equivalents, then save this HashMap to the AddFood Object.
					HashMap<Integer, List<Double>> mapAliment = new HashMap<Integer, List<Double>>();
					if (regEquivalent.moveToFirst()) {
						do {
							tipoAlimento = Integer.valueOf(regEquivalent.getString(0));
							equivalente = Double.valueOf(regEquivalent.getString(1));
							putObjects(mapAliment, tipoAlimento, equivalente);
						} while (regEquivalent.moveToNext());
					}
					regEquivalent.close();
					addItem.setMapAlimento(mapAliment);
					//Add this new AddFood object to the list.
					foods.add(addItem);
				} while (ingFood.moveToNext());
			}
			ingFood.close();
		}
		return foods;
	}
	
	/**
	 * Gets the ingredients of the new meals whose name starts with the given name,
	 * each one with its equivalents.
	 * @param mealName
	 * @return
	 */
	
	public static List<AddFood> getFoodFromName(String mealName) {
		// The name is a prefix: "%" is appended, and % or _ inside mealName also act as wildcards.
		List<AddFood> foods=new ArrayList<AddFood>();
		Integer idRegAlimento;
		Integer tipoAlimento;
		AddFood addItem;
		SQLiteDatabase db=RegisterChooser.database;
		if(db!=null) {
			String sql="Select ID_Alimento, Cantidad " +
			" From NewIngredientsFood where NewMealName LIKE ?";
			Cursor registroAlimento = db.rawQuery(sql,new String[] {mealName+"%"});
			if (registroAlimento.moveToFirst()) {
		    	do{
		    		idRegAlimento=registroAlimento.getInt(0);
		    		String sqlAlimEq="SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento, " +
		    				"Equivalente.ID_UnidadIntegrap, Alimento.Liquido FROM Alimento, Equivalente " +
		    				"WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento " +
		    				"and Alimento.ID_Alimento = "+idRegAlimento;
		    		// One ingredient can yield several entries, one per distinct unit joined from
		    		// Equivalente. All of them share the same quantity and equivalent map.
		    		Cursor AlimentoEq = db.rawQuery(sqlAlimEq,null);
		    		if (AlimentoEq.moveToFirst()) {
		    			do{
				    		addItem=new AddFood();
				    		addItem.alimento=AlimentoEq.getString(1);
				    		// Quantity comes from the ingredient row, not from Alimento.
				    		addItem.cantidad=registroAlimento.getFloat(1);
				    		tipoAlimento=Integer.valueOf(AlimentoEq.getString(2));
				    		addItem.tipoAlimento=tipoAlimento;
						    addItem.liquido=Integer.valueOf(AlimentoEq.getString(3));
						    addItem.active=true;
				    		addItem.setMapAlimento(Util.getMapFood(idRegAlimento));
				    		//Add this new AddFood object to the list.
				    		foods.add(addItem);
		    			} while(AlimentoEq.moveToNext());
		    		}
		    		AlimentoEq.close();
		    	}while(registroAlimento.moveToNext());
			}
			registroAlimento.close();
		}
		return foods;
	}

}
