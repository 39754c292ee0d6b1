/*
 * Saves a QR code for the given content; QrPosterSaver implements it as a background task.
 */
package app.api.callback;

import android.content.Context;

import app.api.core.ResultCallback;

public interface QrCodeCallback {
    void saveQrCode(Context context, String posterTag, String content, ResultCallback<String, String> callback);
}
