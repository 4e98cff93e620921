/*
 * Each test writes one child ini file into the temporary folder and opens that file's page the way
 * the navigator builds it. It then edits cells with good and bad values, adds items and sections
 * through their dialogs, deletes some, saves, and compares the saved lines with the expected ones.
 * messages keeps every message text in order, while press and act return only the messages raised
 * by their own button. Each answer must be queued before the press that opens its dialog, because
 * the press blocks inside the dialog until the dialog is answered or cancelled. saveAndReadBack
 * also reopens the file on a second page and checks that it shows the same content.
 */
package com.norrolix.console.view.form;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.dialog.AddArchConfigDialog;
import com.norrolix.console.dialog.AddMailConfigDialog;
import com.norrolix.console.dialog.AddMppConfigDialog;
import com.norrolix.console.dialog.AddSQLLogIniConfigDialog;
import com.norrolix.console.dialog.AddTimerConfigDialog;
import com.norrolix.console.dialog.AddWatchConfigDialog;
import com.norrolix.console.dialog.BroAddrDialog;
import com.norrolix.tool.Globals;

/** C6-C13: each child ini page read, edited, items and sections added and deleted, saved, read back. */
class ChildIniPagesTest extends IniPageTestSupport {

	@Test
	void archPage() throws Exception {
		// The sections are out of name order (Z, A, M). The expected file after saving keeps the
		// file's order, Z, M, C, rather than sorting them.
		Path ini = file("dmarch.ini", "[ARCHIVE_Z]", "ARCH_TYPE = LOCAL", "ARCH_DEST = /arch1 # d",
				"ARCH_FILE_SIZE = 128", "[ARCHIVE_A]", "ARCH_TYPE = REALTIME", "ARCH_DEST = INST2",
				"[ARCHIVE_M]", "ARCH_TYPE = LOCAL", "ARCH_DEST = /arch2");
		ConfigFormForDMArchIni form = open(ConfigFormForDMArchIni.class, ini);
		// Column 1 holds the value, so [ARCHIVE_A]'s ARCH_DEST reads INST2 as written.
		assertEquals("INST2", form.getIniCfgTableViewer().getColumnText(row(form, "[ARCHIVE_A]", "ARCH_DEST"), 1));
		// 256 lies in the 64 to 2,048 range and raises no message, so messages ends with just the
		// two refusals from the next two edits.
		edit(form, row(form, "[ARCHIVE_Z]", "ARCH_FILE_SIZE"), 1, "256");
		edit(form, row(form, "[ARCHIVE_Z]", "ARCH_FILE_SIZE"), 1, "10");
		// A single space counts as empty.
		edit(form, row(form, "[ARCHIVE_Z]", "ARCH_DEST"), 1, " ");
		assertEquals(List.of("The value must be from 64 to 2,048.\n", "The value must not be empty.\n"), messages);

		// The first queued answer gives "[]", which the dialog refuses with "Enter the section
		// name.". answer then cancels that dialog, and the second answer waits for the dialog of
		// the next press.
		answer(AddArchConfigDialog.class, d -> name(d, "configNameText", "[]"));
		answer(AddArchConfigDialog.class, d -> {
			name(d, "configNameText", "[ARCHIVE_C]");
			tick(d, "destButton", "destText", "/arch3");
		});
		assertEquals(List.of("Enter the section name.\n"), press(form, "Add Section"));
		press(form, "Add Section");
		// With the [ARCHIVE_M] category row selected, this dialog adds ARCH_SPACE_LIMIT = 2048 to
		// that section, as the expected file shows.
		answer(AddArchConfigDialog.class, d -> tick(d, "spaceLimitButton", "spaceLimitText", "2048"));
		act(form, "Add Item...", row(form, "[ARCHIVE_M]", null));
		act(form, "Delete Item", row(form, "[ARCHIVE_Z]", "ARCH_FILE_SIZE"));
		// Selecting an item row is enough for Delete Section: the whole [ARCHIVE_A] section, not
		// just ARCH_DEST, is missing from the saved file.
		act(form, "Delete Section", row(form, "[ARCHIVE_A]", "ARCH_DEST"));
		// /arch2 is already [ARCHIVE_M]'s destination, so Save is refused and nothing is written
		// until the value becomes /arch4.
		edit(form, row(form, "[ARCHIVE_C]", "ARCH_DEST"), 1, "/arch2");
		assertEquals(List.of("Two archive sections have the same destination.\n"), press(form, "Save"));
		edit(form, row(form, "[ARCHIVE_C]", "ARCH_DEST"), 1, "/arch4");
		saveAndReadBack(form, ini);
		// [ARCHIVE_C] holds only ARCH_DEST because its dialog ticked nothing else, and [ARCHIVE_Z]
		// has lost ARCH_FILE_SIZE.
		assertEquals(List.of("[ARCHIVE_Z]", "ARCH_TYPE = LOCAL", "ARCH_DEST = /arch1", "[ARCHIVE_M]", "ARCH_TYPE = LOCAL",
				"ARCH_DEST = /arch2", "ARCH_SPACE_LIMIT = 2048", "[ARCHIVE_C]", "ARCH_DEST = /arch4"), plain(ini));
	}

