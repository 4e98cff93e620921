/*
 * Drives the default backup page (BackupRestoreForm1) through its public commands and checks the
 * results on disk and in its tables. Before each test, a fresh instance is built: an ini with a
 * free port and a BAK_PATH, plus two data files. The form is then opened in the test shell. Modal
 * dialogs are answered by onDialog, which must be registered before the command that opens the
 * dialog, because that command blocks in the modal loop until the dialog closes. The backup helper
 * creates backups directly through BackupRestoreService, so later page commands have backups to
 * list, restore or delete. A throwable raised inside a dialog action is kept in failed and
 * rethrown after the test.
 */
package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.dialog.BackupPropertyDialog;
import com.norrolix.console.dialog.NewBackupDialog;
import com.norrolix.console.dialog.RestoreDialog;
import com.norrolix.console.dialog.SetDefaultBackupDirDialog;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.Row;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.view.table.ConsoleTableViewer;

/** C16: the default Backup page on the native stand-in, with an instance made for each test. */
class BackupRestoreForm1Test extends ConsoleTestSupport {
	/**
	 * ini is the instance's ini file, bak its BAK_PATH folder, and data the ini's folder, which
	 * holds MAIN.DBF and SYSTEM.DBF.
	 */
	private Path ini, bak, data;
	private BackupRestoreForm1 form;
	/**
	 * This service belongs to the test, not the form; backup() and the direct createBackup and
	 * fillBackupInfo checks use it.
	 */
	private final BackupRestoreService service = new BackupRestoreService();
	/** A failure inside a dialog action (the modal loop would swallow it). */
	private Throwable failed;

	/**
	 * The action may throw checked exceptions, so lambdas can use the reflective field and call
	 * helpers directly.
	 */
	interface DialogAction<T> {
		void run(T dialog) throws Exception;
	}

	@BeforeEach
	void instance() throws Exception {
		// Binding port 0 picks a free port, and the socket is closed at once, so PORT_NUM names a
		// port that nothing held when the test started.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		bak = tmp.resolve("bak");
		ini = dmIni("DB1", "PORT_NUM = " + port, "BAK_PATH = " + bak);
		data = ini.getParent();
		// The data files get known contents before any backup, so the restores can be checked
		// against "main" and "system".
		Files.writeString(data.resolve("MAIN.DBF"), "main");
		Files.writeString(data.resolve("SYSTEM.DBF"), "system");
		shell.setLayout(new FillLayout());
		// The form reads the instance from iniComb, so the combo is set right after the form is
		// built and before any command runs.
		form = new BackupRestoreForm1(shell);
		((Combo) field(form, "iniComb")).setText(ini.toString());
		shell.open();
	}

	@AfterEach
	void noDialogFailure() throws Throwable {
		// The failure is rethrown here so that an assertion failing inside a dialog still fails
		// the test.
		if (failed != null)
			throw failed;
	}

	/** Runs the action on the dialog of the type once the code has opened it (modally). */
	private <T> void onDialog(Class<T> type, DialogAction<T> action) {
		// The timer runs inside the modal loop of the blocking command and polls every 50 ms with
		// no deadline until a matching shell appears.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (type.isInstance(s.getData())) {
						try {
							action.run(type.cast(s.getData()));
						} catch (Throwable e) {
							// Closing the dialog lets the blocked command return, so the test gets
							// as far as rethrowing the failure.
							failed = e;
							((Window) s.getData()).close();
						}
						// Polling stops at the first match, so each onDialog call answers exactly
						// one dialog.
						return;
					}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * A Selection event is fired on the private button as a click would fire it; the button's own
	 * state is left unchanged.
	 */
	private void press(Object owner, String button) throws Exception {
		((Button) field(owner, button)).notifyListeners(SWT.Selection, new Event());
	}

	/** Checks the row as a click on its box does. */
	private void check(CommonTableViewer viewer, Object row) {
		// setChecked alone notifies no listener, so a Selection event with detail CHECK is sent as
		// well, which is what the viewer reacts to.
		TreeItem item = viewer.getItem(row);
		item.setChecked(true);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		viewer.getTable().notifyListeners(SWT.Selection, e);
	}

