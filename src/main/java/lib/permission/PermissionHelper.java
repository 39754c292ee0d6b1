package lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks and requests. A request's answer comes back to the activity's or the
 * fragment's onRequestPermissionsResult with the given request code.
 */
public class PermissionHelper {

    /** The settings pages are opened for a result, so the screen checks again on its return. */
    public static final int SETTINGS_REQUEST_CODE = 100;


    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasFragmentPermissions(Fragment fragment, String... permissions) {
        return hasPermissions(fragment.requireContext(), permissions);
    }

    public static void requestFragmentPermissions(Fragment fragment, int requestCode, String... permissions) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivityForResult(appDetails(activity), SETTINGS_REQUEST_CODE);
    }

    public static void openFragmentAppSettings(Fragment fragment) {
        fragment.startActivityForResult(appDetails(fragment.requireContext()), SETTINGS_REQUEST_CODE);
    }

    /**
     * The settings page that lets this app install packages (Android 8 and later).
     */
    public static void openInstallSettings(Activity activity) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()))
                : appDetails(activity);
        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    public static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }
}
