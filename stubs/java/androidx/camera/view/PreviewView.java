/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        // Gives a provider that draws nothing, unlike CameraX, which shows frames here.
        return new Preview.SurfaceProvider() {
        };
    }
}
