/*
 * Saves an instance, read from a dm.ini, into the console's XML, opens the navigator, and takes
 * the dm.ini page from its DmIniNode. It then edits cells both in place and through modify, saves,
 * and checks the written text. It also checks the child ini nodes that follow the subsystem flags,
 * and what Reset and Default do.
 */
package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.console.view.table.BaseIniConfigTableViewer;
import com.norrolix.console.view.tree.node.DmIniNode;
import com.norrolix.tool.model.IniItem;

/** C5: the dm.ini page, and the child ini nodes following its flags after a save. */
class DmIniPageTest extends IniPageTestSupport {

	/** Edits the value cell in place through its cell editor, as a click and Enter do. */
	private void editInPlace(BaseIniConfigForm form, ITreeNode node, String value) throws Exception {
		BaseIniConfigTableViewer viewer = form.getIniCfgTableViewer();
		select(form, node);
		viewer.getProxy().editElement(node, 1);
		// activeEditor is read reflectively to reach the editor that editElement opened.
		CellEditor editor = (CellEditor) field(viewer, "activeEditor");
		// A combo editor selects the value's index and fires Selection, as a pick from the list
		// does. Any other editor is a Text and takes the text.
		if (editor.getControl() instanceof CCombo) {
			CCombo combo = (CCombo) editor.getControl();
			combo.select(combo.indexOf(value));
			combo.notifyListeners(SWT.Selection, new Event());
		} else
			((Text) editor.getControl()).setText(value);
		// DefaultSelection commits the value, as Enter does.
		editor.getControl().notifyListeners(SWT.DefaultSelection, new Event());
	}

	private static String value(ITreeNode node) {
		return ((IniItem) node.getNodeObject()).value;
	}

	@Test
	void dmIniPage() throws Exception {
		Path ini = dmIni("INST1", "PORT_NUM = 5236 # port", "ARCH_INI = 1", "MY_OWN = 3 # mine",
				"PCT_NUM = 50 # 50% of memory", "PCT_TXT = abc # 10% of note", "MAL_INI = 0",
				"REP_INI = 0");
		Instance instance = new Instance();
		Util.readIni(ini.toString(), instance);
		instance.setIniPath(ini.toString());
		Util.saveInstanceToXML(instance);
		ConsoleNavigator navigator = openNavigator();
		ConfigFormForDMIni form = (ConfigFormForDMIni) navigator.getNodeObject(DmIniNode.class);
		ITreeNode dmIniNode = (ITreeNode) field(form, "node");
		ITreeNode port = row(form, "Instance", "PORT_NUM");
		assertEquals("5236", value(port));
		assertEquals("Port the server listens on", form.getIniCfgTableViewer().getColumnText(port, 2));
		assertEquals("3", value(row(form, "Subsystems", "MY_OWN")));

		editInPlace(form, port, "5237");
		editInPlace(form, row(form, "Subsystems", "MAL_INI"), "1");
		editInPlace(form, row(form, "Subsystems", "REP_INI"), "1");
		Path txt = Files.writeString(tmp.resolve("dm.txt"), "");
		edit(form, row(form, "File locations", "CTL_PATH"), 1, txt.toString());
		// dm.txt lacks .ctl, so the path is refused.
		assertEquals(List.of("The control file path must contain .ctl.\n"), messages);
		assertEquals(List.of("The configuration was saved.\n"), press(form, "Save"));
		String text = Files.readString(ini);
		// The padding around "=" and the comments after values are kept, and the % signs inside
		// comments are written unchanged.
		assertTrue(text.matches("(?s).*PORT_NUM *= +5237 .*MY_OWN *= 3 .*MAL_INI *= +1 .*"), text);
		assertTrue(text.matches("(?s).*PCT_NUM *= 50 +#50% of memory\r?\n.*PCT_TXT *= abc +#10% of note\r?\n.*"), text);
		// ARCH_INI was already 1 and MAL_INI and REP_INI are now 1, so after the save three child
		// nodes are listed, in this order.
		assertEquals(List.of("dmarch.ini", "dmmal.ini", "dmrep.ini"),
				Arrays.stream(dmIniNode.getChildren()).map(ITreeNode::getText).collect(Collectors.toList()));
		assertTrue(Files.readString(ini.resolveSibling("dmrep.ini")).contains("[REP_SLAVE_INFO]"));
		assertTrue(Files.exists(ini.resolveSibling("dmmal.ini")));

		// Reset drops the unsaved 6000 and shows the saved 5237. Default then restores defaults,
		// yet MY_OWN stays 3.
		edit(form, port, 1, "6000");
		press(form, "Reset");
		assertEquals("5237", value(port));
		press(form, "Default");
		assertEquals("5236", value(row(form, "Instance", "PORT_NUM")));
		assertEquals("0", value(row(form, "Subsystems", "MAL_INI")));
		// The default CTL_PATH is dm.ctl beside the ini.
		assertEquals(ini.resolveSibling("dm.ctl").toString(), value(row(form, "File locations", "CTL_PATH")));
		assertEquals("3", value(row(form, "Subsystems", "MY_OWN")));
	}
}
