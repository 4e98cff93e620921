/*
 * Tests BackupRestoreForm, the backup page chosen when the system property use_bak2 is true, by
 * reaching it through the navigator as a user would. Setup writes an instance with archiving on:
 * an archive folder with one log of LSN-tagged records, and two data files. The instance is saved
 * to XML, the navigator is opened and the backup node's form is shown. Page buttons are clicked by
 * their localized label, and dialog widgets are reached by field name. Dialogs are answered by
 * onOpen, which can be nested to answer a dialog opened from inside another. Each test checks the
 * table after a refresh, files on disk, the dm.ctl beside an ini, and the count of collected
 * messages, so that every action reports exactly once.
 */
package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.Util;
import com.norrolix.console.dialog.*;
import com.norrolix.console.model.*;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.view.ConsoleNavigator;
import com.norrolix.console.view.tree.NavigatorTreeViewer;
import com.norrolix.console.view.tree.node.BackupNode2;

/** C17: the backup page of -Duse_bak2=true and its dialogs, running RMAN statements on the stand-in. */
class BackupRestoreFormTest extends ConsoleTestSupport {
	/**
	 * arch is the local archive destination, and bak is the BAK_PATH folder.
	 */
	private Path ini, arch, bak;
	private BackupRestoreForm form;
	private Throwable failure;

	interface Action<T> {
		void run(T dialog) throws Exception;
	}

	@BeforeEach
	void openPage() throws Exception {
		arch = Files.createDirectories(tmp.resolve("arch"));
		bak = Files.createDirectories(tmp.resolve("bak"));
		ini = dmIni("DB1", "ARCH_INI = 1", "BAK_PATH = " + bak);
		// With ARCH_INI = 1, archiving is configured from dmarch.ini, which names arch as the
		// LOCAL destination.
		Files.writeString(ini.resolveSibling("dmarch.ini"), "[ARCHIVE_LOCAL1]\nARCH_TYPE = LOCAL\nARCH_DEST = " + arch + "\n");
		Files.writeString(ini.resolveSibling("SYSTEM.DBF"), "system");
		Files.writeString(ini.resolveSibling("MAIN.DBF"), "main");
		// The two records carry LSNs 1001 and 1002, so 1002 is the end LSN that later assertions
		// expect.
		Files.writeString(arch.resolve("a1.log"), "1001|INSERT|T1|x\n1002|UPDATE|T1|y\n");
		Instance instance = new Instance();
		// The instance is read from its ini and saved to XML so that the navigator lists it.
		Util.readIni(ini.toString(), instance);
		instance.setIniPath(ini.toString());
		Util.saveInstanceToXML(instance);
		// The property must be set before the navigator opens so the use_bak2 page is chosen;
		// reset clears it again.
		System.setProperty("use_bak2", "true");
		ConsoleNavigator navigator = openNavigator();
		ITreeNode root = (ITreeNode) ((NavigatorTreeViewer) field(navigator, "navigatorTreeViewer")).getInput();
		// The node shown is the second child of the first top-level node in the navigator tree.
		navigator.showNodeObject(BackupNode2.class, root.getChildren()[0].getChildren()[1]);
		form = (BackupRestoreForm) navigator.getNodeObject(BackupNode2.class);
		Composite right = (Composite) field(navigator, "rightComposite");
		assertSame(form, ((StackLayout) right.getLayout()).topControl);
	}

	@AfterEach
	void reset() throws Throwable {
		System.clearProperty("use_bak2");
		if (failure != null)
			throw failure;
	}

