/*
 * Converts dialog units to pixels from the dialog font's metrics. The metrics are measured once on
 * the default display and kept in a static field for all later calls.
 */
package com.norrolix.common.gui.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * Converts dialog units to pixels with the metrics of the dialog font.
 */
public class DLUsToPixels {
	private static FontMetrics fontMetrics;

	public static int convertHorizontalDLUsToPixels(int dlus) {
		return Dialog.convertHorizontalDLUsToPixels(getFontMetrics(), dlus);
	}

	public static int convertVerticalDLUsToPixels(int dlus) {
		return Dialog.convertVerticalDLUsToPixels(getFontMetrics(), dlus);
	}

	private static FontMetrics getFontMetrics() {
		// Measured on first use only. The GC is disposed right after, because only the metrics are
		// kept.
		if (fontMetrics == null) {
			GC gc = new GC(Display.getDefault());
			gc.setFont(JFaceResources.getDialogFont());
			fontMetrics = gc.getFontMetrics();
			gc.dispose();
		}
		return fontMetrics;
	}
}
