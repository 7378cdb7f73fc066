/*
 * Shows saved verses as cards in a list and lets each card be deleted from the bookmarks or
 * shared. The constructor opens a BibleDatabase and a HymnsDatabase, and both stay open until
 * close() is called. getView fills a reused card holder with a verse's text and wires two buttons.
 * The delete button removes the verse from the bookmark database and from the list, then
 * refreshes. The share button sends the reference and text as plain text.
 */
package com.talriria.concordance.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talriria.concordance.R;
import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.databases.HymnsDatabase;
import com.talriria.concordance.utils.DebugLog;
import com.talriria.concordance.utils.StringPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for handling complete listview item display in the bookmark page
 */
public class BookmarkAdapter extends BaseAdapter {
    /**
     * This is the same list object the caller passed in, not a copy, so deleting a card also
     * removes the entry from the caller's list. The item count, items and ids are all read from
     * it.
     */
    private List<StringPair> verses = null;
    private ArrayList<StringPair> verseList;
    private HymnsDatabase bookmarkDatabase;
    private BibleDatabase verseDatabase;
    Context context;
    LayoutInflater inflater;

    public class ViewHolder {
        TextView supportingText;
        TextView primaryText;
        ImageButton deleteButton;
        ImageButton shareButton;
    }

    public BookmarkAdapter(Context context, List<StringPair> verseList) {

        this.context = context;

        // Instantiate database
        verseDatabase = new BibleDatabase(context);

        // Instantiate database
        try {
            verseDatabase.prepareDatabase();
        } catch (IOException mIOException) {
            // A failed database preparation becomes an Error, which ends construction instead of
            // leaving the adapter without its data.
            throw new Error("Unable to create database");
        }

        try {
            verseDatabase.openDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        this.verses = verseList;
        this.inflater = LayoutInflater.from(this.context);
        this.verseList = new ArrayList<>();
        this.verseList.addAll(verseList);

        // Instantiate bookmark database
        bookmarkDatabase = new HymnsDatabase(this.context);

        // Load and open database
        try {
            bookmarkDatabase.prepareDatabase();
        } catch (IOException mIOException) {
            throw new Error("Unable to create database");
        }

        try {
            bookmarkDatabase.openDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Close the adapter's databases once its list is gone
     */
    public void close() {
        // Closes both databases opened in the constructor. Call it only once the list no longer
        // uses this adapter, because the delete button writes through bookmarkDatabase.
        verseDatabase.close();
        bookmarkDatabase.close();
    }

    @Override
    public StringPair getItem(int position) {
        return verses.get(position);
    }

    @Override
    public int getCount() {
        return verses.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a card's id changes when an earlier card is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Inflation and the four findViewById lookups run only for a new row; a recycled row gets
        // its holder back from the view tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cards, null);

            // Initialize styles
            holder.supportingText = convertView.findViewById(R.id.supporting_text);
            holder.primaryText = convertView.findViewById(R.id.primary_text);
            holder.deleteButton = convertView.findViewById(R.id.delete_button);
            holder.shareButton = convertView.findViewById(R.id.share_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Initialize and display conversions
        final String content = verses.get(position).getFirst();
        // Each pair holds the verse content first and its reference second. The content is what
        // the card shows, and it is also the key passed to deleteFavourite.
        final String reference = verses.get(position).getSecond();

        DebugLog.debug("maintext", content);

        holder.supportingText.setText(HighlightedVerseAdapter.toSpanned(content) + "\n");

        // Remove verse from bookmarks
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Remove verse from bookmarks
                bookmarkDatabase.deleteFavourite(content);

                // position was captured when this row was bound, and notifyDataSetChanged rebinds
                // the rows so later cards get their new positions. Example: deleting position 1 of
                // three cards makes the old third card rebind at position 1.
                verses.remove(position);

                // Refresh the listview data
                notifyDataSetChanged();

                // Display toast that the bookmark was removed
                Toast.makeText(context, context.getResources().getString(R.string.removebookmark),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Share quote to other apps
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent share = new Intent(Intent.ACTION_SEND);
                // The shared text is the reference, a line break and the card's shown text, parsed
                // as HTML and turned back into a String. The app's store page address, built from
                // the package name, follows it.
                share.putExtra(Intent.EXTRA_TEXT, MainActivity.toSpanned(reference + "<br>" + holder.supportingText.getText() + "<br>")
                        + " http://play.google.com/store/apps/details?id=" + context.getPackageName());

                share.setType("text/plain");
                // If no app can take ACTION_SEND, starting the chooser throws
                // ActivityNotFoundException; it is ignored, so the tap does nothing.
                try {
                    context.startActivity(Intent.createChooser(share,
                            context.getString(R.string.share)));
                } catch (ActivityNotFoundException ex) {
                    // pass
                }
            }
        });

        return convertView;
    }

}