	@Test
	void llogPage() throws Exception {
		// The data row separates its first two fields with two tabs and is still read as one row
		// of six columns. Under [LLOG_INFO], index 1 is the data row, as its column 1 reads
		// /llog1.
		Path ini = file("dmllog.ini", "[LLOG_INFO]", "#ID LLOG_PATH REP_FLAG REP_INSTNAME REP_TYPE REP_TIMER",
				"1\t\t/llog1\t1\tINST2\tSYNC\t0", "[LLOG_TAB_MAP]", "1 1001", "1 1002");
		ConfigFormForDMLlogIni form = open(ConfigFormForDMLlogIni.class, ini);
		ITreeNode info = rows(form, "[LLOG_INFO]")[1];
		assertEquals("/llog1", form.getIniCfgTableViewer().getColumnText(info, 1));
		// Columns follow the header: 0 ID, 1 path, 2 REP_FLAG, 3 REP_INSTNAME, 4 REP_TYPE and 5
		// REP_TIMER. ASYNC in column 4 is accepted, and the next two edits are refused.
		edit(form, info, 4, "ASYNC");
		edit(form, info, 3, "IN ST");
		edit(form, info, 0, "x");
		assertEquals(List.of("The value must not contain spaces.\n", "The value is not a valid number.\n"), messages);
		// The added row repeats ID 1, so the first Save stops on duplicate IDs. Once its ID is 2,
		// its path /llog1 still clashes until it is changed to /llog2.
		act(form, "Add Item", row(form, "[LLOG_INFO]", null));
		assertEquals(List.of("Each ID must be unique.\n"), press(form, "Save"));
		edit(form, rows(form, "[LLOG_INFO]")[2], 0, "2");
		edit(form, rows(form, "[LLOG_INFO]")[2], 1, "/llog1");
		assertEquals(List.of("Each logical log path must be unique.\n"), press(form, "Save"));
		edit(form, rows(form, "[LLOG_INFO]")[2], 1, "/llog2");
		// Given 1001 in column 1, the added mapping row repeats "1 1001", so the row is deleted
		// before the final save.
		act(form, "Add Item", row(form, "[LLOG_TAB_MAP]", null));
		edit(form, rows(form, "[LLOG_TAB_MAP]")[2], 1, "1001");
		assertEquals(List.of("Each table mapping must be unique.\n"), press(form, "Save"));
		act(form, "Delete Item", rows(form, "[LLOG_TAB_MAP]")[2]);
		saveAndReadBack(form, ini);
		// The added row's untouched columns are saved as 1, test, sync and the literal text null.
		assertEquals(List.of("[LLOG_INFO]", "#ID LLOG_PATH REP_FLAG REP_INSTNAME REP_TYPE REP_TIMER",
				"1 /llog1 1 INST2 ASYNC 0", "2 /llog2 1 test sync null", "[LLOG_TAB_MAP]", "1 1001", "1 1002"), plain(ini));
	}

