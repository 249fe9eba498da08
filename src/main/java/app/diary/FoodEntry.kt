/*
 * Models one food record (name, quantity, unit/type codes, liquid flag, meal, date) plus a map of
 * equivalent values grouped by integer type. The companion functions move these records in and out
 * of the SQLite database held by RegisterChooser.database, and each does nothing, or returns an
 * empty list, when that database is null. The loaders read a parent row, then query a child table
 * by the parent's id, group the child values with addEquivalent, and install the map with
 * setEquivalentsCopy. saveEntry writes the same parent/child shape that loadByMealAndDate reads
 * back: one RegistroFood row, then one RegistroEq row per equivalent value.
 */
package app.diary

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.config.DiaryUtils
import com.nortenix.integrapp.diaryFood.RegisterChooser

class FoodEntry {

    var foodName: String? = null
    /**
     * Holds the amount as stored in the Cantidad column, or defaultQuantity for foods found in
     * NewAlimento.
     */
    var quantity = 0f
    /**
     * Search and diary loaders set this to -1f; only diet ingredients fill it, from PesoNeto.
     */
    var weight = 0f
    var equivalence = 0f
    /**
     * Filled from ID_UnidadIntegrap in searchFoods, from TipoAlimento in loadByMealAndDate, and
     * from the Unidad column in loadDietIngredients.
     */
    var foodType = 0
    /**
     * Only loadDietIngredients sets this, from the Tipo column; the other loaders leave it at 0.
     */
    var ingredientType = 0
    var liquid = 0
    /**
     * saveEntry writes a record only when this is true; search and diary loads set it true, and
     * diet ingredients set it false.
     */
    var isFromDatabase = false
    var date: String? = null
    var meal = 0
    var dietFood: String? = null
    var registerId: Long = 0

    // Mapa de equivalentes (tipo -> lista de valores).
    var equivalents: HashMap<Int, MutableList<Double>> = hashMapOf()

    /**
     * With this constructor isFromDatabase stays false until a caller or loader sets it.
     */
    constructor()

    /**
     * Unlike the no-arg constructor, this one marks the record as saveable by setting
     * isFromDatabase.
     */
    constructor(foodName: String?, quantity: Float, weight: Float, equivalence: Float, foodType: Int, liquid: Int) {
        this.foodName = foodName
        this.quantity = quantity
        this.weight = weight
        this.equivalence = equivalence
        this.foodType = foodType
        this.liquid = liquid

        isFromDatabase = true
    }

