/*
 * Caches one SWT Color per RGB value on the default display, created on first request and kept in
 * a static map; system colors come straight from the display.
 */
package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colors shared by the whole application, one per RGB value.
 */
public class ColorFactory {
	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public static synchronized Color getColor(int red, int green, int blue) {
		// RGB compares by value, so equal components find the same cached Color.
		RGB rgb = new RGB(red, green, blue);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static Color getSystemColor(int id) {
		return Display.getDefault().getSystemColor(id);
	}
}
