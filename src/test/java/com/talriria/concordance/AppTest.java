package com.talriria.concordance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talriria.concordance.activities.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user or the system would: start the app, open a tab, pick from a grid,
 * tap an action, read what was shared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The file name the app uses, so tests read and set the app's own preferences.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs every task posted to the main thread, so fragment transactions and list updates
        // finish before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Each activity a test builds is destroyed after it, so that no activity of one test is left
    // for AppCompat to recreate when a later test sets the night mode
    private static final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void destroyBuilt() {
        for (ActivityController<?> controller : built) {
            controller.destroy();
        }
        built.clear();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        built.add(controller);
        // setup takes the activity through create, start and resume, and makes it visible.
        return controller.setup().get();
    }

    static MainActivity start(Intent intent) {
        MainActivity activity = build(MainActivity.class, intent);
        idle();
        return activity;
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void tab(MainActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        idle();
    }

    // Taps the grid's cell that shows this value
    static void pick(AdapterView<?> grid, String value) {
        // The first item equal to the value wins.
        for (int position = 0; position < grid.getCount(); position++) {
            if (value.equals(grid.getItemAtPosition(position))) {
                // A fresh cell from the adapter stands in for the clicked view, as the grid may
                // have laid out none.
                grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
                idle();
                return;
            }
        }
        throw new AssertionError(value + " is not in the grid");
    }

    /**
     * Depth first, the view itself first; null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Taps an action of the action bar or of the action mode
    static void tapAction(Activity activity, int itemId) {
        // The whole decor view is searched, since the action mode's bar is outside the content
        // view. If no item has the id, nothing is tapped and no error follows.
        tapAction(activity.getWindow().getDecorView(), itemId);
        idle();
    }

    private static boolean tapAction(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapAction(((ViewGroup) view).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The text of the next share sent through the chooser
    static String shared(Activity activity) {
        // Takes the started intent out of the queue, so a second call gets the next share; the
        // chooser carries the share intent as its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }
}
