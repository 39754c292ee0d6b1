/*
 * Wraps each zzpi given to a(Object) in a RecognizedText.SymbolElement with the stored Matrix.
 * LineElement hands one of these to l0.a after replacing a null symbol list with an empty one.
 */
package vision.text.recognition;

import android.graphics.Matrix;

import c.f.a.b.f.f.rd;

import com.google.android.gms.internal.mlkit_vision_text_common.zzpi;

public final class SymbolConverter implements rd {
    public final Matrix matrix;

    @Override // c.f.a.b.f.f.rd
    public final Object a(Object input) {
        Matrix matrix = this.matrix;
        return new RecognizedText.SymbolElement(
                (zzpi) input, matrix);
    }

    public SymbolConverter(Matrix matrix) {
        this.matrix = matrix;
    }
}
