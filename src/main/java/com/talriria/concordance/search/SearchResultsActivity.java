package com.talriria.concordance.search;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.talriria.concordance.R;

/**
 * Shows search results for the "query" intent extra, with an adaptive banner ad below them.
 */
public class SearchResultsActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private AdView adView;
    private FrameLayout adContainer;

    private void loadAd() {
        final AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = computeAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    private AdSize computeAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels, which the adaptive banner expects; e.g.
        // 1080 px at density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the Up arrow through the same path as the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this activity after back so the results screen never stays on the stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        // The "query" extra must be present: a missing extra makes trim() throw before the layout
        // is filled.
        String searchQuery = getIntent().getStringExtra("query").trim();
        setTitle("Searched for `" + searchQuery + "'");
        actionBar = getSupportActionBar();
        // getSupportActionBar() returns null when the theme has no action bar, so these calls
        // assume one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        int searchLimit = 4;
        // The limit of 4 is stored by SearchTask but never read by its search.
        SearchTask searchTask = new SearchTask(this, searchQuery, searchLimit, R.id.list, R.id.progress);
        searchTask.search();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Find the banner container and load the ad.
        adContainer = findViewById(R.id.ad_view_container);
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        // The ad unit ID must be set before the view is added and loadAd() runs, since loadAd()
        // builds the request for this view.
        adView.setAdUnitId(getString(R.string.admob_adunit));
        adContainer.addView(adView);
        loadAd();
    }

    // This method destroys the Google Ad on the display.
    @Override
    protected void onDestroy() {
        // adView stays null if onCreate failed before creating it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
