/*
 * Starts the console as an Equinox application. start creates the display and runs the workbench
 * until it closes, then disposes the display. stop closes a still-running workbench on its display
 * thread.
 */
package com.norrolix.console;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.norrolix.console.advisor.ApplicationWorkbenchAdvisor;

/**
 * The console's start: creates the display and runs the workbench with ApplicationWorkbenchAdvisor.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// A workbench that asked for a restart makes the launcher start the application again;
			// any other return ends it.
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// syncExec runs the close on the display's own thread, and the disposed check skips a
		// display already torn down.
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!workbench.getDisplay().isDisposed())
					workbench.close();
			}
		});
	}
}
