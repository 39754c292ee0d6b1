/*
 * Builds a TextRecognizer by calling a(n.class) on c.f.d.a.c.i.c(), then a(options) on that
 * result.
 */
package vision.text.recognition;

import androidx.annotation.NonNull;

import vision.text.recognition.logging.n;

import com.google.mlkit.vision.text.TextRecognizer;

public class TextRecognizers {

    @NonNull
    public static TextRecognizer getClient(@NonNull RecognizerOptions options) {
        return c.f.d.a.c.i.c()
                .a(n.class)
                .a(options);
    }
}
