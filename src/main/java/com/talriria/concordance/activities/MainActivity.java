package com.talriria.concordance.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talriria.concordance.R;
import com.talriria.concordance.databases.BibleDatabase;
import com.talriria.concordance.fragments.BibleFragment;
import com.talriria.concordance.fragments.BookmarksFragment;
import com.talriria.concordance.fragments.CommentaryFragment;
import com.talriria.concordance.fragments.SettingsFragment;
import com.talriria.concordance.fragments.VerseOfDayFragment;
import com.talriria.concordance.search.SearchResultsActivity;
import com.talriria.concordance.utils.AlarmReceiver;
import com.talriria.concordance.utils.DebugLog;
import com.talriria.concordance.utils.VerseReferences;

import java.io.IOException;
import java.util.Calendar;

/**
 * Hosts the bottom navigation, the verse-of-the-day home page, the deep-link word dialog and the
 * ad banner. The Bible database is created, opened and initialized in onCreate before any verse
 * lookup.
 */
public class MainActivity extends AppCompatActivity {

    private AdView adView;
    private FrameLayout adContainer;

    private BibleDatabase verseDatabase;
    SharedPreferences preferences;

    int dailyVerse;
    String[] verseRef;
    BottomNavigationView bottomNavigation;
    AlertDialog dialog;

