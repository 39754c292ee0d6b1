/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class Camera {

    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(0);

    public CameraInfo getCameraInfo() {
        return new CameraInfo();
    }

    public CameraControl getCameraControl() {
        return new CameraControl();
    }

    public class CameraInfo {
        public LiveData<Integer> getTorchState() {
            return torchState;
        }
    }

    public class CameraControl {
        public void enableTorch(boolean torch) {
            torchState.setValue(torch ? 1 : 0);
        }
    }
}
