package app.config;

import com.nortenix.integrapp.R;

/**
 * Tablas de contenido compartidas por las pantallas del diario: servidor, metas diarias, colores,
 * iconos y nombres.
 */
public final class ContentTables {

    /**
     * Server base URL without a trailing "/". A setting: the system property "integra.baseUrl"
     * points it at another server.
     */
    public static String baseUrl = System.getProperty("integra.baseUrl", "https://app-vendor.example");

    /**
     * Daily exchange goals, one row per gender. Slots 0-7 are the food groups (animal, verduras,
     * frutas, leguminosas, cereales, lácteos, grasas, azúcares); slots 8-10 are the lipid,
     * carbohydrate and protein grams, written by GraphicsFragment.
     */
    public static float[][] eqDiarias = {
            {4, 5, 4, 0.5f, 6, 2, 3, 1, 0, 0, 0},
            {5, 6, 6, 1, 7, 2, 3, 2, 0, 0, 0}
    };

    /**
     * Goal glasses per liquid row (liquid codes 1-12); the star sits on that glass.
     */
    public static float[] liquidFactors = {8, 2, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1};

    /**
     * Row colour per food group 0-7; slot 9 is used for group 8 (other).
     */
    public static int[] foodGroupColors = {
            R.color.grupo_animal, R.color.grupo_verduras, R.color.grupo_frutas,
            R.color.grupo_leguminosas, R.color.grupo_cereales, R.color.grupo_lacteos,
            R.color.grupo_grasas, R.color.grupo_azucares, R.color.grupo_alcohol, R.color.grupo_otros
    };

    public static int[] foodGroupIcons = {
            R.drawable.pngoa, R.drawable.pngverdura, R.drawable.pngfruta, R.drawable.pngleguminosa,
            R.drawable.pngcereales, R.drawable.pnglacteos, R.drawable.pnggrasa, R.drawable.pngazucar
    };

    public static String[] foodGroupNames = {
            "Origen Animal", "Verduras", "Frutas", "Leguminosas",
            "Cereales", "Lácteos", "Grasas", "Azúcares"
    };

    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Level labels of the home screen, level 0 and level 1.
     */
    public static int[] levelLabelIds = {R.id.txt_nivel1, R.id.txt_nivel2};

    /**
     * Icons of the extra-function buttons; pref codes 101-105, 201-205, 301-305 and 401-405 give
     * index 0-4.
     */
    public static int[] pageIcons = {
            R.drawable.fun_pagina1, R.drawable.fun_pagina2, R.drawable.fun_pagina3,
            R.drawable.fun_pagina4, R.drawable.fun_pagina5
    };

    public static int[] articleIcons = {
            R.drawable.fun_articulo1, R.drawable.fun_articulo2, R.drawable.fun_articulo3,
            R.drawable.fun_articulo4, R.drawable.fun_articulo5
    };

    public static int[] exerciseIcons = {
            R.drawable.fun_ejercicio1, R.drawable.fun_ejercicio2, R.drawable.fun_ejercicio3,
            R.drawable.fun_ejercicio4, R.drawable.fun_ejercicio5
    };

    public static int[] recipeIcons = {
            R.drawable.fun_receta1, R.drawable.fun_receta2, R.drawable.fun_receta3,
            R.drawable.fun_receta4, R.drawable.fun_receta5
    };

    /**
     * Advice backgrounds, scenario 1-8 at index 0-7.
     */
    public static int[] placeIcons = {
            R.drawable.lugar_casa, R.drawable.lugar_cocina, R.drawable.lugar_trabajo,
            R.drawable.lugar_parque, R.drawable.lugar_gimnasio, R.drawable.lugar_restaurante,
            R.drawable.lugar_fiesta, R.drawable.lugar_viaje
    };

    /**
     * Per emotion 1-5: its name and, in column 1, the name of its drawable.
     */
    public static String[][] moodNames = {
            {"Alegre", "emocion_alegre"},
            {"Tranquila", "emocion_tranquila"},
            {"Pensativa", "emocion_pensativa"},
            {"Motivada", "emocion_motivada"},
            {"Preocupada", "emocion_preocupada"}
    };

    private ContentTables() {
    }
}
