package themes;

import android.content.Context;

/**
 * The current theme's style and the colours read from it: the background for the search results
 * and the secondary text colour for the verses.
 */
public class ThemeAttributes {

    // obtainStyledAttributes needs the attributes in ascending order.
    public final int[] attrs = {android.R.attr.colorBackground, android.R.attr.textColorSecondary};
    /**
     * Indexes into attrs: 0 is colorBackground, 1 textColorSecondary; they must follow the order
     * of attrs.
     */
    public final int backgroundColorAttr = 0;
    public final int colorAttr = 1;
    private final Context context;

    public ThemeAttributes(Context context) {
        this.context = context;
    }

    public int getThemeResId() {
        // The theme set for the whole application, not an activity's; 0 when none is set.
        return context.getApplicationInfo().theme;
    }
}
