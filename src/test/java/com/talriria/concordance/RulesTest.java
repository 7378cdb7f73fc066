/*
 * Tests of rules kept by helper classes. VerseLinker turns Strong's markers into links or removes
 * them, and the font size is chosen in a fixed order. BibleDatabase looks up verse text by
 * "Book_chapter_verse", and it throws an Error when the first copy of the database cannot be
 * written.
 */
package com.talriria.concordance;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.fragments.SettingsFragment;
import com.talriria.concordance.utils.VerseLinker;
import com.talriria.concordance.utils.VerseReferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RulesTest extends AppTest {

    @After
    public void firstScope() {
        SettingsFragment.fontSizeScope = 0;
    }

    @Test
    public void verseLinkerLinksOrStripsEachStrongsNumber() {
        String verse = "In the beginning[[H7225]] God[[H430]] created";
        assertEquals("In the beginning <a href='activity-runs://aah?letter=H&number=7225'>H7225</a>"
                + " God <a href='activity-runs://aah?letter=H&number=430'>H430</a> created", VerseLinker.linkifyVerseRefs(verse));
        assertEquals("In the beginning God created", VerseLinker.stripVerseRefs(verse));
        // Without its letter a number is no Strong's number
        assertEquals("a[[7225]] b", VerseLinker.stripVerseRefs("a[[7225]] b"));
    }

    @Test
    public void fontSizeIsTheScopedOneThenTheGlobalOneThenTheDefault() {
        MainActivity activity = start();
        float scale = activity.getResources().getDisplayMetrics().scaledDensity;
        // scope, size stored for scope 0, for scope 1, the global size, the size shown
        int[][] cases = {{0, 18, 0, 22, 18}, {0, 0, 0, 22, 22}, {0, 0, 0, 0, 15}, {1, 18, 25, 0, 25}, {1, 18, 0, 0, 15}};
        for (int[] c : cases) {
            // clear() drops the previous case's global size before this case's values are written.
            prefs().edit().clear().putInt("fontsize-0", c[1]).putInt("fontsize-1", c[2]).commit();
            // A global size of 0 means the key is left absent, not stored as 0.
            if (c[3] != 0) {
                prefs().edit().putInt("fontsize", c[3]).commit();
            }
            SettingsFragment.fontSizeScope = c[0];
            // Reopening the home tab makes the card read the new preferences.
            tab(activity, R.id.homeMenu);
            float shown = ((TextView) activity.findViewById(R.id.supporting_text)).getTextSize() / scale;
            assertEquals(c[4], shown, 0.01);
        }
    }

    @Test
    public void verseTextIsFoundByBookChapterAndVerse() throws IOException {
        BibleDatabase database = new BibleDatabase(RuntimeEnvironment.getApplication());
        database.prepareDatabase();
        database.openDatabase();

        String[] verse = database.getVerseText("2 Peter_3_9");
        assertEquals("2 Peter 3:9", verse[0]);
        assertTrue(verse[1], verse[1].startsWith("The Lord[[G2962]] is[[G1019]] not[[G3756]] slack[[G1019]]"));
        assertTrue(database.getVerseText("Song of Solomon_2_1")[1].startsWith("I am the rose"));
        // An unknown book gives empty text rather than an exception.
        assertEquals("", database.getVerseText("Nowhere_1_1")[1]);
        for (String reference : VerseReferences.references) {
            assertFalse(reference, database.getVerseText(reference)[1].isEmpty());
        }
        try {
            // A reference with no verse part is expected to throw ArrayIndexOutOfBoundsException.
            database.getVerseText("John_3");
            fail("a reference without its verse");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void aFirstCopyThatCannotBeWrittenIsAnError() {
        // The databases folder made from this files folder's path does not exist: the copy has nowhere to go
        final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return new File(super.getFilesDir(), "missing/files");
            }
        };
        // What is thrown is an Error, not an Exception, so the assertion asks for Error and checks
        // its message.
        Error error = assertThrows(Error.class, () -> new BibleDatabase(context).prepareDatabase());
        assertEquals("Error copying database", error.getMessage());
    }
}
