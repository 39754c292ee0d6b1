/*
 * Wraps each zzpa given to a(Object) in a RecognizedText.BlockElement that uses the Matrix fixed
 * at construction. RecognizedText passes one of these to l0.a when it fills its blocks.
 */
package vision.text.recognition;

import android.graphics.Matrix;

import c.f.a.b.f.f.rd;

import com.google.android.gms.internal.mlkit_vision_text_common.zzpa;

public final class BlockConverter implements rd {
    public final Matrix matrix;

    @Override // c.f.a.b.f.f.rd
    public final Object a(Object input) {
        Matrix matrix = this.matrix;
        return new RecognizedText.BlockElement(
                (zzpa) input, matrix);
    }

    public BlockConverter(Matrix matrix) {
        this.matrix = matrix;
    }
}
