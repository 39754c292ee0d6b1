/*
 * Static helpers for runtime permissions in activities and fragments: grant checks, requests,
 * settings pages opened with SETTINGS_REQUEST_CODE, and dispatchResult. dispatchResult takes the
 * raw arrays from onRequestPermissionsResult and calls exactly one of the three ResultHandler
 * methods. The caller supplies the rationale test, so the same sorting serves both activities and
 * fragments.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Runtime permission checks and requests. A request's answer comes back to the activity's or the
 * fragment's onRequestPermissionsResult with the given request code.
 */
public class PermissionHelper {

    /** The settings pages are opened for a result, so the screen checks again on its return. */
    public static final int SETTINGS_REQUEST_CODE = 100;


    /**
     * With no permissions given this returns true; the first permission not held ends the loop
     * with false.
     */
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
        // The answer comes to the fragment's own onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(permissions, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        // Started for a result, so the screen's onActivityResult receives SETTINGS_REQUEST_CODE
        // when the user comes back.
        activity.startActivityForResult(appDetails(activity), SETTINGS_REQUEST_CODE);
    }

    public static void openFragmentAppSettings(Fragment fragment) {
        fragment.startActivityForResult(appDetails(fragment.requireContext()), SETTINGS_REQUEST_CODE);
    }

    /**
     * The settings page that lets this app install packages (Android 8 and later).
     */
    public static void openInstallSettings(Activity activity) {
        // The per-app install sources page exists only from API 26, so older systems open the
        // app's details page instead.
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()))
                : appDetails(activity);
        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    public static Intent appDetails(Context context) {
        // The app is named by a package-scheme URI built from its package name.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    /** Where a request's answer goes, by its outcome. */
    public interface ResultHandler {
        /** Every requested permission was granted. */
        void onPermissionGranted(int requestCode, List<String> perms);

        /** Some were refused, and may be asked for again with a reason. */
        void onPermissionRationale(int requestCode, List<String> perms);

        /** Some were refused for good: only the settings can grant them now. */
        void onPermissionDenied(int requestCode, List<String> perms);
    }

    /**
     * Sorts the answer to a request; a refused permission whose rationale may no longer be shown
     * was refused for good.
     */
    public static void dispatchResult(ResultHandler handler, int requestCode, String[] permissions, int[] grantResults,
                                      Predicate<String> showsRationale) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        for (int i = 0; i < permissions.length; i++) {
            // If grantResults is shorter than permissions, the unmatched names count as denied; an
            // empty array, as a cancelled request returns, denies them all.
            if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // One permanent refusal is enough to send the whole answer to onPermissionDenied.
                permanently |= !showsRationale.test(permissions[i]);
            }
        }
        // Exactly one handler method runs. Granted names are passed only when all were granted.
        // Example: permissions [A, B] with results [GRANTED, DENIED] and a rationale still shown
        // for B calls onPermissionRationale(code, [B]).
        if (denied.isEmpty()) {
            handler.onPermissionGranted(requestCode, granted);
        } else if (permanently) {
            handler.onPermissionDenied(requestCode, denied);
        } else {
            handler.onPermissionRationale(requestCode, denied);
        }
    }
}
