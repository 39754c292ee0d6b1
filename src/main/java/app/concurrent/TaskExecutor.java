/*
 * Holds one process-wide LazyThreadPool with 100 core and 100 maximum threads, created on the
 * first getInstance call under double-checked locking.
 */
package app.concurrent;

public class TaskExecutor {
    public static LazyThreadPool instance;

    public static LazyThreadPool getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class){
                if (instance == null){
                    instance = new LazyThreadPool(100,100);
                }
            }
        }
        return instance;
    }
}