	@Test
	void mailPage() throws Exception {
		Path ini = file("dmmal.ini", "[MAL_INST1]", "MAL_INST_NAME = INST1", "MAL_HOST = 10.0.0.1",
				"MAL_PORT = 5269", "MAL_INST_PORT = 5236");
		ConfigFormForDMMailIni form = open(ConfigFormForDMMailIni.class, ini);
		// 6000 is accepted. 10.0.0 has three dotted parts and is refused.
		edit(form, row(form, "[MAL_INST1]", "MAL_PORT"), 1, "6000");
		edit(form, row(form, "[MAL_INST1]", "MAL_HOST"), 1, "10.0.0");
		assertEquals(List.of("The IP address is not valid.\n"), messages);
		// 70000 is above 65,534 and gives the second message, so the saved file still shows
		// MAL_PORT = 6000.
		edit(form, row(form, "[MAL_INST1]", "MAL_PORT"), 1, "70000");
		assertEquals("The value must be from 1,024 to 65,534.\n", messages.get(1));
		// Add Global Item gets MAL_CHECK_INTERVAL = 60 and, from combo index 1, MAL_UTHR_FLAG = 1.
		// tick with null field names only checks the box.
		answer(AddMailConfigDialog.class, d -> {
			tick(d, "checkIntervalButton", null, null);
			((NumberTextViewer) field(d, "checkIntervalText")).getControl().setText("60");
			tick(d, "malUthrFlagButton", null, null);
			((Combo) field(d, "malUthrFlagCombo")).select(1);
		});
		press(form, "Add Global Item");
		answer(AddMailConfigDialog.class, d -> {
			name(d, "configNameText", "[MAL_INST2]");
			tick(d, "hostButton", "hostText", "10.0.0.300");
		});
		assertEquals(List.of("The IP address is not valid.\n"), press(form, "Add Section"));
		answer(AddMailConfigDialog.class, d -> {
			name(d, "configNameText", "[MAL_INST2]");
			tick(d, "instanceNameButton", "instanceNameText", "INST2");
			tick(d, "hostButton", "hostText", "10.0.0.2");
		});
		press(form, "Add Section");
		answer(AddMailConfigDialog.class, d -> tick(d, "instHostButton", "instHostText", "10.0.0.9"));
		act(form, "Add Item...", row(form, "[MAL_INST1]", null));
		act(form, "Delete Item", row(form, "[MAL_INST1]", "MAL_INST_PORT"));
		act(form, "Delete Global Item", row(form, "#Global", "MAL_CHECK_INTERVAL"));
		// Deleting MAL_CHECK_INTERVAL leaves MAL_UTHR_FLAG as the single #Global row.
		assertEquals(1, rows(form, "#Global").length);
		saveAndReadBack(form, ini);
		assertEquals(List.of("#Global", "MAL_UTHR_FLAG = 1", "[MAL_INST1]", "MAL_INST_NAME = INST1",
				"MAL_HOST = 10.0.0.1", "MAL_PORT = 6000", "MAL_INST_HOST = 10.0.0.9", "[MAL_INST2]",
				"MAL_INST_NAME = INST2", "MAL_HOST = 10.0.0.2"), plain(ini));
		act(form, "Delete Section", row(form, "[MAL_INST2]", null));
		saveAndReadBack(form, ini);
		// The raw file is read here, so the section name must be gone from every part of the text,
		// not only from the plain lines.
		assertFalse(Files.readString(ini).contains("MAL_INST2"));
	}

