/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.core;

public class Preview {

    public interface SurfaceProvider {
    }

    public SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static class Builder {
        /**
         * The ratio is ignored here, unlike CameraX, which uses it to size the preview.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
