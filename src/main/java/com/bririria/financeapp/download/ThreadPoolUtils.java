/*
 * Runs tasks on a fixed pool of two named threads and keeps each task's Future in a static map
 * keyed by the task, so remove can cancel it later. execute prunes finished entries, submits, and
 * records the Future; remove takes the entry out and cancels it with interruption.
 */
package com.bririria.financeapp.download;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {
	private static final String TAG = "ThreadPoolUtils";
    private static final int CORE_POOL_SIZE = 2;//核心线程
    private static Map<Runnable, Future<?>> map =new HashMap<Runnable, Future<?>>();
    private static int MAX_POOL_SIZE = 2;//最大线程数
    private static int KEEP_ALIVE_TIME = 2;
    /**
     * With both threads busy, up to 10 tasks wait here; the next submit throws
     * RejectedExecutionException out of execute, and that task is never added to the map.
     */
    private static BlockingQueue<Runnable> workQueue
            = new ArrayBlockingQueue<Runnable>(10);
    private static ThreadFactory threadFactory
            = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
    private static ThreadPoolExecutor threadPool
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            workQueue, threadFactory);
    private ThreadPoolUtils() {
    }
    public static void execute(Runnable command) {
        // finished tasks are dropped here, so the map holds no task, nor its listener, for long
        for (Iterator<Future<?>> it = map.values().iterator(); it.hasNext();) {
            if (it.next().isDone()) it.remove();
        }
       Future<?> future= threadPool.submit(command);
        Log.d(TAG, "submit11:"+future);
        // Submitting the same Runnable twice replaces its earlier Future here, so remove then
        // cancels only the latest submission.
        map.put(command,future);
    }
    public static void remove(Runnable command){
        Future<?> future= map.remove(command);
        if (future!=null){
            // cancel(true) interrupts a running task, which LoadFileRunnable checks in its read
            // loop; a task still waiting in the queue never starts.
            future.cancel(true);
        }
    }
}