	@Test
	void repPage() throws Exception {
		// [REP_SLAVE_INFO]'s first data row uses double tabs and its second uses a single space,
		// yet both read as two columns.
		Path ini = file("dmrep.ini", "[REP_RPS_INST_NAME]", "RPS1", "[REP_MASTER_INFO]", "#REP_ID", "1",
				"[REP_SLAVE_INFO]", "#REP_ID MASTER_INSTNAME", "2\t\tINST1", "3 INST3", "[REP_SLAVE_SRC_COL_INFO]",
				"1 2 3 4 5 6");
		ConfigFormForDMRepIni form = open(ConfigFormForDMRepIni.class, ini);
		// Sections with a # header line show it as child 0, so [1] is the first data row, here 2
		// and INST1.
		assertEquals("INST1", form.getIniCfgTableViewer().getColumnText(rows(form, "[REP_SLAVE_INFO]")[1], 1));
		edit(form, rows(form, "[REP_SLAVE_INFO]")[1], 1, "INST2");
		// INST2 replaces INST1 without a message. "x" is refused as an ID and gives the only
		// message.
		edit(form, rows(form, "[REP_MASTER_INFO]")[1], 0, "x");
		// [REP_MASTER_INFO] rows carry only REP_ID, so their column 1 cannot be edited.
		assertFalse(form.getIniCfgTableViewer().canModify(rows(form, "[REP_MASTER_INFO]")[1], 1));
		assertEquals(List.of("The value is not a valid number.\n"), messages);
		// [REP_RPS_INST_NAME] already holds RPS1, so Add Item there returns a message instead of
		// adding a row.
		assertEquals(List.of("This section holds only one instance name.\n"),
				act(form, "Add Item", row(form, "[REP_RPS_INST_NAME]", null)));
		// The added master row repeats ID 1 until it becomes 4.
		act(form, "Add Item", row(form, "[REP_MASTER_INFO]", null));
		assertEquals(List.of("Each master ID must be unique.\n"), press(form, "Save"));
		edit(form, rows(form, "[REP_MASTER_INFO]")[2], 0, "4");
		// [REP_SLAVE_SRC_COL_INFO] has no header line, so [0] is the original row and [1] the
		// added copy. Setting its third field to 9 ends the duplicate.
		act(form, "Add Item", row(form, "[REP_SLAVE_SRC_COL_INFO]", null));
		assertEquals(List.of("Each slave column mapping must be unique.\n"), press(form, "Save"));
		edit(form, rows(form, "[REP_SLAVE_SRC_COL_INFO]")[1], 2, "9");
		// Index 2 is the "3 INST3" row, which the saved file no longer has.
		act(form, "Delete Item", rows(form, "[REP_SLAVE_INFO]")[2]);
		saveAndReadBack(form, ini);
		assertEquals(List.of("[REP_RPS_INST_NAME]", "RPS1", "[REP_MASTER_INFO]", "#REP_ID", "1", "4",
				"[REP_SLAVE_INFO]", "#REP_ID MASTER_INSTNAME", "2 INST2", "[REP_SLAVE_SRC_COL_INFO]", "1 2 3 4 5 6",
				"1 2 9 4 5 6"), plain(ini));
	}

	@Test
	void repPageEmptySectionAndSplitIds() throws Exception {
		// The two mapping rows would read the same if their fields were joined without a separator
		// (1 then 23, and 12 then 3, both start 123). The save still succeeds and keeps both, and
		// the empty [REP_RPS_INST_NAME] survives.
		Path ini = file("dmrep.ini", "[REP_RPS_INST_NAME]", "[REP_MASTER_INFO]", "#REP_ID", "1",
				"[REP_SLAVE_SRC_COL_INFO]", "1 23 4 5 6 7", "12 3 4 5 6 7");
		ConfigFormForDMRepIni form = open(ConfigFormForDMRepIni.class, ini);
		saveAndReadBack(form, ini);
		assertEquals(List.of("[REP_RPS_INST_NAME]", "[REP_MASTER_INFO]", "#REP_ID", "1", "[REP_SLAVE_SRC_COL_INFO]",
				"1 23 4 5 6 7", "12 3 4 5 6 7"), plain(ini));
	}

