/*
 * Shows one Bible passage as HTML in a WebView, under a header whose book and chapter labels open
 * a two-column picker grid. The reading position and display settings live in a static
 * ReadingState shared by every instance; onStop writes them to the "UserBibleInfo" preferences and
 * restoreSettings reads them back while the view is built. Each onCreateView opens a BibleDatabase
 * and a HymnsDatabase, loads book names, restores settings and draws the header and passage
 * through refreshHeader; onDestroyView closes both databases. Picking a grid entry updates
 * ReadingState and detaches and re-attaches the fragment so the view is built again. Font size is
 * read from the "MyPrefs" preferences that onCreate opens.
 */
package com.talriria.concordance.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import state.ReadingState;

import com.talriria.concordance.R;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.databases.HymnsDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentaryFragment extends Fragment implements AdapterView.OnItemClickListener {

    public Activity activity;
    /**
     * Static, so the chosen book and chapter outlive both view rebuilds and fragment instances.
     */
    public static ReadingState readingState = new ReadingState();
    public static int fontSizeScope = 0;
    View rootView;
    private GridView gridView;
    private ArrayAdapter<String> gridAdapter;
    public TextView currentBookView, chapterView;
    public WebView webView;
    ActionMode actionMode = null;
    /**
     * Static and reassigned in every onCreate, so the most recently created instance supplies it
     * to getIntPref.
     */
    static SharedPreferences prefs;
    /**
     * Book whose cell is checked in the book grid and whose position the grid scrolls to when it
     * opens.
     */
    String selectedBook = "";
    /**
     * Chooses what each grid cell is compared with in getView: selectedBook when true, the current
     * chapter when false.
     */
    boolean showingBooks = false;
    String[] bookNames;
    private BibleDatabase bibleDb;
    private HymnsDatabase favouritesDb;
    /**
     * Id of the label that opened the grid; onItemClick uses it to treat the tapped value as a
     * chapter or a book, and returns early while it is still 0.
     */
    private int clickedViewId = 0;
    ActionBar actionBar;
    private String _chapterHtml;

    /**
     * For "fontsize", a nonzero value stored under the key for the current SettingsFragment scope
     * wins; a stored 0 or a missing scoped key falls back to the plain "fontsize" key, then to
     * defaultValue. Any other key is read directly. prefs must already be set by onCreate, or this
     * throws.
     */
    private static int getIntPref(String key, int defaultValue) {
        if ("fontsize".equals(key)) {
            int scopesize = prefs.getInt("fontsize-" + SettingsFragment.fontSizeScope, 0);
            if (scopesize == 0)
                scopesize = prefs.getInt("fontsize", defaultValue);
            return scopesize;
        } else {
            return prefs.getInt(key, defaultValue);
        }
    }

    /**
     * Writes the current book and chapter into the header, each followed by a down-pointing
     * triangle, reloads the passage for the current ReadingState and sets fontSizeScope back to 0.
     */
    private void refreshHeader(int currentPos) {
        readingState.setChapter(readingState.getChapter());

        setCurrentBookView((TextView) rootView.findViewById(R.id.current_book));
        getCurrentBookView().setText(readingState.getBook() + " \u25BC");

        chapterView.setText(readingState.getChapter() + " \u25BC");

        loadChapterHtml();

        fontSizeScope = 0;
    }

    /**
     * Values are applied only after onStop has written hasSettingsStored at least once; before
     * that ReadingState keeps what it already holds. A key missing from the stored set takes its
     * default here, such as Genesis and Chapter 1.
     */
    private void restoreSettings() {
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences("UserBibleInfo", Context.MODE_PRIVATE);
        boolean hasSettingsStored = settings.getBoolean("hasSettingsStored", false);
        if (hasSettingsStored) {
            // A stored book of three characters is overwritten with the current book
            if (settings.getString("currentCommentaryBook", "Genesis").length() == 3) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("currentCommentaryBook", readingState.getBook());
                editor.commit();
            }
            readingState.setTranslation(settings.getString("currentTranslation", "kjv"));
            readingState.setBook(settings.getString("currentCommentaryBook", "Genesis"));
            readingState.setChapter(settings.getString("currentCommentaryChapter", "Chapter 1"));
            readingState.setMaxChapters(settings.getInt("currentMaxChapters", 50));
            readingState.setTextSize(settings.getInt("mainViewTextSize", 18));
            readingState.setTypeface(settings.getInt("mainViewTypeface", 0));
            readingState.setNightMode(settings.getBoolean("night_mode", false));
            readingState.setPosition(settings.getInt("position", 0));
            readingState.setFontFilename(settings.getString("fontFilename", "TrebuchetMS"));
            readingState.setFontStyle(settings.getInt("font_style", 4));
            readingState.setFontName(readingState.getFontName());
            readingState.refresh();
        }
    }

    public static CommentaryFragment newInstance() {
        return new CommentaryFragment();
    }

    /**
     * Refills the one shared adapter for the tapped label and records its id, so the next grid
     * click is read according to that label.
     */
    private void showSelectionGrid(View originView) {
        gridAdapter.clear();
        clickedViewId = originView.getId();
        switch (originView.getId()) {
            case R.id.current_book:
                gridView.setNumColumns(2);
                selectedBook = readingState.getBook();
                showingBooks = true;
                List<String> bibleBooks = readingState.getBookNames();
                // The two columns are interleaved so that the first 39 names run down the left and
                // the rest run down the right. With 66 names, row 26 pairs names 26 and 65, while
                // rows 27 to 38 get an empty string on the right. That gives 78 cells, and the
                // empty ones are hidden in getView.
                for (int i = 0; i < 39; i++) {
                    gridAdapter.add(bibleBooks.get(i));
                    if (39 + i < bibleBooks.size()) {
                        gridAdapter.add(bibleBooks.get(39 + i));
                    } else
                        gridAdapter.add("");
                }
                break;
            case R.id.chapter:
                gridView.setNumColumns(2);
                showingBooks = false;
                // Chapter cells follow the order of the strings returned for the current book.
                String[] chapters = bibleDb.getChapterNumberStrings(readingState.getBook());
                for (int i = 0; i < chapters.length; i++)
                    gridAdapter.add(chapters[i]);
                break;
        }
        // An empty list hides the grid instead of showing a blank panel; otherwise the grid
        // scrolls to the cell equal to selectedBook.
        if (gridAdapter.getCount() > 0) {
            gridView.setVisibility(LinearLayout.VISIBLE);
            gridView.setSelection(gridAdapter.getPosition(selectedBook));
        } else
            gridView.setVisibility(LinearLayout.GONE);
    }

    /**
     * Needs bibleDb open and webView bound, which onCreateView does before it calls refreshHeader.
     */
    private void loadChapterHtml() {
        _chapterHtml = bibleDb.getCurrentPassageHtml();

        byte[] data = _chapterHtml.getBytes();
        // Passing the HTML as base64 keeps characters such as '#' or '%' in the markup from being
        // read as URL syntax by loadData.
        String base64 = Base64.encodeToString(data, Base64.NO_PADDING);
        webView.loadData(base64, "text/html", "base64");
        // The default font size comes from the scoped or plain "fontsize" preference, with 15 when
        // neither key gives a value.
        webView.getSettings().setDefaultFontSize(getIntPref("fontsize", 15));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public TextView getCurrentBookView() {
        return currentBookView;
    }

    /**
     * Writes each value restoreSettings reads, plus hasSettingsStored, so the next view build
     * applies them; commit writes synchronously before onStop returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Store current settings
        SharedPreferences settings = getActivity().getSharedPreferences("UserBibleInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("currentTranslation", readingState.getTranslation());
        editor.putString("currentCommentaryBook", readingState.getBook());
        editor.putString("currentCommentaryChapter", readingState.getChapter());
        editor.putInt("currentMaxChapters", readingState.getMaxChapters());
        editor.putInt("mainViewTextSize", readingState.getTextSize());
        editor.putInt("mainViewTypeface", readingState.getTypeface());
        editor.putBoolean("night_mode", readingState.isNightMode());
        editor.putInt("position", readingState.getPosition());
        editor.putString("fontFilename", readingState.getFontFilename());
        editor.putInt("font_style", readingState.getFontStyle());
        editor.putBoolean("hasSettingsStored", true);
        editor.commit();
    }

    @Override
    public void onViewStateRestored(Bundle inState) {
        super.onViewStateRestored(inState);
    }

    /**
     * Keeps the raw titles in bookNames and returns them as a list in the same order; bibleDb must
     * already be open.
     */
    public List<String> loadBookNames() {
        bookNames = bibleDb.getChapterTitles();

        List<String> biblebooks = new ArrayList<String>();
        for (int i = 0; i < bookNames.length; i++)
            biblebooks.add(bookNames[i]);
        return biblebooks;
    }

    public void setCurrentBookView(TextView currentBookView) {
        this.currentBookView = currentBookView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        // The grid is hidden before the choice is applied, so it is closed even when clickedViewId
        // matches neither label.
        gridView.setVisibility(LinearLayout.GONE);
        switch (clickedViewId) {
            case R.id.chapter:
                // The cell text is stored as the chapter as it stands, because the chapter grid
                // holds the database's own chapter strings.
                readingState.setChapter(gridAdapter.getItem(position));
                Log.d("Grid", gridAdapter.getItem(position));
                // Detaching and re-attaching schedules a rebuild of the view through onCreateView;
                // commitAllowingStateLoss lets the transaction run even after the state has been
                // saved.
                getFragmentManager().beginTransaction().detach(CommentaryFragment.this).attach(CommentaryFragment.this).commitAllowingStateLoss();
                break;
            case R.id.current_book:
                // A new book starts at the first of its chapter strings, so the book must have at
                // least one chapter.
                readingState.setBook(gridAdapter.getItem(position));
                String[] chapters = bibleDb.getChapterNumberStrings(readingState.getBook());
                readingState.setChapter(chapters[0]);
                selectedBook = readingState.getBook();
                getFragmentManager().beginTransaction().detach(CommentaryFragment.this).attach(CommentaryFragment.this).commitAllowingStateLoss();
                Log.d("Grid", readingState.getBook());
                break;
            default:
                return;
        }
        // Runs on the current view straight away, before the scheduled transaction rebuilds it.
        refreshHeader(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView because the view build reaches getIntPref through
        // refreshHeader.
        prefs = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        rootView = inflater.inflate(R.layout.commentary_layout, container,
                false);

        // Setup the database
        bibleDb = new BibleDatabase(getActivity());
        // Each view build creates and opens its own connections; a failed prepare becomes an Error
        // and ends the build.
        try {
            bibleDb.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            bibleDb.openDatabase();
            bibleDb.createHighlightsTable();
        } catch (SQLException sqle) {
            throw sqle;
        }
        favouritesDb = new HymnsDatabase(getActivity());
        try {
            favouritesDb.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            favouritesDb.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        activity = getActivity();

        // Book names need the open bibleDb, and the book grid reads them from ReadingState.
        readingState.setBookNames(loadBookNames());
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        // Prepare screen views
        chapterView = (TextView) rootView.findViewById(R.id.chapter);
        chapterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectionGrid(chapterView);
            }
        });
        currentBookView = (TextView) rootView
                .findViewById(R.id.current_book);
        currentBookView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectionGrid(currentBookView);
            }
        });
        webView = (WebView) rootView.findViewById(R.id.mainListView);
        gridAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.grid) {
            @SuppressLint("NewApi")
            private Integer columnCount(GridView grid) {
                return grid.getNumColumns();
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {

                Integer columnCount = columnCount(gridView);
                View view;
                // A recycled cell is reused only when its tag matches the grid's current column
                // count; otherwise a new cell is inflated and tagged with that count.
                if (convertView == null || columnCount == null
                        || !columnCount.equals(convertView.getTag())) {

                    view = inflater.inflate(R.layout.grid, parent, false);
                    view.setTag(columnCount);

                } else {

                    view = convertView;
                }
                ToggleButton tv = (ToggleButton) view
                        .findViewById(R.id.text1);
                String value = getItem(position);
                Log.d("Values", value);
                tv.setTextOn(value);
                tv.setTextOff(value);

                // The one cell whose text equals the selected book, or the current chapter in the
                // chapter grid, is shown as checked.
                boolean checked = value.equals(showingBooks ? selectedBook
                        : readingState.getChapter());
                tv.setChecked(checked);
                // Empty padding cells become INVISIBLE rather than GONE, so they still keep their
                // slot and the columns stay aligned.
                tv.setVisibility(value.length() == 0 ? View.INVISIBLE
                        : View.VISIBLE);

                return view;
            }
        };
        // An exception while wiring the grid is only printed, so the view is still returned.
        try {
            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(LinearLayout.GONE);

            gridView.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Settings are restored before refreshHeader, so the header and passage show the restored
        // book and chapter.
        restoreSettings();

        refreshHeader(0);
        return rootView;
    }

    // Each view opens its own connections, so they are closed with it
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the connections this view opened in onCreateView; the next view build opens new
        // ones.
        bibleDb.close();
        favouritesDb.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionMode != null)
            actionMode.finish();
    }
}
