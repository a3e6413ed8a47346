/*
 * Holds app-wide constants: numeric limits, preference file and key names, a save folder name, API
 * key strings and an alert Crouton style that is built once, when the class first loads.
 */
package com.zaltafen.bandhook;

import de.keyboardsurfer.android.widget.crouton.Style;

public class Constants {
    public static final int NOTIFICATIONS_LIMIT = 20;
    public static final int MAX_SIMILAR = 12;
    public static final int NUM_RECOMMENDED_HOME = 24;
    public static final int LOADS_TO_ASK_RATING = 40;
    
    public static final String ECHONEST_API_KEY = "YOUR_ECHONEST_API_KEY";
    public static final String LAST_FM_API_KEY = "YOUR_LAST_FM_API_KEY";

    /**
     * Code that reads or writes preferences must use these exact strings; changing one points
     * later reads at a different file or key.
     */
    public static final String SHARED_PREFS_NAME = "shared_preferences";
    public static final String FAVOURITE_PREF = "favourite_preference";
    public static final String FAVOURITE_LIST_PREF = "favourite_list_preference";
    public static final String SAVE_FOLDER = "Bandhook";

    // Custom Crouton styles
    public static final Style CUSTOM_ALERT = new Style.Builder()
            .setBackgroundColorValue(0xffff4444)
            .setTextAppearance(R.style.TextAppearanceCrouton)
            .setPaddingDimensionResId(R.dimen.croutonMargin)
            .build();
}
