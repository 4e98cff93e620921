/*
 * Exercises the console navigator against real dm.ini files written under the test's temporary
 * folder. Tests register instances through Util.saveInstanceToXML, which writes the instance.xml
 * that the checks read back. They then open the navigator or a dialog on the base class's shell.
 * Dialogs are driven by reflection: a text field is filled and okPressed is called.
 */
package com.norrolix.console.view;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.Util;
import com.norrolix.console.dialog.AddInstanceDialog;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.form.ConfigFormForDMIni;
import com.norrolix.console.view.tree.NavigatorTreeViewer;
import com.norrolix.console.view.tree.node.DmIniNode;

/** C1-C4: the navigator's tree, and adding, deleting and refreshing instances. */
class NavigatorTest extends ConsoleTestSupport {

	/**
	 * Stores the instance the way the console does: reads the ini into an Instance, sets its path,
	 * then saves it to instance.xml. It runs before openNavigator so that the tree shows the
	 * instance.
	 */
	private void saveInstance(Path ini) throws Exception {
		Instance instance = new Instance();
		Util.readIni(ini.toString(), instance);
		instance.setIniPath(ini.toString());
		Util.saveInstanceToXML(instance);
	}

	private static List<String> texts(ITreeNode[] nodes) {
		return Arrays.stream(nodes).map(ITreeNode::getText).collect(Collectors.toList());
	}

	/**
	 * The first action of the given type that the node offers; get() fails the test when there is
	 * none.
	 */
	private static IAction action(ITreeNode node, Class<?> type) {
		return Arrays.stream(node.getSingleActions()).filter(type::isInstance).findFirst().get();
	}

	/**
	 * Follows the first child three levels below the tree input; startShowsTreeAndFirstIniPage
	 * checks that this node holds the instances.
	 */
	private ITreeNode instancesNode(ConsoleNavigator navigator) throws Exception {
		NavigatorTreeViewer tree = (NavigatorTreeViewer) field(navigator, "navigatorTreeViewer");
		return ((ITreeNode) tree.getInput()).getChildren()[0].getChildren()[0].getChildren()[0];
	}

	@Test
	void startShowsTreeAndFirstIniPage() throws Exception {
		// INST1 turns ARCH_INI on and MAL_INI off, so it should get only a dmarch.ini child; INST2
		// gets none.
		saveInstance(dmIni("INST1", "ARCH_INI = 1", "MAL_INI = 0"));
		saveInstance(dmIni("INST2"));
		ConsoleNavigator navigator = openNavigator();

		NavigatorTreeViewer tree = (NavigatorTreeViewer) field(navigator, "navigatorTreeViewer");
		ITreeNode console = ((ITreeNode) tree.getInput()).getChildren()[0];
		assertEquals(4, console.getChildren().length);
		ITreeNode[] instances = instancesNode(navigator).getChildren();
		assertEquals(List.of("INST1", "INST2"), texts(instances));
		assertEquals(List.of("dmarch.ini"), texts(instances[0].getChildren()));
		assertEquals(List.of("INST1", "INST2"), texts(console.getChildren()[2].getChildren()));

		// The first instance starts selected, and its dm.ini form is the top page of the
		// right-hand stack.
		assertSame(instances[0], tree.getSelectionNode());
		Object page = navigator.getNodeObject(DmIniNode.class);
		assertTrue(page instanceof ConfigFormForDMIni);
		Composite right = (Composite) field(navigator, "rightComposite");
		assertSame(((ConfigFormForDMIni) page).getControl(), ((StackLayout) right.getLayout()).topControl);
	}

