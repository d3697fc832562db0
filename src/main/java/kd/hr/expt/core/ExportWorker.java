/*
 * One stage in a queue-to-queue export pipeline: call() repeatedly drains up to 1000 items from
 * inQueue and offers them to outQueue until the export is stopped or a FinishedDataPackage arrives
 * as the last drained item. On leaving the loop, end() waits for child tasks by taking every
 * semaphore permit, forwards its own FinishedDataPackage so the next stage stops the same way, and
 * closes its pool. Child tasks go through submitWithTimeOut, which takes one permit per task
 * before submitting. Any timeout or failure there is written to the export's error log and
 * interrupts the thread that built the worker, at most once per export.
 */
package kd.hr.expt.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.expt.common.dto.BaseExportBillData;
import kd.hr.expt.common.dto.FinishedDataPackage;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.constant.MCConfigConstant;
import kd.hr.hies.common.util.MethodUtil;

/**
 * 导出的worker类
 *
 */
public class ExportWorker implements Callable<Object> {
    private static Log log = LogFactory.getLog(ExportWorker.class);
    protected String name;
    protected ExportStart exportStart;

    /**
     * Source and destination queues shared with the previous and next stages; either may be null
     * with the two-argument constructor.
     */
    protected ExportQueue<BaseExportBillData> inQueue;
    protected ExportQueue<BaseExportBillData> outQueue;
    protected ThreadPool pool;
    protected boolean isEnd = false;
    /**
     * The thread that constructed this worker; interruptMainThread interrupts it, so the worker
     * must be built on the thread that should be stopped.
     */
    private Thread parentThread;
    protected AtomicInteger childThreadMonitor = new AtomicInteger(0);
    /**
     * Holds workerMaxThread permits; submitWithTimeOut takes one per child task, and waiting for
     * all of them means every taken permit has been returned.
     */
    protected Semaphore childThreadSemaphore;

    public ExportWorker(String name, ExportStart exportStart, ExportQueue<BaseExportBillData> inQueue, ExportQueue<BaseExportBillData> outQueue, boolean needThreadPool, int workerMaxThread) {
        this.name = name;
        this.exportStart = exportStart;
        this.inQueue = inQueue;
        this.outQueue = outQueue;
        this.parentThread = Thread.currentThread();
        if (needThreadPool) {
            // Pool name joins the worker name, request trace id and current millis; the pool has 1
            // core thread and up to workerMaxThread, matching the semaphore's permit count.
            this.pool = ThreadPools.newCachedThreadPool(this.name + '_' + RequestContext.get().getTraceId() + '_' + System.currentTimeMillis(), 1, workerMaxThread);
            this.childThreadSemaphore = new Semaphore(workerMaxThread);
        }
    }

    /**
     * Creates no queues, pool or semaphore, so end() and waiteChildFinished skip the parts that
     * need them.
     */
    public ExportWorker(String name, ExportStart exportStart) {
        this.name = name;
        this.exportStart = exportStart;
        this.parentThread = Thread.currentThread();
    }

    public boolean isEnd() {
        return this.isEnd;
    }

    public void setEnd(boolean end) {
        this.isEnd = end;
    }

    public ThreadPool getPool() {
        return this.pool;
    }

    public ExportStart getExportStart() {
        return this.exportStart;
    }

    public Thread getParentThread() {
        return this.parentThread;
    }

    public String getName() {
        return this.name;
    }

    public AtomicInteger getChildThreadMonitor() {
        return this.childThreadMonitor;
    }

    public Semaphore getChildThreadSemaphore() {
        return this.childThreadSemaphore;
    }

    @Override
    @ExcludeFromJacocoGeneratedReport
    public Object call() throws Exception {
        long start = System.currentTimeMillis();
        // Copies the export's request context trace id onto this worker's thread so its logs share
        // the request trace.
        MethodUtil.syncRequestTraceId(this.exportStart.getExportContext().getRc());
        // An exception in one batch is logged and the loop goes on; only stop, end marker or
        // setEnd(true) leaves it.
        while (!this.exportStart.isStoped() && !isEnd) {
            try {
                List<BaseExportBillData> tempBilldatas = getBatchData(1000);
                putToOutQueue(tempBilldatas);
            } catch (Throwable e) {
                log.error("", e);
            }
        }
        // Records this worker's total run time under its name before shutdown.
        this.exportStart.getMonitor().addExpenseStatistics(getName(), System.currentTimeMillis() - start, true);
        end();
        return null;
    }

