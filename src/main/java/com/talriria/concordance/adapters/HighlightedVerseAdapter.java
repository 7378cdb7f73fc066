/*
 * Renders the verses of one chapter as list rows, marks highlighted verses and tracks which rows
 * are checked. Each row parses its item as HTML and takes its size from the font size preference.
 * When the BibleDatabase reports the verse highlighted for the book and chapter in
 * BibleFragment.highlightOptions, the row bolds the verse number and gives the rest a yellow
 * background. saveVerseMark flips the stored highlight for a verse, and buildShareText gathers the
 * checked rows of BibleFragment.listView into one HTML string. The constructor opens the database
 * and sets the preferences the font lookup reads, and close() releases the database.
 */
package com.talriria.concordance.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talriria.concordance.R;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.fragments.BibleFragment;
import com.talriria.concordance.fragments.SettingsFragment;
import models.Highlight;
import themes.ThemeAttributes;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapter class for creating a highlighter in the different Bible translations
 */
public class HighlightedVerseAdapter extends ArrayAdapter<Spannable> {
    /**
     * Checked positions map to true. Unchecked positions are deleted rather than stored as false,
     * so get() falls back to false for them.
     */
    private SparseBooleanArray checkedPositions;
    /**
     * Static and assigned in every constructor, so getFontSizePref reads the preferences set by
     * the latest adapter and needs at least one adapter to have been built first.
     */
    static SharedPreferences preferences;
    private final Context context;
    private BibleDatabase verseDatabase;
    private final ArrayList<Spannable> items;
    LayoutInflater inflater;

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String strToConvert) {

        // API 24 and up take an explicit legacy mode; older versions have only the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(strToConvert, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(strToConvert);
        }
    }

    /**
     * Get the font size preference from the shared preferences
     */
    private static int getFontSizePref(String key, int defaultValue) {
        // Example: if the scope is "bible" and "fontsize-bible" holds 18, the result is 18. If
        // that key holds 0 or is absent and "fontsize" holds 20, the result is 20. If neither is
        // stored, defaultValue is returned.
        int fontSize = 0;
        if ("fontsize".equals(key)) {
            // Look up the scoped font size first
            String groupKey = "fontsize-" + SettingsFragment.fontSizeScope;
            // A scoped value of 0 counts as unset, so it falls back to the global "fontsize" value
            // and then to defaultValue.
            fontSize = preferences.getInt(groupKey, 0);
            // Fallback to global setting
            if (fontSize == 0) {
                fontSize = preferences.getInt(key, defaultValue);
            }
        } else {
            // Standard lookup for other preferences
            fontSize = preferences.getInt(key, defaultValue);
        }
        return fontSize;
    }

    public HighlightedVerseAdapter(Context context, ArrayList<Spannable> objects) {
        // The same list is handed to ArrayAdapter and kept in items, so getView reads the same
        // entries the superclass counts.
        super(context, R.xml.main_listview_item, objects);

        // Initialize shared preferences
        preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        checkedPositions = new SparseBooleanArray();
        this.context = context;
        this.items = objects;
        inflater = LayoutInflater.from(this.context);

        // Instantiate database
        verseDatabase = new BibleDatabase(context);

        // Load and open database
        try {
            verseDatabase.prepareDatabase();
        } catch (IOException mIOException) {
            throw new Error("Unable to create database");
        }

        try {
            verseDatabase.openDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Join given one dimensional string array with commas
     */
    private String joinWithCommas(ArrayList<String> stringArray) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < stringArray.size(); i++) {
            stringBuilder.append(stringArray.get(i)).append(",");
        }

        String result = stringBuilder.toString();
        // Cuts off the single trailing comma, so the list must not be empty: an empty builder
        // would give substring an end of -1. Example: the entries "3" and "16" build "3,16," and
        // return "3,16".
        result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * Get checked position from adapter
     */
    public SparseBooleanArray getCheckedPositions() {

        return checkedPositions;
    }

    /**
     * Build data for share
     */
    public String buildShareText() {

        ArrayList<String> verseList = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();

        // Reads the checked state from the fragment's ListView, not from checkedPositions, and
        // walks every row so the verses keep list order.
        int listSize = BibleFragment.listView.getCount();

        SparseBooleanArray checked = BibleFragment.listView.getCheckedItemPositions();
        for (int itemPosition = 0; itemPosition < listSize; itemPosition++) {
            if (checked.get(itemPosition)) {
                Object itemObject = BibleFragment.listView.getItemAtPosition(itemPosition);
                String verse = itemObject.toString();
                // The token before the first ". " is taken as the verse number, for example "16.
                // For God..." gives "16".
                String[] verseNumber = verse.split("\\. ");
                verseList.add(verseNumber[0]);
                stringBuilder.append(verse).append("\n");
            }
        }

        // Example: with book John, chapter 3 and the checked rows "16. A" and "17. B", the result
        // is <b>John 3:16,17</b><br> followed by both rows, each ending in a newline.
        return "<b>" + BibleFragment.highlightOptions.getBook() + " " +
                    BibleFragment.highlightOptions.getChapter() +
                ":" + joinWithCommas(verseList) + "</b>" + "<br>" + stringBuilder.toString();
    }

    /**
     * Toggle the highlight of a verse in the database
     */
    public void saveVerseMark(int verseNumber) {

        Highlight highlight = new Highlight();
        highlight.setBook(BibleFragment.highlightOptions.getBook());
        highlight.setChapter(BibleFragment.highlightOptions.getChapter());
        highlight.setVerse(verseNumber);

        // The stored row is looked up by book, chapter and verse. If one exists, its flag is
        // flipped, and any value other than 1 becomes 1. Otherwise a new row is inserted already
        // highlighted, so the first tap on a verse marks it.
        Highlight storedHighlight = verseDatabase.getHighlight(highlight);

        if (storedHighlight != null) {

            if (storedHighlight.getHighlighted() == 1) {
                storedHighlight.setHighlighted(0);
            } else {
                storedHighlight.setHighlighted(1);
            }

            verseDatabase.updateHighlight(storedHighlight);
        } else {

            highlight.setHighlighted(1);
            verseDatabase.insertHighlight(highlight);
        }
    }

    /**
     * Close the adapter's database once its passage is no longer shown
     */
    public void close() {

        verseDatabase.close();
    }

    /**
     * Clear checked positions
     */
    public void clearChecked() {

        // A new array replaces the old one, so a reference taken earlier from getCheckedPositions
        // keeps the old checks.
        checkedPositions = new SparseBooleanArray();

        notifyDataSetChanged();
    }

    /**
     * Set checked position
     */
    public void setChecked(int position, boolean checked) {

        if (checked) {
            checkedPositions.put(position, checked);
        } else {
            checkedPositions.delete(position);
        }

        // Each change makes the list rebind its visible rows through getView.
        notifyDataSetChanged();
    }

    /**
     * Get View for adapter
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View renderView = inflater.inflate(R.xml.main_listview_item, parent, false);

        if (renderView != null) {

            TextView label = renderView.findViewById(R.id.textview_item);
            label.setText(toSpanned("" + items.get(position)));

            // 15 is used only when neither a scoped nor a global size is stored. setTextSize takes
            // the value in scaled pixels.
            int bibleFontSize = getFontSizePref("fontsize", 15);
            label.setTextSize(bibleFontSize);

            Highlight verseHighlight = new Highlight();
            verseHighlight.setBook(BibleFragment.highlightOptions.getBook());
            verseHighlight.setChapter(BibleFragment.highlightOptions.getChapter());
            // The row position serves as the verse number for the highlight lookup.
            verseHighlight.setVerse(position);

            // verseContent is the text after HTML parsing, so span offsets count the shown
            // characters, not the markup.
            String verseContent = label.getText().toString();

            Spannable spannable = new SpannableString(verseContent);

            // Highlight text
            if (verseDatabase.isHighlighted(verseHighlight)) {

                // The first space splits the verse number from its text. Example: "16. For" has
                // its first space at index 3, so "16." is bold over 0 to 3 and the background runs
                // from 4 to the end. The text needs a space for these offsets to be valid.
                int startPos = 0;
                int endPos = verseContent.indexOf(" ");
                spannable.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int secondstartPos = verseContent.indexOf(" ") + 1;
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), secondstartPos, verseContent.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Adjust for night mode text
                if (BibleFragment.highlightOptions.useInvertedText) {

                    // In inverted mode the number is drawn white and the verse black, so the verse
                    // stays readable on the yellow background. These spans take precedence over
                    // the theme colour set later on the label.
                    int thirdpos = 0;
                    int thirdEndPos = verseContent.indexOf(" ");
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
                    ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.WHITE);
                    spannable.setSpan(fcs2, thirdpos, thirdEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int fourthPos = verseContent.indexOf(" ") + 1;
                    spannable.setSpan(fcs, fourthPos, verseContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Only a highlighted verse has its text replaced by the plain spannable; other
                // verses keep the parsed HTML set above.
                label.setText(spannable);
            }

            // Get color theme from list item
            ThemeAttributes themeAttributes = new ThemeAttributes(context);
            // The TypedArray from obtainStyledAttributes is recycled once its colour is read.
            TypedArray appearance = context.obtainStyledAttributes(themeAttributes.getThemeResId(),
                    themeAttributes.attrs);
            // Black is used when the theme does not define the attribute.
            int colorSecondary = appearance.getColor(themeAttributes.colorAttr, Color.BLACK);
            appearance.recycle();

            // Set color for night/light theme
            label.setTextColor(colorSecondary);

            // Set the type face or font for the verses (the holy bible)
            label.setTypeface(BibleFragment.highlightOptions.getTypeface());
        }

        return renderView;
    }

    public void toggleChecked(int position) {

        // An unchecked position reads as false, so toggling it checks it, and toggling a checked
        // one deletes it.
        setChecked(position, !checkedPositions.get(position));
    }
}