	@Test
	void addInstanceThroughItsAction() throws Exception {
		saveInstance(dmIni("INST2"));
		Path ini = dmIni("INST3");
		ConsoleNavigator navigator = openNavigator();
		ITreeNode instances = instancesNode(navigator);
		// run() below blocks while the action's dialog is open; this timer fires inside that
		// dialog's event loop, fills in the path and presses OK.
		display.timerExec(200, () -> {
			for (Shell s : display.getShells())
				if (s.getData() instanceof AddInstanceDialog) {
					try {
						((Text) field(s.getData(), "initPathText")).setText(ini.toString());
						call(s.getData(), "okPressed");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
		});
		action(instances, com.norrolix.console.view.tree.action.AddInstanceAction.class).run();

		assertEquals(List.of("INST2", "INST3"), texts(instances.getChildren()));
		String xml = Files.readString(tmp.resolve("instance.xml"));
		assertTrue(xml.contains(ini.toString()));
		// Counts "<instances>" by splitting: exactly one split point means the file still has a
		// single list element after the add.
		assertEquals(1, xml.split("<instances>").length - 1, xml);
	}

	@Test
	void addInstanceRefusesBadPathsAndDuplicates() throws Exception {
		Path ini = dmIni("INST4");
		saveInstance(ini);
		Path noName = Files.writeString(tmp.resolve("other.ini"), "PORT_NUM = 5236\n");
		// Each of these must be refused: empty, relative, a missing file, an ini without
		// INSTANCE_NAME, and one already registered.
		String[] paths = { "", "relative/dm.ini", tmp.resolve("missing.ini").toString(), noName.toString(), ini.toString() };
		for (String path : paths) {
			AddInstanceDialog dialog = new AddInstanceDialog(shell);
			dialog.setBlockOnOpen(false);
			dialog.open();
			((Text) field(dialog, "initPathText")).setText(path);
			call(dialog, "okPressed");
			// A closed Window has a null shell, so a non-null shell shows that okPressed kept the
			// dialog open.
			assertNotNull(dialog.getShell(), path + " was taken");
			dialog.close();
		}
		// Each refusal shows a message box that the base watcher closes and records a tick later,
		// so the test waits for one per path.
		waitFor(() -> messages.size() == paths.length);
		assertEquals(paths.length, messages.size());
		assertEquals(1, Util.getInstances().size());
	}

	@Test
	void instanceListSkipsCommentsAndKeepsEntriesItCannotRead() throws Exception {
		Path ini = dmIni("INST8");
		// A commented INSTANCE_NAME line is prepended; the listed name must stay INST8, not OLD.
		Files.writeString(ini, "#INSTANCE_NAME = OLD\n" + Files.readString(ini));
		Instance folder = new Instance();
		folder.setInstanceName("INST9");
		// An entry whose ini path is a directory is left out of getInstances but stays in
		// instance.xml.
		folder.setIniPath(Files.createDirectory(tmp.resolve("folder.ini")).toString());
		Util.saveInstanceToXML(folder);
		Instance instance = new Instance();
		instance.setInstanceName("INST8");
		instance.setIniPath(ini.toString());
		Util.saveInstanceToXML(instance);

		assertEquals(List.of("INST8"), Util.getInstances().stream().map(Instance::getInstanceName).collect(Collectors.toList()));
		assertTrue(Files.readString(tmp.resolve("instance.xml")).contains(folder.getIniPath()));
	}

	@Test
	void deleteAndRefreshInstances() throws Exception {
		saveInstance(dmIni("INST5"));
		saveInstance(dmIni("INST6"));
		ConsoleNavigator navigator = openNavigator();
		ITreeNode instances = instancesNode(navigator);
		ITreeNode first = instances.getChildren()[0];

		// Deleting INST5 must update the tree and instance.xml and move the selection to INST6.
		action(first, com.norrolix.console.view.tree.action.DelInstanceAction.class).run();
		assertEquals(List.of("INST6"), texts(instances.getChildren()));
		assertFalse(Files.readString(tmp.resolve("instance.xml")).contains("INST5"));
		NavigatorTreeViewer tree = (NavigatorTreeViewer) field(navigator, "navigatorTreeViewer");
		assertSame(instances.getChildren()[0], tree.getSelectionNode());

		// INST7 reaches instance.xml without passing through the tree, so it shows only after
		// RefreshAction reloads the list.
		saveInstance(dmIni("INST7"));
		action(instances, com.norrolix.console.view.tree.action.RefreshAction.class).run();
		assertEquals(List.of("INST6", "INST7"), texts(instances.getChildren()));
	}
}