    // Listener for bottom navigation
    BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Home replaces the container without a back stack entry, while every other tab is
            // pushed so Back returns to the previous page.
            switch (item.getItemId()) {
                case R.id.homeMenu:
                    // verseRef is filled in onCreate, so this listener relies on onCreate having
                    // finished before any item is selected.
                    replaceFragment(VerseOfDayFragment.newInstance(verseRef[0], verseRef[1]));
                    return true;

                case R.id.bibleMenu:
                    showFragmentWithBackStack(BibleFragment.newInstance());
                    return true;

                case R.id.bookmarkMenu:
                    showFragmentWithBackStack(BookmarksFragment.newInstance());
                    return true;

                case R.id.commentaryMenu:
                    showFragmentWithBackStack(CommentaryFragment.newInstance());
                    return true;

                case R.id.settingsMenu:
                    showFragmentWithBackStack(SettingsFragment.newInstance());
                    return true;

                default:
                    return false;
            }
        }
    };

    // Check Android version and use appropriate Html method
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String strToConvert) {

        // FROM_HTML_MODE_LEGACY on API 24 and above parses the same way as the one-argument call
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(strToConvert, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(strToConvert);
        }
    }

    /**
     * Determine the ad size from the screen width.
     */
    private AdSize buildAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives the width in dp, for example 1080 px at density 3.0
        // gives a 360 dp ad width.
        int adWidth = (int) (widthPixels / density);

        // Return ad size
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Load the ad request
     */
    private void loadBannerAd() {
        // The banner size is set right before loadAd, because the view needs a size before a
        // request is made.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Show a fragment and add the transaction to the back stack
     */
    private void showFragmentWithBackStack(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // A null name adds an unnamed back stack entry, so Back pops this page.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Show only the important fragments such as homepage without adding them to the back stack
     */
    private void replaceFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Schedule alarm for notification
     */
    private void scheduleAlarm(boolean deviceReset, boolean recurring) {

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Set the alarm to start at 7:00 a.m.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same intent always maps to the same PendingIntent, so each call
        // replaces the earlier alarm and does not add another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        // Move the start to the next day if 7:00 a.m. has already passed
        long startTime;
        startTime = calendar.getTimeInMillis();
        // For example, at 9:30 a.m. today's 7:00 start is in the past, so the start moves one day
        // ahead to 7:00 a.m. tomorrow.
        if (System.currentTimeMillis() > startTime) {
            startTime = startTime + AlarmManager.INTERVAL_DAY;
        }

        if (!recurring) {
            // This passes elapsed-since-boot time to an RTC_WAKEUP alarm, which reads the value as
            // wall-clock time. onCreate always passes recurring as true, so only the repeating
            // branch runs here, and deviceReset is not read.
            alarmManager.set(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime()
                    + 3000, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    // Display a message dialog that closes the activity on OK
    public void showMessageDialog(String title, String message) {

        // The dialog is kept in a field so onPause, onStop and onDestroy can dismiss it before the
        // window goes away.
        dialog = new AlertDialog
                .Builder(MainActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    // Search the Bible from the action bar: the submitted text opens the results page
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(MainActivity.this, SearchResultsActivity.class);
                searchIntent.putExtra(SearchManager.QUERY, query);
                startActivity(searchIntent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    // Override after backpressed
    @Override
    public void onBackPressed() {

        // finishAffinity closes every activity in this task, so Back from any page leaves the app
        // and does not pop the fragment back stack.
        finishAffinity();
        finish();

        super.onBackPressed();
    }

    // Implement onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        // Prepare databases and preferences
        // Instantiate database
        verseDatabase = new BibleDatabase(this);

        // Instantiate databases
        try {
            verseDatabase.prepareDatabase();
        } catch (IOException mIOException) {
            // A database that cannot be copied or created is treated as fatal, because every page
            // below reads from it.
            throw new Error("Unable to create database");
        }

        try {
            verseDatabase.openDatabase();
            verseDatabase.createHighlightsTable();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Schedule the daily alarm
        scheduleAlarm(true, true);

        // Set night mode
        if (preferences.getBoolean("modePref", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // Instantiate bottom navigation
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        Intent intent = getIntent(); // gets the previously created intent

        // Get the saved daily verse index from preferences
        dailyVerse = preferences.getInt("dailyVerse", 1);

        // Create local variable to hold the daily verse reference
        String verseQuery = VerseReferences.references[dailyVerse];

        // Extract verse details for display from query
        verseRef = verseDatabase.getVerseText(verseQuery);

        /* Display the homepage/ commentary or a redirected link if deep link */
        String intentContent = intent.getDataString();
        // A deep link whose data string contains "letter" opens the commentary page. onResume is
        // called directly so the word dialog is shown at once; the lifecycle's own onResume then
        // finds it showing and builds no second one.
        if (intentContent != null && intentContent.contains("letter")) {
            showFragmentWithBackStack(CommentaryFragment.newInstance());
            onResume();
        } else {
            // verseRef[0] and verseRef[1] are passed as the two verse parts the home page
            // displays.
            replaceFragment(VerseOfDayFragment.newInstance(verseRef[0], verseRef[1]));
        }

        // Prepare the ad banner
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainer = findViewById(R.id.ad_view_container);

        // Initiate a generic request to load it with an ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_adunit));
        adContainer.addView(adView);
        loadBannerAd();
    }

    // Implement destroy
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Dismiss an alert dialog to avoid window leaks
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        verseDatabase.close();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Dismiss an alert dialog to avoid window leaks
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {

        // Get uri data from intent
        Intent intent = getIntent(); // gets the previously created intent
        // The data string is null on a normal launch. Uri.parse then throws, and the catch below
        // skips the dialog.
        String uri = intent.getDataString();

        try {
            // Parse the deep link
            Uri url = Uri.parse(uri);

            String verseNumberQuery = url.getQueryParameter("number");
            String strongNumberQuery = url.getQueryParameter("letter");

            DebugLog.debug("versesd", verseNumberQuery);
            DebugLog.debug("versed", verseNumberQuery);

            // A link with no "number" parameter gives null here, and the resulting exception is
            // swallowed by the catch. A dialog already showing is kept, not built again.
            if (!verseNumberQuery.isEmpty() && dialog == null) {

                // Get word details
                String[] details = verseDatabase.getStrongsEntry(strongNumberQuery + verseNumberQuery);

                // Retrieve word data for format
                String language = details[3];

                // Format word data
                String result = details[0].replace("wrd::", language.equals("1") ? "<b>Hebrew:</b> " : "<b>Greek:</b> ")
                        .replace("trans::", "<b>Transliteration:</b> ")
                        .replace("pron::", "<b>Pronunciation:</b> ")
                        .replace("definition::", "<b>Definition:</b> ")
                        .replace("usage::", "<b>KJV Usage:</b> ");

                // Create a string from the spanned string
                String word = toSpanned(result).toString().
                        replace("$$", "\n");

                // The title joins the letter and the number, for example "G" and "25" give "G25".
                showMessageDialog(strongNumberQuery + verseNumberQuery, word);
            }

        } catch (Exception e) {
            // pass
        }
        // super.onResume runs last, after the dialog has been built.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        super.onAttachFragment(fragment);
    }
}
