/*
 * Shows one chapter of verses from BibleDatabase in a list. Either header opens a two-column grid
 * of books or chapters, and a pick there rebuilds the verse adapter through showPassage. The book
 * and chapter live in the static highlightOptions, so a newly built fragment opens where the last
 * one stood. clickedViewId records which header opened the grid, and both the grid's cells and
 * onItemClick read it to tell a book pick from a chapter pick. Checking verses starts an action
 * mode whose items go to actOnSelection, and ending the mode clears the selection.
 */
package com.talriria.concordance.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talriria.concordance.R;
import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.adapters.HighlightedVerseAdapter;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.databases.HymnsDatabase;

import java.io.IOException;

/**
 * The Bible reader: a chapter's verses, the book and the chapter picked from a grid, and the
 * selected verses highlighted, shared or bookmarked.
 */
public class BibleFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Static and assigned again by every onCreateView, so it refers to the list of the view built
     * most recently.
     */
    public static ListView listView;
    /**
     * Static, so the chosen book and chapter outlive this fragment: leaving the tab and coming
     * back builds a new fragment that shows the same chapter.
     */
    public static HighlightOptions highlightOptions = new HighlightOptions();
    static SharedPreferences prefs;
    private HighlightedVerseAdapter adapter;
    private BibleDatabase bibleDb;
    private HymnsDatabase favouritesDb;
    private GridView gridView;
    private ArrayAdapter<String> gridAdapter;
    private TextView currentBookView, chapterView;
    /**
     * Id of the header that last opened the grid. It is 0 until one is tapped, and since only
     * R.id.current_book is tested for, any other value is handled as the chapter header.
     */
    private int clickedViewId = 0;

    /**
     * The book and chapter on show, and how their verses are drawn.
     */
    public static class HighlightOptions {
        // Search matches are drawn in black on their yellow background when set
        public static boolean highlightTextBlack = false;
        // Highlighted verses are drawn in black, for night mode's light text
        public boolean useInvertedText = false;
        private String book = "Genesis";
        private int chapter = 1;

        public String getBook() {
            return book;
        }

        public int getChapter() {
            return chapter;
        }

        public Typeface getTypeface() {
            return Typeface.DEFAULT;
        }
    }

    public static BibleFragment newInstance() {
        return new BibleFragment();
    }

    private void showPassage() {
        // Each header ends in a down triangle to mark it as a picker, e.g. "John ▼" and "3 ▼".
        currentBookView.setText(highlightOptions.getBook() + " \u25BC");
        chapterView.setText(highlightOptions.getChapter() + " \u25BC");

        // The passage shown before goes, and its adapter's database with it
        if (adapter != null)
            adapter.close();
        adapter = new HighlightedVerseAdapter(getActivity(), bibleDb.getCurrentPassage());
        listView.setAdapter(adapter);
    }

    /**
     * The grid is cleared first so the other header's values do not linger. Chapter numbers are
     * looked up for the book already chosen, so the chapter grid always follows the current book.
     */
    private void showSelectionGrid(View originView) {
        gridAdapter.clear();
        clickedViewId = originView.getId();
        if (clickedViewId == R.id.current_book) {
            gridAdapter.addAll(bibleDb.getChapterTitles());
        } else {
            for (int chapter : bibleDb.getChapterNumbers(highlightOptions.getBook()))
                gridAdapter.add(String.valueOf(chapter));
        }
        gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The grid is hidden before the pick is applied, so it closes even when the passage then
        // takes time to load.
        gridView.setVisibility(View.GONE);
        String value = gridAdapter.getItem(position);
        if (clickedViewId == R.id.current_book) {
            // Picking a book opens its first chapter
            highlightOptions.book = value;
            // Takes the first entry of the book's chapter numbers; a book with no chapters would
            // make this index throw.
            highlightOptions.chapter = bibleDb.getChapterNumbers(value)[0];
        } else {
            // Chapter cells hold String.valueOf of an int, so parsing back always succeeds; a cell
            // "3" sets chapter 3.
            highlightOptions.chapter = Integer.parseInt(value);
        }
        showPassage();
    }

    // Act on the verses checked in the list: highlight, share or bookmark them
    private boolean actOnSelection(int itemId) {
        switch (itemId) {
            case R.id.highlight:
                // The returned array can keep positions that were later unchecked, stored with a
                // false value, so each entry's value is tested and only true keys are marked.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i))
                        adapter.saveVerseMark(checked.keyAt(i));
                }
                // Redraws the visible rows so the new marks show without reloading the passage.
                adapter.notifyDataSetChanged();
                return true;

            case R.id.share: {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // buildShareText is passed through toSpanned and toString so that the sent text is
                // plain, without markup. The system chooser lets the user pick the receiving app.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.toSpanned(adapter.buildShareText()).toString());
                startActivity(Intent.createChooser(sharingIntent, getResources()
                        .getString(R.string.sharingoption)));
                return true;
            }

            case R.id.bookmark: {
                // The verses with their reference are the card's text, the reference its message
                String verses = adapter.buildShareText();
                // The card keeps the markup as built, while the message is the first line of the
                // plain text; with verse 16 of John 3 selected that line is "John 3:16".
                favouritesDb.addFavourite(verses, MainActivity.toSpanned(verses).toString().split("\n")[0]);
                return true;
            }

            default:
                // Returning false reports an item this mode does not handle.
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the static field for onCreateView, which reads "modePref" from it.
        prefs = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Setup the databases
        bibleDb = new BibleDatabase(getActivity());
        favouritesDb = new HymnsDatabase(getActivity());
        try {
            // Each database is prepared before any is opened; a failure to prepare becomes an
            // Error, which ends the app instead of letting it run without its data.
            bibleDb.prepareDatabase();
            favouritesDb.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            bibleDb.openDatabase();
            // The highlights table is created on the Bible database once it is open.
            bibleDb.createHighlightsTable();
            favouritesDb.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Assumes the host is an AppCompatActivity with a support action bar; any other host fails
        // here.
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getResources().getString(R.string.app_name));

        View rootView = inflater.inflate(R.layout.bible_layout, container, false);
        // Read each time the view is built, so a night-mode change shows the next time the tab is
        // opened.
        highlightOptions.useInvertedText = prefs.getBoolean("modePref", false);

        currentBookView = (TextView) rootView.findViewById(R.id.current_book);
        chapterView = (TextView) rootView.findViewById(R.id.chapter);
        View.OnClickListener headerListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectionGrid(v);
            }
        };
        currentBookView.setOnClickListener(headerListener);
        chapterView.setOnClickListener(headerListener);

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(this);
        // Recycled cells are reused when given. On and off texts are set to the same value so the
        // label stays the same whatever the checked state.
        gridAdapter = new ArrayAdapter<String>(getActivity(), R.layout.grid) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ToggleButton cell = (ToggleButton) (convertView != null ? convertView
                        : inflater.inflate(R.layout.grid, parent, false));
                String value = getItem(position);
                cell.setTextOn(value);
                cell.setTextOff(value);
                // The book or chapter on show is checked
                cell.setChecked(value.equals(clickedViewId == R.id.current_book
                        ? highlightOptions.getBook() : String.valueOf(highlightOptions.getChapter())));
                return cell;
            }
        };
        gridView.setAdapter(gridAdapter);

        // Selected verses are checked in the list, and the action mode offers what to do with them
        listView = (ListView) rootView.findViewById(R.id.verse_list);
        // In this mode, checking a row starts the action mode, and unchecking the last one ends
        // it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Keeps the adapter's own record of checked rows in step with the list's.
                adapter.setChecked(position, checked);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.verse_actions, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False means the menu needs no change after it is created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = actOnSelection(item.getItemId());
                // The mode is finished after every item, which calls onDestroyActionMode and
                // clears the checks, so each action applies once to the current selection.
                mode.finish();
                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.clearChecked();
            }
        });

        // Runs last because it needs the headers and the list found above.
        showPassage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bibleDb.close();
        favouritesDb.close();
        // The adapter is null if this fragment's view was never built.
        if (adapter != null)
            adapter.close();
    }
}
