/*
 * Wraps a fixed-size thread pool, with core and maximum both threadCount over an unbounded queue,
 * so at most threadCount tasks run at once and the rest wait; threadCount below 1 makes the
 * constructor throw. Each task's Future is kept in a map keyed by the task, so results can be
 * collected or tasks cancelled later. Collecting or cancelling removes the entry, and shutdown
 * stops the pool for good.
 */
package com.norrolix.console.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackupRestoreRunner {

	/**
	 * 任务线程池
	 */
	private ThreadPoolExecutor executor;

	/**
	 * 运行中的任务以及对应的结果
	 */
	private Map<BaseBackupRestoreTask, Future<Object>> taskFutureMap;

	/**
	 * 运行数据工具对象
	 * 
	 * @param threadCount
	 *            线程池的个数
	 */
	public BackupRestoreRunner(int threadCount) {
		// 根据执行的任务数目启动执行线程.
		executor = new ThreadPoolExecutor(threadCount, threadCount, 5,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		taskFutureMap = new ConcurrentHashMap<BaseBackupRestoreTask, Future<Object>>();
	}

    /**
     * 将工具类任务加入线程池
     * @param task
     */
    public Future<Object> runTask(BaseBackupRestoreTask task) 
    { 
        // 放入线程池，获取结果
        Future<Object> future = executor.submit(task); 
        // The map is keyed by the task object itself, so submitting the same task again replaces
        // its earlier future.
        taskFutureMap.put(task, future);
        return future;
    }

    /**
     * 获取任务对应的结果
     * @param task
     * @throws Exception
     */
    public Object getResult(BaseBackupRestoreTask task) throws Exception
    {
        Object result = null;
        Future<Object> taskFuture = taskFutureMap.get(task);
        // Null comes back when the task was never submitted, was cancelled, or its result was
        // already taken.
        if (taskFuture != null && !taskFuture.isCancelled())
        {
            // get blocks until the task ends. If call threw, get throws ExecutionException and the
            // entry stays in the map.
            result = taskFuture.get();
            taskFutureMap.remove(task);
        }
        
        return result;
    }

    /**
     * 等待一批任务结束
     * 
     * @param tasks
     * @throws Exception
     */
    public List<Object> awaitTasksTermination(List<BaseBackupRestoreTask> tasks) throws Exception
    {
        List<Object> results = new ArrayList<Object>();
        for (BaseBackupRestoreTask task : tasks)
        {
            Future<Object> taskFuture = taskFutureMap.get(task);
            if (taskFuture != null  && !taskFuture.isCancelled())
            {
                results.add(taskFuture.get());
                taskFutureMap.remove(task);
            }
        }
        return results;
    }

	/**
	 * 取消某个任务
	 * 
	 * @param task
	 */
	public void cancelTask(BaseBackupRestoreTask task) 
	{
		Future<Object> taskFuture = taskFutureMap.get(task);
        if (taskFuture != null)
        {
            // cancel(true) interrupts a running task but leaves the task's own status field as it
            // was.
            taskFuture.cancel(true);
            taskFutureMap.remove(task);
        }
	}

	/**
     * 线程池关闭
     */
    public void shutdown() 
    {
        if (executor != null) 
        {
            // shutdownNow interrupts running tasks and drops queued ones. Nulling the executor
            // makes a second shutdown a no-op and leaves the runner single-use.
            executor.shutdownNow();
            executor = null;
        }
		if (taskFutureMap != null) 
		{
			taskFutureMap.clear();
		}
    }
}
