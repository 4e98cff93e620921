/*
 * Shows a two-column item/value table of database system settings read through static ParaDLL
 * calls. The constructor stores three INI paths and calls init, which first passes those paths to
 * dll_sys_ini. It then reads version, page size, extent size, charset and three flags, and builds
 * eight rows. If dll_sys_ini returns -1 or throws, a warning or exception dialog is shown and no
 * rows are set. doRefresh reruns init and then refreshes the viewer.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.console.model.Row;
import com.norrolix.console.para.ParaDLL;
import com.norrolix.console.para.ParaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SystemInfoTableViewer extends ConsoleTableViewer {
	private String strINIPath = "";
	private String dcrIniPath = "";
	private String dfsIniPath = "";

	public SystemInfoTableViewer(Composite parent, String strINIPath, String dcrIniPath, String dfsIniPath) {
		super(parent, 68364);
		this.strINIPath = strINIPath;
		this.dcrIniPath = dcrIniPath;
		this.dfsIniPath = dfsIniPath;
		// init reads the three path fields, so it must run after they are assigned.
		init();
		// 设置帮助
		WorkbenchManager.setHelp(getTable(), "com.norrolix.console.SystemInfo");
	}

	/**
	 * 判断是否显示网格线
	 * 
	 * @return
	 */
	public boolean isLinesVisible() {
		return false;
	}

	/**
	 * 是否显示表头行首列
	 * 
	 * @return
	 */
	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * 数据项显示的内容
	 * 
	 * @param element
	 * @param columnIndex
	 * @return
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		Row row = (Row) element;
		// Rows built by init hold Strings in both columns, so toString returns the text unchanged.
		return row.getValue(columnIndex).toString();
	}

	/**
	 * 列显示位置 <br>
	 * SWT.LEFT:向左对齐 <br>
	 * SWT.CENTER:居中对齐 <br>
	 * SWT.RIGHT:向右对齐 <br>
	 * 
	 * @param columnIndex
	 * @return
	 */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * 列宽度
	 * 
	 * @param columnIndex
	 * @return
	 */
	protected int getColumnWidth(int columnIndex) {
		// Column 0 holds the item labels and column 1 the values; any other index falls back to
		// the superclass width.
		if (columnIndex == 1) {
			return 350;
		} else if (columnIndex == 0)
			return 150;
		return super.getColumnWidth(columnIndex);
	}

	/**
	 * 读取系统信息并设置表格数据
	 */
	private void init() {
		long dbVersion = 0;
		int page_size = 0;
		int extent_size = 0;
		int charset = 0;
		boolean isCaseSensitive = false;
		boolean isDecInt64Opt = false;
		boolean enablePolicy = false;
		String globalVersion = null;
		ParaData globalVersionBD = new ParaData();

		// strINIPath must not be null here. The other two paths may be null, in which case a null
		// array with length 0 is passed. Lengths are byte counts from getBytes with the platform
		// default charset, not character counts.
		byte[] inipath = strINIPath.getBytes();
		byte[] dcrIniPathBytes = dcrIniPath == null ? null : dcrIniPath.getBytes();
		int dcrIniPathByteLen = dcrIniPath == null ? 0 : dcrIniPathBytes.length;
		byte[] dfsIniPathBytes = dfsIniPath == null ? null : dfsIniPath.getBytes();
		int dfsIniPathByteLen = dfsIniPath == null ? 0 : dfsIniPathBytes.length;
		try {
			// Only -1 is treated as failure; any other return value goes on to read the settings.
			int lret = ParaDLL.dll_sys_ini(inipath, inipath.length, dcrIniPathBytes, dcrIniPathByteLen,
					dfsIniPathBytes, dfsIniPathByteLen);

			if (-1 == lret) {
				SimpleMessageDialog.openWarning(Display.getCurrent().getActiveShell(),
						Messages.getMessage("systeminfo.error.get"));
				return;
			}
		} catch (LinkageError e) {
			SimpleMessageDialog.openWarning(Display.getCurrent().getActiveShell(),
					Messages.getMessage("systeminfo.error.get"));
			return;
		} catch (Exception e) {
			ExceptionDialog.showCommonException(Display.getCurrent().getActiveShell(),
					Messages.getMessage("systeminfo.error.get"), e);
			return;
		}

		// These getters are reached only after dll_sys_ini returned something other than -1.
		dbVersion = ParaDLL.dll_get_db_version();
		ParaDLL.dll_get_global_version(globalVersionBD);
		// trim removes every leading and trailing char up to U+0020, so NUL padding in the filled
		// buffer is dropped as well.
		globalVersion = new String(globalVersionBD.getByteArray()).trim();
		page_size = ParaDLL.dll_get_page_size();
		extent_size = ParaDLL.dll_get_extent_size();
		charset = ParaDLL.dll_get_unicode_flag();// 字符集
		// Only a flag value of exactly 1 reads as true; 0 or any other value reads as false.
		isCaseSensitive = (ParaDLL.dll_get_case_sensitive_flag() == 1);
		isDecInt64Opt = (ParaDLL.dll_get_dec_int64_flag() == 1);
		enablePolicy = (ParaDLL.dll_get_enable_policy() == 1);
		// The eight rows are filled at fixed indices 0 to 7, so adding a row means growing this
		// array.
		Row[] rows = new Row[8];
		Row row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.dbversion"));
		row.setValue(1, String.valueOf(dbVersion));
		rows[0] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.sysversion"));
		row.setValue(1, globalVersion);
		rows[1] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.pagesize"));// "页面大小"
		// Page size is shown in whole kilobytes by integer division: 8192 gives "8K" and 1000
		// gives "0K".
		row.setValue(1, new StringBuilder(String.valueOf(page_size / 1024)).append("K").toString());
		rows[2] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.extentsize"));// "簇大小"
		// Extent size is a page count followed by the localized unit label, not a byte size.
		row.setValue(1, new StringBuilder(String.valueOf(extent_size)).append(Messages.getMessage("unit.page"))
				.toString());
		rows[3] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.casesentive"));// "大小写是否敏感"
		row.setValue(1, isCaseSensitive ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
		rows[4] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.charset"));// "字符集"
		// charset is used directly as an array index, so a value outside the array throws an
		// ArrayIndexOutOfBoundsException that is not caught here.
		row.setValue(1, Globals.CHARSET_NAME_ARR[charset]);
		rows[5] = row;

		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.enablePolicy"));
		row.setValue(1, enablePolicy ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
		rows[6] = row;
		row = new Row(2);
		row.setValue(0, Messages.getMessage("systeminfo.isDecInt64Opt"));
		row.setValue(1, isDecInt64Opt ? Messages.getMessage("bool.true") : Messages.getMessage("bool.false"));
		rows[7] = row;

		setElements(new String[] { Messages.getMessage("license.column.item"),
				Messages.getMessage("license.column.value") }, rows);
	}

	/**
	 * 表格刷新
	 */
	public void doRefresh() {
		// If init fails it returns before setElements, so the previous rows stay in place and
		// refresh redraws them.
		init();
		refresh();
	}
}
