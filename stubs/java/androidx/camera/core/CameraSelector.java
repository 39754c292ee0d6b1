/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.core;

public class CameraSelector {
    /**
     * Both selectors are the same empty kind here, unlike CameraX, where they pick the front and
     * back lens.
     */
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
