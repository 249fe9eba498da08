// Stand-in for the nutritionist's server, which is not served and can't be had here: its state,
// in memory. The nutritionists come from nutritionists.json and their images from media/.
// It starts knowing NO patient, so every email is unpaid (existe 0, remainDays 0). No endpoint
// and no setting grants days: only code among the tests may register a patient with paid days,
// by calling registerPatient here. It never answers paid to an unknown email.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerState {

	// Per exchange of the food groups 1-19 (TipoAlimento): kcal, carbohydrate g, lipid g, protein g.
	static final int[][] EXCHANGE = {{0, 0, 0, 0},
			{25, 4, 0, 2}, {60, 15, 0, 0}, {70, 15, 0, 2}, {115, 15, 5, 2}, {120, 20, 1, 8},
			{40, 0, 1, 7}, {55, 0, 3, 7}, {75, 0, 5, 7}, {100, 0, 8, 7},
			{95, 12, 2, 9}, {110, 12, 4, 9}, {150, 12, 8, 9}, {200, 30, 5, 8},
			{45, 0, 5, 0}, {70, 3, 5, 3}, {40, 10, 0, 0}, {85, 10, 5, 0}, {140, 20, 0, 0},
			{0, 0, 0, 0}};

	private final Map<Integer, Nutritionist> nutritionists = new LinkedHashMap<>();
	private final Map<String, Patient> patients = new LinkedHashMap<>();

	ServerState() throws IOException, JSONException {
		byte[] seed = resource("/server/nutritionists.json");
		if (seed == null) {
			throw new IOException("/server/nutritionists.json is not on the class path");
		}
		JSONArray list = new JSONArray(new String(seed, StandardCharsets.UTF_8));
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Nutritionist n = new Nutritionist(o.getInt("id"));
			n.name = o.getString("name");
			n.surname = o.getString("surname");
			n.entity = o.getString("entity");
			n.phone = o.getString("phone");
			n.email = o.getString("email");
			n.miNut = o.optString("miNut", "");
			n.chat = o.optInt("chat", 0) == 1;
			n.cel = o.optString("cel", "");
			n.logo = o.optString("logo", "");
			n.avatar = o.optString("avatar", "");
			n.url = o.optString("url", "");
			nutritionists.put(n.id, n);
		}
	}

	/** Test code only: registers email as a patient of nutritionistId, paid for paidDays from today. */
	public synchronized Patient registerPatient(String email, int nutritionistId, int paidDays) {
		if (!nutritionists.containsKey(nutritionistId)) {
			throw new IllegalArgumentException("no nutritionist " + nutritionistId);
		}
		Patient p = new Patient(key(email), nutritionistId, LocalDate.now().plusDays(paidDays));
		patients.put(p.email, p);
		return p;
	}

	/** The registered patient with this email, or null. */
	public synchronized Patient patient(String email) {
		return email == null ? null : patients.get(key(email));
	}

	public synchronized Nutritionist nutritionist(int id) {
		return nutritionists.get(id);
	}

	public synchronized List<Nutritionist> nutritionists() {
		return new ArrayList<>(nutritionists.values());
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	/** The bytes of media/{name}, or null when the server has no such image. */
	byte[] media(String name) throws IOException {
		if (name == null || name.isEmpty() || name.contains("/") || name.startsWith(".")) {
			return null;
		}
		return resource("/server/media/" + name);
	}

	private static byte[] resource(String path) throws IOException {
		try (InputStream in = ServerState.class.getResourceAsStream(path)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	/** One day's totals of a diary as [{kcal, hidratos, lipidos, proteinas}]: Σ equivalente × cantidad × per-exchange values. */
	static JSONArray dayTotals(JSONArray comidas, String fecha) throws JSONException {
		double[] sum = new double[4];
		for (int i = 0; i < comidas.length(); i++) {
			JSONObject entry = comidas.getJSONObject(i);
			JSONArray items = entry.optJSONArray("mapAlimento");
			if (!fecha.equals(entry.getString("fecha")) || items == null) {
				continue;
			}
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				int group = item.getInt("tipoAlimento");
				if (group < 1 || group > 19) {
					continue;
				}
				double exchanges = item.getDouble("equivalente") * item.getDouble("cantidad");
				for (int k = 0; k < 4; k++) {
					sum[k] += exchanges * EXCHANGE[group][k];
				}
			}
		}
		return new JSONArray().put(new JSONObject().put("kcal", Math.round(sum[0]))
				.put("hidratos", Math.round(sum[1])).put("lipidos", Math.round(sum[2]))
				.put("proteinas", Math.round(sum[3])));
	}
}
