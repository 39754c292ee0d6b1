/*
 * Options for the bundled Chinese recognizer: every getter except getExecutor returns a constant,
 * with isDynamite true, version code 24316 and feature version 2. Instances therefore differ only
 * in their optional Executor. Builder's executor stays null unless assigned, and build hands it to
 * the constructor together with a null ModuleRegistry.
 */
package vision.text.recognition.bundled;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.f.a.b.c.k.m;
import vision.text.recognition.RecognizerOptions;

import java.util.concurrent.Executor;

public final class BundledChineseOptions implements RecognizerOptions {
    @Nullable public final Executor executor ;

    /**
     * Two instances are compared solely by passing their executors to m.a. hashCode likewise uses
     * only executor, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) return true;
        if (!(o instanceof BundledChineseOptions)) return false;
        BundledChineseOptions other = (BundledChineseOptions) o;
        return m.a(executor, other.executor);
    }

    @Override
    public int hashCode() {
        return m.b(executor);
    }

    public BundledChineseOptions(Executor executor, ModuleRegistry moduleRegistry) {
        this.executor = executor;
    }

    @NonNull
    @Override
    public final String getModuleName() {
        return "text-recognition-chinese";
    }

    @NonNull
    @Override
    public final String getCreatorClassName() {
        return "com.google.mlkit.vision.text.bundled.chinese.internal." +
                "BundledChineseTextRecognizerCreator" ;
    }

    @Override
    public final boolean isDynamite() {
        return true;
    }

    @Override
    public final int getVersionCode() {
        return 24316;
    }

    @Override
    public final int getFeatureVersion() {
        return 2;
    }

    @NonNull
    @Override
    public final String getDynamiteModuleName() {
        return "com.google.mlkit.dynamite.text.chinese";
    }

    @Nullable
    @Override
    public final Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        @Nullable
        public Executor executor;

        @NonNull
        public BundledChineseOptions build() {
            return new BundledChineseOptions(executor, null);
        }
    }
}
