/*
 * Exercises MPP backup and restore against an SSH server that is started once on loopback; its
 * port is published through the mpp.ssh.port property. site() builds an instance under the
 * temporary folder together with its site config, and the tests save such configs through
 * BackupRestoreService before driving the backup forms and their dialogs. A button that opens a
 * modal dialog blocks inside it, so onOpen is queued first: it polls for the dialog, runs an
 * action on it and closes it, and actions nest for dialogs opened from dialogs. The first failure
 * of any action is kept in failure and rethrown after the test, and messages records the texts
 * shown.
 */
package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.sshd.server.SshServer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.remote.model.RemoteFile;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.ConsoleTestSupport;
import com.norrolix.console.dialog.*;
import com.norrolix.console.model.*;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.view.tree.RemoteDirTreeViewer;
import com.norrolix.stubs.SshSite;

/** C18: MPP sites on an SSH site stand-in on loopback, the site's tools being the stand-in programs. */
class MppSitesTest extends ConsoleTestSupport {
	/**
	 * The site's tool folder, given to sites as their bin path and browsed as a folder.
	 */
	private static final String BIN = System.getProperty("java.library.path") + "/bin/";
	/**
	 * Shared by all tests of the class and stopped once after them.
	 */
	private static SshServer server;
	private final BackupRestoreService service = new BackupRestoreService();
	/**
	 * Holds the first Throwable from an onOpen action. It is raised inside a timer callback during
	 * a dialog's event loop, so it is kept here and thrown by noFailure.
	 */
	private Throwable failure;

	interface Action<T> {
		void run(T dialog) throws Exception;
	}

	@BeforeAll
	static void startSite() throws Exception {
		// Port 0 lets the server pick a free port, which is read back for the property. Sites log
		// in as mpp with secret.
		server = SshSite.start(0, "mpp", "secret", new File(System.getProperty("java.io.tmpdir")));
		System.setProperty("mpp.ssh.port", String.valueOf(server.getPort()));
	}

	@AfterAll
	static void stopSite() throws Exception {
		// Cleared so later classes see no leftover port.
		System.clearProperty("mpp.ssh.port");
		server.stop(true);
	}

	@BeforeEach
	void layout() {
		// FillLayout lets each form fill the shell.
		shell.setLayout(new FillLayout());
	}

	@AfterEach
	void noFailure() throws Throwable {
		if (failure != null)
			throw failure;
	}

	/** An instance of the site: data files, archive folder with a log, BAK_PATH; its site config. */
	private MppSiteConfig site(String name, String password) throws Exception {
		// dm.ini turns archiving on and sets BAK_PATH under the instance folder, and dmarch.ini
		// points one LOCAL archive at arch. The texts main and system in the data files let the
		// restore tests check contents, and a1.log holds one complete line for the repair test.
		Path arch = Files.createDirectories(tmp.resolve(name + "arch"));
		Path ini = dmIni(name, "ARCH_INI = 1", "BAK_PATH = " + tmp.resolve(name).resolve("bak"));
		Files.writeString(ini.resolveSibling("dmarch.ini"), "[ARCHIVE_LOCAL1]\nARCH_TYPE = LOCAL\nARCH_DEST = " + arch + "\n");
		Files.writeString(ini.resolveSibling("MAIN.DBF"), "main");
		Files.writeString(ini.resolveSibling("SYSTEM.DBF"), "system");
		Files.writeString(arch.resolve("a1.log"), "1001|INSERT|T1|x\n");
		MppSiteConfig site = new MppSiteConfig();
		site.setIp("127.0.0.1");
		site.setUserName("mpp");
		site.setPassword(password);
		site.setInstance(name);
		site.setIniPath(ini.toString());
		site.setBinPath(BIN);
		// The search path is single-quoted, which is how the config dialog test expects it to read
		// back.
		site.setSearchPaths("'" + tmp.resolve(name).resolve("bak") + "'");
		return site;
	}

	private void save(MppSiteConfig... sites) {
		service.saveMppSiteConfigsToXML(new ArrayList<>(Arrays.asList(sites)));
	}

