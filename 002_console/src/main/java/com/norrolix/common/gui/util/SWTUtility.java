package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTUtility {

	/**
	 * Centers the shell over its parent shell, or over the primary monitor when it has none.
	 */
	public static void centerShell(Shell shell) {
		Rectangle area = shell.getParent() != null ? shell.getParent().getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle bounds = shell.getBounds();
		shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}

	public static void showBusyCursor(Shell shell) {
		shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
	}

	public static void showNormalCursor(Shell shell) {
		shell.setCursor(null);
	}

	/**
	 * Shows the busy cursor on every shell of the current display.
	 */
	public static void showBusyCursor() {
		for (Shell shell : Display.getCurrent().getShells()) {
			showBusyCursor(shell);
		}
	}

	public static void showNormalCursor() {
		for (Shell shell : Display.getCurrent().getShells()) {
			showNormalCursor(shell);
		}
	}
}
