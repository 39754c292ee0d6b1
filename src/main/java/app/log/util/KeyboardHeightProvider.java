/*
 * Infers the soft keyboard from changes in an activity's visible window height and reports them to
 * a listener. The constructor registers a global layout callback on the decor view; each layout
 * measures the visible display frame and compares it with previousHeight, the last remembered
 * height. listen builds a provider and attaches the listener; the registered callback holds the
 * provider, so it stays reachable through the view tree.
 */
package app.log.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightProvider {

    public static void listen(Activity activity, KeyboardListener listener) {
        KeyboardHeightProvider keyboardProvider = new KeyboardHeightProvider(activity);
        keyboardProvider.setListener(listener);
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboard);
        void onKeyboardHidden(int height);
    }

    public KeyboardListener listener;
    public View rootView;
    public int previousHeight;

    public KeyboardHeightProvider(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getRootView(KeyboardHeightProvider.this).getWindowVisibleDisplayFrame(rect);
                int heightMeasure = rect.height();
                // previousHeight 0 means no baseline yet: the first layout only stores the height
                // and reports nothing.
                if (previousHeight != 0) {
                    if (previousHeight != heightMeasure) {
                        // A shrink beyond 200 pixels reports via onKeyboardShown, and growth via
                        // onKeyboardHidden.
                        int difference = (previousHeight - heightMeasure);
                        int threshold = 200;
                        // Example: from 1800 to 1100 the difference is 700, above 200, so
                        // onKeyboardShown gets 700 and 1100 becomes the baseline.
                        if (difference > threshold) {
                            if (getListener(KeyboardHeightProvider.this) != null) {
                                getListener(KeyboardHeightProvider.this).onKeyboardShown(previousHeight - heightMeasure);
                            }
                            previousHeight = heightMeasure;
                            return;
                        }
                        //如果上次的高度 < 当前的高度 的差值值大于200
                        difference = heightMeasure - previousHeight;
                        // Changes of 200 or less in either direction leave previousHeight
                        // untouched, so later layouts are still measured against the older
                        // baseline.
                        if (difference > threshold) {
                            if (getListener(KeyboardHeightProvider.this) != null) {
                                getListener(KeyboardHeightProvider.this).onKeyboardHidden(heightMeasure - previousHeight);
                            }
                            previousHeight = heightMeasure;
                        }
                    }
                } else {
                    previousHeight = heightMeasure;
                }
            }
        });
    }

    public static View getRootView(KeyboardHeightProvider provider) {
        return provider.rootView;
    }

    public static KeyboardListener getListener(KeyboardHeightProvider provider) {
        return provider.listener;
    }

    /**
     * Until a listener is set, layouts still move the baseline but report nothing.
     */
    public final void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

}
