package com.norrolix.common.gui.common;

/**
 * Margins and spacings, in pixels, shared by the dialogs and forms.
 */
public class GUIConstant {
	public static final int HORIZONTAL_MAGIN = 10;
	public static final int GROUP_HORIZONTAL_MAGIN = 8;
	public static final int GROUP_VERTICAL_MAGIN = 8;
	public static final int HORIZONTAL_SPACING = 8;
	public static final int HORIZONTAL_SMALL_SPACING = 4;
	public static final int VERTICAL_SPACING = 8;
	public static final int VERTICAL_SMALL_SPACING = 4;
	public static final int BUTTON_HORIZONTAL_SPACING = 8;
}
