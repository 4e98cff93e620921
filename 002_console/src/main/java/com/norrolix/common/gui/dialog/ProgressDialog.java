package com.norrolix.common.gui.dialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a task outside the UI thread while a progress dialog is shown.
 */
public class ProgressDialog extends ProgressMonitorDialog {
	private Task task;

	public ProgressDialog(Shell parent, Task task) {
		super(parent);
		this.task = task;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(task.getTitle());
	}

	/**
	 * Runs the task and waits for it. Afterwards, on the UI thread, a failure goes to
	 * handleException and a success to afterFinish.
	 */
	public static void runWithProgress(Shell shell, final Task task) {
		try {
			new ProgressDialog(shell, task).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					monitor.beginTask(task.getName(), IProgressMonitor.UNKNOWN);
					try {
						task.run();
					} catch (Throwable t) {
						throw new InvocationTargetException(t);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			task.handleException(e.getCause());
			return;
		} catch (InterruptedException e) {
			task.handleException(e);
			return;
		}
		task.afterFinish();
	}

	/**
	 * Work for runWithProgress. run() is called outside the UI thread, so it must not touch
	 * widgets except through Display.asyncExec.
	 */
	public abstract static class Task {

		public abstract void run() throws Exception;

		/**
		 * The title of the progress dialog.
		 */
		public abstract String getTitle();

		/**
		 * The text shown while the task runs.
		 */
		public abstract String getName();

		public abstract void handleException(Throwable t);

		/**
		 * Called on the UI thread after run() has succeeded.
		 */
		public void afterFinish() {
		}
	}
}
