package app.core.base.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera: opens it on the preview surface, hands single preview frames to a
 * handler for decoding, and switches the torch.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point resolution;
    private boolean flashlightOn;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No camera");
        }
        try {
            opened.setPreviewDisplay(holder);
            Camera.Size size = opened.getParameters().getPreviewSize();
            resolution = new Point(size.width, size.height);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            flashlightOn = false;
        }
    }

    /** Preview size in the camera's own orientation: x is the width. */
    public Point getCameraResolution() {
        return resolution;
    }

    public synchronized void startPreview() {
        if (camera != null) camera.startPreview();
    }

    public synchronized void stopPreview() {
        if (camera != null) camera.stopPreview();
    }

    /** The next preview frame goes to the handler as message what, with its width and height. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget());
        }
    }

    public synchronized void toggleFlashlight() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        flashlightOn = !flashlightOn;
        parameters.setFlashMode(flashlightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }
}
