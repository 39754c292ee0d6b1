/*
 * Adds to Navigator a single hook that receives an Android Bundle.
 */
package app.ui.contract;

import android.os.Bundle;

import app.api.core.Navigator;

public interface BundleView extends Navigator {
    void handleBundle(Bundle bundle);
}
