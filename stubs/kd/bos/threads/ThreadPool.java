/*
 * Stand-in for the host platform's named thread pool, over a ThreadPoolExecutor of daemon threads.
 */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private final ThreadPoolExecutor executor;

    /**
     * Runs up to maxThreads tasks at once and queues the rest; idle threads end after a minute.
     */
    ThreadPool(String name, int maxThreads) {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, name + '-' + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public void close() {
        executor.shutdown();
    }
}
