package core.permission.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The answer to a PermissionRequest.
 */
public interface PermissionListener {

    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(@NonNull List<String> granted, boolean all);

    /**
     * @param permanentlyDenied true when a denied permission can only be granted in the settings
     */
    void onDenied(@NonNull List<String> denied, boolean permanentlyDenied);
}
