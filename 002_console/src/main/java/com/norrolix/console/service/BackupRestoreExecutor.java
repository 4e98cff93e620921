/*
 * Runs an array of backup/restore tasks on a pool sized to the array. Tasks on different hosts can
 * run together, while tasks sharing an IP run one after another in array order, and no further
 * task is launched once any has failed. run then waits for every future in array order and always
 * shuts the pool down.
 */
package com.norrolix.console.service;

import com.norrolix.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BackupRestoreExecutor {

	// 线程池
	private BackupRestoreRunner taskRunner;

	public List<Object> run(BaseBackupRestoreTask[] tasks) throws Exception {
		try {
			final int taskCount = tasks.length;

			// 初始化线程池
			taskRunner = new BackupRestoreRunner(taskCount);

			List<BaseBackupRestoreTask> processTasks = new ArrayList<BaseBackupRestoreTask>();
			List<Object> results = new ArrayList<Object>();

			// 列表中的任务都被处理过了，退出循环.
			while (processTasks.size() < taskCount) {
				for (BaseBackupRestoreTask task : tasks) {
					boolean isRun = true;
					// After a failure every visited task, even one already processed, is appended
					// without running, so the size check can still end the loop.
					if (hasErrorTask(processTasks)) {
						processTasks.add(task);
					}
					// 如果任务已经被处理过了，跳过
					else if (processTasks.contains(task)) {
						continue;
					} else {
						BaseBackupRestoreTask dependentTask = findDependentTask(
								task, processTasks);
						// 循环中的任务存在依赖任务，并且依赖任务的状态不为结束状态，则不执行任务
						if (dependentTask != null
								&& dependentTask.getTaskStatus() != BaseBackupRestoreTask.FINISHED) {
							isRun = false;
							if (dependentTask.getTaskStatus() == BaseBackupRestoreTask.CANCELED
									|| dependentTask.getTaskStatus() == BaseBackupRestoreTask.ERROR) {
								processTasks.add(task);
								break;
							}
						}

						if (isRun) {
							taskRunner.runTask(task);
							processTasks.add(task);// 把任务加入已经处理过的列表
						}
					}
				}
			}

			// A task that was never submitted has no future and gives null. A failed task makes
			// getResult throw, which leaves run through the finally.
			for (int i = 0; i < taskCount; i++) {
				results.add(taskRunner.getResult(tasks[i]));
			}

			return results;
		} finally {
			if (taskRunner != null) {
				taskRunner.shutdown();
			}
		}

	}

	/**
	 * 查找当前任务的依赖任务（已处理的任务中与当前任务IP相同的任务）
	 * 
	 * @param currentTask
	 * @param processTasks
	 */
	private BaseBackupRestoreTask findDependentTask(
			BaseBackupRestoreTask currentTask,
			List<BaseBackupRestoreTask> processTasks) {
		for (BaseBackupRestoreTask processTask : processTasks) {
			if (StringUtil.isNotEmpty(processTask.getMppSiteConfig().getIp())
					&& processTask
							.getMppSiteConfig()
							.getIp()
							.equals(currentTask.getMppSiteConfig().getIp())
					&& processTask.getTaskStatus() != BaseBackupRestoreTask.FINISHED) {
				return processTask;
			}
		}
		return null;
	}

	private boolean hasErrorTask(List<BaseBackupRestoreTask> processTasks) {
		for (BaseBackupRestoreTask processTask : processTasks) {
			if (processTask.getTaskStatus() == BaseBackupRestoreTask.ERROR) {
				return true;
			}
		}
		return false;
	}
}