	@Test
	void mailPageItemsBeforeGlobal() throws Exception {
		// MAL_CHECK_INTERVAL sits above #Global. After saving it is written under #Global, ahead
		// of MAL_UTHR_FLAG.
		Path ini = file("dmmal.ini", "MAL_CHECK_INTERVAL = 30", "#Global", "MAL_UTHR_FLAG = 1", "[MAL_INST1]",
				"MAL_INST_NAME = INST1");
		ConfigFormForDMMailIni form = open(ConfigFormForDMMailIni.class, ini);
		saveAndReadBack(form, ini);
		assertEquals(List.of("#Global", "MAL_CHECK_INTERVAL = 30", "MAL_UTHR_FLAG = 1", "[MAL_INST1]",
				"MAL_INST_NAME = INST1"), plain(ini));
	}

	@Test
	void archPageKeyBeforeSection() throws Exception {
		// ARCH_TYPE comes before any section and is missing from the saved file.
		Path ini = file("dmarch.ini", "ARCH_TYPE = LOCAL", "[ARCHIVE_A]", "ARCH_DEST = /a");
		ConfigFormForDMArchIni form = open(ConfigFormForDMArchIni.class, ini);
		saveAndReadBack(form, ini);
		assertEquals(List.of("[ARCHIVE_A]", "ARCH_DEST = /a"), plain(ini));
	}

	@Test
	void timerPage() throws Exception {
		Path ini = file("dmtimer.ini", "[TIMER1]", "IS_VALID = 1", "TYPE = 2", "START_TIME = 08:00:00",
				"END_TIME = 18:00:00", "DURING_START_DATE = 2024-01-01", "DURING_END_DATE = 2024-12-31",
				"[TIMER0]", "IS_VALID = 0", "TYPE = 1");
		ConfigFormForDMTimerIni form = open(ConfigFormForDMTimerIni.class, ini);
		// 09:00:00 is before the 18:00:00 end and is accepted. 19:00:00 is after it and is
		// refused.
		edit(form, row(form, "[TIMER1]", "START_TIME"), 1, "09:00:00");
		edit(form, row(form, "[TIMER1]", "START_TIME"), 1, "19:00:00");
		// 2023-06-01 falls before the 2024-01-01 start date.
		edit(form, row(form, "[TIMER1]", "DURING_END_DATE"), 1, "2023-06-01");
		assertEquals(List.of("The start time must be before the end time.\n",
				"The end date must be after the start date.\n"), messages);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// An empty answer leaves the timer name blank, so Add Section is refused and the dialog is
		// cancelled.
		answer(AddTimerConfigDialog.class, d -> {});
		answer(AddTimerConfigDialog.class, d -> {
			// The once date 2030-05-06 and time 10:20:30 give [TIMER2] with TYPE = 1,
			// DURING_START_DATE and START_TIME in the expected file.
			name(d, "timerNameText", "[TIMER2]");
			((DateChooserCombo) field(d, "onceDateCombo")).setValue(day.parse("2030-05-06"));
			SWTTimeChooser.TimeEditor t = ((SWTTimeChooser) field(d, "onceTimeCombo")).getTimeEditor();
			t.setHour(10);
			t.setMinute(20);
			t.setSecond(30);
		});
		assertEquals(List.of("Enter the timer name.\n"), press(form, "Add Section"));
		press(form, "Add Section");
		// This dialog, opened through Add Item... on [TIMER1], checks week rows 1 and 5 and sets
		// 2030-01-01 to 2030-12-31 at 14:02:00. The expected [TIMER1] has no END_TIME and lists
		// its keys in a new order, so the section holds the keys this dialog wrote.
		answer(AddTimerConfigDialog.class, d -> {
			((Combo) field(d, "scheduleTypeCombo")).select(1);
			((Combo) field(d, "frequencyTypeCombo")).select(1);
			CommonTableViewer week = (CommonTableViewer) field(d, "weeklyWeekTableViewer");
			week.setChecked(week.getItem(1), true);
			week.setChecked(week.getItem(5), true);
			((DateChooserCombo) field(d, "durationStartDateCombo")).setValue(day.parse("2030-01-01"));
			((Button) field(d, "durationNoEndDateRadioButton")).setSelection(false);
			((Button) field(d, "durationEndDateRadioButton")).setSelection(true);
			((DateChooserCombo) field(d, "durationEndDateCombo")).setValue(day.parse("2030-12-31"));
			SWTTimeChooser.TimeEditor t = ((SWTTimeChooser) field(d, "dailyFrequencyOnceTimeCombo")).getTimeEditor();
			t.setHour(14);
			t.setMinute(2);
			t.setSecond(0);
		});
		act(form, "Add Item...", row(form, "[TIMER1]", null));
		// IS_VALID is deleted after the dialog ran, so the saved [TIMER1] lacks it.
		act(form, "Delete Item", row(form, "[TIMER1]", "IS_VALID"));
		act(form, "Delete Section", row(form, "[TIMER0]", null));
		saveAndReadBack(form, ini);
		assertEquals(List.of("[TIMER1]", "DURING_START_DATE = 2030-01-01", "DURING_END_DATE = 2030-12-31",
				"NO_END_DATE_FLAG = 0", "FREQ_MINUTE_INTERVAL = 0", "START_TIME = 14:02:00", "TYPE = 3",
				"FREQ_MONTH_WEEK_INTERVAL = 1", "FREQ_SUB_INTERVAL = 34",
				"[TIMER2]", "IS_VALID = 1", "TYPE = 1", "DURING_START_DATE = 2030-05-06", "START_TIME = 10:20:30"),
				plain(ini));
	}

