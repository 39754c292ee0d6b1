/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public void unbindAll() {
    }

    /**
     * Binds nothing and gives a new Camera on each call, unlike CameraX.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, Object... useCases) {
        return new Camera();
    }
}
