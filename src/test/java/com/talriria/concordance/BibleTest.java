/*
 * Robolectric tests drive the Bible tab as a user would, through the shared helpers of AppTest.
 * They open a chapter from the header grids and select verses by list position before tapping an
 * action. The results are then read from the views, from the shared text or straight from the
 * favourites table. They cover choosing a passage, highlights that persist and toggle, sharing,
 * bookmarks and their deletion, and whether database connections are closed when passages and
 * bookmark pages are rebuilt.
 */
package com.talriria.concordance;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.databases.HymnsDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BibleTest extends AppTest {

    // Opens the Bible tab and picks the book, then the chapter, from the header's grids
    static ListView openChapter(MainActivity activity, String book, String chapter) {
        tab(activity, R.id.bibleMenu);
        AdapterView<?> grid = activity.findViewById(R.id.gridview);
        // The book is picked before the chapter because the chapter grid lists the chapters of the
        // book on show.
        activity.findViewById(R.id.current_book).performClick();
        pick(grid, book);
        activity.findViewById(R.id.chapter).performClick();
        pick(grid, chapter);
        return activity.findViewById(R.id.verse_list);
    }

    // Selects the verses (list positions) and taps an action of the selection
    static void actOn(MainActivity activity, int action, int... positions) {
        ListView verses = activity.findViewById(R.id.verse_list);
        for (int position : positions) {
            // Checking a row in the modal list starts the action mode, as a long press would.
            verses.setItemChecked(position, true);
        }
        // Idling lets the action mode lay out its menu before tapAction searches the window for
        // the item.
        idle();
        tapAction(activity, action);
    }

    static boolean highlighted(ListView verses, int position) {
        // Builds a fresh row, so the check reflects what the adapter draws now and not a cached
        // view.
        View row = verses.getAdapter().getView(position, null, verses);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.textview_item)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // True only for exactly one yellow background span, so a row with two marks or a different
        // colour counts as not highlighted.
        return spans.length == 1 && spans[0].getBackgroundColor() == Color.YELLOW;
    }

    static String[] bookmarkMessages() {
        // Reads the table through a new database helper, so what the app stored is checked and not
        // what a fragment shows.
        Cursor cursor = new HymnsDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT message FROM favourites", null);
        String[] messages = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            messages[i] = cursor.getString(0);
        }
        cursor.close();
        return messages;
    }

    @Test
    public void chooseBookAndChapter() {
        MainActivity activity = start();
        ListView verses = openChapter(activity, "John", "3");

        assertEquals("John \u25BC", ((TextView) activity.findViewById(R.id.current_book)).getText().toString());
        assertEquals("3 \u25BC", ((TextView) activity.findViewById(R.id.chapter)).getText().toString());
        // Positions start at 0, so position 15 holds verse 16.
        assertEquals(36, verses.getCount());
        assertTrue(verses.getItemAtPosition(15).toString().startsWith("16. For God so loved the world"));
    }

    @Test
    public void highlightIsKeptAndASecondHighlightClearsIt() {
        MainActivity activity = start();
        ListView verses = openChapter(activity, "John", "3");
        actOn(activity, R.id.highlight, 15);
        assertTrue(highlighted(verses, 15));
        assertFalse(highlighted(verses, 16));

        // Leaving the tab and coming back builds a new fragment, so the mark seen after this comes
        // from storage.
        tab(activity, R.id.homeMenu);
        tab(activity, R.id.bibleMenu);
        verses = activity.findViewById(R.id.verse_list);
        assertTrue(highlighted(verses, 15));

        // Highlighting the same verse a second time removes the mark.
        actOn(activity, R.id.highlight, 15);
        assertFalse(highlighted(verses, 15));
    }

    @Test
    public void shareSendsTheSelectedVersesUnderTheirReference() {
        MainActivity activity = start();
        openChapter(activity, "John", "3");
        // Positions 15 and 16 are verses 16 and 17, which the reference joins as "John 3:16,17".
        actOn(activity, R.id.share, 15, 16);

        String text = shared(activity);
        assertTrue(text, text.startsWith("John 3:16,17\n16. For God so loved the world"));
        assertTrue(text, text.contains("17. For God sent not his Son"));
    }

    @Test
    public void bookmarkIsListedSharedAndDeleted() {
        MainActivity activity = start();
        openChapter(activity, "John", "3");
        actOn(activity, R.id.bookmark, 15);

        tab(activity, R.id.bookmarkMenu);
        ListView cards = activity.findViewById(R.id.menu_list);
        assertEquals(1, cards.getCount());
        View card = cards.getAdapter().getView(0, null, cards);
        String cardText = ((TextView) card.findViewById(R.id.supporting_text)).getText().toString();
        // The card's text starts with the reference line, then the verse.
        assertTrue(cardText, cardText.startsWith("John 3:16\n16. For God so loved the world"));

        card.findViewById(R.id.share_button).performClick();
        String text = shared(activity);
        assertTrue(text, text.startsWith("John 3:16\nJohn 3:16 16. For God so loved"));

        card.findViewById(R.id.delete_button).performClick();
        assertEquals(0, cards.getCount());
        tab(activity, R.id.homeMenu);
        tab(activity, R.id.bookmarkMenu);
        TextView empty = activity.findViewById(R.id.txtNoBookmark);
        // The empty message is checked after the tab is built again, not only after the delete.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("No bookmarks yet."));
    }

    @Test
    public void deletingABookmarkRemovesOnlyItsOwnRow() {
        MainActivity activity = start();
        openChapter(activity, "John", "3");
        actOn(activity, R.id.bookmark, 15);
        actOn(activity, R.id.bookmark, 16);

        tab(activity, R.id.bookmarkMenu);
        ListView cards = activity.findViewById(R.id.menu_list);
        // Card 0 holds the verse 16 bookmark, so "John 3:17" being the only message left shows the
        // delete removed just that row.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.delete_button).performClick();

        assertEquals(1, cards.getCount());
        assertEquals("John 3:17", bookmarkMessages()[0]);
        assertEquals(1, bookmarkMessages().length);
    }

    @Test
    public void bookmarksShownAgainFromTheBackStackAreListedOnce() {
        MainActivity activity = start();
        openChapter(activity, "John", "3");
        actOn(activity, R.id.bookmark, 15);
        tab(activity, R.id.bookmarkMenu);
        tab(activity, R.id.bibleMenu);

        // Popping the back stack shows the bookmarks page again, and its single bookmark must not
        // be listed twice.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(1, ((ListView) activity.findViewById(R.id.menu_list)).getCount());
    }

    // Each passage and each bookmarks page opens its adapter's own connections, closed with it
    @Test
    public void chaptersAndBookmarksShownAgainLeaveNoConnectionOpen() {
        MainActivity activity = start();
        openChapter(activity, "John", "3");
        // Counted after the first chapter is open, so rebuilding the passage for chapters 4 and 5
        // must leave the count unchanged.
        int open = CommentaryTest.bibleConnections();
        for (String chapter : new String[]{"4", "5"}) {
            activity.findViewById(R.id.chapter).performClick();
            pick((AdapterView<?>) activity.findViewById(R.id.gridview), chapter);
        }
        assertEquals(open, CommentaryTest.bibleConnections());

        tab(activity, R.id.bookmarkMenu);
        // The same check for a bookmarks page that is left and then built again.
        open = CommentaryTest.bibleConnections();
        tab(activity, R.id.homeMenu);
        tab(activity, R.id.bookmarkMenu);
        assertEquals(open, CommentaryTest.bibleConnections());
    }
}
