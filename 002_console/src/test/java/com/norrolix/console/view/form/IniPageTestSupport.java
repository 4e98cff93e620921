package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
	protected <F extends BaseIniConfigForm> F open(Class<F> type, Path ini, String... svrLogName) throws Exception {
		F form = svrLogName.length == 0 ? type.getConstructor(Composite.class, String.class).newInstance(shell, ini.toString())
				: type.getConstructor(Composite.class, String.class, String.class).newInstance(shell, ini.toString(), svrLogName[0]);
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

	protected static ITreeNode[] rows(BaseIniConfigForm form, String category) {
		return row(form, category, null).getChildren();
	}

	protected static void select(BaseIniConfigForm form, ITreeNode node) {
		form.getIniCfgTableViewer().getProxy().setSelection(new StructuredSelection(node), true);
	}

	protected static void edit(BaseIniConfigForm form, ITreeNode node, int column, String value) throws Exception {
		call(form.getIniCfgTableViewer(), "modify", node, column, value);
	}

	/** Selects the row (if any), presses a page button (by its text) and returns the new message texts. */
	protected List<String> act(BaseIniConfigForm form, String button, ITreeNode selected) throws Exception {
		select(form, selected);
		return press(form, button);
	}

	/** Presses a page button (by its text) and returns the new message texts. */
	protected List<String> press(BaseIniConfigForm form, String text) throws Exception {
		int before = messages.size();
		Button button = button(form, text);
		if (button == null)
			throw new AssertionError("no button " + text);
		// a dialog nobody answers is cancelled, so a wrong turn fails the test instead of hanging it
		Runnable cancel = () -> {
			for (Shell s : display.getShells())
				if (!s.isDisposed() && s.getData() instanceof TrayDialog)
					try {
						call(s.getData(), "cancelPressed");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
		};
		display.timerExec(5000, cancel);
		button.notifyListeners(SWT.Selection, new Event());
		display.timerExec(-1, cancel);
		while (display.readAndDispatch())
			;
		return List.copyOf(messages.subList(before, messages.size()));
	}

	private static Button button(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
			if (c instanceof Composite) {
				Button b = button((Composite) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private final List<Object[]> answers = new ArrayList<>();
	private final Set<Object> answered = new HashSet<>();
	private boolean answering;

	/** Answers the next dialog of the type (in the order asked): fills it, presses OK, and cancels it if OK refused. */
	protected void answer(Class<?> type, Fill fill) {
		answers.add(new Object[] { type, fill });
		if (!answering)
			display.timerExec(100, this::answerNext);
		answering = true;
	}

	private void answerNext() {
		answering = false;
		for (Shell s : display.getShells())
			if (!answers.isEmpty() && !s.isDisposed() && ((Class<?>) answers.get(0)[0]).isInstance(s.getData())
					&& answered.add(s.getData())) {
				Object d = s.getData();
				try {
					((Fill) answers.remove(0)[1]).fill(d);
					call(d, "okPressed");
					if (!s.isDisposed())
						call(d, "cancelPressed");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				break;
			}
		if (!answers.isEmpty() && !answering)
			display.timerExec(100, this::answerNext);
		answering = !answers.isEmpty();
	}

	protected static void name(Object dialog, String field, String name) throws Exception {
		((Text) field(dialog, field)).setText(name);
	}

	/** Ticks the check box of a dialog row and puts the text into its field. */
	protected static void tick(Object dialog, String button, String text, String value) throws Exception {
		((Button) field(dialog, button)).setSelection(true);
		if (text != null)
			((Text) field(dialog, text)).setText(value);
	}

	/** The page's content: categories (sorted) with their rows (all columns). */
	protected static String content(BaseIniConfigForm form) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, IniItem[]> e : new TreeMap<>(form.getIniCfgTableViewer().itemsMap).entrySet()) {
			s.append(e.getKey()).append('\n');
			for (IniItem i : e.getValue())
				s.append("  ").append(String.join(" ", i.name, i.value + "", i.col2 + "", i.col3 + "", i.col4 + "",
						i.col5 + "", i.col6 + "")).append('\n');
		}
		return s.toString();
	}

	/** The lines of a saved file after its two header lines, without comments at their ends and spaces. */
	protected static List<String> plain(Path ini) throws Exception {
		List<String> lines = new ArrayList<>();
		for (String l : Files.readAllLines(ini).subList(2, Files.readAllLines(ini).size())) {
			l = l.replaceAll("(?<=.)#.*", "").trim().replaceAll("\\s+", " ").replaceAll(" ?= ?", " = ");
			if (!l.isEmpty())
				lines.add(l);
		}
		return lines;
	}

	/** Saves and checks that the file reads back into the same content on a new page. */
	protected void saveAndReadBack(BaseIniConfigForm form, Path ini, String... svrLogName) throws Exception {
		assertEquals(List.of("The configuration was saved.\n"), press(form, "Save"));
		BaseIniConfigForm again = open(form.getClass(), ini, svrLogName);
		assertEquals(content(form), content(again));
		again.dispose();
	}
}
