/*
 * Replacement for the cloud "flash" speech-recognition SDK (a cloud service, not served here):
 * hands 16 kHz 16-bit mono PCM on to Debian's pocketsphinx (`pocketsphinx_continuous`) and
 * answers the listener with the SDK's JSON shape {code, message, flash_result[{text}]}.
 */
package asr.sdk.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import asr.sdk.model.AudioRecognizeRequest;

public class SpeechRecognizer {

    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private RecognizerListener listener;

    /**
     * The credentials are ignored, since recognition runs on this machine instead of on the cloud
     * service that would check them.
     */
    public SpeechRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setListener(RecognizerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the request id, or -1 when the request can't be sent.
     */
    public long recognize(AudioRecognizeRequest request) {
        if (request == null || request.data == null || !"pcm".equals(request.voiceFormat)) return -1;
        long id = REQUEST_IDS.incrementAndGet();
        new Thread(() -> {
            String json = null;
            Exception error = null;
            try {
                json = run(request.data);
            } catch (Exception e) {
                error = e;
            }
            String answer = json;
            Exception failure = error;
            // The listener is answered on the main thread, where the screens read the result.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onRecognizeResult(this, answer, failure);
            });
        }, "asr-" + id).start();
        return id;
    }

    private static String run(byte[] pcm) throws Exception {
        File input = File.createTempFile("asr", ".pcm");
        try {
            Files.write(input.toPath(), pcm);
            Process process = new ProcessBuilder("pocketsphinx_continuous", "-infile", input.getPath(),
                    "-samprate", "16000", "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            int exit = process.waitFor();
            String text = out.toString(StandardCharsets.UTF_8.name()).trim().replace('\n', ' ');
            JSONObject result = new JSONObject();
            if (exit != 0 || text.isEmpty()) {
                result.put("code", 4008);
                result.put("message", "no speech recognised");
            } else {
                result.put("code", 0);
                result.put("message", "success");
                result.put("flash_result", new JSONArray().put(new JSONObject().put("text", text)));
            }
            return result.toString();
        } finally {
            input.delete();
        }
    }
}
