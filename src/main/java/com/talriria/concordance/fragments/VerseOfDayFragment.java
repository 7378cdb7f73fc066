/*
 * Shows one verse as a card with a heading, its reference and its text, and can share it through
 * the system share chooser. newInstance stores the reference and text in the arguments, onCreate
 * reads them back, and onCreateView strips verse references from the text, renders it from HTML at
 * the preferred font size and wires the share button. Font size comes from the "MyPrefs"
 * preferences, first under the key for the current settings scope and then under the plain
 * "fontsize" key.
 */
package com.talriria.concordance.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talriria.concordance.R;
import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.adapters.HighlightedVerseAdapter;
import com.talriria.concordance.utils.DebugLog;
import com.talriria.concordance.utils.VerseLinker;

public class VerseOfDayFragment extends Fragment {

    String verseReference;
    String verseText;
    TextView titleView;
    TextView referenceView;
    TextView verseView;
    ImageButton shareButton;
    static SharedPreferences prefs;

    /**
     * For "fontsize" a nonzero scoped value wins. With scope 2 and "fontsize-2" stored as 18, it
     * returns 18; with "fontsize-2" missing or 0, it returns "fontsize", or defaultValue when that
     * key is missing too. Other keys are read directly, and prefs must already be set by onCreate.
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
     * Reference and text are stored in the arguments, so each instance keeps its own verse, also
     * when it is restored.
     */
    public static VerseOfDayFragment newInstance(String reference, String text) {
        VerseOfDayFragment ret = new VerseOfDayFragment();
        Bundle args = new Bundle();
        args.putString("reference", reference);
        args.putString("text", text);
        ret.setArguments(args);
        return ret;
    }

    /**
     * invalidateOptionsMenu is called only on Honeycomb or later; on earlier versions the menu is
     * left as it is.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refreshOptionsMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onResume() {
        refreshOptionsMenu();

        super.onResume();
    }

    /**
     * The HTML is converted to text first, so the tags are gone. The two breaks become blank lines
     * before the getApp string and a store link built from the package name. The chooser title
     * comes from the sharingoption string.
     */
    public void shareVerse(String verseText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = MainActivity.toSpanned(verseText
                + "<br><br>")
                + getResources().getString(R.string.getApp)
                + " http://play.google.com/store/apps/details?id="
                + getActivity().getPackageName();
        sharingIntent
                .putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources()
                .getString(R.string.sharingoption)));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Requires the arguments bundle, so instances must be created through newInstance.
        verseReference = getArguments().getString("reference");
        verseText = getArguments().getString("text");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The host must be an AppCompatActivity with a support action bar, whose title becomes the
        // app name.
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getActivity().getResources().getString(R.string.app_name));

        View rootView = inflater.inflate(R.layout.card_layout, container,
                false);

        titleView = (TextView) rootView.findViewById(R.id.primary_text);
        titleView.setText(getResources().getString(R.string.verseofday));

        referenceView = (TextView) rootView.findViewById(R.id.sub_text);
        referenceView.setText(verseReference);

        verseView = (TextView) rootView.findViewById(R.id.supporting_text);
        // Logs the text as received, before references are stripped.
        DebugLog.debug("maintext", verseText);

        // Overwrites the text with its stripped form, so both the displayed and the shared text
        // lack verse references.
        verseText = VerseLinker.stripVerseRefs(verseText);

        verseView.setText(HighlightedVerseAdapter.toSpanned(verseText));
        // The int is passed as a float, which TextView reads as scaled pixels, so a stored 15
        // means 15sp.
        verseView.setTextSize(getIntPref("fontsize", 15));

        shareButton = (ImageButton) rootView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the stripped text, a break, then the reference and the app name in
                // parentheses, for example "text<br>John 3:16 (name)", which shareVerse converts
                // to plain text.
                shareVerse(verseText + "<br>" + verseReference + " (" + getResources().getString(R.string.app_name) + ")");
            }
        });
        return rootView;
    }
}
