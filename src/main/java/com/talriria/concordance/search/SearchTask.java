/*
 * Runs a text search against the verse database and shows the matches in an activity's list. The
 * constructor prepares and opens the database, `search` reads matching rows on a new thread and
 * turns each into a styled line with its reference, and `showResults` hands the lines to the UI
 * thread. The database opened in the constructor is closed by the search thread, so each instance
 * supports one `search` call. `runOnUiThreadAndWait` blocks the search thread until the list is
 * filled.
 */
package com.talriria.concordance.search;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.fragments.BibleFragment;
import com.talriria.concordance.utils.VerseLinker;

import java.io.IOException;
import java.util.ArrayList;

import adapters.ResultsAdapter;
import themes.ThemeAttributes;

public class SearchTask {
    private final int limit;
    private Activity activity;
    private String query;
    private int listViewId;
    private int progressViewId;
    private BibleDatabase database;

    /**
     * The database must be prepared and opened here, before `search` is called, because the search
     * thread only reads and closes it. A failed copy or preparation becomes an `Error`.
     */
    public SearchTask(Activity activity, String query, int limit, int listViewId, int progressViewId) {
        this.activity = activity;                           // Context of the activity.
        this.query = query;                                 // Search query.
        this.limit = limit;                                 // Result limit (not used).
        this.listViewId = listViewId;                       // ListView id.
        this.progressViewId = progressViewId;               // Progress layout id.
        database = new BibleDatabase(activity);             // Instantiate the database.
        try {
            database.prepareDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            database.openDatabase();
            database.createHighlightsTable();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    // Show search results using main UI thread
    private void showResults(final ArrayList<Spannable> searchResults, final ArrayList<String> references) {

        // The background thread waits here until this runnable has set the adapter and notified.
        runOnUiThreadAndWait(new Runnable() {
            @Override
            public void run() {
                ListView list = activity.findViewById(listViewId);
                LinearLayout progress = activity.findViewById(progressViewId);
                ResultsAdapter arrayAdapter = new ResultsAdapter(activity, searchResults);
                // The progress layout is hidden even when the list view cannot be found.
                progress.setVisibility(View.GONE);

                if (null != list) {

                    // Read the list background color from the theme
                    ThemeAttributes themeAttributes = new ThemeAttributes(activity);

                    // The background colour comes from the current theme and falls back to black
                    // when the attribute is missing. The TypedArray is recycled once the colour is
                    // read.
                    TypedArray ta = activity.obtainStyledAttributes(themeAttributes.getThemeResId(), themeAttributes.attrs);
                    int backgroundColor = ta.getColor(themeAttributes.backgroundColorAttr, Color.BLACK);
                    ta.recycle();
                    list.setAdapter(arrayAdapter);
                    list.setBackgroundColor(backgroundColor);
                }

                // Inside the anonymous class, `this` is the runnable itself. That is the same
                // object `runOnUiThreadAndWait` waits on, so this notify releases the search
                // thread.
                synchronized (this) {
                    this.notify();
                }
            }
        });
    }

    // Search for text matching query string in the database
    public void search() {
        // Run the search on a background thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;               // current position of the query in the text.
                String verse_text = "";         // verse text
                String chapter_title = "";      // concatenation of bookTitle, chapterNumber and position of text
                SpannableString spannableString;
                ArrayList<Spannable> spannableStringArrayList = new ArrayList<>();
                ArrayList<String> referenceArrayList = new ArrayList<>();
                // The database opened in the constructor is used on this thread, and closed once
                // the rows are read.
                Cursor cursor = database.searchTexts(query);
                // A null cursor leaves both lists empty, so an empty adapter is shown.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            verse_text = VerseLinker.stripVerseRefs(cursor.getString(cursor.getColumnIndex("text")));
                            chapter_title = database.getBookTitle(cursor.getInt(cursor.getColumnIndex("chapter_id"))) + " " +
                                    cursor.getString(cursor.getColumnIndex("chapter_num")) + ":" +
                                    cursor.getString(cursor.getColumnIndex("position")) + " ";
                            // Each line is the bold reference prefix followed by the verse text
                            // with its verse refs stripped.
                            spannableString = new SpannableString(chapter_title + verse_text);

                            // Get the positions of query string in this Spannable of search results
                            // so we can highlight them yellow
                            String spannableText = (chapter_title + verse_text).toLowerCase();
                            // Matching starts after the prefix so the book title and numbers are
                            // never highlighted. For example, with prefix "Genesis 1:1 " (12
                            // chars), the text "In the beginning God created" and query "god",
                            // indexOf from 12 finds 29. Position becomes 32 and the span covers
                            // 29–32. The next search from 32 returns -1 and the loop ends.
                            position = chapter_title.length();

                            // The query and the text are both lowercased so matching ignores case.
                            // The indices found in the lowercase copy are applied to the
                            // original-case spannable.
                            query = query.toLowerCase();
                            do {
                                position = spannableText.indexOf(query, position);

                                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);

                                if (position < 0) {
                                    break;
                                }

                                // Moving past the match before the next indexOf keeps highlights
                                // from overlapping.
                                position = position + query.length();
                                spannableString.setSpan(backgroundColorSpan, position - query.length(), position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // Black foreground is added only when the shared highlight option
                                // asks for it. Otherwise only the yellow background is applied.
                                if (BibleFragment.HighlightOptions.highlightTextBlack) {
                                    spannableString.setSpan(foregroundColorSpan, position - query.length(), position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                            } while (true);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, chapter_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringArrayList.add(spannableString);
                            // The reference stored alongside each line is the row's first three
                            // columns joined with '-'.
                            referenceArrayList.add(cursor.getString(0) + "-" +
                                    cursor.getString(1) + "-" + cursor.getString(2));
                        } while (cursor.moveToNext());

                    } else {
                        // No matching rows still yields one entry in each list, so the user sees a
                        // message instead of an empty list.
                        spannableStringArrayList.add(new SpannableString("No search result found for `" + query + "'"));
                        referenceArrayList.add("No search result found for `" + query + "'");
                    }
                    cursor.close();
                }
                // The database is closed here on the search thread, after all rows are read and
                // before the results are posted.
                database.close();
                showResults(spannableStringArrayList, referenceArrayList);
            }
        });

        thread.start();
    }

    /**
     * The lock on the runnable is taken before posting it, so the UI thread's synchronized block
     * cannot notify before this thread waits. `wait` releases the lock so that block can enter. An
     * interrupt only prints the trace and returns.
     */
    public void runOnUiThreadAndWait(Runnable runnable) {
        synchronized (runnable) {
            activity.runOnUiThread(runnable);
            try {
                runnable.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
