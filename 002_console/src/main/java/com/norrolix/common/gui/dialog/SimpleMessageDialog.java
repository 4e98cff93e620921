/*
 * Opens JFace message boxes whose title is looked up by key in JFaceResources and whose text is
 * the given message; the variant with a Throwable appends the text of the error's innermost cause
 * on a new line.
 */
package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;

/**
 * One-line message boxes.
 */
public class SimpleMessageDialog {

	public static void openWarning(Shell parent, String message) {
		MessageDialog.openWarning(parent, JFaceResources.getString("warning"), message);
	}

	public static void openInformation(Shell parent, String message) {
		MessageDialog.openInformation(parent, JFaceResources.getString("info"), message);
	}

	public static void openError(Shell parent, String message) {
		MessageDialog.openError(parent, JFaceResources.getString("error"), message);
	}

	/**
	 * Shows the message followed by the message of the error's innermost cause, if any.
	 */
	public static void openError(Shell parent, String message, Throwable error) {
		if (error != null) {
			Throwable cause = error;
			// Follows getCause to the end of the chain, so a wrapper around an IOException("disk
			// full") yields "disk full".
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			// A cause without a message falls back to toString, e.g.
			// "java.lang.NullPointerException".
			String reason = cause.getMessage() != null ? cause.getMessage() : cause.toString();
			// With a null message only the reason is shown.
			message = message == null ? reason : message + "\n" + reason;
		}
		openError(parent, message);
	}
}
