/*
 * Robolectric tests of the start-up sync that RegisterChooser runs against the fake server of
 * ServerRule. A paid patient's profile, plan, weights, medicines and appointment end up in
 * SharedPreferences, the SQLite tables and AlarmManager. A later sync clears what the server
 * dropped, and a free user is switched to the paid account once the email is registered. setUp
 * loads the catalogue before each test, each test seeds the server's Patient and the prefs, then
 * startHub launches the activity and waits for every sync progress dialog to close before the
 * asserts run.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;
import com.nortenix.services.FillDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.config.DiaryUtils;
import app.diary.FoodEntry;
import app.suggestion.DiaryHub;
import server.Patient;
import server.ServerRule;

/** Jobs 36 (sync at start for a paid patient) and 37 (free user upgrade), through RegisterChooser. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {
    /**
     * The same address is registered on the server and written to userIntegra, so the sync started
     * by the hub finds this patient.
     */
    private static final String EMAIL = "paciente@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads, so values seeded here are what the activity sees at
     * start.
     */
    private final SharedPreferences prefs = DiaryHub.prefs();
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * The database must be assigned before FillDB runs, so that both fills and every later query
     * go to this one database.
     */
    @Before
    public void setUp() throws Exception {
        // The catalogue, filled the way RegisterChooser.inicializarDB does on a first start.
        RegisterChooser.database = new FoodDbHelper(context, "DBAlimentos", null, 21).getWritableDatabase();
        new FillDB().alimentosDB();
        new FillDB().consejosDB();
        // Marks the catalogue version as filled in the prefs, as a filled first start leaves it.
        prefs.edit().putString("versionDB22", "filled").commit();
    }

    /**
     * Each call builds and resumes a new activity, so calling it twice runs the start-up sync
     * twice. SyncWait.synced then runs the main looper until no ProgressDialog is showing, and
     * fails with an AssertionError after about 10 s.
     */
    private RegisterChooser startHub() throws Exception {
        RegisterChooser hub = Robolectric.buildActivity(RegisterChooser.class).setup().get();
        SyncWait.synced();
        return hub;
    }

    /**
     * Counts every row of the table in the shared database; an empty table gives 0.
     */
    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(RegisterChooser.database, table);
    }

    /** "Receiver/request code" -> trigger time of each scheduled alarm. */
    private Map<String, Long> alarms() {
        // The key is the receiver's simple class name, with everything up to the last dot removed,
        // a slash and the request code, for example "AlarmReceiverMed/800". Two alarms with the
        // same receiver and request code share one key, and the later one in the list wins.
        Map<String, Long> out = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            out.put(shadowOf(a.operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", "")
                    + "/" + shadowOf(a.operation).getRequestCode(), a.getTriggerAtMs());
        }
        return out;
    }

    /** A patient with a whole plan on the server, and one apple (2 pieces, 1 fruit exchange each) logged today. */
    private Patient paidPatientWithPlan() throws Exception {
        Patient p = server.state().registerPatient(EMAIL, 1, 30);
        p.maxFood = new double[]{5, 4, 3, 1, 6, 2, 3, 1};
        p.kcal = new int[]{1800, 50, 30, 20};
        p.addDietFood(1, 0, 8, "Manzana", 1, 11, 150, 2, 1);
        p.addWeight("01/11/2026", 80, 27.7);
        p.addWeight("01/12/2026", 78.5, 27.2);
        p.appointment = LocalDate.now().plusDays(5);
        p.appointmentHour = "10:00";
        p.addMedicine("Tomar", "Metformina", "01/12/2026", "8:00", 12, 0);
        p.addMedicine("Aviso", "Trae tus análisis", "01/12/2026", "9:00", 24, 1);
        p.intercambios.put(8).put(9);
        // remainDays starts at 1 here, so a 30 after the sync shows the server's value replaced
        // it.
        prefs.edit().putString("userIntegra", EMAIL).putInt("remainDays", 1).putString("nombre", "Ana")
                .putString("fechaActivacion", LocalDate.now().plusDays(30).toString()).commit();
        // Two apple pieces with one equivalent of 1.0 in group 2, saved under Desayuno for today
        // (formatDate(0)), so the sync has a diary entry to upload.
        FoodEntry apple = new FoodEntry("Manzana", 2f, -1f, 0f, 11, 0);
        apple.getEquivalents().put(2, new ArrayList<>(Arrays.asList(1.0)));
        FoodEntry.Companion.saveEntry(apple, "Desayuno", DiaryUtils.formatDate(0));
        return p;
    }

    @Test
    public void paidPatientSyncsAtStart() throws Exception {
        Patient p = paidPatientWithPlan();
        // This third medicine has no interval and a 0:00 time, so its dose for today has already
        // passed when the hub starts.
        p.addMedicine("Tomar", "Vitamina D", "01/12/2026", "0:00", 0, 0); // no interval, time already past today
        RegisterChooser hub = startHub();

        assertEquals("Ana", p.profile.getString("nombre"));
        assertEquals("Manzana", p.diary.get(DiaryUtils.formatDate(0)).getJSONObject(0).getString("alimento"));
        // The label reads the logged calories over the plan's goal, taken from p.kcal[0] = 1800.
        assertEquals("Calorías: 120/1800", ((TextView) hub.findViewById(R.id.txt_calorias)).getText().toString());
        assertTrue(prefs.getBoolean("appHabitos", false));
        assertEquals("Bocadillo", prefs.getString("bocadillo1", null));
        // 4 is p.maxFood[1], the vegetable portion goal of the plan.
        assertEquals(4f, prefs.getFloat("confVerduras", 0), 0);
        assertEquals(1, prefs.getInt("setDieta", 0));
        assertEquals(1, rows("IngDietaPac"));
        assertEquals(2, rows("PesoReg"));
        assertEquals(30, prefs.getInt("remainDays", 0));
        assertEquals("Recuerda registrar tus comidas todos los días.", prefs.getString("miNut", null));
        // The server's exchange list [8, 9] is joined with commas into "8,9".
        assertEquals("8,9", prefs.getString("intechange", null));
        assertFalse(prefs.getString("image_data", "").isEmpty());
        // Only the two "Tomar" medicines appear, each as type and name, joined by a comma; the
        // "Aviso" reminder is left out.
        assertEquals("Tomar Metformina,Tomar Vitamina D", prefs.getString("medText", null));
        Map<String, Long> alarms = alarms();
        assertTrue(alarms.keySet().containsAll(Arrays.asList("AlarmReceiverMed/800", "AlarmReceiverNtf/901")));
        // The Vitamina D dose time is already past today, so its alarm is set for a later moment
        // rather than in the past.
        assertTrue(alarms.get("AlarmReceiverMed/802") > System.currentTimeMillis());
        // The appointment alarm fires the day before at appointmentHour 10:00. Both sides are
        // divided by 1000, so only whole seconds are compared.
        long dayBefore10h = p.appointment.minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(dayBefore10h / 1000, alarms.get("AlarmReceiverCita/791") / 1000); // to the second

    }

    @Test
    public void laterSyncClearsWhatTheServerDropped() throws Exception {
        // The first start stores the whole plan; the server data is then cut down, and the second
        // start must remove the local copies.
        Patient p = paidPatientWithPlan();
        startHub();
        p.diets.remove(0);
        p.weights.remove(0);
        p.weights.remove(0);
        p.medicines.remove(0);
        p.medicines.remove(0);
        p.appointment = null;
        p.paidUntil = LocalDate.now();
        startHub();

        assertEquals(0, prefs.getInt("setDieta", -1));
        assertEquals(0, rows("IngDietaPac"));
        // Both weights were removed on the server, yet PesoReg still holds its 2 rows.
        assertEquals(2, rows("PesoReg")); // an empty weight list keeps the history
        assertNull(prefs.getString("Medical0", null));
        assertEquals("", prefs.getString("medText", null));
        assertFalse(alarms().containsKey("AlarmReceiverMed/800"));
        // With paidUntil set to today, the sync sets remainDays to 0 but leaves activeIntegra on
        // until the next start.
        assertEquals(0, prefs.getInt("remainDays", -1));
        startHub(); // the expiry check at the next start turns the paid mode off
        assertFalse(prefs.getBoolean("activeIntegra", true));
    }

    @Test
    public void freeUserUpgradesOnceTheEmailIsRegistered() throws Exception {
        String freeUntil = LocalDate.now().plusDays(365).toString();
        prefs.edit().putString("userIntegra", "NoEMAIL").putString("userIntegraNoCode", EMAIL)
                .putBoolean("activeIntegra", true).putString("fechaActivacion", freeUntil).commit();
        startHub();
        assertEquals("NoEMAIL", prefs.getString("userIntegra", null));
        assertEquals(freeUntil, prefs.getString("fechaActivacion", null));
        assertFalse(prefs.contains("remainDays"));

        server.state().registerPatient(EMAIL, 2, 30);
        // Once the email is registered, the next start moves it into userIntegra and sets the
        // activation date 30 days ahead. remainDays becomes 1 here, unlike the 30 of a patient who
        // was already paid.
        startHub();
        assertEquals(EMAIL, prefs.getString("userIntegra", null));
        assertTrue(prefs.getBoolean("activeIntegra", false));
        assertEquals(LocalDate.now().plusDays(30).toString(), prefs.getString("fechaActivacion", null));
        assertEquals(1, prefs.getInt("remainDays", 0));
    }
}