	@Test
	void watchPage() throws Exception {
		Path ini = file("dmwatch.ini", "[GRP1]", "DW_MODE = 0", "DW_UDP_PORT = 5243", "INST_NAME = INST1",
				"[GRP0]", "DW_MODE = 1");
		ConfigFormForDMWatchIni form = open(ConfigFormForDMWatchIni.class, ini);
		// 6000 is kept. 80 is below 1,024 and is refused.
		edit(form, row(form, "[GRP1]", "DW_UDP_PORT"), 1, "6000");
		edit(form, row(form, "[GRP1]", "DW_UDP_PORT"), 1, "80");
		// Column 0 of a category row is the section name, which needs its brackets.
		edit(form, row(form, "[GRP1]", null), 0, "GRP9");
		assertEquals(List.of("The value must be from 1,024 to 65,534.\n",
				"The section name must be written as [NAME].\n"), messages);
		edit(form, row(form, "[GRP1]", null), 0, "[GRP9]");
		// The renamed category stays expanded in the tree.
		assertTrue(form.getIniCfgTableViewer().getProxy().getExpandedState(row(form, "[GRP9]", null)));
		// The rename to the existing [GRP0] is not applied and adds no message, since the next
		// message is index 2. [GRP0] still shows its own DW_MODE 1, and [GRP9] is used again
		// below.
		edit(form, row(form, "[GRP9]", null), 0, "[GRP0]");
		assertEquals("1", form.getIniCfgTableViewer().getColumnText(row(form, "[GRP0]", "DW_MODE"), 1));
		answer(AddWatchConfigDialog.class, d -> {
			name(d, "configNameText", "[GRP2]");
			tick(d, "dwBroAddrButton", null, null);
			answer(BroAddrDialog.class, b -> {
				name(b, "localIPText", "192.168.1.10");
				name(b, "maskText", "255.255.300.0");
			});
			answer(BroAddrDialog.class, b -> {
				name(b, "localIPText", "192.168.1.10");
				name(b, "maskText", "255.255.240.0");
			});
			Button compute = (Button) field(d, "computerButton");
			compute.notifyListeners(SWT.Selection, new Event());
			compute.notifyListeners(SWT.Selection, new Event());
		});
		press(form, "Add Section");
		assertEquals("The subnet mask is not valid.\n", messages.get(2));
		// Add Item on [GRP9] takes INST_UDP_PORT = 5244 from this dialog.
		answer(AddWatchConfigDialog.class, d -> tick(d, "instUdpPortButton", "instUdpPortText", "5244"));
		act(form, "Add Item", row(form, "[GRP9]", null));
		act(form, "Delete Item", row(form, "[GRP9]", "DW_MODE"));
		act(form, "Delete Section", row(form, "[GRP0]", null));
		saveAndReadBack(form, ini);
		// [GRP9] keeps INST_NAME and the 6000 port but has lost DW_MODE, and [GRP0] is gone.
		assertEquals(List.of("[GRP9]", "DW_UDP_PORT = 6000", "INST_NAME = INST1", "INST_UDP_PORT = 5244", "[GRP2]",
				"DW_BRO_ADDR = 192.168.15.255"), plain(ini));
		// With a directory in the file's place, the next save fails with an error message.
		Files.delete(ini);
		Files.createDirectory(ini);
		edit(form, row(form, "[GRP2]", "DW_BRO_ADDR"), 1, "192.168.15.254");
		assertTrue(press(form, "Save").get(0).startsWith("Could not save the configuration."));
	}

