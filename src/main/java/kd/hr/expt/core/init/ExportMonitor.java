/*
 * Figures of one export, kept as the stages hand them in: time spent per key, queue traffic,
 * other totals, and the trace's bill counts. ExportStart logs them when the export ends.
 */
package kd.hr.expt.core.init;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 导出监控
 */
public class ExportMonitor {

    private final Map<String, Long> expenses = new ConcurrentHashMap<>();
    private final Map<String, Long> totals = new ConcurrentHashMap<>();
    private final Map<String, Integer> queueMaxSizes = new ConcurrentHashMap<>();
    private final ExportTrace exportTrace = new ExportTrace();

    /**
     * @param once true for a measurement taken once (a whole stage), which is kept as it is; false
     *             for one taken again and again (an event, a submission), which adds up
     */
    public void addExpenseStatistics(String key, long millis, boolean once) {
        expenses.merge(key, millis, once ? (old, value) -> value : Long::sum);
    }

    public void addOtherTotalCount(String key, long count) {
        totals.merge(key, count, Long::sum);
    }

    /**
     * @param type 1 counts a put on the queue, 0 a put that timed out
     * @param size the queue's size after the put; null or negative when not known
     */
    public void addQueueStatistics(String queueName, int type, Integer size) {
        addOtherTotalCount(queueName + (type == 1 ? "_put" : "_putTimeout"), 1);
        if (size != null && size >= 0) {
            queueMaxSizes.merge(queueName, size, Math::max);
        }
    }

    public ExportTrace getExportTrace() {
        return exportTrace;
    }

    @Override
    public String toString() {
        return "expenses=" + expenses + ", totals=" + totals + ", queueMaxSizes=" + queueMaxSizes + ", billCount=" + exportTrace.getBillCount();
    }

    /**
     * 导出跟踪
     */
    public static class ExportTrace {

        private final Map<String, Object> billCount = new ConcurrentHashMap<>();

        public Map<String, Object> getBillCount() {
            return billCount;
        }
    }
}
