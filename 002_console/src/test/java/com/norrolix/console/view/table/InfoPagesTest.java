/*
 * Checks the system information page for each instance and the licence page. Each instance is
 * built from a written ini file and saved before the navigator opens. Selecting an instance node
 * builds its page, and the page's second column is compared with the expected values, including
 * after the ini file is deleted.
 */
package com.norrolix.console.view.table;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.Util;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.console.view.tree.NavigatorTreeViewer;
import com.norrolix.console.view.tree.node.SysInfoNode;

/** C14 system info and C15 licence pages, on the native stand-in. */
class InfoPagesTest extends ConsoleTestSupport {

	/**
	 * Reads one column's cell text from every row, in row order, so a whole column can be compared
	 * with a single list.
	 */
	private static List<String> column(CommonTableViewer viewer, int index) {
		return Arrays.stream(viewer.getTable().getItems()).map(i -> i.getText(index)).collect(Collectors.toList());
	}

	@Test
	void systemInfoPerInstanceAndMissingIni() throws Exception {
		Path ini1 = dmIni("INST1", "PAGE_SIZE = 16", "EXTENT_SIZE = 32", "CASE_SENSITIVE = 0", "CHARSET = 1",
				"DEC_INT64_FLAG = 1", "ENABLE_POLICY = 1", "DATA_VERSION = 0x7000C", "SYS_VERSION = 1.2 test");
		Path dcr = Files.writeString(tmp.resolve("dmdcr.ini"), "SYS_VERSION = 2.0 dcr\n");
		// INST1 sets every key and has no dcr file; INST2's ini has no keys and its dcr path
		// points at dmdcr.ini. Both instances are saved before the navigator opens.
		for (Path ini : new Path[] { ini1, dmIni("INST2") }) {
			Instance instance = new Instance();
			Util.readIni(ini.toString(), instance);
			instance.setIniPath(ini.toString());
			instance.setDcrIniPath(ini == ini1 ? null : dcr.toString());
			Util.saveInstanceToXML(instance);
		}
		ConsoleNavigator navigator = openNavigator();
		NavigatorTreeViewer tree = (NavigatorTreeViewer) field(navigator, "navigatorTreeViewer");
		ITreeNode[] nodes = ((ITreeNode) tree.getInput()).getChildren()[0].getChildren()[2].getChildren();

		navigator.selectNode(nodes[0]);
		SystemInfoTableViewer page = (SystemInfoTableViewer) navigator.getNodeObject(SysInfoNode.class);
		// DATA_VERSION 0x7000C is shown in decimal as 458764; the other values come from INST1's
		// keys.
		assertEquals(List.of("458764", "1.2 test", "16K", "32 pages", "No", "UTF-8", "Yes", "Yes"), column(page, 1));
		navigator.selectNode(nodes[1]);
		page = (SystemInfoTableViewer) navigator.getNodeObject(SysInfoNode.class);
		// With no keys set, the page shows 8K, 16 pages and GB18030, and SYS_VERSION comes from
		// dmdcr.ini.
		assertEquals(List.of("0", "2.0 dcr", "8K", "16 pages", "Yes", "GB18030", "No", "No"), column(page, 1));

		// Reselecting INST1 after its ini is deleted must report the missing file and leave no
		// system info page.
		Files.delete(ini1);
		navigator.selectNode(nodes[0]);
		waitFor(() -> !messages.isEmpty());
		assertEquals(List.of("The ini file no longer exists.\n"), messages);
		assertNull(navigator.getNodeObject(SysInfoNode.class));
	}

	@Test
	void licencePageShowsTheRefusedKeyUnread() throws Exception {
		LicenceInfoTableViewer page = new LicenceInfoTableViewer(shell, tmp.resolve("bin/dm.key").toString());
		assertEquals(List.of("License version", "Serial number", "Server version", "Customer", "Licensed users",
				"Server series", "Server type", "Expiry date", "Concurrent users", "Maximum CPUs",
				"Activation deadline", "Hardware ID", "Activated"), column(page, 0));
		// No key file is written at that path, so every value is blank except the two zeros and
		// "No".
		assertEquals(List.of("", "", "", "", "", "0", "0", "", "", "", "", "", "No"), column(page, 1));
	}
}
