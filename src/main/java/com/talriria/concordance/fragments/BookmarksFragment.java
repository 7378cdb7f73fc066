/*
 * Lists the rows of the favourites table as title and message pairs, or shows a scrollable notice
 * when the table has no rows. The database helper is opened once per fragment instance in onCreate
 * and closed in onDestroy. onCreateView runs the query again each time the view is built, so a
 * rebuilt view reflects the table as it is then.
 */
package com.talriria.concordance.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.talriria.concordance.R;
import com.talriria.concordance.adapters.BookmarkAdapter;
import com.talriria.concordance.databases.HymnsDatabase;
import com.talriria.concordance.utils.StringPair;

import java.io.IOException;
import java.util.ArrayList;

public class BookmarksFragment  extends Fragment {
    Context appContext;
    BookmarkAdapter bookmarkAdapter;
    ListView bookmarkList;
    TextView emptyText;
    int selectedIndex = 0;
    private SQLiteDatabase database;
    ArrayList<StringPair> bookmarks = new ArrayList<StringPair>();
    private HymnsDatabase bookmarkDb;

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    // Setup the database
        bookmarkDb = new HymnsDatabase(getActivity());
        // prepareDatabase runs before openDatabase; an IOException from it becomes an Error, so
        // the fragment cannot be created without the database.
        try {
            bookmarkDb.prepareDatabase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            bookmarkDb.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The host must be an AppCompatActivity with a support action bar, whose title is replaced
        // by the bookmarks title.
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getActivity().getResources().getString(R.string.bookmarktitle));

        View rootView = inflater.inflate(R.layout.main_activity, container, false);
        emptyText = (TextView) rootView.findViewById(R.id.txtNoBookmark);
        appContext = getActivity();

        // Uses the helper opened in onCreate; every column is selected, but only title and message
        // are read below.
        database = bookmarkDb.getWritableDatabase();
        String query = "SELECT * FROM favourites";
        Cursor cursor = database.rawQuery(query, null);
        // With zero rows the HTML notice is turned into a Spanned and then concatenated into a
        // plain String, which drops its styling. The view is made scrollable so a long notice can
        // still be read.
        if (cursor.getCount() == 0) {
            String noBookmarkText = getResources().getString(R.string.noBookmark);
            String message = HtmlCompat.fromHtml(noBookmarkText, HtmlCompat.FROM_HTML_MODE_LEGACY) + "\n";
            emptyText.setText(message);
            emptyText.setVisibility(TextView.VISIBLE);
            emptyText.setMovementMethod(new ScrollingMovementMethod());
        }

        // The bookmarks list is a field, so it is cleared before the rows are read again when the
        // view is rebuilt on the same instance.
        bookmarks.clear();
        // moveToFirst returns false on an empty result, so the loop never runs and the list stays
        // empty; three rows give three pairs in cursor order.
        if (cursor.moveToFirst()) {
            do {
                StringPair sp = new StringPair(cursor.getString(cursor.getColumnIndex("title")),cursor.getString(cursor.getColumnIndex("message")));
                bookmarks.add(sp);
            } while (cursor.moveToNext());
        }
        // The rows are already copied into bookmarks, so the adapter only ever sees the list, not
        // the cursor.
        cursor.close();
        bookmarkList = (ListView) rootView.findViewById(R.id.menu_list);
        bookmarkAdapter = new BookmarkAdapter(appContext, bookmarks);
        bookmarkList.setAdapter(bookmarkAdapter);

        bookmarkAdapter.notifyDataSetChanged();

        return rootView;
    }

    // Each view makes its own adapter, whose databases are closed with the view
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bookmarkAdapter.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate; onDestroyView has already run by now, so no view
        // still queries it.
        bookmarkDb.close();
    }
}
