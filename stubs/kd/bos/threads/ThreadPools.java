/*
 * Stand-in for the host platform's thread pool factory.
 */
package kd.bos.threads;

public class ThreadPools {
    /**
     * The stand-in's pool keeps max threads ready, so coreSize has no effect.
     */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name, Math.max(coreSize, maxSize));
    }
}
