/*
 * Builder-style runtime permission request. with and permissions set the activity and the
 * permission names, and request checks each name against the current grant state. If all are held,
 * the listener is called at once. Otherwise a headless fragment holding only the missing names is
 * committed. That fragment launches the system prompt in onStart, sorts the answer, removes itself
 * and reports to the listener.
 */
package core.permission.api;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions from an activity and reports the answer to a listener. Granted
 * permissions are answered at once; the others are asked through a headless fragment.
 */
public class PermissionRequest {

    public final FragmentActivity activity;
    /**
     * Empty by default, so calling request without permissions(...) reports all granted with an
     * empty list.
     */
    public String[] permissions = new String[0];

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for CAMERA and RECORD_AUDIO while only CAMERA is held leaves just
            // RECORD_AUDIO for the fragment to ask about.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Every requested name is reported, since all of them are already held.
            listener.onGranted(Arrays.asList(permissions), true);
            return;
        }
        // commitNow attaches the fragment synchronously; allowing state loss lets the request go
        // ahead even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction()
                .add(new RequestFragment(missing.toArray(new String[0]), listener), null)
                .commitNowAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        public final String[] permissions;
        public final PermissionListener listener;
        /**
         * A field initializer is used because the result API must be registered before the
         * fragment is created.
         */
        public final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        /**
         * Used when the system recreates the fragment. It carries no listener, so onStart never
         * launches a request from it.
         */
        public RequestFragment() {
            this(new String[0], null);
        }

        public RequestFragment(String[] permissions, PermissionListener listener) {
            this.permissions = permissions;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Skips the launch when the fragment has no listener or is already being removed.
            if (listener != null && isAdded() && !isRemoving()) {
                launcher.launch(permissions);
            }
        }

        public void onResult(Map<String, Boolean> result) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean permanentlyDenied = false;
            for (String permission : permissions) {
                // A name missing from the result counts as denied: result.get returns null, and
                // Boolean.TRUE.equals(null) is false.
                if (Boolean.TRUE.equals(result.get(permission))) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    // A single denied permission with no rationale to show marks the whole answer
                    // as permanent.
                    permanentlyDenied |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            // The fragment removes itself whatever the outcome, including when there is no
            // listener to tell.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onGranted(granted, true);
                return;
            }
            // Mixed answer: CAMERA granted and RECORD_AUDIO denied gives onGranted([CAMERA],
            // false) and then onDenied([RECORD_AUDIO], ...).
            if (!granted.isEmpty()) {
                listener.onGranted(granted, false);
            }
            listener.onDenied(denied, permanentlyDenied);
        }
    }
}