	/** Runs the action on the dialog of the type once the code under test has opened it. */
	private <T> void onOpen(Class<T> type, Action<T> action) {
		// Polling stops after 10 seconds; a dialog that never opens leaves the action unrun, and
		// the test then fails on its own assertions.
		long end = System.currentTimeMillis() + 10000;
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (type.isInstance(s.getData()) && s.isVisible()) {
						try {
							action.run(type.cast(s.getData()));
						} catch (Throwable t) {
							// The dialog is not closed here; tests whose OK may leave the dialog
							// open close it themselves.
							failure = t;
						}
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(50, this);
			}
		});
	}

	/** Clicks the button showing the message of key. */
	private static void press(Composite root, String key) {
		// assertNotNull reports the key when no button with that label is found.
		Button button = find(root, Messages.getMessage(key));
		assertNotNull(button, key);
		button.notifyListeners(SWT.Selection, null);
	}

	private static Button find(Composite root, String text) {
		// The search is depth first in child order, and the first button whose text matches wins.
		for (Control c : root.getChildren()) {
			Button b = c instanceof Button && ((Button) c).getText().equals(text) ? (Button) c
					: c instanceof Composite ? find((Composite) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	private static void set(Object dialog, String name, Object value) throws Exception {
		Object widget = field(dialog, name);
		// Only Combo and Text widgets are handled; any other widget type fails with
		// ClassCastException.
		if (widget instanceof Combo)
			((Combo) widget).setText(value.toString());
		else
			((Text) widget).setText(value.toString());
	}

	/** Selects the radio or check button and clears the others, each told as by a click. */
	private static void choose(Object dialog, String name, String... others) throws Exception {
		((Button) field(dialog, name)).setSelection(true);
		for (String other : others)
			((Button) field(dialog, other)).setSelection(false);
		// The cleared buttons are notified first and the chosen one last, so the chosen button's
		// handler runs last and sees the final state.
		for (String button : others)
			((Button) field(dialog, button)).notifyListeners(SWT.Selection, null);
		((Button) field(dialog, name)).notifyListeners(SWT.Selection, null);
	}

	/**
	 * Creates a backup set directly through the service; the set is named after dir's last path
	 * element, for example F1.
	 */
	private void backup(Path dir, String range, String type, boolean withoutLog) throws Exception {
		BackupSet set = new BackupSet();
		BackupMetadata metadata = new BackupMetadata();
		BackupFileInfo fileInfo = new BackupFileInfo();
		metadata.setRange(range);
		metadata.setType(type);
		metadata.setArchBakType(1);
		metadata.setCompress(-1);
		metadata.setWithoutLog(withoutLog);
		metadata.setBackupName(dir.getFileName().toString());
		fileInfo.setBackupDirectory(dir.toString());
		set.setIniPath(ini.toString());
		set.setMetadata(metadata);
		set.setFileInfo(fileInfo);
		new BackupRestoreService().newBackupSet(null, "", set, false, new RmanConfigure(), null);
	}

	/** Refreshes the table on the search path given and returns its sets. */
	private List<BackupSet> refresh(String searchPath) throws Exception {
		((Text) field(form, "searchPathText")).setText(searchPath);
		// Refresh reads the search path from searchPathText, so the text is set before the click.
		press(form, "console.form.backupstore.button.refreshbackup");
		return Arrays.stream(((CommonTableViewer) field(form, "backupSetTV")).getElements())
				.map(e -> (BackupSet) ((AbstractTreeNode) e).getNodeObject()).collect(Collectors.toList());
	}

	private static List<String> names(List<BackupSet> sets) {
		// Each set is rendered as "name range type database", for example "F1 database FULL DB1".
		return sets.stream().map(s -> s.getMetadata().getBackupName() + " " + s.getMetadata().getRange() + " "
				+ s.getMetadata().getType() + " " + s.getMetadata().getDbName()).collect(Collectors.toList());
	}

	private String ctl(Path ini) throws Exception {
		// Restore, recover and update write their results to dm.ctl, the file beside the ini.
		return Files.readString(ini.resolveSibling("dm.ctl"));
	}

	@Test
	void searchFoldersAndRefreshListTheSets() throws Exception {
		backup(bak.resolve("F1"), "database", "FULL", false);
		// A1 is an archive backup in a second folder, so both search folders are needed to list
		// both sets.
		backup(tmp.resolve("other/A1"), "archive", null, false);
		onOpen(ConfigPathDialog.class, d -> {
			((CommonTableViewer) field(d, "dirTableViewer")).setElements(new Object[] { bak.toString(), tmp.resolve("other").toString() });
			call(d, "okPressed");
		});
		press(form, "console.form.backupstore.button.searchpath.config");
		String searchPath = ((Text) field(form, "searchPathText")).getText();
		// The dialog's folders become one quoted, comma-separated list, such as 'bak','other'.
		assertEquals("'" + bak + "','" + tmp.resolve("other") + "'", searchPath);

		List<BackupSet> sets = refresh(searchPath);
		// The archive set reports its type as ARCHIVE, even though its metadata was built with a
		// null type.
		assertEquals(List.of("F1 database FULL DB1", "A1 archive ARCHIVE DB1"), names(sets));
		assertEquals(bak.resolve("F1").toString(), sets.get(0).getFileInfo().getBackupDirectory());
		assertEquals(List.of("MAIN", "SYSTEM"), sets.get(0).getFileInfo().getDataFiles().stream().map(f -> f.getGroupName()).collect(Collectors.toList()));
		assertEquals(1002, sets.get(1).getFileInfo().getArchFiles().get(0).getEnd_lsn());

		// The missing-folder message is waited for instead of being asserted at once.
		refresh("'" + tmp.resolve("missing") + "'");
		waitFor(() -> messages.size() == 1);
		assertTrue(messages.get(0).contains("does not exist"), messages.toString());
	}

	@Test
	void newBackupsFullIncrementalAndArchive() throws Exception {
		// Three backups follow in order: full F1, incremental I1 after MAIN.DBF changes, and
		// archive A1.
		onOpen(BackupDialog.class, d -> {
			set(d, "backupsetNameText", "F1");
			set(d, "backupsetPathText", bak.resolve("F1"));
			call(d, "okPressed");
		});
		press(form, "backup.menu.new");
		Files.writeString(ini.resolveSibling("MAIN.DBF"), "main changed");
		onOpen(BackupDialog.class, d -> {
			choose(d, "incrBackupButton", "fullBackupButton");
			set(d, "backupsetNameText", "I1");
			set(d, "backupsetPathText", bak.resolve("I1"));
			call(d, "okPressed");
		});
		press(form, "backup.menu.new");
		onOpen(BackupDialog.class, d -> {
			choose(d, "archBackupBtn", "dbBackupBtn");
			set(d, "backupsetNameText", "A1");
			set(d, "backupsetPathText", bak.resolve("A1"));
			call(d, "okPressed");
		});
		press(form, "backup.menu.new");

		// After the backups, the page's search path is the folder they were written to.
		assertEquals("'" + bak + "'", ((Text) field(form, "searchPathText")).getText());
		List<BackupSet> sets = refresh("'" + bak + "'");
		assertEquals(List.of("A1 archive ARCHIVE DB1", "F1 database FULL DB1", "I1 database INCREMENT DB1"), names(sets));
		assertEquals(1, sets.get(0).getFileInfo().getArchFiles().size());
		// I1 is based on F1 and holds only MAIN.DBF, the one file changed since F1.
		assertEquals("F1", sets.get(2).getMetadata().getBaseName());
		assertEquals(List.of(ini.resolveSibling("MAIN.DBF").toString()), sets.get(2).getFileInfo().getDataFiles().stream()
				.map(f -> f.getFileName()).collect(Collectors.toList()));
		// Each of the three backups reports one message.
		assertEquals(3, messages.size(), messages.toString());
	}

	@Test
	void backupEncryptedWithAPasswordEndingInASpace() throws Exception {
		onOpen(BackupDialog.class, d -> {
			// The password ends in a space; the restore below succeeds only if that space is kept
			// as typed.
			choose(d, "simpleEncryptButton", "noEncryptButton", "fullEncryptButton");
			set(d, "passwordText", "pw ");
			set(d, "confirmPasswordText", "pw ");
			set(d, "backupsetNameText", "E1");
			set(d, "backupsetPathText", bak.resolve("E1"));
			call(d, "okPressed");
			d.close();
		});
		press(form, "backup.menu.new");
		assertTrue(Files.readString(bak.resolve("E1/backupset.meta")).contains("encrypt_type=1"));
		assertEquals(1, messages.size(), messages.toString());
		selectFirstSet();
		// The restore goes to a second instance, DB2, and its dm.ctl shows the result.
		Path ini2 = dmIni("DB2");
		onOpen(RestoreDialog2.class, d -> {
			set(d, "iniPathCombo", ini2);
			set(d, "passwordText", "pw ");
			call(d, "okPressed");
			d.close();
		});
		press(form, "backup.menu.restore");
		assertTrue(ctl(ini2).contains("state = RESTORED"), ctl(ini2));
	}

	/** Lists the sets of bak and selects the first. */
	private void selectFirstSet() throws Exception {
		refresh("'" + bak + "'");
		((CommonTableViewer) field(form, "backupSetTV")).setSelection(0);
	}

	@Test
	void restoreWithTablespacesAndAnEditedMappedFile() throws Exception {
		backup(bak.resolve("F1"), "database", "FULL", false);
		selectFirstSet();
		Path ini2 = dmIni("DB2"), map = tmp.resolve("map"), moved = tmp.resolve("moved/SYS.DBF");
		List<String> tablespaces = new ArrayList<>();
		onOpen(RestoreDialog2.class, d -> {
			// Tablespace mode is chosen only to read the tablespace names in F1, then the dialog
			// switches back to a database restore.
			choose(d, "tsRestoreBtn", "dbRestoreBtn", "archRestoreBtn");
			set(d, "tsBackupsetPathText", bak.resolve("F1"));
			tablespaces.addAll(Arrays.asList(((Combo) field(d, "tsNameCombo")).getItems()));
			choose(d, "dbRestoreBtn", "tsRestoreBtn", "archRestoreBtn");
			set(d, "iniPathCombo", ini2);
			set(d, "mappedFileText", map);
			((Button) field(d, "mappedGenBtn")).notifyListeners(SWT.Selection, null);
			onOpen(EditMappedFileDialog.class, e -> {
				for (Object row : ((CommonTableViewer) field(e, "mappedFileTV")).getElements())
					if (((MappedFile) row).getTsName().equals("SYSTEM"))
						((MappedFile) row).setDataPath(moved.toString());
				call(e, "okPressed");
			});
			((Button) field(d, "mappedEditBtn")).notifyListeners(SWT.Selection, null);
			call(d, "okPressed");
		});
		press(form, "backup.menu.restore");

		assertEquals(List.of("MAIN", "SYSTEM"), tablespaces.stream().sorted().collect(Collectors.toList()));
		assertEquals("main", Files.readString(ini2.resolveSibling("MAIN.DBF")));
		assertEquals("system", Files.readString(moved));
		assertTrue(ctl(ini2).contains("state = RESTORED"), ctl(ini2));
		assertEquals(3, messages.size(), messages.toString());
	}

	@Test
	void recoverFromSetArchivesTablespaceAndUpdateMagic() throws Exception {
		backup(bak.resolve("F1"), "database", "FULL", false);
		selectFirstSet();
		// The default recover applies the whole archive, which brings dm.ctl to lsn 1002.
		onOpen(RecoverDialog.class, d -> call(d, "okPressed"));
		press(form, "console.form.backupstore.button.recover");
		assertTrue(ctl(ini).contains("lsn = 1002\nstate = RECOVERED"), ctl(ini));

		// a2.log adds LSNs 1003 and 1004 to the archive.
		Files.writeString(arch.resolve("a2.log"), "1003|INSERT|T1|z\n1004|DELETE|T1|w\n");
		onOpen(RecoverDialog.class, d -> {
			((Combo) field(d, "recoverTypeCombo")).select(1);
			choose(d, "restoreToLSNCheckButton");
			set(d, "inputLSNText", "1003");
			call(d, "okPressed");
		});
		press(form, "console.form.backupstore.button.recover");
		assertTrue(ctl(ini).contains("lsn = 1003"), ctl(ini));

		// A NOPE tablespace is refused with a message and the dialog stays open, so the second OK
		// with MAIN runs and reaches lsn 1004.
		onOpen(RecoverDialog.class, d -> {
			choose(d, "tsRecoverBtn", "dbRecoverBtn");
			set(d, "tsNameCombo", "NOPE");
			call(d, "okPressed");
			set(d, "tsNameCombo", "MAIN");
			call(d, "okPressed");
		});
		press(form, "console.form.backupstore.button.recover");
		assertTrue(ctl(ini).contains("lsn = 1004"), ctl(ini));
		assertTrue(messages.get(2).contains("no tablespace NOPE"), messages.toString());

		// The first line of dm.ctl is kept; the update must replace it and set the state to
		// NORMAL.
		String magic = ctl(ini).split("\n")[0];
		onOpen(RecoverDialog.class, d -> call(d, "okPressed"));
		press(form, "console.form.backupstore.button.update");
		assertTrue(ctl(ini).contains("state = NORMAL"), ctl(ini));
		assertFalse(ctl(ini).contains(magic), ctl(ini));
		assertEquals(5, messages.size(), messages.toString());
	}

	@Test
	void recoverRefusesARepeatedArchiveDirectory() throws Exception {
		backup(bak.resolve("F1"), "database", "FULL", false);
		selectFirstSet();
		List<Integer> rows = new ArrayList<>();
		// The rows list proves the action ran, and finally closes the dialog even if an add fails.
		onOpen(RecoverDialog.class, d -> {
			try {
				// arch is added twice; the repeat is refused, so only two rows remain.
				for (Path dir : List.of(arch, bak, arch)) {
					onOpen(AddRecoverArchDirDialog.class, a -> {
						((org.eclipse.swt.widgets.List) field(a, "pathList")).add(dir.toString());
						call(a, "okPressed");
					});
					((Button) field(d, "addButton")).notifyListeners(SWT.Selection, null);
				}
				rows.add(((CommonTableViewer) field(d, "archDirTV")).getElementCount());
			} finally {
				d.close();
			}
		});
		press(form, "console.form.backupstore.button.recover");
		assertEquals(List.of(2), rows);
		// The single message is the refusal of the repeated directory.
		assertEquals(1, messages.size(), messages.toString());
	}

	@Test
	void repairDumpPropertiesCheckAndDelete() throws Exception {
		// The backup is made with withoutLog true, which the property dialog later shows as
		// bool.true.
		backup(bak.resolve("F1"), "database", "FULL", true);
		selectFirstSet();
		// a2.log ends in a truncated record, and the repair cuts it off, keeping only the complete
		// 1003 record.
		Files.writeString(arch.resolve("a2.log"), "1003|INSERT|T1|z\n1004|DEL");
		onOpen(RepairDialog.class, d -> {
			set(d, "initPathText", ini);
			call(d, "okPressed");
		});
		press(form, "console.form.backuprestore.btn.archRepair");
		assertEquals("1003|INSERT|T1|z\n", Files.readString(arch.resolve("a2.log")));

		Path map = tmp.resolve("dump.txt");
		onOpen(DumpDialog.class, d -> {
			set(d, "iniPathCombo", ini);
			set(d, "mappedFileText", map);
			call(d, "okPressed");
		});
		press(form, "console.form.backuprestore.btn.dump");
		// The dump writes the mapped file for the instance, including the data path of SYSTEM.DBF.
		assertTrue(Files.readString(map).contains("data_path      = " + ini.resolveSibling("SYSTEM.DBF")));

		List<Object> withoutLog = new ArrayList<>();
		onOpen(BackupsetPropertyDialog.class, d -> {
			for (Row row : (Row[]) call(d, "retrieveMetadataColumnInfo"))
				if (row.getValue(0).equals(Messages.getMessage("backupset.property.withoutlog")))
					withoutLog.add(row.getValue(1));
			d.close();
		});
		press(form, "backup.menu.property");
		assertEquals(List.of(Messages.getMessage("bool.true")), withoutLog);

		// The copy inside the set is overwritten, so check reports it as damaged.
		Files.writeString(bak.resolve("F1/MAIN.DBF"), "damaged");
		onOpen(CheckDialog.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		press(form, "console.form.backupRestorefrom.button.check");
		assertTrue(messages.get(2).contains("MAIN.DBF of backup set " + bak.resolve("F1") + " is damaged"), messages.toString());

		// Delete removes the selected set's folder and its row in the table.
		press(form, "backup.menu.delete");
		assertFalse(Files.exists(bak.resolve("F1")));
		assertEquals(0, ((CommonTableViewer) field(form, "backupSetTV")).getElementCount());
		assertEquals(3, messages.size(), messages.toString());
	}

	@Test
	void rmanConfigurePrefixesTheNextStatements() throws Exception {
		// bak2 is only named here; it is given to the configuration as the backup set folder.
		Path bak2 = tmp.resolve("bak2"), arch2 = Files.createDirectories(tmp.resolve("arch2")), trace = tmp.resolve("trace.log");
		Files.writeString(arch2.resolve("b1.log"), "2001|INSERT|T2|x\n");
		onOpen(RmanConfigureDialog.class, d -> {
			choose(d, "enableTraceButton");
			set(d, "traceFileText", trace);
			((org.eclipse.swt.widgets.List) field(d, "backupsetDirList")).add(bak2.toString());
			onOpen(RmanArchDirectoryDialog.class, a -> {
				set(a, "directoryText", arch2);
				call(a, "okPressed");
			});
			((Button) field(d, "archDirAddButton")).notifyListeners(SWT.Selection, null);
			call(d, "okPressed");
		});
		press(form, "backup.menu.rmanconfigure");
		// The archive backup gets no name or path, so the configured folder and both archive
		// directories apply.
		onOpen(BackupDialog.class, d -> {
			choose(d, "archBackupBtn", "dbBackupBtn");
			call(d, "okPressed");
		});
		press(form, "backup.menu.new");

		List<BackupSet> sets = refresh("'" + bak + "'");
		assertEquals(1, sets.size());
		assertTrue(sets.get(0).getFileInfo().getBackupDirectory().startsWith(bak2.toString()));
		// The end LSNs come from one log in each archive directory: 1002 from arch and 2001 from
		// arch2.
		assertEquals(List.of(1002L, 2001L), sets.get(0).getFileInfo().getArchFiles().stream().map(f -> f.getEnd_lsn()).collect(Collectors.toList()));
		assertTrue(Files.readString(trace).contains("BACKUP ARCHIVELOG: done"));
	}

	@Test
	void refusalsShowTheirMessageOnce() throws Exception {
		// Each command runs with nothing to act on: an empty search path, no selected set, or
		// empty dialog fields.
		press(form, "console.form.backupstore.button.refreshbackup");
		press(form, "backup.menu.property");
		onOpen(RestoreDialog2.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		press(form, "backup.menu.restore");
		onOpen(RecoverDialog.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		press(form, "console.form.backupstore.button.recover");
		onOpen(DumpDialog.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		press(form, "console.form.backuprestore.btn.dump");
		onOpen(CheckDialog.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		press(form, "console.form.backupRestorefrom.button.check");
		onOpen(BackupDialog.class, d -> {
			set(d, "iniPathCombo", "");
			call(d, "okPressed");
			d.close();
		});
		press(form, "backup.menu.new");
		List<String> keys = List.of("console.form.backupstore.searchpath.isempty", "console.form.backupstore.property.backupset.isempty",
				"console.dialog.restore.backupsetdir.isempty", "console.dialog.recover.backupsetdir.isempty",
				"console.dialog.dump.backupsetdir.isempty", "console.dialog.check.backupsetdir.isempty", "console.dialog.backup.inipath.isempty");
		// Equal counts and the matching order show that each refusal is reported exactly once.
		assertEquals(keys.size(), messages.size(), messages.toString());
		for (int i = 0; i < keys.size(); i++)
			assertTrue(messages.get(i).contains(Messages.getMessage(keys.get(i))), messages.get(i));
	}
}
