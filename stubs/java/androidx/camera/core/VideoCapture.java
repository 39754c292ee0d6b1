/*
 * Plain stand-in for CameraX (a device, not served here): the called members only, so that the
 * shooting screen runs without a camera; a recording is an empty file at the asked place.
 */
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class VideoCapture {

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static class OutputFileOptions {
        File file;
        ContentResolver resolver;
        Uri collection;
        ContentValues values;

        public static class Builder {
            private final OutputFileOptions options = new OutputFileOptions();

            public Builder(File file) {
                options.file = file;
            }

            public Builder(ContentResolver resolver, Uri collection, ContentValues values) {
                options.resolver = resolver;
                options.collection = collection;
                options.values = values;
            }

            public OutputFileOptions build() {
                return options;
            }
        }
    }

    private OutputFileOptions recording;
    private Executor executor;
    private OnVideoSavedCallback callback;

    public int targetRotation;

    public void setTargetRotation(int rotation) {
        this.targetRotation = rotation;
    }

    /**
     * Only keeps the options, executor and callback, and writes nothing yet, unlike CameraX, which
     * begins recording to the output here.
     */
    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        this.recording = options;
        this.executor = executor;
        this.callback = callback;
    }

    public void stopRecording() {
        if (recording == null) return;
        OutputFileOptions options = recording;
        OnVideoSavedCallback saved = callback;
        recording = null;
        executor.execute(() -> {
            try {
                Uri uri;
                OutputStream out;
                if (options.file != null) {
                    uri = Uri.fromFile(options.file);
                    // Creates or truncates the file and closes it at once, so the result is an
                    // empty file where CameraX would hold the recorded video.
                    out = new FileOutputStream(options.file);
                } else {
                    uri = options.resolver.insert(options.collection, options.values);
                    out = options.resolver.openOutputStream(uri);
                }
                if (out != null) out.close();
                saved.onVideoSaved(new OutputFileResults(uri));
            } catch (Exception e) {
                saved.onError(1, String.valueOf(e.getMessage()), e);
            }
        });
    }

    public static class Builder {
        /**
         * Ignored here, unlike CameraX, which applies the ratio to the recording.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        /**
         * Ignored here, unlike CameraX, which applies the frame rate.
         */
        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
