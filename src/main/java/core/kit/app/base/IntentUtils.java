/*
 * Builds the intent that opens this app's page in the system settings, where the user can grant
 * permissions by hand.
 */
package core.kit.app.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class IntentUtils {

    /**
     * The app's details page in the system settings, where the given permissions are granted.
     */
    public static Intent createPermissionIntent(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The app is named by a package-scheme URI built from its package name; the caller starts
        // the intent.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
