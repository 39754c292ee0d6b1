/*
 * Wraps a ThreadPoolExecutor that is built on first use and rebuilt whenever the current one has
 * been shut down or terminated. execute and submit both call ensureExecutor first, so a task is
 * never handed to a null or shut-down executor. The sizes given to the constructor are kept and
 * reused for every rebuild.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LazyThreadPool {
    public int corePoolSize;
    public int maxPoolSize;
    public ThreadPoolExecutor executor;


    public LazyThreadPool(int corePoolSize,int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    public void execute(Runnable runnable){
        ensureExecutor();
        executor.execute(runnable);
    }

    public final void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // The lock is the class object, so it is shared by every LazyThreadPool; the check is
            // repeated inside it so two threads that both see a stale executor build only one
            // replacement.
            synchronized (LazyThreadPool.class){
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    long keepAliveTime = 0 ;
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    // With an unbounded queue, tasks wait in the queue instead of starting threads
                    // beyond corePoolSize; a task the executor rejects is dropped without any
                    // error.
                    RejectedExecutionHandler handler = new  ThreadPoolExecutor.DiscardPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize,maxPoolSize,keepAliveTime,unit,workQueue,threadFactory,handler);
                }
            }
        }
    }

    public Future<?> submit(Runnable run) {
        ensureExecutor();
        return executor.submit(run);
    }
}