	@Test
	void mppPage() throws Exception {
		Path ini = file("dmmpp.ini", "#Global", "MPP_2PC_FLAG = 1", "[SERVICE_NAME_1]", "MPP_INST_NAME = INST1",
				"MPP_SEQ_NO = 0");
		ConfigFormForDMMppIni form = open(ConfigFormForDMMppIni.class, ini);
		// 5000 is above 1,023, so MPP_SEQ_NO keeps 0 until it is deleted below.
		edit(form, row(form, "[SERVICE_NAME_1]", "MPP_SEQ_NO"), 1, "5000");
		assertEquals(List.of("The value must be from 0 to 1,023.\n"), messages);
		// The deleted MPP_2PC_FLAG comes back through Add Global Item, where combo index 0 gives
		// the value 0.
		act(form, "Delete Global Item", row(form, "#Global", "MPP_2PC_FLAG"));
		answer(AddMppConfigDialog.class, d -> {
			tick(d, "mpp2pcFlagButton", null, null);
			((Combo) field(d, "mpp2pcFlagCombo")).select(0);
		});
		press(form, "Add Global Item");
		answer(AddMppConfigDialog.class, d -> {
			name(d, "configNameText", "[SERVICE_NAME_2]");
			// An empty text checks mppInstNameButton but gives no instance name, so Add Section is
			// refused.
			tick(d, "mppInstNameButton", "mppInstNameText", "");
		});
		assertEquals(List.of("Enter the instance name.\n"), press(form, "Add Section"));
		answer(AddMppConfigDialog.class, d -> {
			name(d, "configNameText", "[SERVICE_NAME_2]");
			tick(d, "mppInstNameButton", "mppInstNameText", "INST2");
		});
		press(form, "Add Section");
		// MPP_SEQ_NO moves from [SERVICE_NAME_1] to [SERVICE_NAME_2] with the value 3.
		act(form, "Delete Item", row(form, "[SERVICE_NAME_1]", "MPP_SEQ_NO"));
		answer(AddMppConfigDialog.class, d -> {
			tick(d, "mppSeqNoButton", null, null);
			((NumberTextViewer) field(d, "mppSeqNoText")).getControl().setText("3");
		});
		act(form, "Add Item...", row(form, "[SERVICE_NAME_2]", null));
		edit(form, row(form, "[SERVICE_NAME_1]", "MPP_INST_NAME"), 1, "INSTA");
		saveAndReadBack(form, ini);
		assertEquals(List.of("#Global", "MPP_2PC_FLAG = 0", "[SERVICE_NAME_1]", "MPP_INST_NAME = INSTA",
				"[SERVICE_NAME_2]", "MPP_INST_NAME = INST2", "MPP_SEQ_NO = 3"), plain(ini));

		// dmctlcvt is linked into DM_HOME/bin before Convert to Control File is pressed.
		Path bin = Files.createDirectories(Paths.get(Globals.DM_HOME, "bin"));
		Files.createSymbolicLink(bin.resolve("dmctlcvt"), Paths.get("../stubs/bin/dmctlcvt").toAbsolutePath());
		Path ctl = ini.resolveSibling("dmmpp.ctl");
		// The control file is dmmpp.ctl beside the ini, and its lines carry no spaces around "=".
		assertEquals(List.of("The control file " + ctl + " was written.\n"), press(form, "Convert to Control File"));
		assertTrue(Files.readAllLines(ctl).containsAll(List.of("[SERVICE_NAME_2]", "MPP_INST_NAME=INST2")));
		// Once the ini is deleted, the conversion fails with a message.
		Files.delete(ini);
		assertTrue(press(form, "Convert to Control File").get(0).startsWith("Could not convert"));
	}