    protected void end() {
        end(MCConfigConstant.getWorkerMaxThread());
    }

    /**
     * 处理完自己的数据之后，要做的事情： 1、等待所有子线程跑完； 2、给出口队列发送结束标记，以通知下一个worker自己已经结束； 3、关闭线程池； 4、记录log；
     */
    @ExcludeFromJacocoGeneratedReport
    protected void end(int workerMaxThread) {
        // Set first so getBatchData and call stop pulling input even if waiting below fails.
        isEnd = true;
        if (childThreadSemaphore != null) {
            try {
                // Acquiring all permits only succeeds once every child task has returned its
                // permit; after 20 minutes a KDException with code 901 is thrown and handled by
                // the catch below, which logs it and interrupts the main thread.
                boolean result = childThreadSemaphore.tryAcquire(workerMaxThread, 20, TimeUnit.MINUTES);
                if (!result) {
                    throw new KDException(new ErrorCode("901", "waiteThreadPoolFinished_timeout."));
                }
                // Permits are given back right away so a later wait on the same semaphore can also
                // succeed.
                childThreadSemaphore.release(workerMaxThread);
            } catch (Throwable e) {
                log.error(e);
                exportStart.writeErrorLog(e);
                interruptMainThread();
            }
        }
        if (this.outQueue != null) {
            // The end marker goes out only after child tasks are done, so the next stage sees it
            // after all data this stage produced.
            putToOutQueue(new FinishedDataPackage(), 100);
        }

        if (this.pool != null) {
            this.pool.close();
        }
        log.info(this.name.concat("_normally_finished!"));
    }

    /**
     * 等待所有子线程完成
     */
    public void waiteChildFinished() {
        waiteChildFinished(MCConfigConstant.getWorkerMaxThread());
    }

    @ExcludeFromJacocoGeneratedReport
    protected void waiteChildFinished(int workerMaxThread) {
        // Same all-permits wait as end(), without marking the worker ended, sending the marker or
        // closing the pool.
        if (childThreadSemaphore != null) {
            try {
                boolean result = childThreadSemaphore.tryAcquire(workerMaxThread, 20, TimeUnit.MINUTES);
                if (!result) {
                    throw new KDException(new ErrorCode("901", "waiteThreadPoolFinished_timeout."));
                }
                childThreadSemaphore.release(workerMaxThread);
            } catch (Throwable e) {
                log.error(e);
                exportStart.writeErrorLog(e);
                interruptMainThread();
            }
        }
    }

    /**
     * 批量获取待处理的数据
     *
     * @param size
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    protected List<BaseExportBillData> getBatchData(int size) {
        List<BaseExportBillData> tempBilldatas = new ArrayList<>(size);
        if (!this.exportStart.isStoped() && !isEnd) {
            // drainTo does not block; it moves at most size items currently in the queue.
            int count = this.inQueue.getQueue().drainTo(tempBilldatas, size);
            if (count == 0) {
                try {
                    // 如果本次拿不到数据，就休息1秒钟后重新再来
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    log.error(e);
                }
                return tempBilldatas;
            }
            // Only the last drained item is checked for the marker, which relies on the producer
            // sending it after all its data.
            if (tempBilldatas.get(tempBilldatas.size() - 1) instanceof FinishedDataPackage) {
                tempBilldatas.remove(tempBilldatas.size() - 1);
                isEnd = true;
            }
            return tempBilldatas;

        }
        return tempBilldatas;
    }

    /**
     * 将导出的数据写入到下一个worker或者写excel的队列中
     *
     * @param dataList
     */
    protected <T extends BaseExportBillData> void putToOutQueue(List<T> dataList) {
        for (T data : dataList) {
            putToOutQueue(data, 100);
        }
    }

