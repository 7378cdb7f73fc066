/*
 * Tests of MainActivity's home page and bottom navigation. They cover the verse card shown from
 * the stored "dailyVerse" index, sharing that verse, opening each tab, and each VerseOfDayFragment
 * keeping its own verse. Each test starts the activity through AppTest and reads views by id
 * through text().
 */
package com.talriria.concordance;

import android.widget.TextView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.fragments.VerseOfDayFragment;
import com.talriria.concordance.utils.VerseReferences;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheDailyVerseWithoutStrongsNumbers() {
        // Stores the index of "Genesis_1_1" among the references, so the start shows that verse.
        prefs().edit().putInt("dailyVerse", Arrays.asList(VerseReferences.references).indexOf("Genesis_1_1")).commit();
        MainActivity activity = start();

        assertEquals("Verse of the day", text(activity, R.id.primary_text));
        assertEquals("Genesis 1:1", text(activity, R.id.sub_text));
        // The stored verse text carries Strong's markers such as [[H7225]], and the card must show
        // it without them.
        assertEquals("In the beginning God created the heaven and the earth.", text(activity, R.id.supporting_text));
    }

    @Test
    public void shareSendsTheVerseOfTheDay() {
        // No index is stored here, so the card, and with it the share text, is expected to be 2
        // Peter 3:9.
        MainActivity activity = start();
        activity.findViewById(R.id.share_button).performClick();

        String text = shared(activity);
        assertTrue(text, text.startsWith("The Lord is not slack concerning his promise"));
        assertTrue(text, text.contains("2 Peter 3:9 (KJV Concordance)"));
        assertTrue(text, text.contains("id=com.talriria.concordance"));
    }

    @Test
    public void bottomNavigationOpensEachPage() {
        MainActivity activity = start();
        // Each pair is a menu item and a view found only on its page; home comes last so the final
        // check reads its card.
        int[][] pages = {{R.id.bibleMenu, R.id.verse_list}, {R.id.bookmarkMenu, R.id.menu_list},
                {R.id.commentaryMenu, R.id.mainListView}, {R.id.settingsMenu, R.id.font_size},
                {R.id.homeMenu, R.id.supporting_text}};
        for (int[] page : pages) {
            tab(activity, page[0]);
            assertNotNull(activity.findViewById(page[1]));
        }
        assertEquals("2 Peter 3:9", text(activity, R.id.sub_text));
    }

    @Test
    public void eachHomePageShowsItsOwnVerse() {
        MainActivity activity = start();
        VerseOfDayFragment first = VerseOfDayFragment.newInstance("Genesis 1:1", "In the beginning");
        // A second instance is made but never shown, and its arguments must not replace those of
        // the first.
        VerseOfDayFragment.newInstance("John 3:16", "For God so loved");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, first).commitNow();

        assertEquals("Genesis 1:1", text(activity, R.id.sub_text));
        assertEquals("In the beginning", text(activity, R.id.supporting_text));
    }
}
