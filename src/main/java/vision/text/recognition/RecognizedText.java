/*
 * Holds recognized text as a four-level tree: a RecognizedText owns BlockElements, each block owns
 * ParagraphElements, each paragraph owns LineElements, and each line owns SymbolElements. Every
 * level can be built either from plain values or from a zz container. From a container, l0.a is
 * called with the container's child list and the matching converter, so the same Matrix travels
 * down every level. All element types extend TextElement, which keeps the text and language
 * strings.
 */
package vision.text.recognition;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.f.a.b.f.f.l0;

import com.google.android.gms.internal.mlkit_vision_text_common.zzpa;
import com.google.android.gms.internal.mlkit_vision_text_common.zzpc;
import com.google.android.gms.internal.mlkit_vision_text_common.zzpe;
import com.google.android.gms.internal.mlkit_vision_text_common.zzpg;
import com.google.android.gms.internal.mlkit_vision_text_common.zzpi;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything that was recognized by the {@code TextRecognizer} from the image.
 */
public class RecognizedText {
    @NonNull
    public final String text;
    @NonNull
    public final List<BlockElement> blocks = new ArrayList<>();

    /**
     * Copies the given blocks into this object's own ArrayList, so later changes to the caller's
     * list do not change blocks.
     */
    public RecognizedText(@NonNull String text, @NonNull List<BlockElement> blocks) {
        this.blocks.addAll(blocks);
        this.text = text;
    }

    /**
     * Text comes from O() and blocks from l0.a over P() with a BlockConverter; a null matrix is
     * handed down unchanged to every nested element.
     */
    public RecognizedText(@NonNull zzpg textContainer, @Nullable Matrix matrix) {
        this.text = textContainer.O();
        this.blocks.addAll(l0.a(textContainer.P(), new BlockConverter(matrix)));
    }

    /**
     * Gets the recognized text in the image.
     *
     * @return The {@link String}.
     */
    @NonNull
    public String getText() {
        return this.text;
    }

    public static class BlockElement extends TextElement {
        @NonNull
        @GuardedBy("this")
        public final List<ParagraphElement> elements;

        public BlockElement(@NonNull zzpa block, @Nullable Matrix matrix) {
            super(block.Q(), block.O(), block.R(), block.P(), matrix);
            // The list l0.a returns for S() is stored as is, and the plain-value constructor below
            // likewise keeps the caller's list, unlike the copying RecognizedText constructor.
            this.elements = l0.a(block.S(), new ParagraphConverter(matrix));
        }

        public BlockElement(@NonNull String text, @NonNull Rect boundingBox, @NonNull List<Point> cornerPoints, @NonNull String recognizedLanguage, @Nullable Matrix transformationMatrix, @NonNull List<ParagraphElement> paragraphs) {
            super(text, boundingBox, cornerPoints, recognizedLanguage, transformationMatrix);
            this.elements = paragraphs;
        }

        @NonNull
        public String getText() {
            // Returns an empty string rather than null when the stored text is null.
            return super.getNonNullText();
        }
    }

    public static class ParagraphElement extends TextElement {
        @NonNull
        @GuardedBy("this")
        public final List<LineElement> elements;

        public ParagraphElement(@NonNull zzpe paragraph, @Nullable Matrix matrix,
                                float languageCertainty, float layoutConfidence) {
            super(  paragraph.S(),
                    paragraph.Q(),
                    paragraph.T(),
                    paragraph.R(),
                    matrix);
            // Lines come from l0.a over U() with a LineConverter carrying the same matrix.
            this.elements = l0.a(paragraph.U(), new LineConverter(matrix));
        }

        public ParagraphElement(@NonNull String text, @NonNull Rect boundingBox, @NonNull List<Point> cornerPoints, @NonNull String recognizedLanguage, @Nullable Matrix transformationMatrix, @NonNull List<LineElement> lines, float languageCertainty, float layoutConfidence) {
            super(text, boundingBox, cornerPoints, recognizedLanguage, transformationMatrix);
            this.elements = lines;
        }

        @NonNull
        public String getText2() { return super.getNonNullText(); }

    }

    public static class LineElement extends TextElement {
        @NonNull
        @GuardedBy("this")
        public final List<SymbolElement> lines;

        public LineElement(@NonNull zzpc line, @Nullable Matrix matrix) {
            super(line.S(), line.Q(), line.T(), line.R(), matrix);
            // read, but the results are not kept
            line.P();
            line.O();

            List<zzpi> list = line.U();
            // A null U() is replaced with an empty ArrayList before the call, so l0.a never
            // receives null here.
            this.lines = l0.a(list != null ? list : new ArrayList(),
                    new SymbolConverter(matrix));
        }

        public LineElement(@NonNull String text, @NonNull Rect boundingBox, @NonNull List<Point> cornerPoints, @NonNull String recognizedLanguage, @Nullable Matrix transformationMatrix, float angle, float confidence, @NonNull List<SymbolElement> symbols) {
            super(text, boundingBox, cornerPoints, recognizedLanguage, transformationMatrix);
            this.lines = symbols;
        }
    }

    public static class SymbolElement extends TextElement {

        public SymbolElement(@NonNull zzpi symbol, @Nullable Matrix transformationMatrix) {
            // The language passed is a fixed empty string, so getLanguage on a symbol returns an
            // empty string rather than a value from the zzpi.
            super(symbol.R(), symbol.Q(), symbol.S(), "",
                    transformationMatrix);

            // read, but the results are not kept
            symbol.P();
            symbol.O();
        }
    }

    /**
     * Base of every element type, storing text and language; text may be null when a caller passes
     * null, which getNonNullText turns into an empty string.
     */
    public static class TextElement {
        public final String text;
        public final String language;

        public TextElement(String text, Rect bbox, List<Point> points,
                    String lang, @Nullable Matrix matrix) {
            this.text = text;
            // the transformed box and corner points are computed but not kept
            Rect rect = new Rect(bbox);
            if (matrix != null) {
                c.f.d.b.a.b.a_2.c(rect, matrix);
            }

            Point[] cornerPoints = new Point[points.size()];
            for(int i = 0; i < points.size(); ++i) {
                cornerPoints[i] = new Point( points.get(i) );
            }

            if (matrix != null) {
                c.f.d.b.a.b.a_2.b(cornerPoints, matrix);
            }

            this.language = lang;
        }

        @NonNull
        public String getLanguage() { return this.language; }

        @NonNull
        public final String getNonNullText() {
            return (text != null) ? text : "";
        }
    }
}
