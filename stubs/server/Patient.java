// Stand-in for the nutritionist's server, which is not served and can't be had here: one patient
// as the server keeps it. Only test code creates one, through ServerState.registerPatient; a test
// may then fill the plan fields below before the app syncs.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.TreeMap;

public class Patient {

	public final String email;
	public int nutritionistId;
	public LocalDate paidUntil;
	public boolean student;

	// "conf": app toggles, meal labels, extra buttons, and the weight-graph flags with c1-c4.
	public final JSONObject conf = new JSONObject();
	// "maxFood" daily exchange goals: OrigenAnimal, Verduras, Frutas, Leguminosas, Cereales,
	// Lacteos, Grasas, Azucares; null sends an empty object (the app keeps its own).
	public double[] maxFood;
	// "dietasPac": [{nombre:"Dieta N", ing:[...]}], see addDietFood.
	public final JSONArray diets = new JSONArray();
	// "isDietaLibre" and "dLibre": [{dieta, urlgFile}], at most 7.
	public boolean freeDiet;
	public final JSONArray freeDiets = new JSONArray();
	// "cita" (sent as yyyy-m-d, "" when null) and "chora" ("HH:MM").
	public LocalDate appointment;
	public String appointmentHour = "";
	// "medicamento", see addMedicine; "peso", see addWeight; "intercambios": catalogue ids.
	public final JSONArray medicines = new JSONArray();
	public final JSONArray weights = new JSONArray();
	public final JSONArray intercambios = new JSONArray();
	// "kcal" targets {kcal, porHCO, porLip, porPro}; null sends an empty list.
	public int[] kcal;

	// What the app last sent: "datosPacientes", "comidas" by date (dd/MM/yyyy), "platillosCreados".
	public JSONObject profile;
	public final Map<String, JSONArray> diary = new TreeMap<>();
	public JSONArray recipes = new JSONArray();

	Patient(String email, int nutritionistId, LocalDate paidUntil) {
		this.email = email;
		this.nutritionistId = nutritionistId;
		this.paidUntil = paidUntil;
		try {
			conf.put("habitos", 1).put("medidas", 1).put("recompensas", 1).put("plannutricional", 1)
					.put("comida", 1).put("pagos", 0).put("pagosUrl", "")
					.put("desayuno", "Desayuno").put("bocadillo1", "Bocadillo").put("comidas", "Comida")
					.put("bocadillo2", "Bocadillo").put("cena", "Cena").put("funExtra", 0);
			for (int i = 1; i <= 4; i++) {
				conf.put("fun" + i, 0).put("urlfun" + i, "").put("btnfun" + i, i * 100 + 1);
			}
			for (String flag : GRAPH_FLAGS) {
				conf.put(flag, flag.equals("peso") || flag.equals("imc") ? 1 : 0);
			}
			conf.put("c1", "").put("c2", "").put("c3", "").put("c4", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static final String[] GRAPH_FLAGS = {"peso", "imc", "cintura", "cadera", "abdomen", "grasa",
			"mmuscular", "campo1", "campo2", "campo3", "campo4", "pbicipital", "psubescapular",
			"psuprailiaco", "ptricipital", "dbiestiloideo", "dfemoral", "cantebrazo", "cbrazo",
			"cmuslo", "cpierna"};

	/** Paid days left from today, 0 once expired. */
	public int remainingDays() {
		return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), paidUntil));
	}

	/** Adds a catalogue food (tipo 1) to "Dieta n": cantidad units of unidad, eq exchanges of grupo per unit. */
	public JSONObject addDietFood(int n, int comida, int idAlim, String alim, double cantidad,
			int unidad, double grCant, int grupo, double eq) throws JSONException {
		JSONObject diet = null;
		for (int i = 0; i < diets.length(); i++) {
			if (diets.getJSONObject(i).getString("nombre").equals("Dieta " + n)) {
				diet = diets.getJSONObject(i);
			}
		}
		if (diet == null) {
			diet = new JSONObject().put("nombre", "Dieta " + n).put("ing", new JSONArray());
			diets.put(diet);
		}
		JSONObject ing = new JSONObject().put("idAlim", idAlim).put("alim", alim).put("tipo", 1)
				.put("cantidad", cantidad).put("grCant", grCant).put("eqCant", eq * cantidad)
				.put("comida", comida).put("unidad", unidad)
				.put("e", new JSONArray().put(new JSONArray().put(grupo).put(eq).put(idAlim)
						.put(cantidad).put(alim).put(unidad)));
		diet.getJSONArray("ing").put(ing);
		return ing;
	}

	/** Adds a measurement (every "peso" field; the ones not given are 0). */
	public JSONObject addWeight(String fecha, double peso, double imc) throws JSONException {
		JSONObject w = new JSONObject().put("fecha", fecha);
		for (String field : GRAPH_FLAGS) {
			w.put(field, 0);
		}
		w.put("peso", peso).put("imc", imc);
		weights.put(w);
		return w;
	}

	/** Adds a medicine: first dose at primera ("H:MM"), then every cada hours; ntfc 0 = repeating. */
	public JSONObject addMedicine(String accion, String descripcion, String fecha, String primera,
			int cada, int ntfc) throws JSONException {
		JSONObject m = new JSONObject().put("accion", accion).put("descripcion", descripcion)
				.put("fecha", fecha).put("primera", primera).put("cada", String.valueOf(cada))
				.put("ntfc", ntfc);
		medicines.put(m);
		return m;
	}
}
