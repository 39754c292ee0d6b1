/*
 * Base class whose zbb unwraps the given c.f.a.b.d.a_2 to a Context through c.f.a.b.d.b_2.j and
 * passes it to n.g. It then returns a c.f.d.b.b.d.a.b_2 built from that context and the subclass's
 * getRecognizerName().
 */
package vision.text.recognition.dynamite;

import android.content.Context;

import androidx.annotation.NonNull;

import c.f.a.b.c.k.n;
import c.f.a.b.f.e.a00;
import c.f.a.b.f.e.b00;

public abstract class DynamiteProvider extends b00 {

    @Override
    public final a00 zbb(c.f.a.b.d.a_2 wrappedContext) {
        Context context = (Context) c.f.a.b.d.b_2.j(wrappedContext);
        n.g(context);
        return new c.f.d.b.b.d.a.b_2(context, getRecognizerName());
    }

    @NonNull
    public abstract String getRecognizerName();

}
