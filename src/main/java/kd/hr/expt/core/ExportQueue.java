/*
 * A named, bounded queue between two stages of the export pipeline; the name keys the queue's
 * statistics in the export monitor.
 */
package kd.hr.expt.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 导出队列
 */
public class ExportQueue<T> {

    private final String name;
    private final BlockingQueue<T> queue;

    public ExportQueue(String name, int capacity) {
        this.name = name;
        this.queue = new LinkedBlockingQueue<>(capacity);
    }

    public String getName() {
        return name;
    }

    public BlockingQueue<T> getQueue() {
        return queue;
    }
}
