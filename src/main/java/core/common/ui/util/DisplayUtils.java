/*
 * Converts dp to pixels with the system display density: at density 2.0, 16 dp gives 32 px.
 */
package core.common.ui.util;

import android.content.res.Resources;

public class DisplayUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
