/*
 * Static helpers for the food diary screens. They read the meal lists and the database held in
 * RegisterChooser, turn day text into an offset of zero to two days back and an offset back into a
 * date, and map small integer codes to unit labels, questions and drawables. getItemsFor combines
 * getMealIndex and getDayOffset to pick one list from RegisterChooser.mealLists, and
 * containsFoodItem searches that list by name. The two equivalent queries group unit values by
 * food type through addEquivalent. formatFraction builds a reduced fraction through fractionString
 * and reduceFraction.
 */
package app.config;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import app.diary.FoodEntry;

import com.nortenix.integrapp.R;
import com.nortenix.integrapp.diaryFood.RegisterChooser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryUtils {

    public static boolean containsFoodItem(String name, String meal, String day) {
        // The meal and day strings go through getItemsFor, so an unknown meal or a day older than
        // two days back falls into the breakfast list or today's list rather than failing.
        List<FoodEntry> listItems = getItemsFor(meal, day);
        for (int i = 0; i < listItems.size(); i++) {
            // Matching is by exact, case-sensitive equality of getFoodName, and the first hit ends
            // the search.
            if (listItems.get(i).getFoodName().equals(name)) {
                return true;
            }
        }
        return false;
    }


    public static boolean containsItemNamed(List<FoodEntry> listItems, String name) {
        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getFoodName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsItemKey(List<FoodEntry> listItems, String id) {
        for (int i = 0; i < listItems.size(); i++) {
            // Entries whose getDietFood is null are skipped here instead of being compared, so a
            // list of entries without a diet food simply yields false.
            if (listItems.get(i).getDietFood() != null && listItems.get(i).getDietFood().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static String getDayScoreField() {
        String[] fields = new String[] { "scoreDomingo", "scoreLunes", "scoreMartes",
                "scoreMiercoles", "scoreJueves", "scoreViernes", "scoreSabado" };
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 gives index
        // 0 on Sunday and index 6 on Saturday.
        return fields[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Finds which of today, yesterday or the day before appears inside the text as dd/MM/yyyy,
     * returning 0, 1 or 2. Because contains is used, the text may hold other words around the
     * date.
     */
    public static int getDayOffset(String day) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        String date = formatter.format(calendar.getTime());

        if (day.contains(date)) {
            return 0; // today
        }

        // Each step moves the same calendar back one more day, so the second and third checks
        // compare against yesterday and the day before.
        calendar.add(Calendar.DATE, -1);
        date = formatter.format(calendar.getTime());
        if (day.contains(date)) {
            return 1;
        }

        calendar.add(Calendar.DATE, -1);
        date = formatter.format(calendar.getTime());
        if (day.contains(date)) {
            return 2;
        }

        // A day matching none of the three dates gives 0, the same as today.
        return 0;
    }

    /**
     * Works as the reverse of getDayOffset for offsets 0 to 2. For example, offset 1 yields
     * yesterday's date as dd/MM/yyyy, while any other offset yields an empty string.
     */
    public static String formatDate(int offset) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        switch (offset) {
            case 0:
                return formatter.format(calendar.getTime());
            case 1:
                calendar.add(Calendar.DATE, -1);
                return formatter.format(calendar.getTime());
            case 2:
                calendar.add(Calendar.DATE, -1);
                calendar.add(Calendar.DATE, -1);
                return formatter.format(calendar.getTime());
            default:
                return "";
        }
    }

    public static List<FoodEntry> getRegisterItems() {
        return RegisterChooser.selectedFoods;
    }

    public static List<FoodEntry> getItemsFor(String mealName, String day) {
        // The first index is the meal slot from getMealIndex (0 to 4) and the second is the day
        // offset (0 to 2).
        return RegisterChooser.mealLists[getMealIndex(mealName)][getDayOffset(day)];
    }

    public static HashMap<Integer, List<Double>> getEquivalentsById(long idAlimento) {
        HashMap<Integer, List<Double>> equivalenteCompleto = new HashMap<Integer, List<Double>>();

        // The query joins Equivalente to Alimento and reads the food type from column 1 and the
        // unit equivalent from column 2, both as text.
        Cursor unidades = RegisterChooser.database.rawQuery("SELECT Alimento.ID_Alimento, Equivalente.ID_TipoAlimento," +
                " Equivalente.EquivalenteUnidad FROM Equivalente,Alimento WHERE" +
                " Alimento.ID_Alimento = Equivalente.ID_Alimento AND" +
                " Alimento.ID_Alimento = " + idAlimento, null);

        while (unidades.moveToNext()) {
            int idTipo;
            Double ecUnidad;
            try {
                // A row whose values do not parse as numbers is still kept, stored under type 0
                // with value 0.0, and the loop goes on to the next row.
                idTipo = Integer.valueOf(unidades.getString(1));
                ecUnidad = Double.valueOf(unidades.getString(2));
            } catch (Exception e) {
                idTipo = 0;
                ecUnidad = 0.0;
            }
            addEquivalent(equivalenteCompleto, idTipo, ecUnidad);
        }
        // The cursor is closed only after every row has been read, and the map it filled stays
        // valid after closing.
        unidades.close();

        return equivalenteCompleto;
    }

    public static HashMap<Integer, List<Double>> getEquivalentsByName(String name) {
        HashMap<Integer, List<Double>> equivalentMap = new HashMap<Integer, List<Double>>();

        Cursor unidades = RegisterChooser.database.rawQuery("SELECT Alimento.ID_Alimento, Equivalente.ID_TipoAlimento," +
                " Equivalente.EquivalenteUnidad FROM Equivalente,Alimento WHERE" +
                " Alimento.ID_Alimento = Equivalente.ID_Alimento AND" +
                " Alimento.Alimento like ?", new String[] { String.valueOf(name) });

        while (unidades.moveToNext()) {
            int idTipo;
            Double ecUnidad;
            try {
                idTipo = Integer.valueOf(unidades.getString(1));
                ecUnidad = Double.valueOf(unidades.getString(2));
            } catch (Exception e) {
                idTipo = 0;
                ecUnidad = 0.0;
            }
            addEquivalent(equivalentMap, idTipo, ecUnidad);
        }
        unidades.close();

        return equivalentMap;
    }

    // Índice de la comida según su nombre
    public static int getMealIndex(String text) {

        // The checks run in order and the first substring found wins. Text that contains no known
        // meal name gets 0, the same slot as "Desayuno".
        if (text.contains("Desayuno")) {
            return 0;
        }
        if (text.contains("Bocadillo 1")) {
            return 1;
        }
        if (text.contains("Comida")) {
            return 2;
        }
        if (text.contains("Bocadillo 2")) {
            return 3;
        }
        if (text.contains("Cena")) {
            return 4;
        }
        return 0;
    }

    /**
     * Indices 0 to 4 name the habits, and any other value gives an empty label.
     */
    public static String getHabitLabel(int index) {
        switch (index) {
            case 0:
                return "Tomar Agua";
            case 1:
                return "Comer Fruta";
            case 2:
                return "Ejercicio";
            case 3:
                return "Relajarse";
            case 4:
                return "Dormir bien";
            default:
                return "";
        }
    }

    /**
     * Shares its index codes with getUnitDrawable and getUnitLabel. Codes 0, 11, 14 and anything
     * unlisted fall to the default question.
     */
    public static String getUnitQuestion(int index) {
        switch (index) {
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
                return "un disco CD?";
            case 7:
                return "un dado?";
            case 8:
                return "un vaso o taza?";
            case 9:
                return "una copa?";
            case 10:
                return "un vaso tequilero?";
            case 12:
                return "una cucharada?";
            case 13:
                return "una tazón?";
            case 15:
                return "un gramo?";
            default:
                return "una pieza?";
        }
    }

    /**
     * Code 11 and any unlisted code get the default drawable, which is not the drawable used for
     * code 0.
     */
    public static int getUnitDrawable(int index) {
        switch (index) {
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
     * Codes 16 and 17 have labels here but fall to the defaults in getUnitQuestion and
     * getUnitDrawable.
     */
    public static String getUnitLabel(int index) {
        switch (index) {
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
                return "Disco CD";
            case 7:
                return "Dado";
            case 8:
                return "Taza o Vaso";
            case 9:
                return "Copa";
            case 10:
                return "Shot";
            case 12:
                return "Cucharada";
            case 13:
                return "Tazón";
            case 14:
                return "Porciones";
            case 15:
                return "Gramo";
            case 16:
                return "Rebanada";
            case 17:
                return "Cucharadita";
            default:
                return "Pieza";
        }
    }

    /**
     * Whole numbers give an empty string. Otherwise the result is "( whole symbol )" with the
     * whole part left out when it is 0. For example, 2.5f gives "( 2 ½ )" and 0.25f gives "(  ¼
     * )".
     */
    public static String toFractionText(float cantidad) {
        float decimales = cantidad % 1;
        float parteEntera = cantidad - decimales;
        if (decimales == 0) {
            return "";
        }
        String equivalenteEnTexto = "";
        if (decimales <= 0.19) {
            equivalenteEnTexto = "⅒";
        } else if (decimales > 0.19 && decimales <= 0.28) {
            equivalenteEnTexto = "¼";
        } else if (decimales > 0.28 && decimales <= 0.39) {
            equivalenteEnTexto = "⅓";
        } else if (decimales > 0.39 && decimales <= 0.55) {
            equivalenteEnTexto = "½";
        } else if (decimales > 0.55 && decimales <= 0.69) {
            equivalenteEnTexto = "⅔";
        } else if (decimales > 0.69 && decimales <= 0.79) {
            equivalenteEnTexto = "¾";
        }
        int pe = (int) parteEntera;
        String entera = (pe == 0 ? "" : pe + "");
        return "( " + entera + " " + equivalenteEnTexto + " )";
    }

    /**
     * Adds a value to the list stored under the key, creating the list if needed.
     * @param equivalentes Map that relationates unit with portion
     * @param key Int that is the key of the map
     * @param value Double that is added to the list
     */
    private static void addEquivalent(Map<Integer, List<Double>> equivalentes, Integer key, Double value) {
        List<Double> values = equivalentes.get(key);
        if (values == null) {
            values = new ArrayList<Double>();
            equivalentes.put(key, values);
        }
        values.add(value);
    }

    /**
     * Divides both terms by their greatest common divisor. For example, 25/100 has gcd 25 and
     * becomes {1, 4}.
     */
    static int[] reduceFraction(int numerador, int denominador) {
        BigInteger bigNum = BigInteger.valueOf(numerador);
        BigInteger bigDen = BigInteger.valueOf(denominador);
        BigInteger gcd = bigNum.gcd(bigDen);
        int divisor = gcd.intValue();
        return new int[] { numerador / divisor, denominador / divisor };
    }

    /**
     * Snaps the fractional part by band to .10, .25, .33, .50, .66 or .75, and above 0.79 to the
     * next whole number. For example, 1.3 → 1.33 and 2.8 → 3.0. A whole number stays as it is,
     * and 0 gives 0.10.
     */
    public static Double roundToFraction(Double cantidad) {
        // The Double remainder keeps binary rounding error. For example, 1.3 % 1 is
        // 0.30000000000000004, which still lands in the 0.28 to 0.39 band.
        Double decimales = cantidad % 1;
        Double parteEntera = cantidad - decimales;

        if (decimales == 0 && parteEntera > 0) {
            return cantidad;
        }
        if (decimales <= 0.10) {
            return parteEntera + 0.10;
        }
        if (decimales > 0.10 && decimales <= 0.28) {
            return parteEntera + 0.25;
        }
        if (decimales > 0.28 && decimales <= 0.39) {
            return parteEntera + 0.33;
        }
        if (decimales > 0.39 && decimales <= 0.55) {
            return parteEntera + 0.50;
        }
        if (decimales > 0.55 && decimales <= 0.69) {
            return parteEntera + 0.66;
        }
        if (decimales > 0.69 && decimales <= 0.79) {
            return parteEntera + 0.75;
        }

        return parteEntera + 1.0;
    }

    /**
     * For 2.5f, the remainder is 0.5 and fractionString turns it into 1/2, giving a bold "2 1/2"
     * followed by a new line and "(2.5)". A whole value is returned as its plain text with no bold
     * span.
     */
    public static SpannableStringBuilder formatFraction(float valor) {
        float decimales = valor % 1;
        float parteEntera = valor - decimales;

        // The fraction is built from the float's decimal text rather than the float itself, so
        // 2.3f gives "0.3" instead of the float remainder 0.29999995.
        if (decimales != 0) {
            // # hallar fraccion
            BigDecimal numero = new BigDecimal(valor + "").remainder(BigDecimal.ONE);
            // Texto de parte entera
            int pe = (int) parteEntera;
            String entera = (pe == 0 ? "" : pe + "");

            StyleSpan bss = new StyleSpan(Typeface.BOLD);

            // Only the whole part and the fraction carry the bold span. The original decimal value
            // on the second line stays unstyled.
            return new SpannableStringBuilder()
                    .append(entera + " " + fractionString(numero), bss, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    .append("\n(" + valor + ")");
        }

        return new SpannableStringBuilder(valor + "");
    }

    /**
     * Expects decimal text with a point. The digits after the point form the numerator over a
     * power of ten, which is then reduced. For example, "0.25" becomes 25/100 and then 1/4.
     */
    public static String fractionString(BigDecimal bigDecimal) {
        if (bigDecimal == BigDecimal.ZERO) {
            return "";
        }

        //obtener la parte entera y la parte decimal
        String[] partes = bigDecimal.toString().split("\\.");
        BigDecimal denominador = BigDecimal.TEN;
        int escala = partes[1].length();

        //crear el denominador y el numerador y simplificar
        denominador = denominador.pow(escala);
        BigDecimal bigNumerador = (new BigDecimal(partes[0])).multiply(denominador);
        bigNumerador = bigNumerador.add(new BigDecimal(partes[1]));
        // Converting to int means the digit count must stay small enough for the numerator and the
        // power of ten to fit in an int.
        int numerador = bigNumerador.intValue();
        int denom = denominador.intValue();
        int[] numAndDen = reduceFraction(numerador, denom);

        return numAndDen[0] + "/" + numAndDen[1];
    }
}
