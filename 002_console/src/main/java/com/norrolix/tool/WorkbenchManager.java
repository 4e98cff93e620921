package com.norrolix.tool;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Short ways into the running workbench.
 */
public class WorkbenchManager {

	/**
	 * Links the control to a help context; nothing happens without a running workbench.
	 */
	public static void setHelp(Control control, String contextId) {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
		}
	}

	/**
	 * The open view with the id in the active page, or null.
	 */
	public static IViewPart getView(String viewId) {
		IWorkbenchPage page = getPage();
		return page == null ? null : page.findView(viewId);
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = getWindow();
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate)
			throws PartInitException {
		return getPage().openEditor(input, editorId, activate);
	}

	private static IWorkbenchWindow getWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// While a window is still being opened none is active yet.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	private static IWorkbenchPage getPage() {
		IWorkbenchWindow window = getWindow();
		return window == null ? null : window.getActivePage();
	}
}