	/** Runs the action on the dialog of the type once the code under test has opened it, then closes it. */
	private <T> void onOpen(Class<T> type, Action<T> action) {
		// The dialog is looked for every 50 ms for up to 10 seconds. After that, polling stops and
		// the test's own assertions fail.
		long end = System.currentTimeMillis() + 10000;
		display.timerExec(50, new Runnable() {
			public void run() {
				// Only a visible dialog of the type is taken, and the action runs once, since the
				// return ends polling.
				for (Shell s : display.getShells())
					if (type.isInstance(s.getData()) && s.isVisible()) {
						try {
							action.run(type.cast(s.getData()));
						} catch (Throwable t) {
							failure = failure == null ? t : failure;
						}
						if (!s.isDisposed()) // left open by a failure: the test goes on to report it
							((Window) s.getData()).close();
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(50, this);
			}
		});
	}

	/**
	 * A null event still runs the button's Selection listeners.
	 */
	private static void press(Object owner, String button) throws Exception {
		((Button) field(owner, button)).notifyListeners(SWT.Selection, null);
	}

	/** Clicks the button showing the message of key. */
	private static void click(Composite root, String key) {
		// The label is looked up through Messages, so the search matches whatever text Messages
		// gives for the key.
		Button button = find(root, Button.class, b -> b.getText().equals(Messages.getMessage(key)));
		assertNotNull(button, key);
		button.notifyListeners(SWT.Selection, null);
	}

	/** Clicks the button after the field, its browse button. */
	private static void clickBeside(Control field) {
		// The browse button is the control right after the field among its parent's children.
		List<Control> controls = Arrays.asList(field.getParent().getChildren());
		controls.get(controls.indexOf(field) + 1).notifyListeners(SWT.Selection, null);
	}

	private static <C extends Control> C find(Composite root, Class<C> type, java.util.function.Predicate<C> test) {
		for (Control c : root.getChildren()) {
			// Compares exact classes, so subclasses of type are passed over. The search is
			// depth-first in child order.
			if (c.getClass() == type && test.test(type.cast(c)))
				return type.cast(c);
			C found = c instanceof Composite ? find((Composite) c, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void set(Object owner, String name, Object value) throws Exception {
		Object widget = field(owner, name);
		// A Combo or a Text gets the value's toString, so Path values can be passed.
		if (widget instanceof Combo)
			((Combo) widget).setText(value.toString());
		else
			((Text) widget).setText(value.toString());
	}

	/** Browses the remote dialog's tree (over SFTP) to dir, picks file in its table if given, and OKs. */
	private static void browse(SelectRemoteFileDialog d, Path dir, String file) throws Exception {
		// The first tree item is taken as the root. The loop then walks down by each name element
		// of dir (an absolute path's root is not one of them), and get() throws if a folder is
		// missing.
		Tree tree = find(d.getShell(), Tree.class, t -> true);
		ITreeNode node = (ITreeNode) tree.getItem(0).getData();
		for (Path part : dir)
			node = Arrays.stream(node.getChildren()).filter(n -> ((RemoteFile) n.getNodeObject()).getName().equals(part.toString()))
					.findFirst().get();
		((RemoteDirTreeViewer) node.getRoot().getTree()).setSelectionNode(node);
		Grid files = find(d.getShell(), Grid.class, g -> true);
		// With file null no row matches, so OK is pressed with only the folder selected.
		for (TreeItem item : files.getItems())
			if (((RemoteFile) item.getData()).getName().equals(file)) {
				files.setSelection(item);
				files.notifyListeners(SWT.Selection, null);
			}
		call(d, "okPressed");
	}

	private static ITreeNode[] children(CommonTableViewer viewer, int row) {
		// The row at the given index is a group, and its children are the backups shown under it.
		return ((AbstractTreeNode) viewer.getElement(row)).getChildren();
	}

	private static List<String> names(ITreeNode[] nodes) {
		// Rows hold either a Backup or a BackupSet, named through getBackupName or through the
		// set's metadata.
		return Arrays.stream(nodes).map(n -> n.getNodeObject() instanceof Backup ? ((Backup) n.getNodeObject()).getBackupName()
				: ((BackupSet) n.getNodeObject()).getMetadata().getBackupName()).collect(Collectors.toList());
	}

	private void flush() {
		// Dispatches queued events until none remain, so work posted by tasks ends before the
		// assertions.
		while (display.readAndDispatch()) {
			// run what the tasks posted
		}
	}

	@Test
	void siteConfigDialogAddsBrowsesCopiesDeletesAndSaves() throws Exception {
		// EP01 supplies the ini and the bak folder that the dialog browses to.
		MppSiteConfig ep01 = site("EP01", "secret");
		Path ini = Path.of(ep01.getIniPath()), bak = ini.resolveSibling("bak");
		Files.createDirectories(bak);
		BackupRestoreForm1 form = new BackupRestoreForm1(shell);
		((Button) field(form, "mppBakRestoreButton")).setSelection(true);
		// Setting the selection and then firing Selection picks MPP backup and restore, as a click
		// would.
		press(form, "mppBakRestoreButton");
		// The dialog opens only when mppConnectButton is pressed below, so this action is queued
		// first.
		onOpen(MppSiteConfigDialog.class, d -> {
			press(d, "addSiteBtn");
			Object page = ((List<?>) field(d, "pages")).get(0);
			Composite pageControl = (Composite) call(page, "getPage");
			set(page, "ipText", "127.0.0.1");
			set(page, "userNameText", "mpp");
			set(page, "passwordText", "secret");
			set(page, "instanceText", "EP01");
			// Each browse is queued before the click that opens it. The ini browse picks dm.ini,
			// and the bin browse picks only the folder.
			onOpen(SelectRemoteFileDialog.class, f -> browse(f, ini.getParent(), "dm.ini"));
			clickBeside((Text) field(page, "iniPathText"));
			onOpen(SelectRemoteFileDialog.class, f -> browse(f, Path.of(BIN), null));
			clickBeside((Text) field(page, "binPathText"));
			// The directory dialog opens its own file browser to reach bak and is then OKed.
			onOpen(RemoteDirectoryDialog.class, r -> {
				onOpen(SelectRemoteFileDialog.class, f -> browse(f, bak, null));
				click((Composite) r.getShell(), "console.dialog.remoteDirectory.btn.browsePath");
				call(r, "okPressed");
			});
			// action.add opens the directory dialog queued above.
			click(pageControl, "action.add");
			// The copy becomes page 1 and is saved as CopyOfEP01, with only its password changed.
			// A third page is added and deleted, so two sites remain.
			press(d, "copySiteBtn");
			set(((List<?>) field(d, "pages")).get(1), "passwordText", "secret2");
			press(d, "addSiteBtn");
			press(d, "delSiteBtn");
			call(d, "okPressed");
		});
		press(form, "mppConnectButton");

		List<MppSiteConfig> read = service.getMppSiteConfigsFromXML();
		assertEquals(List.of("EP01 secret", "CopyOfEP01 secret2"), read.stream().map(s -> s.getInstance() + " " + s.getPassword())
				.collect(Collectors.toList()));
		for (MppSiteConfig s : read)
			assertEquals(List.of("127.0.0.1", "mpp", ini.toString(), BIN, "'" + bak + "'"),
					List.of(s.getIp(), s.getUserName(), s.getIniPath(), s.getBinPath(), s.getSearchPaths()));
		// The XML file holds neither password as plain text, though both read back through the
		// service.
		assertFalse(Files.readString(tmp.resolve("dmmpp.xml")).contains("secret"));
		assertEquals(2, ((CommonTableViewer) field(form, "mppSiteConfigTableViewer")).getElementCount());
		assertEquals(List.of(), messages);
	}

	@Test
	void defaultFormNewBackupListRestoreDelete() throws Exception {
		MppSiteConfig ep01 = site("EP01", "secret"), ep02 = site("EP02", "secret");
		// Two sites are saved, so each new backup makes one row per site inside a group.
		save(ep01, ep02);
		Path data = Path.of(ep01.getIniPath()).getParent();
		BackupRestoreForm1 form = new BackupRestoreForm1(shell);
		shell.open();
		((Button) field(form, "mppBakRestoreButton")).setSelection(true);
		press(form, "mppBakRestoreButton");
		// nextPressed lists the backups found on the sites; there are none yet.
		form.nextPressed();
		flush();
		CommonTableViewer table = (CommonTableViewer) field(form, "backupRestoreTblViewer");
		assertEquals(0, table.getElementCount());

		onOpen(NewBackupDialog.class, d -> {
			set(d, "backupNameText", "B1");
			call(d, "okPressed");
		});
		form.newBackup();
		waitFor(() -> table.getElementCount() == 1);
		ITreeNode[] group = children(table, 0);
		// Each site's backup is named instance plus backup name and is written into that
		// instance's bak folder as a .bak file holding both data files.
		assertEquals(List.of("EP01B1", "EP02B1"), names(group));
		Backup b1 = (Backup) group[0].getNodeObject();
		assertEquals(data.resolve("bak/EP01B1.bak").toString(), b1.getBackupPath());
		assertEquals(List.of(data.resolve("MAIN.DBF").toString(), data.resolve("SYSTEM.DBF").toString()),
				b1.getBackupDbFiles().stream().map(f -> f.getFile_path()).collect(Collectors.toList()));
		assertEquals(1, b1.getBackupRange());
		assertEquals(1, b1.getBackupLevel());

		// MAIN.DBF is changed, so the restore must bring back its backed-up text, main.
		Files.writeString(data.resolve("MAIN.DBF"), "changed");
		table.getProxy().setSelection(new StructuredSelection(group[0]), true);
		onOpen(RestoreDialog.class, d -> call(d, "okPressed"));
		form.restore();
		assertEquals("main", Files.readString(data.resolve("MAIN.DBF")));

		// Deleting the group removes the row and the .bak file. Only the backup and the restore
		// show a message.
		table.setSelection(0);
		form.delBak();
		waitFor(() -> table.getElementCount() == 0);
		assertFalse(Files.exists(Path.of(b1.getBackupPath())));
		assertEquals(List.of(Messages.getMessage("message.backup.success"), Messages.getMessage("message.restore.success")),
				messages.stream().map(String::trim).collect(Collectors.toList()));
	}

	@Test
	void wrongPasswordShowsTheErrorOnce() throws Exception {
		// With a wrong password, listing the sites fails with exactly one message.
		save(site("EP01", "wrong"));
		BackupRestoreForm1 form1 = new BackupRestoreForm1(shell);
		((Button) field(form1, "mppBakRestoreButton")).setSelection(true);
		press(form1, "mppBakRestoreButton");
		form1.nextPressed();
		flush();
		assertEquals(1, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains(Messages.getMessage("error.manageBackupTask.searchBackups.fail")), messages.get(0));

		// Port 1 makes the connection fail. The finally block puts the server's port back for
		// later tests.
		System.setProperty("mpp.ssh.port", "1");
		try {
			BackupRestoreForm form = mppForm();
			click(form, "console.form.backupstore.button.refreshbackup");
			flush();
		} finally {
			System.setProperty("mpp.ssh.port", String.valueOf(server.getPort()));
		}
		assertEquals(2, messages.size(), messages.toString());
		assertTrue(messages.get(1).contains(Messages.getMessage("error.manageBackupTask.searchBackups.fail")), messages.get(1));
	}

	/** The -Duse_bak2=true page with MPP chosen. */
	private BackupRestoreForm mppForm() throws Exception {
		// Lays out and opens the shell, then selects MPP and fires Selection so the page switches
		// to it.
		BackupRestoreForm form = new BackupRestoreForm(shell, 0);
		shell.layout();
		shell.open();
		((Button) field(form, "mppButton")).setSelection(true);
		press(form, "mppButton");
		return form;
	}

	/** Refreshes the MPP list (each site's sets, as XML fetched from the site) and returns its rows. */
	private CommonTableViewer refresh(BackupRestoreForm form) throws Exception {
		click(form, "console.form.backupstore.button.refreshbackup");
		return (CommonTableViewer) field(form, "backupSetTV");
	}

	private void backupOnSite(MppSiteConfig site, String name) throws Exception {
		// Builds a full database set with the given name and creates it on the site through the
		// service, without any dialog.
		BackupSet set = new BackupSet();
		BackupMetadata metadata = new BackupMetadata();
		metadata.setRange("database");
		metadata.setType("FULL");
		metadata.setCompress(-1);
		metadata.setBackupName(name);
		metadata.setMppTimestamp("1700000000000");
		set.setIniPath(site.getIniPath());
		set.setMetadata(metadata);
		set.setFileInfo(new BackupFileInfo());
		service.newBackupSet(null, "", set, true, new RmanConfigure(), site);
	}

	@Test
	void rmanBackupWithAdvancedSettingsIsListed() throws Exception {
		MppSiteConfig ep01 = site("EP01", "secret");
		save(ep01);
		BackupRestoreForm form = mppForm();
		onOpen(MppBackupDialog.class, d -> {
			set(d, "backupsetNameText", "F1");
			// Queued inside the backup dialog's action, before advanceButton opens it. It switches
			// to without log and 2 threads.
			onOpen(MPPBackupAdvanceDialog.class, a -> {
				((Button) field(a, "withLogButton")).setSelection(false);
				((Button) field(a, "withoutLogButton")).setSelection(true);
				set(a, "taskThreadText", "2");
				call(a, "okPressed");
			});
			press(d, "advanceButton");
			call(d, "okPressed");
		});
		click(form, "backup.menu.new");

		CommonTableViewer sets = refresh(form);
		assertEquals(1, sets.getElementCount());
		ITreeNode[] group = children(sets, 0);
		// A set from this dialog is named backup name, underscore, instance: F1_EP01.
		assertEquals(List.of("F1_EP01"), names(group));
		BackupMetadata metadata = ((BackupSet) group[0].getNodeObject()).getMetadata();
		assertTrue(metadata.isWithoutLog());
		// The group row is keyed by the set's MPP timestamp.
		assertEquals(((AbstractTreeNode) sets.getElement(0)).getNodeObject(), metadata.getMppTimestamp());
		// The listing leaves no .xml file in the tool folder.
		assertEquals(List.of(), Arrays.asList(new File(BIN).list((dir, f) -> f.endsWith(".xml"))));
		assertEquals(List.of(Messages.getMessage("message.backup.success")), messages.stream().map(String::trim).collect(Collectors.toList()));
	}

	@Test
	void rmanRestoreWithTheMappedFileEditedDownAndUp() throws Exception {
		MppSiteConfig ep01 = site("EP01", "secret");
		save(ep01);
		backupOnSite(ep01, "F1");
		// EP02 is the instance restored into, map is the local mapped file, and moved is the new
		// place for SYSTEM's data file.
		Path ep02 = dmIni("EP02"), map = Files.createDirectories(tmp.resolve("site")).resolve("map.txt"), moved = tmp.resolve("moved/SYS.DBF");
		BackupRestoreForm form = mppForm();
		refresh(form).setSelection(0);
		onOpen(MppRestoreDialog.class, d -> {
			Object page = ((List<?>) field(d, "sitePages")).get(0);
			set(page, "iniPathCombo", ep02);
			set(page, "mappedFileText", map.resolveSibling("map"));
			// The text field holds site/map with no extension, while the file checked below is
			// site/map.txt. The edit dialog moves SYSTEM's data path to moved.
			press(page, "mappedGenBtn");
			onOpen(EditMappedFileDialog.class, e -> {
				for (Object row : ((CommonTableViewer) field(e, "mappedFileTV")).getElements())
					if (((MappedFile) row).getTsName().equals("SYSTEM"))
						((MappedFile) row).setDataPath(moved.toString());
				call(e, "okPressed");
			});
			press(page, "mappedEditBtn");
			call(d, "okPressed");
		});
		click(form, "backup.menu.restore");

		// The edit reached the local map.txt, and no copy is left under tool.
		assertTrue(Files.readString(map).contains(moved.toString()));
		assertFalse(Files.exists(tmp.resolve("tool/map.txt")));
		// MAIN.DBF lands in EP02's folder with EP01's backed-up text, and SYSTEM's file lands at
		// the edited path.
		assertEquals("main", Files.readString(ep02.resolveSibling("MAIN.DBF")));
		assertEquals("system", Files.readString(moved));
		assertEquals(3, messages.size(), messages.toString());
	}

	@Test
	void mappedFileKeptWhenItsDownloadFailed() throws Exception {
		// The dialog is built while the password is wrong. The password is set to secret only once
		// the dialog is open.
		MppSiteConfig ep01 = site("EP01", "wrong");
		Path map = Files.createDirectories(tmp.resolve("site")).resolve("map.txt");
		Files.writeString(map, "/*[NORROLIX_MAIN_]*/\nfil_id = 1\n");
		onOpen(EditMappedFileDialog.class, e -> {
			ep01.setPassword("secret");
			call(e, "okPressed");
		});
		// open() blocks until the queued action presses OK.
		new EditMappedFileDialog(map.toString(), true, ep01).open();
		// The local file keeps its two lines unchanged.
		assertEquals("/*[NORROLIX_MAIN_]*/\nfil_id = 1\n", Files.readString(map));
	}

	@Test
	void rmanRecoverRepairDumpAndCheckOnTheSite() throws Exception {
		MppSiteConfig ep01 = site("EP01", "secret");
		save(ep01);
		backupOnSite(ep01, "F1");
		Path ini = Path.of(ep01.getIniPath()), log = tmp.resolve("EP01arch/a1.log"), map = tmp.resolve("dump.txt");
		BackupRestoreForm form = mppForm();
		refresh(form).setSelection(0);
		onOpen(MppRecoverDialog.class, d -> {
			Object page = ((List<?>) field(d, "sitePages")).get(0);
			set(page, "normalIniPathCombo", "");
			// The empty ini path is refused with the message at index 0 and the dialog switches to
			// tab 1. The second OK, with the path set, recovers, and dm.ctl then records state =
			// RECOVERED.
			call(d, "okPressed");
			assertEquals(1, ((TabFolder) field(d, "tabFolder")).getSelectionIndex());
			set(page, "normalIniPathCombo", ini);
			call(d, "okPressed");
		});
		click(form, "console.form.backupstore.button.recover");
		assertTrue(Files.readString(ini.resolveSibling("dm.ctl")).contains("state = RECOVERED"));

		// The log gains an incomplete second line, and repair cuts it back to the one complete
		// line.
		Files.writeString(log, "1001|INSERT|T1|x\n1002|DEL");
		onOpen(MppRepairDialog.class, d -> call(d, "okPressed"));
		click(form, "console.form.backuprestore.btn.archRepair");
		assertEquals("1001|INSERT|T1|x\n", Files.readString(log));

		// Dump writes the mapped file, which names SYSTEM.DBF's path.
		onOpen(MppDumpDialog.class, d -> {
			Object page = ((List<?>) field(d, "sitePages")).get(0);
			set(page, "iniPathCombo", ini);
			set(page, "mappedFileText", map);
			call(d, "okPressed");
		});
		click(form, "console.form.backuprestore.btn.dump");
		assertTrue(Files.readString(map).contains(ini.resolveSibling("SYSTEM.DBF").toString()));

		// A damaged file in the set makes the check report an error as the fifth message. The
		// action closes the check dialog itself after OK.
		Files.writeString(tmp.resolve("EP01/bak/F1/MAIN.DBF"), "damaged");
		onOpen(MppCheckDialog.class, d -> {
			call(d, "okPressed");
			d.close();
		});
		click(form, "console.form.backupRestorefrom.button.check");
		assertEquals(5, messages.size(), messages.toString());
		assertTrue(messages.get(0).contains(Messages.getMessage("console.dialog.recover.inipath.isempty")), messages.get(0));
		assertTrue(messages.get(4).contains(Messages.getMessage("console.dialog.check.error.check_error").trim()), messages.get(4));
	}

	@Test
	void serviceMainBacksUpOnTheSite() throws Exception {
		MppSiteConfig ep01 = site("EP01", "secret");
		Path set = tmp.resolve("mainset"), trace = tmp.resolve("trace.log");
		// main takes the site, tool folder, search folder, ini and trace file from these system
		// properties. They are cleared in finally so no later test sees them.
		String[][] settings = { { "mpp.ip", "127.0.0.1" }, { "mpp.user", "mpp" }, { "mpp.password", "secret" }, { "mpp.bin", BIN },
				{ "mpp.search", set.toString() }, { "mpp.ini", ep01.getIniPath() }, { "mpp.trace", trace.toString() } };
		for (String[] s : settings)
			System.setProperty(s[0], s[1]);
		try {
			BackupRestoreService.main(new String[0]);
		} finally {
			for (String[] s : settings)
				System.clearProperty(s[0]);
		}
		// The set lands in the search folder with its metadata file, and the trace records the
		// finished backup.
		assertTrue(Files.readString(set.resolve("backupset.meta")).contains("mpp_timestamp=1464142036014"));
		assertTrue(Files.readString(trace).contains("BACKUP DATABASE: done"));
	}
}
