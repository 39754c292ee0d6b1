/*
 * Holds a value through a WeakReference without keeping it strongly reachable. get and getView
 * return null once the value is collected or cleared, and isAlive checks both cases.
 */
package app.api.core;

import java.lang.ref.WeakReference;

public abstract class WeakHolder<V>{

    /** 弱引用 */
    public WeakReference<V> ref;

    public void setReference(V value) {
        ref = new WeakReference<V>(value);
    }

    public void clear(){
        if(ref != null) {
            ref.clear();
            ref = null;
        }
    }

    public V get(){
        if(ref != null){
            return ref.get();
        }
        return null;
    }

    public V getView() {
        return get();
    }

    public boolean isAlive() {
        return ref != null && ref.get() != null;
    }
}
