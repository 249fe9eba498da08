/*
 * List adapter whose filter matches typed text against its items while ignoring case and acute
 * accents on vowels. The constructors compile the accent patterns and build normalizedItems, where
 * index i holds the normalized form of originalItems[i]. NameFilter searches normalizedItems and
 * maps each hit back to originalItems by index. publishResults then replaces visibleItems, which
 * getItem and getCount read, and appends two not-found strings when showNotFoundItems is set.
 */
package app.diary.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.nortenix.integrapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AccentInsensitiveAdapter extends ArrayAdapter<String>{
    private List<String> originalItems; // Original Values
    private List<String> visibleItems; // Values to be displayed
    private List<String> normalizedItems; // normalized values
    private Filter filter ;
    public Context context;
    /**
     * Plain letters indexed to match accentPatterns. normalize pairs the two arrays by position,
     * so both must keep the same length and order.
     */
    public String vowels[]={"a","e","i","o","u"};
    public Pattern accentPatterns[]=null;
    /**
     * The three-argument constructor leaves this true; the four-argument one sets it from its
     * argument.
     */
    public boolean showNotFoundItems=true;

    /**
     * Replaces each accented vowel with its plain letter, then uppercases: "Café" becomes "CAFE".
     * initAccentPatterns must have run first, or accentPatterns is null.
     */
    private String normalize(String word){
        for(int i=0;i<accentPatterns.length;i++)
            word=accentPatterns[i].matcher(word).replaceAll(vowels[i]);
        return word.toUpperCase();
    }
    /**
     * Builds one case-insensitive pattern per vowel, at the same index as the vowel. Both
     * constructors call this before normalizing any item.
     */
    public void initAccentPatterns(){

        //Start accented patterns only once.
        accentPatterns=new Pattern[vowels.length];
        accentPatterns[0]=Pattern.compile("[á]",Pattern.CASE_INSENSITIVE);
        accentPatterns[1]=Pattern.compile("[é]",Pattern.CASE_INSENSITIVE);
        accentPatterns[2]=Pattern.compile("[í]",Pattern.CASE_INSENSITIVE);
        accentPatterns[3]=Pattern.compile("[ó]",Pattern.CASE_INSENSITIVE);
        accentPatterns[4]=Pattern.compile("[ú]",Pattern.CASE_INSENSITIVE);
    }
    public AccentInsensitiveAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);

        // Keeping the original values
        this.context=context;
        this.originalItems = items;
        this.visibleItems = items;

        initAccentPatterns();

        // Creating a list with normalized values
        normalizedItems = new ArrayList<String>();
        for (String item : originalItems) {
            normalizedItems.add(normalize(item.toLowerCase()));
        }

        filter = new NameFilter();

    }
    public AccentInsensitiveAdapter(Context context, int resource, List<String> items,boolean showNotFoundItems) {
        super(context, resource, items);

        // Keeping the original values
        this.context=context;
        this.originalItems = items;
        this.visibleItems = items;

        initAccentPatterns();

        // Creating a list with normalized values
        normalizedItems = new ArrayList<String>();
        for (String item : originalItems) {
            normalizedItems.add(normalize(item.toLowerCase()));
        }

        filter = new NameFilter();




        this.showNotFoundItems=showNotFoundItems;

    }
    // Matches the typed text against the normalized items
    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            ArrayList<String> filteredList = new ArrayList<String>();
            if (charSequence != null) {
                // Capturar el término a buscar
                String filterString = normalize(charSequence.toString().toLowerCase());
                int length = normalizedItems.size();
                int i = 0;
                while (i < length) {
                    String filterableString = normalizedItems.get(i);
                    if(filterableString.contains(filterString)){
                        filteredList.add(originalItems.get(i));
                    }
                    i++;
                }
            }
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When showNotFoundItems is set, each not-found string is added at the current size,
            // so the first lands after the last match and the second after the first.
            visibleItems = (ArrayList<String>)results.values;
            if(showNotFoundItems) {
                visibleItems.add(((ArrayList<String>) results.values).size(), context.getResources().getString(R.string.not_food_found));
                visibleItems.add(((ArrayList<String>) results.values).size(), context.getResources().getString(R.string.not_food_found1));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public String getItem(int position) {
        // Returns null for a null list or for any position at or beyond the current size.
        if (visibleItems!=null)
            if (visibleItems.size() > 0 && position < visibleItems.size()){
                return visibleItems.get(position);
            }
            else
                return null;
        return null;
    }

    @Override
    public int getCount() {
        // After filtering, the count includes the two not-found entries when they are shown.
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Overridden to hide keyboard
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row gets a touch listener that hides the soft keyboard on ACTION_DOWN. Returning
        // false leaves the event to normal click handling.
        View view = super.getView(position, convertView, parent);
        // hide the keyboard when the view is touched
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });
        return view;
    }

}