    /**
     * The new HashMap gets its own key table, but each value list is the same list object as in
     * source. Adding a value to a list through either map shows in both; putting or removing a key
     * does not.
     */
    fun setEquivalentsCopy(source: HashMap<Int, MutableList<Double>>) {
        equivalents = HashMap<Int, MutableList<Double>>(source)
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller affect this entry;
     * saveEntry iterates it directly.
     */
    fun getEquivalentsMap(): HashMap<Int, MutableList<Double>> {
        return equivalents
    }

    companion object {
        /**
         * Appends value to the list for type, creating the list on first use; values 1.0 then 0.5
         * for type 3 give {3=[1.0, 0.5]}, keeping duplicates and order.
         */
        private fun addEquivalent(map: HashMap<Int, MutableList<Double>>, type: Int, value: Double) {
            val list = map[type]
            if (list == null) {
                val newList = mutableListOf(value)
                map[type] = newList
            } else {
                list.add(value)
            }
        }

        /**
         * Matches by prefix with LIKE "term%"; a null searchTerm becomes the literal text "null%"
         * through the string template. Results from NewIngredientsFood come first, then those from
         * NewAlimento.
         */
        fun searchFoods(searchTerm: String?, defaultQuantity: Float): List<FoodEntry> {
            val foods = ArrayList<FoodEntry>()
            var cursor: Cursor
            val db = RegisterChooser.database

            if (db != null) {
                cursor = db
                        .rawQuery("Select ID_Alimento, Cantidad  From NewIngredientsFood where NewMealName LIKE ?", arrayOf("$searchTerm%"))
                // Comienza la iteración
                if (cursor.moveToFirst()) {
                    do {
                        var foodId = cursor.getInt(0)
                        // DISTINCT over the unit id means a food listed under two units yields two
                        // entries with the same name, quantity and equivalents.
                        var cursorFood = db.rawQuery("SELECT DISTINCT Alimento.ID_Alimento, Alimento.Alimento, Equivalente.ID_UnidadIntegrap, Alimento.Liquido FROM Alimento, Equivalente WHERE Alimento.ID_Alimento = Equivalente.ID_Alimento and Alimento.ID_Alimento = $foodId" , null)
                        if (cursorFood.moveToFirst()) {
                            do {
                                // creamos y llenamos a los alimentos
                                var food = FoodEntry()
                                var foodName = cursorFood.getString(1)
                                food.foodName = foodName
                                // Quantity comes from the outer NewIngredientsFood row, not from
                                // defaultQuantity.
                                food.quantity = cursor.getFloat(1)
                                food.weight = -1f
                                food.equivalence = 0f
                                // Text that is not an integer throws NumberFormatException here
                                // and ends the whole search.
                                food.foodType = cursorFood.getString(2).toInt()
                                food.liquid = cursorFood.getString(3).toInt()
                                food.isFromDatabase = true

                                // Equivalents are looked up by food id, so every unit row of one
                                // food gets the same values.
                                val equivs = DiaryUtils.getEquivalentsById(foodId.toLong())
                                food.setEquivalentsCopy(equivs)

                                // agregamos el elemento a la lista
                                foods.add(food)
                            } while (cursorFood.moveToNext()) // mientras haya al menos uno, se itera
                        }
                        // Closed once per outer row, because a new inner cursor is opened for each
                        // food id.
                        cursorFood.close()
                    } while (cursor.moveToNext()) // mientras haya al menos uno, se itera
                }
                cursor.close()
            }

            // agregar elementos a la lista de nuevos alimentos
            if (db != null) {
                // These foods have no equivalents lookup, so their map stays empty.
                cursor = db
                        .rawQuery("Select NewAlimento, ID_UnidadIntegrap  From NewAlimento where NewAlimento LIKE ?", arrayOf("$searchTerm%"))

                // Comienza la iteracion de la busqueda
                while (cursor.moveToNext()) {
                    // New Food without equivalent
                    // creamos a un nuevo alimento
                    var newFood = FoodEntry()
                    // asignamos el nombre del alimento del cursor
                    newFood.foodName = cursor.getString(0)
                    newFood.quantity = defaultQuantity
                    newFood.weight = -1f
                    newFood.equivalence = 0f
                    newFood.foodType = cursor.getInt(1)
                    newFood.liquid = 0
                    newFood.isFromDatabase = true
                    // agregamos el nuevo alimento a la lista
                    foods.add(newFood)
                }
                cursor.close()
            }
            return foods
        }

        fun deleteByMealAndDate(mealName: String?, date: String) {
            val db = RegisterChooser.database
            if (db != null) {
                // The meal name becomes an index through DiaryUtils and goes into the where text;
                // only the date is bound as an argument.
                db.delete("RegistroFood", "Fecha = ? and Comida = ${DiaryUtils.getMealIndex(mealName)}", arrayOf(date))
            }
        }

        /**
         * Carga los alimentos registrados en la base de datos de una comida y fecha determinadas
         * @param dayMeal Índice de comida
         * @param selectedDate Fecha para buscar
         * @return Lista de alimentos registrados
         */
        fun loadByMealAndDate(dayMeal: Int, selectedDate: String): List<FoodEntry> {
            var foods = ArrayList<FoodEntry>() // arreglo de los alimentos

            val db = RegisterChooser.database
            if (db != null) {
                // "Fecha like ?" gets selectedDate with no wildcard added, so it matches the exact
                // text unless the caller includes % or _.
                val cursor = db.rawQuery("Select alimento, cantidad,TipoAlimento,ID_Reg,Liquido, Comida, Fecha, AlimDiet  From RegistroFood " +
                        "where Comida = $dayMeal and Fecha like ?", arrayOf(selectedDate))

                if (cursor.moveToFirst()) {
                    do {
                        // creamos a un nuevo alimento
                        val food = FoodEntry()

                        // agregar el nombre del alimento
                        food.foodName = cursor.getString(0)

                        // obtener directamente desde cursor y convertir
                        food.quantity = cursor.getString(1).toFloat()

                        food.foodType = cursor.getString(2).toInt()

                        food.isFromDatabase = true

                        food.dietFood = cursor.getString(7)
                        food.weight = -1f
                        food.equivalence = 0f

                        // This row id picks out the child rows in RegistroEq below.
                        val registerId = cursor.getString(3).toLong()

                        food.liquid = cursor.getString(4).toInt()

                        food.meal = cursor.getString(5).toInt()

                        food.date = cursor.getString(6)

                        // obtener equivalentes directamente
                        val eqCursor = db.query("RegistroEq", arrayOf("TipoAlimento", "Equivalente"), "ID_Reg = ?", arrayOf("$registerId"), null, null, null)

                        // A fresh map for each food keeps one food's equivalents out of the next;
                        // a food with no child rows gets an empty map.
                        val equivs = hashMapOf<Int, MutableList<Double>>()
                        if (eqCursor.moveToFirst()) {
                            do {
                                val type = eqCursor.getString(0).toInt()

                                val eq = eqCursor.getString(1).toDouble()

                                addEquivalent(equivs, type, eq)
                            } while (eqCursor.moveToNext())
                        }
                        eqCursor.close()
                        food.setEquivalentsCopy(equivs)

                        foods.add(food)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            return foods
        }

        /**
         * Carga los ingredientes de una comida de la dieta
         */
        fun loadDietIngredients(dayMeal: Int, dietId: Int): List<FoodEntry> {
            // Entries from this loader have isFromDatabase set to false, so passing one to
            // saveEntry writes nothing.
            var ingredients = ArrayList<FoodEntry>()

            val db = RegisterChooser.database
            if (db != null) {
                val cursor = db.rawQuery("Select Alim, Cantidad, Tipo, Comida, Unidad, ID_IngDietaPac, PesoNeto, Equiv  From IngDietaPac " +
                        "where Comida = $dayMeal and IdDieta = $dietId", null)

                if (cursor.moveToFirst()) {
                    do {
                        // Datos de la tabla IngDietaPac
                        val ingredient = FoodEntry()
                        ingredient.foodName = cursor.getString(0)
                        ingredient.quantity = cursor.getString(1).toFloat()

                        ingredient.weight = cursor.getString(6).toFloat()
                        ingredient.equivalence = cursor.getString(7).toFloat()

                        ingredient.ingredientType = cursor.getString(2).toInt()
                        ingredient.foodType = cursor.getString(4).toInt()
                        ingredient.isFromDatabase = false

                        // Keys the EqIngDietaPac lookup, in the same way ID_Reg keys RegistroEq in
                        // loadByMealAndDate.
                        val ingId = cursor.getString(5).toInt()

                        // Configurar líquido a 0
                        ingredient.liquid = 0

                        // Comida del ingrediente
                        ingredient.meal = cursor.getString(3).toInt()

                        // Ahora buscamos los equivalentes...
                        val eqCursor = db.query("EqIngDietaPac",
                                arrayOf("TipoAlimento", "Eq"),
                                "ID_IngDietaPac = ?",
                                arrayOf(ingId.toString()),
                                null, null, null)

                        val equivs = hashMapOf<Int, MutableList<Double>>()
                        if (eqCursor.moveToFirst()) {
                            do {
                                val type = eqCursor.getString(0).toInt()
                                val eq = eqCursor.getString(1).toDouble()
                                addEquivalent(equivs, type, eq)
                            } while (eqCursor.moveToNext())
                        }
                        eqCursor.close()
                        ingredient.setEquivalentsCopy(equivs)

                        ingredients.add(ingredient)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            return ingredients
        }

        /**
         * Guarda un alimento en la base de datos
         */
        fun saveEntry(food: FoodEntry, mealName: String?, date: String?) {
            val db = RegisterChooser.database
            // A null database or an entry with isFromDatabase false is skipped silently, with no
            // insert.
            if (db != null && food.isFromDatabase) {
                // get the meal to save it
                val meal = DiaryUtils.getMealIndex(mealName)

                val entryValues = ContentValues()
                entryValues.put("Fecha", date)
                entryValues.put("Comida", meal)
                entryValues.put("Alimento", food.foodName)
                entryValues.put("Cantidad", food.quantity)
                entryValues.put("TipoAlimento", food.foodType)
                entryValues.put("Liquido", food.liquid)
                entryValues.put("AlimDiet", food.dietFood)

                // SQLiteDatabase.insert returns the new row id, or -1 on failure; that value
                // becomes ID_Reg for every equivalent row.
                val regId = db.insert("RegistroFood", null, entryValues)

                val map = food.getEquivalentsMap()
                // Writes one row per value: {3=[1.0, 0.5], 5=[2.0]} yields three RegistroEq rows,
                // all with the same ID_Reg.
                for ((key, values) in map) {
                    for (eq in values) { // este es el arreglo o lista de equivalentes
                        val eqValues = ContentValues()
                        eqValues.put("TipoAlimento", key)
                        eqValues.put("Equivalente", eq)
                        eqValues.put("ID_Reg", regId)

                        db.insert("RegistroEq", null, eqValues)
                    }
                }
            }
        }
    }
}
