/*
 * Robolectric tests of the commentary tab. Passages are read back as HTML from the WebView's last
 * load, and Strong's links are opened by starting MainActivity with a VIEW intent. The dialog that
 * intent shows is then checked, and SQLite connections to the Bible database are counted before
 * and after chapters are picked.
 */
package com.talriria.concordance;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.fragments.CommentaryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentaryTest extends AppTest {

    static String passageHtml(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.mainListView);
        // The passage is loaded into the WebView as base64 data, so it is decoded to compare its
        // HTML.
        return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT));
    }

    static void pickFromHeader(MainActivity activity, int headerId, String value) {
        activity.findViewById(headerId).performClick();
        pick((AdapterView<?>) activity.findViewById(R.id.gridview), value);
    }

    // Opens the link as the WebView hands it on, and returns the word dialog it shows
    static ShadowAlertDialog openLink(String link) {
        // Counted first, so that exactly one new dialog can be required.
        int before = ShadowDialog.getShownDialogs().size();
        // A new MainActivity handles the link the same way the app receives one from the WebView.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The link builds its one dialog, and none is left behind it
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        return shadowOf(dialog);
    }

    // The connections open on the Bible database
    static int bibleConnections() {
        int open = 0;
        for (SQLiteDebug.DbStats stats : SQLiteDebug.getDatabaseInfo().dbStats) {
            // A connection is counted when its database path contains "databases/bible".
            if (stats.dbName.contains("databases/bible")) {
                open++;
            }
        }
        return open;
    }

    @Test
    public void chapterWithStrongsLinksIsPickedFromTheGridAndKept() {
        MainActivity activity = start();
        tab(activity, R.id.commentaryMenu);
        pickFromHeader(activity, R.id.current_book, "John");
        pickFromHeader(activity, R.id.chapter, "3");

        assertEquals("John \u25BC", ((TextView) activity.findViewById(R.id.current_book)).getText().toString());
        assertTrue(passageHtml(activity).contains("16. For <a href='activity-runs://aah?letter=G&number=1063'>G1063</a> God"));

        tab(activity, R.id.homeMenu);
        tab(activity, R.id.commentaryMenu);
        assertEquals("3 \u25BC", ((TextView) activity.findViewById(R.id.chapter)).getText().toString());
        // After leaving the tab and coming back, the same chapter's HTML is loaded again.
        assertTrue(passageHtml(activity).contains("<br><br>16. For <a href="));
    }

    @Test
    public void strongsLinksOpenTheirOwnDictionarysEntry() {
        // The static reading state is set before the app starts, so the commentary opens at
        // Genesis 1 whatever an earlier test left there.
        CommentaryFragment.readingState.setBook("Genesis");
        CommentaryFragment.readingState.setChapter("1");
        MainActivity activity = start();
        tab(activity, R.id.commentaryMenu);
        // Takes the href of the anchor whose text is H7225 from the loaded passage.
        Matcher link = Pattern.compile("href='([^']+)'>H7225<").matcher(passageHtml(activity));
        assertTrue(link.find());

        ShadowAlertDialog hebrew = openLink(link.group(1));
        assertEquals("H7225", hebrew.getTitle().toString());
        assertTrue(hebrew.getMessage().toString(), hebrew.getMessage().toString().startsWith("Hebrew: ראשׁית\n"));

        // A Greek link is written by hand to reach the Greek dictionary directly.
        ShadowAlertDialog greek = openLink("activity-runs://aah?letter=G&number=25");
        String entry = greek.getMessage().toString();
        assertEquals("G25", greek.getTitle().toString());
        assertTrue(entry, entry.startsWith("Greek: ἀγαπάω\nTransliteration: agapáō\n"));
        assertTrue(entry, entry.contains("Definition: to love"));
        // A Greek entry must carry no Hebrew field.
        assertFalse(entry, entry.contains("Hebrew"));
    }

    @Test
    public void pickingChaptersLeavesNoConnectionOpen() {
        MainActivity activity = start();
        tab(activity, R.id.commentaryMenu);
        pickFromHeader(activity, R.id.chapter, "2");
        // Taken after one chapter change, so further picks must not add connections.
        int open = bibleConnections();
        pickFromHeader(activity, R.id.chapter, "3");
        pickFromHeader(activity, R.id.chapter, "4");
        assertEquals(open, bibleConnections());
    }
}
