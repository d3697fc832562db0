/*
 * Suggests how the dispatcher splits an export: the batch size, from the row count spread over
 * the worker threads and capped at maxBatchSize, and a short pause whenever the data queue is
 * nearly full, so that the load threads don't run far ahead of the writer.
 */
package kd.hr.expt.core.query;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.hr.expt.core.init.ExportStart;

/**
 * 数据流建议器
 */
public class DataFlowSuggester {

    /**
     * 单批最大行数
     */
    public static int maxBatchSize = 1000;

    /**
     * 数据队列占用达到四分之三时, 分发停顿的毫秒数
     */
    private static final long SLEEP_TIME = 50L;

    private final ExportStart exportStart;
    private final int workerMaxThread;
    private int suggestBatchSize = maxBatchSize;

    public DataFlowSuggester(ExportStart exportStart, int workerMaxThread) {
        this.exportStart = exportStart;
        this.workerMaxThread = Math.max(1, workerMaxThread);
    }

    /**
     * E.g. 10 rows on 4 threads give batches of 3; no rows (a count not known) give maxBatchSize.
     */
    public void initDataFlowSuggest(int total) {
        suggestBatchSize = total <= 0 ? maxBatchSize : Math.min(maxBatchSize, (total + workerMaxThread - 1) / workerMaxThread);
    }

    public int getSuggestBatchSize() {
        return suggestBatchSize;
    }

    public void runDataFlowSuggest() throws InterruptedException {
        BlockingQueue<?> queue = exportStart.getDataQueue().getQueue();
        if (queue.size() * 4 >= (queue.size() + queue.remainingCapacity()) * 3) {
            TimeUnit.MILLISECONDS.sleep(SLEEP_TIME);
        }
    }
}
