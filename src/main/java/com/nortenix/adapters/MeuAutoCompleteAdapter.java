/*
 * Backs an autocomplete field with substring matching that ignores case and accents. The
 * constructors keep the caller's list, build a parallel list of folded keys in the same order, and
 * install MeuFiltro. Filtering folds the typed text the same way and collects the originals whose
 * key contains it. publishResults then makes those matches the shown list, followed by two fixed
 * strings from resources when addNewFood is set. getCount and getItem read the current results, so
 * the list reflects the last published filter.
 */
package com.nortenix.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.nortenix.integrapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeuAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * REPLACES[i] is the plain vowel that replaces matches of PATTERNS[i], so the two arrays must
     * keep the same length and order.
     */
    public String[] REPLACES = {"a", "e", "i", "o", "u"};
    public Pattern[] PATTERNS = null;
    public boolean addNewFood = true;
    public Context ctx;
    private List<String> resultados; // Os resultados da busca
    private List<String> listaCompleta;
    /**
     * Shares its indexes with listaCompleta; performFiltering relies on this to map a matching key
     * back to its original text.
     */
    private List<String> listaCompletaSinAcento;
    private Filter meuFiltro;


    /**
     * The caller's list is kept by reference, but the folded keys are built once here, so items
     * added to it later are never matched.
     */
    public MeuAutoCompleteAdapter(Context ctx, int textViewResourceId, List<String> objetos) {
        super(ctx, textViewResourceId, objetos);
        this.ctx = ctx;
        this.listaCompleta = objetos;
        this.resultados = this.listaCompleta;
        // The patterns must exist before removeAcentos runs in the loop below.
        compilePatterns();

        this.listaCompletaSinAcento = new ArrayList<String>();

        for (String text : this.listaCompleta) {
            this.listaCompletaSinAcento.add(removeAcentos(text.toLowerCase()));
        }

        this.meuFiltro = new MeuFiltro();
    }

    public MeuAutoCompleteAdapter(Context ctx, int textViewResourceId, List<String> objetos, boolean addNewFood) {
        super(ctx, textViewResourceId, objetos);
        this.ctx = ctx;
        this.listaCompleta = objetos;
        this.resultados = this.listaCompleta;
        compilePatterns();

        this.listaCompletaSinAcento = new ArrayList<String>();

        for (String text : this.listaCompleta) {
            this.listaCompletaSinAcento.add(removeAcentos(text.toLowerCase()));
        }

        this.meuFiltro = new MeuFiltro();
        this.addNewFood = addNewFood;
    }

    /**
     * Lowercase input is expected; á, é, í, ó and ú become plain vowels and the result is
     * uppercased. For example, plátano becomes PLATANO. Other accented letters are left as they
     * are.
     */
    private String removeAcentos(String text) {
        String s = text;
        for (int i = 0; i < PATTERNS.length; i++) {
            Matcher matcher = PATTERNS[i].matcher(s);
            s = matcher.replaceAll(REPLACES[i]);
        }
        return s.toUpperCase();

    }


    public void compilePatterns() {
        PATTERNS = new Pattern[REPLACES.length];

        PATTERNS[0] = Pattern.compile("[á]", Pattern.CASE_INSENSITIVE);
        PATTERNS[1] = Pattern.compile("[é]", Pattern.CASE_INSENSITIVE);
        PATTERNS[2] = Pattern.compile("[í]", Pattern.CASE_INSENSITIVE);
        PATTERNS[3] = Pattern.compile("[ó]", Pattern.CASE_INSENSITIVE);
        PATTERNS[4] = Pattern.compile("[ú]", Pattern.CASE_INSENSITIVE);

    }

    @Override
    public int getCount() {
        return this.resultados.size();
    }

    @Override
    public String getItem(int position) {
        // Returns null rather than throwing for positions outside the current results.
        return (this.resultados != null && this.resultados.size() > 0 && position < this.resultados.size() ?
                this.resultados.get(position) :
                null);
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
        View view = super.getView(posicao, convertView, parent);

        view.setOnTouchListener(new View.OnTouchListener() {

            // Esse evento controla se a pessoa clicou no item da lista,
            // fazendo com que o teclado seja fechado.

            @Override
            public boolean onTouch(View v, MotionEvent evento) {
                // Returning false lets the touch go on to the list's normal click handling after
                // the keyboard is hidden.
                if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                    ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        return view;
    }

    // Retorna o filtro criado abaixo
    @Override
    public Filter getFilter() {
        return this.meuFiltro;
    }

    private class MeuFiltro extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filtrados = new FilterResults();
            ArrayList<String> itensFiltrados = new ArrayList<String>();

            // A null constraint yields an empty list, not the full one.
            if (constraint != null) { // Se tiver algo no texto

                String text = removeAcentos(constraint.toString().toLowerCase());

                int i = 0, count = listaCompletaSinAcento.size();
                for (; i < count; i++) {
                    if (listaCompletaSinAcento.get(i).contains(text)) {
                        itensFiltrados.add(listaCompleta.get(i));
                    }
                }
            }

            filtrados.values = itensFiltrados;
            filtrados.count = itensFiltrados.size();
            return filtrados;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // results.values is the fresh ArrayList built in performFiltering, so the adds below
            // never touch listaCompleta.
            resultados = (ArrayList<String>) results.values;

            if (addNewFood) {

                // Both strings go to the end. The first add makes the list one longer, so the
                // second, taken at the new size, lands after it, giving the matches, then
                // not_food_found, then not_food_found1.
                resultados.add(((ArrayList<String>) results.values).size(), ctx.getResources().getString(R.string.not_food_found));
                resultados.add(((ArrayList<String>) results.values).size(), ctx.getResources().getString(R.string.not_food_found1));
            }

            notifyDataSetChanged();
        }
    }
}