	@Test
	void sqlLogPage() throws Exception {
		// BUF_TOTAL_SIZE and BUF_SIZE come before any section and show under #Global. SLOG_ALL
		// goes to the page's three-argument constructor.
		Path ini = file("sqllog.ini", "BUF_TOTAL_SIZE = 10240", "BUF_SIZE = 1024", "[SLOG_ALL]",
				"FILE_PATH = /log", "SWITCH_MODE = 2");
		ConfigFormForSQLLogIni form = open(ConfigFormForSQLLogIni.class, ini, "SLOG_ALL");
		edit(form, row(form, "#Global", "BUF_SIZE"), 1, "2048");
		// 2048 is kept. 10 is below 50 and is refused.
		edit(form, row(form, "#Global", "BUF_SIZE"), 1, "10");
		assertEquals(List.of("The value must be from 50 to 409,600.\n"), messages);
		// No answer is queued here. With #Global and [SLOG_ALL] both present, the message comes
		// straight back.
		assertEquals(List.of("Every section already exists.\n"), press(form, "Add Section"));
		act(form, "Delete Section", row(form, "[SLOG_ALL]", null));
		// With [SLOG_ALL] deleted, the name combo shows it. FILE_NUM 5000 is refused, and 8 is
		// accepted on the next press.
		answer(AddSQLLogIniConfigDialog.class, d -> {
			assertEquals("[SLOG_ALL]", ((Combo) field(d, "configNameCombo")).getText());
			tick(d, "fileNumButton", "fileNumText", "5000");
		});
		assertEquals(List.of("The value of FILE_NUM must be from 0 to 1,024.\n"), press(form, "Add Section"));
		answer(AddSQLLogIniConfigDialog.class, d -> tick(d, "fileNumButton", "fileNumText", "8"));
		press(form, "Add Section");
		// USERS = SYSDBA is added to [SLOG_ALL], and FILE_NUM is then deleted, so USERS is left
		// alone there.
		answer(AddSQLLogIniConfigDialog.class, d -> tick(d, "usersButton", "usersText", "SYSDBA"));
		act(form, "Add Item", row(form, "[SLOG_ALL]", null));
		act(form, "Delete Item", row(form, "[SLOG_ALL]", "FILE_NUM"));
		// Deleting #Global drops BUF_TOTAL_SIZE and BUF_SIZE. Adding it again brings back only
		// BUF_KEEP_CNT = 100.
		act(form, "Delete Section", row(form, "#Global", null));
		answer(AddSQLLogIniConfigDialog.class, d -> {
			assertEquals("#Global", ((Combo) field(d, "configNameCombo")).getText());
			tick(d, "bufKeepCntButton", "bufKeepCntText", "100");
		});
		press(form, "Add Section");
		saveAndReadBack(form, ini, "SLOG_ALL");
		assertEquals(List.of("#Global", "BUF_KEEP_CNT = 100", "[SLOG_ALL]", "USERS = SYSDBA"), plain(ini));
		// Once [SLOG_ALL] is deleted and saved, only #Global is left.
		act(form, "Delete Section", row(form, "[SLOG_ALL]", null));
		saveAndReadBack(form, ini, "SLOG_ALL");
		assertEquals(List.of("#Global", "BUF_KEEP_CNT = 100"), plain(ini));
	}
}
