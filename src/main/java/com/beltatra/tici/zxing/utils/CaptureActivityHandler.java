/*
 * Main-thread handler that runs a request-and-decode loop with the camera. The constructor builds
 * the format hints, starts the "decode" worker thread and the preview, and asks for the first
 * frame. Each frame arrives as a FRAME message and is decoded on the worker. The outcome is posted
 * back to the main thread, which either finishes the screen with the result or asks for the next
 * frame, so at most one frame is being decoded at a time. stop sets the stopped flag, which both
 * the message handler and the posted callback check, then shuts down the preview and the worker.
 */
package com.beltatra.tici.zxing.utils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.core.base.scan.camera.CameraManager;

import com.beltatra.tici.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the scan: starts the preview, decodes preview frames one at a time on a worker thread
 * within the screen's framing rectangle, and hands the first result to the screen.
 */
public class CaptureActivityHandler extends Handler {

    /** Decode modes, combinable: 1D barcodes, QR codes, or both (768). */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    /**
     * The message code handed to the camera for preview frames; messages with any other what are
     * ignored.
     */
    private static final int FRAME = 1;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * Given its hints in the constructor before the worker starts, then used only on the decode
     * thread, one frame at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Read by handleMessage and by the posted callback, both on the main thread.
     */
    private boolean stopped;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper, so handleMessage and the posted callbacks run on the UI thread
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        // Example: decodeMode 0x300 sets both bits and allows CODE_128, EAN_13 and QR_CODE; 0x100
        // allows only the two barcodes.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.EAN_13);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // The preview must be running before the first frame is requested.
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this, FRAME);
    }

    @Override
    public void handleMessage(Message message) {
        // Frames that arrive after stop, or messages with any other code, are dropped.
        if (message.what != FRAME || stopped) return;
        // The frame bytes are read from obj, and the width and height from arg1 and arg2.
        byte[] data = (byte[]) message.obj;
        int width = message.arg1;
        int height = message.arg2;
        // Decoding runs off the main thread. The next frame is requested only after the outcome is
        // posted back, so decodes never overlap.
        decodeHandler.post(() -> {
            Result result = decode(data, width, height);
            post(() -> {
                // Checked again because stop may run while this frame was still being decoded.
                if (stopped) return;
                if (result != null) {
                    activity.finishWithResult(result, new Bundle());
                } else {
                    cameraManager.requestPreviewFrame(this, FRAME);
                }
            });
        });
    }

    private Result decode(byte[] data, int width, int height) {
        Rect rect = activity.getFramingRect();
        // Falls back to the whole frame when there is no framing rect or it does not fit inside
        // the frame. Example: with a 1280×720 frame, a rect whose right edge is 1300 is replaced
        // by the full frame.
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.right > width || rect.bottom > height) {
            rect = new Rect(0, 0, width, height);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            // decodeWithState reuses the hints set in the constructor instead of configuring the
            // reader again for each frame.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code is a normal outcome; it maps to null, so the loop asks
            // for another frame.
            return null;
        } finally {
            // Runs after both success and failure, so the next frame starts with a clean reader
            // state.
            reader.reset();
        }
    }

    public void stop() {
        stopped = true;
        cameraManager.stopPreview();
        // Quitting the worker drops decodes that have not started.
        // removeCallbacksAndMessages(null) then clears every pending frame message and posted
        // result on this handler.
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }
}
