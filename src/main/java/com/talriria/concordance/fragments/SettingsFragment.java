/*
 * Binds two switches and a font-size seek bar to keys in the "MyPrefs" preferences. Each change is
 * written at once with commit, which saves it synchronously, so the value is already stored when
 * the user leaves the screen. The font size goes under a key built from fontSizeScope, and a label
 * repeats the size as the bar moves.
 */
package com.talriria.concordance.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talriria.concordance.R;

/**
 * Sets the preferences the app reads from "MyPrefs": night mode, the daily notification and the
 * font size of the verses.
 */
public class SettingsFragment extends Fragment {

    // The font size is stored under "fontsize-" + fontSizeScope, the key the font-size lookups read
    public static int fontSizeScope = 0;
    // Sizes run from 10 to 30, the seek bar giving the steps above 10
    static final int minFontSize = 10;
    /**
     * Static and set in onCreate, which runs before onCreateView reads it.
     */
    static SharedPreferences prefs;
    TextView fontSizeView;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * The switch starts from the stored value, or from defaultValue when the key is absent, and
     * every toggle writes the key straight back.
     */
    private void bindSwitch(View rootView, int id, final String key, boolean defaultValue) {
        Switch preference = (Switch) rootView.findViewById(id);
        preference.setChecked(prefs.getBoolean(key, defaultValue));
        preference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(key, checked).commit();
            }
        });
    }

    private void showFontSize(int size) {
        fontSizeView.setText("Font size: " + size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getResources().getString(R.string.settings));

        View rootView = inflater.inflate(R.layout.settings_layout, container, false);

        // Night mode is applied by MainActivity at its start; the notification is on unless turned off
        bindSwitch(rootView, R.id.night_mode, "modePref", false);
        bindSwitch(rootView, R.id.notifications, "notificationsPref", true);

        fontSizeView = (TextView) rootView.findViewById(R.id.font_size_label);
        // A size of 15 is used when nothing has been stored yet.
        int fontSize = prefs.getInt("fontsize-" + fontSizeScope, 15);
        showFontSize(fontSize);

        SeekBar fontSizeBar = (SeekBar) rootView.findViewById(R.id.font_size);
        // Progress counts the steps above the minimum, so a stored 15 puts the bar at 5. The bar
        // is set before the listener is attached, so this setting does not write the value back.
        fontSizeBar.setProgress(fontSize - minFontSize);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every change, not only changes made by the user; progress 8 stores and
                // shows 18.
                prefs.edit().putInt("fontsize-" + fontSizeScope, minFontSize + progress).commit();
                showFontSize(minFontSize + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return rootView;
    }
}