	private CommonTableViewer backupTable() throws Exception {
		return (CommonTableViewer) field(form, "backupRestoreTblViewer");
	}

	private List<Backup> listed() throws Exception {
		// The table holds tree nodes; each node is unwrapped to its Backup, keeping table order.
		return Arrays.stream(backupTable().getElements()).map(e -> (Backup) ((AbstractTreeNode) e).getNodeObject())
				.collect(Collectors.toList());
	}

	private boolean shown(String key) {
		// The check looks for the localized text within each collected message, so extra text
		// around it still matches.
		return messages.stream().anyMatch(m -> m.contains(Messages.getMessage(key)));
	}

	private List<String> files(Path dir) throws Exception {
		try (Stream<Path> s = Files.list(dir)) {
			// Names are sorted, so the assertions compare a fixed order whatever order the file
			// system lists them in.
			return s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	/** A backup of the instance of the ini made through the service, as the fast backup does. */
	private void backup(Path ini, String name) throws Exception {
		// sysInit opens the instance of this ini; dll_sys_destroy at the end is its pair, called
		// once the backup is written.
		service.sysInit(0, ini.toString());
		Backup backup = service.getNewBackupFromXML(bak.toString());
		backup.setBackupName(name);
		backup.setBackupPath(bak.resolve(name).toString());
		// The database name is the ini's folder name, for example DB1 for the instance built in
		// instance().
		backup.setDbName(ini.getParent().getFileName().toString());
		service.createBackup(backup);
		BackupDLL.dll_sys_destroy();
	}

	/** New backup through the page's command, named name, incremental or full. */
	private void newBackup(String name, boolean incremental, boolean incrementalOffered) throws Exception {
		// The action checks whether the incremental option is enabled;
		// newBackupFullThenIncremental expects it disabled while the instance has no backup and
		// enabled after one.
		onDialog(NewBackupDialog.class, d -> {
			assertEquals(incrementalOffered, ((Button) field(d, "incrBackupButton")).isEnabled());
			((Text) field(d, "backupNameText")).setText(name);
			((Button) field(d, "incrBackupButton")).setSelection(incremental);
			((Button) field(d, "fullBackupButton")).setSelection(!incremental);
			call(d, "okPressed");
		});
		form.newBackup();
	}

	@Test
	void environmentAndDefaultFolder() throws Exception {
		CommonTableViewer dirs = (CommonTableViewer) field(form, "bakSearchPathTableViewer");
		// This button adds the ini's BAK_PATH to the search folder table.
		press(form, "defaultBakDirButton");
		assertArrayEquals(new Object[] { bak.toString() }, dirs.getElements());
		// Checking the row puts it in bakSearchPaths, and delBakPathBtn then removes it from the
		// table.
		check(dirs, bak.toString());
		assertEquals(List.of(bak.toString()), field(form, "bakSearchPaths"));
		press(form, "delBakPathBtn");
		assertEquals(0, dirs.getElementCount());

		Path other = tmp.resolve("bak2");
		// The dialog opens showing the current BAK_PATH; on OK it writes the new path to the ini
		// and creates the folder.
		onDialog(SetDefaultBackupDirDialog.class, d -> {
			assertEquals(bak.toString(), ((Text) field(d, "pathText")).getText());
			((Text) field(d, "pathText")).setText(other.toString());
			call(d, "okPressed");
		});
		form.setDefaultBackupDir();
		assertTrue(shown("message.defaultbackupdir.set.success"));
		// The trailing newline makes sure the whole BAK_PATH value was replaced, not just a
		// prefix.
		assertTrue(Files.readString(ini).contains("BAK_PATH = " + other + "\n"));
		assertTrue(Files.isDirectory(other));
		press(form, "defaultBakDirButton");
		assertArrayEquals(new Object[] { other.toString() }, dirs.getElements());
	}

	@Test
	void listsTheInstancesBackupsOrAllInTheFolders() throws Exception {
		backup(ini, "B1");
		// Both backups go into the same bak folder, but B2 belongs to a second instance, DB2.
		backup(dmIni("DB2", "BAK_PATH = " + bak), "B2");
		// The default listing shows only the current instance's backups, so B2 is absent.
		form.nextPressed();
		assertEquals(List.of("B1"), listed().stream().map(Backup::getBackupName).collect(Collectors.toList()));
		Backup b1 = listed().get(0);
		assertEquals(List.of(data.resolve("MAIN.DBF").toString(), data.resolve("SYSTEM.DBF").toString()),
				b1.getBackupDbFiles().stream().map(f -> f.getFile_path()).collect(Collectors.toList()));
		assertEquals(bak.toString(), b1.getDefaultBackupDir());

		// "available backups only": the checked search folders, every database; none checked is refused
		form.backPressed();
		((Button) field(form, "showBakOnlyButton")).setSelection(true);
		((Button) field(form, "bakRestoreButton")).setSelection(false);
		// setSelection alone does not trigger the listener, so the event is fired to switch the
		// page into the mode set above.
		press(form, "bakRestoreButton");
		form.nextPressed();
		assertTrue(shown("backup.error.showonlypath.nochoose"));
		CommonTableViewer dirs = (CommonTableViewer) field(form, "bakSearchPathTableViewer");
		dirs.add(bak.toString());
		check(dirs, bak.toString());
		form.nextPressed();
		// In folder mode, backups of every database found in the checked folder are listed, here
		// those of DB1 and DB2.
		assertEquals(List.of("DB1", "DB2"), listed().stream().map(Backup::getDbName).collect(Collectors.toList()));
		assertFalse(((Button) field(form, "newBakBtn")).isEnabled());
	}

	@Test
	void newBackupFullThenIncremental() throws Exception {
		form.nextPressed();
		assertEquals(0, listed().size());
		newBackup("FULL", false, false);
		// Only MAIN.DBF changes, so the incremental backup contains that file alone.
		Files.writeString(data.resolve("MAIN.DBF"), "main 2");
		newBackup("INCR", true, true);
		assertTrue(shown("message.backup.success"));
		List<Backup> backups = listed();
		assertEquals(List.of("FULL", "INCR"), backups.stream().map(Backup::getBackupName).collect(Collectors.toList()));
		// The backup's path is its name with ".bak" appended inside bak.
		assertEquals(bak.resolve("INCR.bak").toString(), backups.get(1).getBackupPath());
		assertEquals(1, backups.get(1).getBackupType());
		assertEquals("FULL", backups.get(1).getBaseBackupName());
		// Files in a backup are numbered by data file position and sit next to backup.info.
		assertEquals(List.of("1_MAIN.DBF", "2_SYSTEM.DBF", "backup.info"), files(bak.resolve("FULL.bak")));
		assertEquals(List.of("1_MAIN.DBF", "backup.info"), files(bak.resolve("INCR.bak")));
	}

	@Test
	void refusedBackupShowsTheMappedMessage() throws Exception {
		form.nextPressed();
		// The parallel directory names a path that does not exist, so the library refuses the
		// backup; the dialog is closed explicitly after OK.
		onDialog(NewBackupDialog.class, d -> {
			((Text) field(d, "para_dirText")).setText(tmp.resolve("none.parallel").toString());
			call(d, "okPressed");
			d.close();
		});
		form.newBackup();
		// The library's error code is shown through the message key backup.error. followed by that
		// code.
		assertTrue(shown("backup.error.-8011"));
		assertEquals(0, listed().size());
		// an exception on the way to the library is reported, not taken for success
		Backup noDesc = new Backup();
		noDesc.setDbName("DB1");
		noDesc.setBackupName("B1");
		noDesc.setBackupPath(bak.resolve("B1").toString());
		// A Backup with only a name, database and path makes createBackup throw
		// NullPointerException instead of returning normally.
		assertThrows(NullPointerException.class, () -> service.createBackup(noDesc));
	}

	@Test
	void restoreCopiesTheDataFilesBack() throws Exception {
		backup(ini, "B1");
		Files.writeString(data.resolve("MAIN.DBF"), "changed");
		form.nextPressed();
		// The restore command works on the selected row, here B1.
		backupTable().setSelection(0);
		Path moved = tmp.resolve("moved").resolve("SYSTEM.DBF");
		onDialog(RestoreDialog.class, d -> {
			((Row) ((ConsoleTableViewer) field(d, "resFilePathTableViewer")).getElement(1)).setValue(1, moved.toString());
			call(d, "okPressed");
		});
		form.restore();
		assertTrue(shown("message.restore.success"));
		assertEquals("main", Files.readString(data.resolve("MAIN.DBF")));
		assertEquals("system", Files.readString(moved));

		onDialog(RestoreDialog.class, d -> {
			((Button) field(d, "restoreToTimeCheckButton")).setSelection(true);
			((DateChooserCombo) field(d, "datePickerCombo")).setValue(new Date(System.currentTimeMillis() - 86400000L));
			call(d, "okPressed");
			d.close();
		});
		form.restore();
		assertTrue(shown("restore.error.-8208"));

		Path arch = Files.createDirectories(tmp.resolve("arch"));
		onDialog(RestoreDialog.class, d -> {
			((org.eclipse.swt.widgets.List) field(d, "archPathList")).add(arch.toString());
			call(d, "okPressed");
		});
		form.restoreArchOnly();
		// An archive-only restore writes restore.info with an empty backup entry and the archive
		// folders listed as arch.1, arch.2 and so on.
		assertTrue(Files.readString(data.resolve("restore.info")).contains("type=2\nbackup=\n"));
		assertTrue(Files.readString(data.resolve("restore.info")).contains("arch.1=" + arch + "\n"));
	}

	@Test
	void propertiesThenDelete() throws Exception {
		backup(ini, "B1");
		backup(ini, "B2");
		form.nextPressed();
		backupTable().setSelection(0);
		onDialog(BackupPropertyDialog.class, d -> {
			// The row is found by its localized label, so the check does not depend on row order.
			Row[] rows = (Row[]) call(d, "retrieveCommonColumnInfo");
			Row files = Arrays.stream(rows).filter(r -> r.getValue(0).equals(Messages.getMessage("backup.property.backupfilnum")))
					.findFirst().get();
			assertEquals(3, files.getValue(1));
			d.close();
		});
		form.bakProperty();

		// delBak removes the backup selected above, B1, together with its folder.
		form.delBak();
		assertFalse(Files.exists(bak.resolve("B1")));
		assertEquals(List.of("B2"), listed().stream().map(Backup::getBackupName).collect(Collectors.toList()));
	}

	@Test
	void fastBackupAndRestoreFromTheXmlFiles() throws Exception {
		// The fast commands read backup.xml and restore.xml from tmp/tool.
		Path tool = Files.createDirectories(tmp.resolve("tool"));
		Files.writeString(tool.resolve("backup.xml"),
				"<tool><backup><name>FAST</name><description>from xml</description></backup></tool>");
		call(form, "fastBackup");
		Backup fast = service.fillBackupInfo(null, bak.resolve("FAST.bak").toString(), false);
		assertEquals("from xml", fast.getBackupDesc());

		Files.writeString(data.resolve("MAIN.DBF"), "changed");
		Path moved = tmp.resolve("moved").resolve("MAIN.DBF");
		// The first mapping names a file that is not in the backup; only the MAIN.DBF mapping
		// applies, so the file lands at moved and the original keeps "changed".
		Files.writeString(tool.resolve("restore.xml"), "<tool><restore><dataFilePath src=\"/old/GONE.DBF\" dest=\"/new/GONE.DBF\"/>"
				+ "<dataFilePath src=\"" + data.resolve("MAIN.DBF") + "\" dest=\"" + moved + "\"/></restore></tool>");
		call(form, "fastRestore");
		assertEquals("main", Files.readString(moved));
		assertEquals("changed", Files.readString(data.resolve("MAIN.DBF")));
	}
}
