/*
 * Keeps typed key-value settings in one shared store named "cache", reached through a process-wide
 * singleton. Every getter and setter first checks the key with TextUtils.isEmpty: a null or empty
 * key makes getters return the caller's default and setters do nothing. Otherwise each call goes
 * through getCache(), which builds the KeyValueCache on first use. String writes all pass through
 * appendString, which either replaces the stored text or adds to its end.
 */
package app.cache;

import android.text.TextUtils;

import app.log.util.KeyValueCache;
import app.media.util.AppContext;

public class CacheManager {

    public static CacheManager instance;
    public KeyValueCache cache;

    /**
     * Creates the instance on first call. The second null check inside the synchronized block
     * stops two threads that both saw null from each building their own instance.
     */
    public static CacheManager getInstance(){
        if (instance == null){
            synchronized (CacheManager.class){
                if (instance == null){
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public float getFloat(String key, float defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getCache().getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getCache().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getCache().getLong(key, defValue);
    }

    public String getString(String key, final String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getCache().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        return getCache().getBoolean(key, defValue);
    }

    /**
     * Builds the store on first use from AppContext.getAppContext(), so that context must already
     * be set by then. Later calls reuse the same object.
     */
    public final KeyValueCache getCache() {
        if (cache == null) {
            cache = new KeyValueCache(AppContext.getAppContext(), "cache");
        }
        return cache;
    }

    public void putFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getCache().putFloat(key, value);
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getCache().putInt(key, value);
    }


    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getCache().putLong(key, value);
    }


    /**
     * Delegates with append false, so the stored value is replaced outright.
     */
    public void putString(String key, final String value) {
        appendString(key, value, false);
    }

    /**
     * With append true, the current value is read through getString (empty string if none is
     * stored) and the new text is added to its end, e.g. stored "ab" plus "c" becomes "abc". With
     * append false, the value is overwritten. The read and the write are two separate calls.
     */
    public void appendString(String key, final String value, boolean append) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (append) {
            String oldValue = getString(key, "");
            getCache().putString(key, oldValue + value);
        } else {
            getCache().putString(key, value);
        }
    }


    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getCache().putBoolean(key, value);
    }

}
