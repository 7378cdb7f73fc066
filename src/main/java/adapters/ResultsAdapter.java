package adapters;

import android.app.Activity;
import android.text.Spannable;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * A row a search result; the row's text keeps the result's spans.
 */
public class ResultsAdapter extends ArrayAdapter<Spannable> {

    public ResultsAdapter(Activity activity, ArrayList<Spannable> results) {
        // simple_list_item_1 is a single TextView, and ArrayAdapter sets each Spannable as its
        // text, spans included.
        super(activity, android.R.layout.simple_list_item_1, results);
    }
}