    /**
     * 将导出的数据写入到下一个worker或者写excel的队列中
     *
     * @param data
     */
    @ExcludeFromJacocoGeneratedReport
    public <T extends BaseExportBillData> void putToOutQueue(T data, int count) {
        try {
            // Each attempt waits up to 10 seconds; on timeout the method calls itself with count -
            // 1 while the export is not stopped.
            boolean result = this.outQueue.getQueue().offer(data, 10, TimeUnit.SECONDS);
            if (!result) {// 写入队列超时后，会以为是消费者异常，导致直接抛出异常终止导出，但真实情况可能是消费者处理单据数据太慢，导致一直写不进，所以加个防护，超时后重试
                this.exportStart.getMonitor().addQueueStatistics(this.outQueue.getName(), 0, -1);
                // Starting from 100 there are up to 101 attempts (count 100 down to 0); timeout
                // statistics are recorded for counts 9 through 0, and at count 0 a KDBizException
                // with code 906 is thrown.
                if (count < 10) {
                    this.exportStart.getMonitor().addQueueStatistics(this.name + "_timeOut", 1, null);
                }
                if (count < 1) {
                    throw new KDBizException(new ErrorCode("906", this.name + "'s outQueue has full.and no retry times"));
                }
                if (!this.exportStart.isStoped()) {
                    putToOutQueue(data, --count);
                }
            } else {
                this.exportStart.getMonitor().addQueueStatistics(this.outQueue.getName(), 1, this.outQueue.getQueue().size());
            }
        } catch (Throwable e) {
            log.error(e);
            getExportStart().writeErrorLog(e);
        }
    }

    public <T extends BaseExportBillData> void putToInQueue(List<T> dataList) {
        for (BaseExportBillData data : dataList) {
            putToInQueue(data);
        }
    }

    /**
     * 向入口队列放数据超时后不抛异常，未停止时一直重试
     *
     * @param data
     */
    @ExcludeFromJacocoGeneratedReport
    protected <T extends BaseExportBillData> void putToInQueue(T data) {
        try {
            // Unlike putToOutQueue, there is no retry limit: each 10-second timeout is counted and
            // retried for as long as the export is not stopped, and failures are only logged.
            boolean result = this.inQueue.getQueue().offer(data, 10, TimeUnit.SECONDS);
            if (!result) {// 写入队列超时后，会以为是消费者异常，导致直接抛出异常终止导出，但真实情况可能是消费者处理单据数据太慢，导致一直写不进，所以加个防护，超时后重试
                this.exportStart.getMonitor().addQueueStatistics(this.inQueue.getName(), 0, -1);
                if (!this.exportStart.isStoped()) {
                    putToInQueue(data);
                }
            } else {
                this.exportStart.getMonitor().addQueueStatistics(this.inQueue.getName(), 1, this.inQueue.getQueue().size());
            }
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Synchronized and guarded by the export's interrupt flag so concurrent failures interrupt the
     * main thread only once.
     */
    public synchronized void interruptMainThread() {
        if (!this.exportStart.isMainThreadInterrupt()) {
            // The export is marked as ended by the system only when the user has not already
            // terminated it.
            if (!this.exportStart.getExportContext().isUserHasTerminator()) {//如果用户没有主动终止则记录是系统终止的
                this.exportStart.getExportContext().setSysTerminator(true);
            }
            getParentThread().interrupt();
            this.exportStart.setMainThreadInterrupt(true);
        }

    }

    @ExcludeFromJacocoGeneratedReport
    protected void submitWithTimeOut(Callable<Object> task) {
        try {
            long start = System.currentTimeMillis();
            // Blocks up to 20 minutes for a free permit, capping running child tasks at the permit
            // count; a timeout throws code 900, which the catch turns into an error log entry and
            // a main-thread interrupt, and the task is not submitted.
            if (!childThreadSemaphore.tryAcquire(20, TimeUnit.MINUTES)) {
                throw new KDException(new ErrorCode("900", "waiteHasFreePoolThread_timeout."));
            }
            this.exportStart.getMonitor().addExpenseStatistics(getName() + "_submitWithTimeOut", System.currentTimeMillis() - start, false);
            pool.submit(task);
        } catch (Throwable e) {
            this.exportStart.writeErrorLog(e);
            interruptMainThread();
        }
    }

}
