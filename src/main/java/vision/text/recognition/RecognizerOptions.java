/*
 * Configuration contract for a recognizer: its module, creator class and dynamite module names, a
 * dynamite flag, two version numbers, and an executor that may be null.
 */
package vision.text.recognition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

public interface RecognizerOptions {
    @NonNull
    String getModuleName();

    @NonNull
    String getCreatorClassName();

    boolean isDynamite();

    int getVersionCode();

    int getFeatureVersion();

    @NonNull
    String getDynamiteModuleName();

    @Nullable
    Executor getExecutor();

}
