package com.norrolix.console.view.form;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.tool.model.IniItem;

/** Helpers of the ini page tests: open a page on a file, find rows, edit, save, read back. */
abstract class IniPageTestSupport extends ConsoleTestSupport {

	interface Fill {
		void fill(Object dialog) throws Exception;
	}

	protected Path file(String name, String... lines) throws Exception {
		return Files.write(tmp.resolve(name), List.of(lines));
	}

	/** The page of the given class on the file, built as the navigator builds it. */
	protected <F extends BaseIniConfigForm> F open(Class<F> type, Path ini, Object... extra) throws Exception {
		Class<?>[] types = new Class<?>[2 + extra.length];
		Object[] args = new Object[2 + extra.length];
		types[0] = org.eclipse.swt.widgets.Composite.class;
		args[0] = shell;
		types[1] = String.class;
		args[1] = ini.toString();
		for (int i = 0; i < extra.length; i++) {
			types[2 + i] = String.class;
			args[2 + i] = extra[i];
		}
		F form = type.getConstructor(types).newInstance(args);
		shell.layout(true, true);
		return form;
	}

	/** The category row, or the row of the item (its first column) in it. */
	protected static ITreeNode row(BaseIniConfigForm form, String category, String item) {
		for (ITreeNode c : ((ITreeNode) form.getIniCfgTableViewer().getProxy().getInput()).getChildren())
			if (c.getText().equals(category)) {
				if (item == null)
					return c;
				for (ITreeNode i : c.getChildren())
					if (i.getText().equals(item))
						return i;
			}
		throw new AssertionError(category + " / " + item + " not shown");
	}

	protected static void select(BaseIniConfigForm form, ITreeNode node) {
		form.getIniCfgTableViewer().getProxy().setSelection(new StructuredSelection(node), true);
	}

	protected static void edit(BaseIniConfigForm form, ITreeNode node, int column, String value) throws Exception {
		call(form.getIniCfgTableViewer(), "modify", node, column, value);
	}

	/** Presses a page button (by its text) and returns the new message texts. */
	protected List<String> press(BaseIniConfigForm form, String text) throws Exception {
		int before = messages.size();
		Button button = button(form, text);
		if (button == null)
			throw new AssertionError("no button " + text);
		button.notifyListeners(SWT.Selection, new Event());
		while (display.readAndDispatch())
			;
		return List.copyOf(messages.subList(before, messages.size()));
	}

	private static Button button(org.eclipse.swt.widgets.Composite parent, String text) {
		for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof org.eclipse.swt.widgets.Composite) {
				Button b = button((org.eclipse.swt.widgets.Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Answers the next dialog of the type: fills it and presses OK, or cancels it if OK refuses. */
	protected void answer(Class<?> type, Fill fill) {
		display.timerExec(100, () -> {
			for (Shell s : display.getShells())
				if (type.isInstance(s.getData())) {
					org.eclipse.jface.dialogs.Dialog d = (org.eclipse.jface.dialogs.Dialog) s.getData();
					try {
						fill.fill(d);
						call(d, "okPressed");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					if (d.getShell() != null)
						d.close();
				}
		});
	}

	/** Ticks the check box of a dialog row and puts the text into its field. */
	protected static void tick(Object dialog, String button, String text, String value) throws Exception {
		((Button) field(dialog, button)).setSelection(true);
		if (text != null)
			((Text) field(dialog, text)).setText(value);
	}

	/** The page's content: categories in order with their rows (all columns). */
	protected static String content(BaseIniConfigForm form) {
		StringBuilder s = new StringBuilder();
		for (java.util.Map.Entry<String, IniItem[]> e : form.getIniCfgTableViewer().itemsMap.entrySet()) {
			s.append(e.getKey()).append('\n');
			for (IniItem i : e.getValue())
				s.append("  ").append(String.join(" ", i.name, i.value + "", i.col2 + "", i.col3 + "", i.col4 + "",
						i.col5 + "", i.col6 + "")).append('\n');
		}
		return s.toString();
	}

	/** Saves and checks that the file reads back into the same content on a new page. */
	protected <F extends BaseIniConfigForm> List<String> saveAndReadBack(F form, Path ini, Object... extra) throws Exception {
		List<String> said = press(form, "Save");
		@SuppressWarnings("unchecked")
		F again = open((Class<F>) form.getClass(), ini, extra);
		org.junit.jupiter.api.Assertions.assertEquals(content(form), content(again));
		again.dispose();
		return said;
	}
}
