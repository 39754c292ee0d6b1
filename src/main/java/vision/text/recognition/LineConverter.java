/*
 * Wraps each zzpc given to a(Object) in a RecognizedText.LineElement built with the stored Matrix.
 * ParagraphElement passes one of these to l0.a when it fills its line list.
 */
package vision.text.recognition;

import android.graphics.Matrix;

import c.f.a.b.f.f.rd;

import com.google.android.gms.internal.mlkit_vision_text_common.zzpc;

public final class LineConverter implements rd {
    public final Matrix matrix;

    @Override // c.f.a.b.f.f.rd
    public final Object a(Object input) {
        Matrix matrix = this.matrix;
        return new RecognizedText.LineElement(
                (zzpc) input, matrix );
    }

    public LineConverter(Matrix matrix) {
        this.matrix = matrix;
    }
}
