package com.norrolix.console;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

/**
 * Base of the console's tests: an SWT shell, a working folder (user.dir, DM_HOME) of its own, and
 * a watcher that closes the message boxes the code opens (not progress dialogs) and keeps their texts.
 */
public abstract class ConsoleTestSupport {
	protected static final Display display = Display.getDefault();
	@TempDir
	protected Path tmp;
	protected Shell shell;
	/** Texts of the message boxes opened so far. */
	protected final List<String> messages = new ArrayList<>();
	protected MockedStatic<WorkbenchManager> workbench;
	private final java.util.Set<Shell> seen = new java.util.HashSet<>();
	private final Runnable watcher = new Runnable() {
		public void run() {
			for (Shell s : display.getShells())
				// closed from the tick after the first sight, when its open() is past showing it
				if (s.getData() instanceof IconAndMessageDialog && !(s.getData() instanceof ProgressMonitorDialog)
						&& !seen.add(s)) {
					messages.add(texts(s));
					((IconAndMessageDialog) s.getData()).close();
				}
			display.timerExec(30, this);
		}
	};

	@BeforeEach
	void setUpConsole() {
		shell = new Shell(display);
		shell.setSize(1000, 700);
		System.setProperty("user.dir", tmp.toString());
		Globals.DM_HOME = tmp.toString();
		Globals.rooNodeMap.clear();
		Globals.expandElementsMap.clear();
		Globals.selectElementsMap.clear();
		workbench = Mockito.mockStatic(WorkbenchManager.class, Mockito.CALLS_REAL_METHODS);
		workbench.when(WorkbenchManager::getActiveShell).thenReturn(shell);
		display.timerExec(30, watcher);
	}

	@AfterEach
	void tearDownConsole() {
		display.timerExec(-1, watcher);
		workbench.close();
		for (Shell s : display.getShells())
			s.dispose();
	}

	/** A dm.ini for instance name in its own folder, with extra "KEY = value" lines. */
	protected Path dmIni(String name, String... lines) throws IOException {
		Path dir = Files.createDirectories(tmp.resolve(name));
		StringBuilder text = new StringBuilder("#DaTabase Instance configuration\n");
		text.append("\t\tINSTANCE_NAME = ").append(name).append("   #Instance name\n");
		text.append("\t\tCTL_PATH = ").append(dir.resolve("dm.ctl")).append("   #ctl file\n");
		for (String line : lines)
			text.append("\t\t").append(line).append('\n');
		return Files.writeString(dir.resolve("dm.ini"), text);
	}

	/** The navigator view on the shell, found by the actions through WorkbenchManager.getView. */
	protected ConsoleNavigator openNavigator() throws Exception {
		ConsoleNavigator navigator = new ConsoleNavigator();
		IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IViewSite.class }, (p, m, a) -> m.getName().equals("getShell") ? shell : null);
		navigator.init(site);
		navigator.createPartControl(shell);
		workbench.when(() -> WorkbenchManager.getView(ConsoleNavigator.ID)).thenReturn(navigator);
		shell.open();
		return navigator;
	}

	/** Runs the event loop until the condition holds (at most ten seconds). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
	}

	protected static Object field(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}

	protected static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
		throw new NoSuchMethodException(name);
	}

	/** The texts of the labels in a shell, joined by newlines. */
	protected static String texts(Composite parent) {
		StringBuilder text = new StringBuilder();
		for (Control c : parent.getChildren()) {
			if (c instanceof Label && ((Label) c).getText().length() > 0)
				text.append(((Label) c).getText()).append('\n');
			if (c instanceof Composite)
				text.append(texts((Composite) c));
		}
		return text.toString();
	}
}
