/*
 * Tests of verse search. A query typed into the menu's SearchView starts SearchResultsActivity,
 * whose list rows begin with the reference in bold and mark each match with a yellow background. A
 * word with no match lists a single row saying so. results() builds the activity and waits for its
 * adapter, row() picks a row by reference, and assertMarked() checks its spans.
 */
package com.talriria.concordance;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.search.SearchResultsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    // The search runs on its own thread and hands its results to the main looper
    static ListView results(Intent intent) throws InterruptedException {
        SearchResultsActivity activity = build(SearchResultsActivity.class, intent);
        ListView list = activity.findViewById(R.id.list);
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time
        // until the adapter is set.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(list.getAdapter());
        return list;
    }

    static Spanned row(ListView list, String reference) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows read as the reference, a space, then the verse, so the space keeps "John 1:1"
            // from matching "John 1:10".
            if (list.getItemAtPosition(i).toString().startsWith(reference + " ")) {
                return (Spanned) list.getItemAtPosition(i);
            }
        }
        throw new AssertionError(reference + " is not among the results");
    }

    static void assertMarked(Spanned row, String reference, String word) {
        // The search starts after the reference and runs on lower case, so "In the beginning" is
        // found by "beginning".
        int start = row.toString().toLowerCase().indexOf(word, reference.length());
        BackgroundColorSpan[] matches = row.getSpans(start, start + word.length(), BackgroundColorSpan.class);
        assertEquals(1, matches.length);
        assertEquals(Color.YELLOW, matches[0].getBackgroundColor());
        assertEquals(start, row.getSpanStart(matches[0]));
        // The bold span covers the reference and the space after it, so it ends one past the
        // reference's length.
        StyleSpan[] bold = row.getSpans(0, reference.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(reference.length() + 1, row.getSpanEnd(bold[0]));
    }

    @Test
    public void searchFromTheMenuMarksTheMatches() throws InterruptedException {
        MainActivity activity = start();
        tapAction(activity, R.id.search);
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("beginning", true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("beginning", search.getStringExtra(SearchManager.QUERY));

        ListView list = results(search);
        assertMarked(row(list, "Genesis 1:1"), "Genesis 1:1", "beginning");
        assertMarked(row(list, "John 1:1"), "John 1:1", "beginning");
        assertTrue(row(list, "John 1:1").toString().startsWith("John 1:1 In the beginning was the Word"));
    }

    @Test
    public void aWordFoundNowhereListsTheOneRowThatSaysSo() throws InterruptedException {
        // "query" is the value of SearchManager.QUERY, the extra that the menu search sends.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class).putExtra("query", "xyzzy");
        ListView list = results(search);
        assertEquals(1, list.getCount());
        assertEquals("No search result found for `xyzzy'", list.getItemAtPosition(0).toString());
    }
}
