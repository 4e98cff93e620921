/*
 * Base for backup/restore jobs, where call wraps the subclass's run in a status lifecycle:
 * WAITING, then RUNNING, then FINISHED, ERROR or CANCELED. It also records start and end times.
 * The status field is volatile because pool threads write it while the executor's scheduling loop
 * reads it.
 */
package com.norrolix.console.service;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.console.model.MppSiteConfig;

public abstract class BaseBackupRestoreTask implements IBackupRestoreTask {
	protected Log log = LogFactory.getLog(BaseBackupRestoreTask.class);

	/**
	 * 数据备份线程的状态
	 */
	public static final int WAITING = 1;// 等待
	public static final int RUNNING = 2;// 运行中
	public static final int ERROR = 3;// 错误
	public static final int CANCELED = 4;// 取消
	public static final int FINISHED = 5;// 结束

	/**
	 * 备份任务名字.
	 */
	protected String name;

	/**
	 * MPP站点配置信息
	 */
	protected MppSiteConfig mppSiteConfig;

	/**
	 * 任务状态
	 */
	protected volatile int taskStatus = WAITING;

	/**
	 * 任务开始结束时间.
	 */
	protected long startTime = 0;
	/**
	 * endTime is set only on a normal finish; it stays 0 after an error or a cancel.
	 */
	protected long endTime = 0;

	/**
	 * ini配置文件
	 */
	protected String dfsIni;

	public BaseBackupRestoreTask(String name, MppSiteConfig mppSiteConfig,
			String dfsIni) {
		this.name = name;
		this.mppSiteConfig = mppSiteConfig;
		this.dfsIni = dfsIni;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MppSiteConfig getMppSiteConfig() {
		return mppSiteConfig;
	}

	public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
		this.mppSiteConfig = mppSiteConfig;
	}

	public void taskStarted() {
		taskStatus = RUNNING;
		startTime = System.currentTimeMillis();
	}

	public void taskEnded() {
		taskStatus = FINISHED;
		endTime = System.currentTimeMillis();
	}

	public void taskCanceled(String cause) {
		taskStatus = CANCELED;
	}

	public void taskFailed(Throwable t) {
		log.error(t.getMessage(),t);
		taskStatus = ERROR;
	}

	public void reset() {
		taskStatus = WAITING;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * A task already marked CANCELED before it starts returns null without running and without
	 * changing its status.
	 */
	@Override
	public final Object call() throws Exception {
		// 任务已取消，直接返回结果
		if (getTaskStatus(
                ) == BaseBackupRestoreTask.CANCELED) {
			return null;
		}
		// Renames the pool thread to the task name, and the name stays on that thread after the
		// task ends.
		Thread.currentThread().setName(name);
		taskStarted();
		Object result = null;
		try {
			result = run();
			// If run itself called taskCanceled or taskFailed, that status is kept rather than
			// overwritten with FINISHED.
			if (getTaskStatus() != BaseBackupRestoreTask.CANCELED
					&& getTaskStatus() != BaseBackupRestoreTask.ERROR) {
				taskEnded();
			}
		} catch (Throwable t) {
			// ERROR is set before rethrowing so the executor stops launching tasks. The wrapped
			// exception becomes the cause that Future.get reports.
			taskFailed(t);
			throw new Exception(t.getMessage(), t);
		}

		return result;
	}

	/**
	 * 具体实现细节
	 * 
	 * @throws Throwable
	 */
	protected abstract Object run() throws Throwable;
}
