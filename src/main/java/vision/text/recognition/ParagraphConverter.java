/*
 * Wraps each zzpe given to a(Object) in a RecognizedText.ParagraphElement with the stored Matrix,
 * passing the input's P() and O() as the two float arguments. BlockElement hands one of these to
 * l0.a.
 */
package vision.text.recognition;

import android.graphics.Matrix;

import c.f.a.b.f.f.rd;

import com.google.android.gms.internal.mlkit_vision_text_common.zzpe;

public final class ParagraphConverter implements rd {
    public final Matrix matrix;

    @Override // c.f.a.b.f.f.rd
    public final Object a(Object input) {
        Matrix matrix = this.matrix;
        return new RecognizedText.ParagraphElement(
                (zzpe) input, matrix,
                ((zzpe) input).P(), ((zzpe) input).O() );
    }

    public ParagraphConverter(Matrix matrix) {
        this.matrix = matrix;
    }

}
