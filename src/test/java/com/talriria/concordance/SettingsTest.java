/*
 * Tests that the settings page stores night mode, notifications and font size in the preferences,
 * and that the home card, the Bible list rows and a later start use them. The default night mode
 * is static app state, so it is reset after each test.
 */
package com.talriria.concordance;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.fragments.BibleFragment;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    @After
    public void followSystemNightMode() {
        // The activities go first, so that none is recreated for the change
        destroyBuilt();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void settingsAreStoredAndUsed() {
        MainActivity activity = start();
        tab(activity, R.id.settingsMenu);
        activity.findViewById(R.id.night_mode).performClick();
        activity.findViewById(R.id.notifications).performClick();
        ((SeekBar) activity.findViewById(R.id.font_size)).setProgress(12);

        assertTrue(prefs().getBoolean("modePref", false));
        assertFalse(prefs().getBoolean("notificationsPref", true));
        assertEquals("Font size: 22", ((TextView) activity.findViewById(R.id.font_size_label)).getText().toString());

        // The size in pixels is 22 sp times scaledDensity.
        float size = 22 * activity.getResources().getDisplayMetrics().scaledDensity;
        tab(activity, R.id.homeMenu);
        assertEquals(size, ((TextView) activity.findViewById(R.id.supporting_text)).getTextSize(), 0.01);
        tab(activity, R.id.bibleMenu);
        ListView verses = activity.findViewById(R.id.verse_list);
        // Builds the first row directly to read the text size it gets.
        View row = verses.getAdapter().getView(0, null, verses);
        assertEquals(size, ((TextView) row.findViewById(R.id.textview_item)).getTextSize(), 0.01);
        assertTrue(BibleFragment.highlightOptions.useInvertedText);

        // A new start reads modePref and turns the default night mode on.
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
