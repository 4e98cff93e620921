package com.norrolix.tool.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog for exceptions: the message, the exception, and its stack trace under Details.
 */
public class ExceptionDialog extends ErrorDialog {
	private static final String ID = "com.norrolix.tool";

	private ExceptionDialog(Shell parent, String message, IStatus status) {
		super(parent, JFaceResources.getString("error"), message, status, IStatus.ERROR);
	}

	public static void showException(Shell parent, String message, Throwable e) {
		MultiStatus status = new MultiStatus(ID, IStatus.ERROR, e.toString(), e);
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		for (String line : trace.toString().split("\\r?\\n")) {
			status.add(new Status(IStatus.ERROR, ID, line.replace("\t", "    ")));
		}
		new ExceptionDialog(parent, message, status).open();
	}

	/**
	 * For expected failures (a file that can't be read, a call that failed): the message and the
	 * innermost cause's message, without the stack trace.
	 */
	public static void showCommonException(Shell parent, String message, Throwable e) {
		SimpleMessageDialog.openError(parent, message, e);
	}

	public static void openError(Shell parent, String message) {
		SimpleMessageDialog.openError(parent, message);
	}
}
