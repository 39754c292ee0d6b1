/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.core;

public class ImageCapture {
    public static class Builder {
        /**
         * Gives an ImageCapture with no capture methods, unlike CameraX.
         */
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
