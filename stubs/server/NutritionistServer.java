// Stand-in for the nutritionist's server, which is not served and can't be had here: a small HTTP
// server on 127.0.0.1 speaking the app's protocol (SyncTask, MiNutriologo3) from ServerState.
// It starts knowing NO patient, so every email is unpaid (existe 0, remainDays 0). No endpoint
// and no setting grants days: only code among the tests may register a patient with paid days,
// through server.state().registerPatient(...). It never answers paid to an unknown email.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NutritionistServer {

	private static final DateTimeFormatter DIARY_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final HttpServer http;
	private final ExecutorService executor;
	private final ServerState state;

	private NutritionistServer(int port) throws IOException, JSONException {
		state = new ServerState();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "nutritionist-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static NutritionistServer start(int port) throws IOException, JSONException {
		NutritionistServer server = new NutritionistServer(port);
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public ServerState state() {
		return state;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String route = ex.getRequestMethod() + " " + path;
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (route.startsWith("GET /media/logos/") || route.startsWith("GET /media/avatar/")) {
				body = state.media(path.substring(path.indexOf('/', "/media/".length()) + 1));
				type = "image/png";
			} else if (route.equals("GET /mobile/nutriologos")) {
				body = utf8(nutriologos().toString());
			} else if (route.startsWith("POST /mobile/")) {
				JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				JSONObject answer;
				synchronized (state) {
					answer = answer(path.substring("/mobile/".length()), request);
				}
				body = answer == null ? null : utf8(answer.toString());
			} else {
				body = null;
			}
			if (body == null) {
				status = 404;
			}
		} catch (JSONException e) {
			status = 400;
			body = null;
		} catch (RuntimeException e) {
			status = 500;
			body = null;
		}
		if (body == null) {
			body = utf8("{\"error\":" + status + "}");
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject answer(String endpoint, JSONObject request) throws JSONException, IOException {
		switch (endpoint) {
			case "existe": {
				Patient p = state.patient(request.getString("email"));
				JSONObject out = new JSONObject().put("existe", p == null ? 0 : p.remainingDays());
				if (p != null) {
					Nutritionist n = state.nutritionist(p.nutritionistId);
					out.put("emailNut", n.email);
					putImages(out, n);
				}
				return out;
			}
			case "logo": {
				Patient p = state.patient(request.getString("email"));
				JSONObject out = new JSONObject();
				if (p != null) {
					Nutritionist n = state.nutritionist(p.nutritionistId);
					putImages(out, n);
					out.put("miNut", n.miNut);
				}
				return out;
			}
			case "getPeso": {
				Patient p = state.patient(request.getString("email"));
				JSONObject out = new JSONObject();
				if (p != null) {
					out.put("peso", p.weights).put("conf", p.conf);
				}
				return out;
			}
			case "paciente":
				return paciente(request);
			default:
				return null;
		}
	}

	private JSONObject paciente(JSONObject request) throws JSONException, IOException {
		JSONObject profile = request.getJSONObject("datosPacientes");
		JSONArray comidas = request.getJSONArray("comidas");
		JSONArray recipes = request.optJSONArray("platillosCreados");
		LocalDate today = LocalDate.now();
		String[] window = new String[3];
		Set<String> dates = new HashSet<>();
		for (int d = 0; d < 3; d++) {
			window[d] = DIARY_DATE.format(today.minusDays(d));
			dates.add(window[d]);
		}
		for (int i = 0; i < comidas.length(); i++) {
			dates.add(comidas.getJSONObject(i).getString("fecha"));
		}

		Patient p = state.patient(profile.getString("email"));
		JSONObject out = new JSONObject();
		if (p == null) {
			return out.put("remainDays", 0);
		}

		// The client resends its whole window (today-2..today): its entries replace those dates.
		p.profile = profile;
		p.recipes = recipes == null ? new JSONArray() : recipes;
		p.diary.keySet().removeAll(dates);
		for (int i = 0; i < comidas.length(); i++) {
			JSONObject entry = comidas.getJSONObject(i);
			JSONArray day = p.diary.get(entry.getString("fecha"));
			if (day == null) {
				day = new JSONArray();
				p.diary.put(entry.getString("fecha"), day);
			}
			day.put(entry);
		}

		Nutritionist n = state.nutritionist(p.nutritionistId);
		out.put("dietasPac", p.diets).put("conf", p.conf);
		JSONObject maxFood = new JSONObject();
		if (p.maxFood != null) {
			String[] keys = {"OrigenAnimal", "Verduras", "Frutas", "Leguminosas", "Cereales",
					"Lacteos", "Grasas", "Azucares"};
			for (int i = 0; i < keys.length; i++) {
				maxFood.put(keys[i], p.maxFood[i]);
			}
		}
		out.put("maxFood", maxFood).put("remainDays", p.remainingDays());
		out.put("miNut", n.miNut).put("idNut", n.id).put("isStudent", p.student ? 1 : 0);
		out.put("chat", n.chat ? 1 : 0).put("cel", n.cel);
		out.put("isDietaLibre", p.freeDiet ? 1 : 0).put("dLibre", p.freeDiets);
		putImages(out, n);
		out.put("cita", p.appointment == null ? "" : p.appointment.getYear() + "-"
				+ p.appointment.getMonthValue() + "-" + p.appointment.getDayOfMonth());
		out.put("chora", p.appointment == null ? "" : p.appointmentHour);
		out.put("medicamento", p.medicines).put("peso", p.weights);
		out.put("intercambios", p.intercambios);
		JSONArray kcal = new JSONArray();
		if (p.kcal != null) {
			kcal.put(new JSONObject().put("kcal", p.kcal[0]).put("porHCO", p.kcal[1])
					.put("porLip", p.kcal[2]).put("porPro", p.kcal[3]));
		}
		out.put("kcal", kcal);
		out.put("regKcal", ServerState.dayTotals(comidas, window[0]));
		out.put("regKCal1", ServerState.dayTotals(comidas, window[1]));
		out.put("regKCal2", ServerState.dayTotals(comidas, window[2]));
		return out;
	}

	/** logo and avatar only when the server can serve those images; url when there is one. */
	private void putImages(JSONObject out, Nutritionist n) throws JSONException, IOException {
		if (state.media(n.logo) != null) {
			out.put("logo", n.logo);
		}
		if (!n.url.isEmpty()) {
			out.put("url", n.url);
		}
		if (state.media(n.avatar) != null) {
			out.put("avatar", n.avatar);
		}
	}

	private JSONArray nutriologos() throws JSONException {
		JSONArray list = new JSONArray();
		for (Nutritionist n : state.nutritionists()) {
			list.put(new JSONObject().put("Nombre", n.name).put("Apellido", n.surname)
					.put("Entidad", n.entity).put("Telefono", n.phone));
		}
		return list;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
