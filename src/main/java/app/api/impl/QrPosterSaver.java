/*
 * saveQrCode runs as a TaskExecutor task: it draws a 360x360 QR bitmap from the content, builds an
 * 873x1407 poster around it and passes the poster to saveBitmap. saveBitmap picks the storage path
 * by API level. On 29 and later, insertImageMediaStore writes through a MediaStore row with a
 * relative path. Below 29, writeImageFile writes a file into the public Pictures directory, and
 * the file is then registered with the media store and the scanner broadcast. Each outcome reaches
 * the caller as a localized string posted through AppContext's main handler, never as a direct
 * call from the task.
 */
package app.api.impl;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.api.callback.QrCodeCallback;
import app.api.core.ResultCallback;
import app.media.util.AppContext;
import app.media.util.QrCodeBitmap;
import app.concurrent.TaskExecutor;
import app.log.util.Logger;

import com.beltatra.tici.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Generates a QR code poster and saves it to the public Pictures album.
 */
public class QrPosterSaver implements QrCodeCallback {
    /**
     * Tag for the debug log of the converted media store uri.
     */
    public static final String LOG_TAG = "b0";

    public final void saveBitmap(Context context, String posterTag, Bitmap bitmap, ResultCallback<String, String> callback) {
        // Both paths target the QSY_TiCi album under Pictures: albumDir is the absolute path for
        // the file write, and relativePath is the MediaStore column value.
        String albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "QSY_TiCi";
        // Millisecond time plus posterTag, e.g. tag invite gives QSY_<millis>_invite.jpg, so
        // repeated saves of one tag get distinct names unless they fall in the same millisecond.
        String fileName = "QSY_" + System.currentTimeMillis() + "_" + posterTag + ".jpg";
        String relativePath = Environment.DIRECTORY_PICTURES + File.separator + "QSY_TiCi";
        // 100 is the JPEG compress quality; a null uri from either path means the save failed.
        Uri uri = Build.VERSION.SDK_INT >= 29
                ? insertImageMediaStore(context, bitmap, fileName, relativePath, 100)
                : writeImageFile(context, bitmap, fileName, albumDir, 100);

        // Only file-based saves need this extra registration, since the API 29 path already
        // inserted its own row.
        if (Build.VERSION.SDK_INT < 29) {
            if (uri != null) {
                // Register the written file with the media store so it shows up in the gallery
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                try {
                    // getPath on the file uri gives back the absolute path that writeImageFile
                    // wrote.
                    String path = uri.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", file.getAbsolutePath());
                        contentValues.put("mime_type", "image/JPEG");
                        // uri is replaced by the new content row, so the success check below rests
                        // on this insert; if it returns null, failure is reported even though the
                        // file was written.
                        uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        Logger.debugLong(LOG_TAG, "下载图片转换后Uri = " + uri);
                    }
                } catch (Exception e) {
                    // Errors here are only printed, and uri keeps the file uri, so the broadcast
                    // and the success report still go ahead.
                    e.printStackTrace();
                }
                // The scanner broadcast carries the current uri: the content row when the insert
                // ran, otherwise the file uri.
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        }

        // The result message is posted through the main handler rather than called on the
        // TaskExecutor thread that runs the save.
        if (uri != null) {
            if (callback != null) {
                AppContext.getMainHandler().post(() ->
                        callback.onSuccess(AppContext.getString(R.string.saved_to_album))
                );
            }
        } else if (callback != null) {
            AppContext.getMainHandler().post(() ->
                    callback.onError(AppContext.getString(R.string.picture_save_failed))
            );
        }
    }

    /**
     * InlinedApi is suppressed because the relative_path column exists only from API 29;
     * saveBitmap calls this method only when SDK_INT is 29 or higher.
     */
    @SuppressLint("InlinedApi")
    public final Uri insertImageMediaStore(Context context, Bitmap bitmap, String displayName, String relativePath, int quality) {
        ContentValues contentValues = new ContentValues();
        // The display name doubles as description and title; relative_path places the row under
        // Pictures/QSY_TiCi.
        contentValues.put("description", displayName);
        contentValues.put("_display_name", displayName);
        contentValues.put("mime_type", "image/JPEG");
        contentValues.put("title", displayName);
        contentValues.put("relative_path", relativePath);
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Uri imageUri = contentResolver.insert(collection, contentValues);
        // A null row uri means nothing was inserted, so nothing is written and the caller reports
        // failure.
        if (imageUri == null) {
            return null;
        } else {
            OutputStream outputStream = null;

            try {
                // An IOException from opening or writing the stream returns null from the catch.
                outputStream = contentResolver.openOutputStream(imageUri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                // The row uri is returned as soon as compress returns, whatever boolean it
                // reports.
                return imageUri;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block closes the stream after both success and IOException; close
                // errors are only printed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns a file uri, or null when compress reports false or any exception is thrown.
     */
    public final Uri writeImageFile(Context context, Bitmap bitmap, String fileName, String dirPath, int quality) {
        File file = new File(dirPath);
        // If the directory can't be created, the FileOutputStream below throws, and the catch
        // returns null.
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(dirPath + "/" + fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            if (isSuccess) {
                fos.flush();
                fos.close();
                // saveBitmap later calls getPath on this file uri to rebuild the File for
                // registration.
                return Uri.fromFile(file);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveQrCode(Context context, String posterTag, String content, ResultCallback<String, String> callback) {
        // Generation and saving both run in this task, so the caller returns at once and learns
        // the outcome only through the callback.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Square 360x360 code, with a null bitmap passed as the last argument.
                Bitmap qrBitmap = QrCodeBitmap.createQrCode(content, 360, 360, (Bitmap) null);
                // A null bitmap means generation failed; the error is posted and no poster is
                // attempted.
                if (qrBitmap == null) {
                    if (callback != null) {
                        AppContext.getMainHandler().post(() ->
                                callback.onError(AppContext.getString(R.string.qr_code_generate_failed))
                        );
                    }
                } else {
                    // The poster is 873 by 1407 pixels, built by createPoster around qrBitmap.
                    Bitmap posterBitmap = QrCodeBitmap.createPoster(context, 873, 1407, qrBitmap);
                    if (posterBitmap == null) {
                        if (callback != null) {
                            AppContext.getMainHandler().post(() ->
                                    callback.onError(AppContext.getString(R.string.picture_generate_failed))
                            );
                        }
                    } else {
                        // saveBitmap runs on this same task thread and posts its own success or
                        // failure.
                        saveBitmap(context, posterTag, posterBitmap, callback);
                    }
                }

            }
        });
    }
}
