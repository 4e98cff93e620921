/*
 * Builds the console perspective's starting layout: no editor area, views that can be moved, and a
 * left folder taking 30% of the width that holds the console navigator view.
 */
package com.norrolix.console.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ConsolePerspective implements IPerspectiveFactory {
	public static final String ID = "com.norrolix.console.perspective.ConsolePerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(false);
		String editorArea = layout.getEditorArea();

		IFolderLayout topLeft = layout.createFolder("topLeft",
				IPageLayout.LEFT, 0.3f, editorArea);
		topLeft.addView("com.norrolix.console.view.ConsoleNavigator"); //$NON-NLS-1$
	}
}
