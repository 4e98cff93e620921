/*
 * Shows the contents of a licence key file as a two-column table of localized item labels and
 * values. The constructor stores the key path, builds the two columns, then loads the file through
 * LicReadDll into a LicData and turns its fields into Row objects. The path must be set before
 * that load, because initdata reads it. createRows picks one of two row layouts from the first
 * character of the licence version. Both layouts decode byte fields into trimmed strings and map
 * coded values to localized labels. A context-menu refresh action and doRefresh both repeat the
 * load and replace the table's rows.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.lic.LicData;
import com.norrolix.console.lic.LicReadDll;
import com.norrolix.console.model.Row;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.util.LicUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Single-selection table whose elements are Row objects, each holding the item label in column 0
 * and its value text in column 1.
 */
public class LicenceInfoTableViewer extends ConsoleTableViewer
{
	private MenuManager tableMenuManager;

	/**
	 * Checked by setupTable before the first load; the refresh paths call initdata without
	 * checking it.
	 */
	private boolean dataInitiated;
	/**
	 * Holds the fields read from the key file; it is replaced by a new instance on each load.
	 */
	private LicData licData;
	/**
	 * Key file path given to the constructor; when it is null or empty nothing is read and the
	 * rows come from a freshly constructed LicData.
	 */
	private String dmkeyFilePath = null;

	public LicenceInfoTableViewer(Composite parent, String strKeyPath)
	{
		super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		dmkeyFilePath = strKeyPath;
		// Column headers are set first with no rows, so the table has its two columns before
		// setupTable fills them.
		setElements(new String[] { Messages.getMessage("license.column.item"), Messages.getMessage("license.column.value") }, new Object[0]);
		setupTable();
		initialPopMenu();
		// Links the table to a help context id.
		WorkbenchManager.setHelp(getTable(),"com.norrolix.console.LicenceInfo");
	}

	@Override
	public boolean isRowHeaderVisible()
	{
		return false;
	}

	private void setupTable()
	{
		if (!dataInitiated)
			initdata();

		// The rows are built from licData, so this step must follow initdata.
		Row[] rows = createRows();
		setElements(rows);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex)
	{
		// Elements are Row objects, and the cell text is the toString of the value stored at that
		// column.
		return ((Row) element).getValue(columnIndex).toString();
	}

	private void initdata()
	{
		// A new LicData on every call, so values from an earlier read do not carry over into this
		// one.
		licData = new LicData();
		// With no path the native read is skipped and the newly constructed LicData is used as it
		// is.
		if(StringUtil.isNotEmpty(dmkeyFilePath))
			LicReadDll.getLicInfo(dmkeyFilePath, licData);
	}

	private Row[] createRows()
	{
		// licver100 marks the legacy layout that leaves out the CPU, activation-deadline,
		// hardware-ID and activated rows; for example, a version of "1.00" has '1', '0' and '0' at
		// indexes 0, 2 and 3 and sets it, while "1.01" or "2.00" does not.
		boolean licver100 = false;
		// 版本3及以上使用新格式
		if (new String(licData.getLic_version()).toCharArray()[0] >= '3')
		{
			// The first version character is compared as a char, so versions such as "3.0" or
			// "4.1" take the newer layout and "2.01" falls through to the legacy rows below.
			return createRowsLicver300();
		}
		// 老版本文件兼容
		if (licData.getLic_version()[0] == '1' && licData.getLic_version()[2] == '0' && licData.getLic_version()[3] == '0')
			licver100 = true;
		List<Row> rows = new ArrayList<Row>();
		Row row = new Row(2);
		// 获取license文件版本
		row.setValue(0, Messages.getMessage("license.property.LICENSE_VER"));
		// Byte fields are decoded with the platform default charset; trim strips spaces, NULs and
		// other control characters at both ends.
		row.setValue(1, new String(licData.getLic_version()).trim());
		rows.add(row);

		// 获取license文件的系列编号
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERIES_NO"));
		row.setValue(1, new String(licData.getSeries_no()).trim());
		rows.add(row);

		// 获取服务器版本号
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_VER"));
		row.setValue(1, new String(licData.getServer_ver()).trim());
		rows.add(row);

		// 获取授权的客户
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.AUTHORIZED_CUSTOMER"));
		// Customer name bytes are decoded as GBK rather than with the default charset.
		row.setValue(1, new String(licData.getAuthorized_customer(), Charset.forName("GBK")).trim());
		rows.add(row);

		// 授权的最大用户数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.AUTHORIZED_USER_NUMBER"));
		// Only the first byte is tested; a value whose first byte is '0' is shown as the literal
		// "0", and any other value is shown as its trimmed text.
		if (licData.getAuthorized_user_number()[0] == '0')
			row.setValue(1, "0");
		else
			row.setValue(1, new String(licData.getAuthorized_user_number()).trim());
		rows.add(row);

		// 数据库服务器产品系列
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_SERIES"));
		// The series text comes from LicUtil, which is given the whole LicData rather than one
		// field.
		row.setValue(1, LicUtil.tranServerSeries(licData, false));
		rows.add(row);

		// 数据库服务器类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_TYPE"));
		row.setValue(1, LicUtil.tranServerType(licData.getServer_type()));
		rows.add(row);

		// 获取license文件的到期日
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.EXPIRY_DATE"));
		String date = new String(licData.getExpiry_date()).trim();
		// A date beginning with "0000-00-00" is shown as the unlimited label; any other date text
		// is shown unchanged.
		if (date.startsWith("0000-00-00"))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, date);
		rows.add(row);

		// 获取最大并发用户数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.CONCURRENCY_USER_NUMBER"));
		// Same first-byte test as the user number, but here a leading '0' gives the unlimited
		// label instead of "0".
		if (licData.getConcurrency_user_number()[0] == '0')
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, new String(licData.getConcurrency_user_number()).trim());
		rows.add(row);

		// These four rows are added only for versions that are not the legacy one.
		if (licver100 == false)
		{
			// 最大CPU个数
			row = new Row(2);
			row.setValue(0, Messages.getMessage("license.property.MAX_CPU_NUM"));
			row.setValue(1, new String(licData.getMax_cpu_num()).trim());
			rows.add(row);
			// 激活截止日期
			row = new Row(2);
			row.setValue(0, Messages.getMessage("license.property.NOACTIVE_DEADLINE"));
			row.setValue(1, new String(licData.getNoactive_deadline()).trim());
			rows.add(row);
			
			// 硬件ID
			row = new Row(2);
			row.setValue(0, Messages.getMessage("license.property.HARDWARE_ID"));
			row.setValue(1, new String(licData.getHardware_id()).trim());
			rows.add(row);
			
			// 激活标记
			row = new Row(2);
			row.setValue(0, Messages.getMessage("license.property.ACTIVE"));
			// The activated flag is rendered as localized true or false text.
			row.setValue(1, licData.is_activated()?Messages.getMessage("bool.true"):Messages.getMessage("bool.false"));
			rows.add(row);
		}

		return rows.toArray(new Row[0]);
	}

	/**
	 * Newer layout with more rows, where numeric limits of "0" become the unlimited label and
	 * coded fields become localized labels.
	 */
	private Row[] createRowsLicver300()
	{
		List<Row> rows = new ArrayList<Row>();
		Row row = new Row(2);
		// 获取license文件版本
		row.setValue(0, Messages.getMessage("license.property.LICENSE_VER"));
		row.setValue(1, new String(licData.getLic_version()).trim());
		rows.add(row);

		// 获取license文件的系列编号
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERIES_NO"));
		row.setValue(1, new String(licData.getSeries_no()).trim());
		rows.add(row);

		// 获取授权码
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.CHECK_CODE"));
		row.setValue(1, new String(licData.getCheck_code()).trim());
		rows.add(row);

		// 当前授权的版本
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.PRODUCT_TYPE"));
		row.setValue(1, new String(licData.getProduct_type()).trim());
		rows.add(row);

		// 数据库服务器产品系列
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_SERIES"));
		row.setValue(1, LicUtil.tranServerSeries(licData, false));
		rows.add(row);

		// 数据库服务器类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_TYPE"));
		row.setValue(1, LicUtil.tranServerType(licData.getServer_type()));
		rows.add(row);

		// 服务器版本号
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.SERVER_VER"));
		row.setValue(1, new String(licData.getServer_ver()).trim());
		rows.add(row);

		// 获取license文件的到期日
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.EXPIRY_DATE"));
		String date = new String(licData.getExpiry_date()).trim();
		if (date.startsWith("0000-00-00"))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, date);
		rows.add(row);

		// 授权的客户
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.AUTHORIZED_CUSTOMER"));
		row.setValue(1, new String(licData.getAuthorized_customer(), Charset.forName("GBK")).trim());
		rows.add(row);
		
		// 客户项目
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.AUTHORIZED_PROJECT"));
		row.setValue(1, new String(licData.getAuthorized_project(),Charset.forName("GBK")).trim());
		rows.add(row);

		// 授权的客户机CPU类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.CPU_TYPE"));
		// The trimmed CPU code "01" to "08" selects the label key license.cpu.type.-1 to -8; for
		// example "03" gives license.cpu.type.-3, and any other code, including an empty one,
		// gives the other label.
		if ("01".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-1"));
		else if ("02".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-2"));
		else if ("03".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-3"));
		else if ("04".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-4"));
		else if ("05".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-5"));
		else if ("06".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-6"));
		else if ("07".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-7"));
		else if ("08".equals(new String(licData.getCpu_type()).trim()))
			row.setValue(1, Messages.getMessage("license.cpu.type.-8"));
		else
		    row.setValue(1, Messages.getMessage("license.cpu.type.other"));
		rows.add(row);

		// 授权的客户机操作系统类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.OS_TYPE"));
		// OS codes follow the same scheme with "01" to "07"; anything else gives the other label.
		if ("01".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-1"));
		else if ("02".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-2"));
		else if ("03".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-3"));
		else if ("04".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-4"));
		else if ("05".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-5"));
		else if ("06".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-6"));
		else if ("07".equals(new String(licData.getOs_type()).trim()))
			row.setValue(1, Messages.getMessage("license.os.type.-7"));
		else
		    row.setValue(1, Messages.getMessage("license.os.type.other"));
		rows.add(row);

		// 授权的最大用户数
		row = new Row(2);
		
		row.setValue(0, Messages.getMessage("license.property.AUTHORIZED_USER_NUMBER"));
		// Unlike the legacy layout, the whole trimmed value is compared, so only exactly "0" means
		// unlimited and "05" is shown as "05".
		if ("0".equals(new String(licData.getAuthorized_user_number()).trim()))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, new String(licData.getAuthorized_user_number()).trim());
		rows.add(row);

		// 获取最大并发用户数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.CONCURRENCY_USER_NUMBER"));
		if ("0".equals(new String(licData.getConcurrency_user_number()).trim()))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, new String(licData.getConcurrency_user_number()).trim());
		rows.add(row);

		// 最大CPU个数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.MAX_CPU_NUM"));
		if ("0".equals(new String(licData.getMax_cpu_num()).trim()))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, new String(licData.getMax_cpu_num()).trim());
		rows.add(row);

		// 最大核数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.MAX_CORE_NUM"));
		if ("0".equals(new String(licData.getMax_core_num()).trim()))
			row.setValue(1, Messages.getMessage("license.authorized.unlimited"));
		else
			row.setValue(1, new String(licData.getMax_core_num()).trim());
		rows.add(row);

		// 激活截止日期
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.NOACTIVE_DEADLINE"));
		row.setValue(1, new String(licData.getNoactive_deadline()).trim());
		rows.add(row);

		// 硬件类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.HARDWARE_TYPE"));
		// Hardware type codes "1" to "3" map to labels and are compared case-insensitively; any
		// other value leaves the cell blank.
		String hardwareType = StringUtil.trimToEmpty(new String(licData.getHardware_type()));
		if(hardwareType.equalsIgnoreCase("1"))
			row.setValue(1, Messages.getMessage("license.hardware.type.-1"));
		else if(hardwareType.equalsIgnoreCase("2"))
			row.setValue(1, Messages.getMessage("license.hardware.type.-2"));
		else if(hardwareType.equalsIgnoreCase("3"))
			row.setValue(1, Messages.getMessage("license.hardware.type.-3"));
		else
			row.setValue(1, "");
		rows.add(row);
		
		// 硬件ID
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.HARDWARE_ID"));
		row.setValue(1, new String(licData.getHardware_id()).trim());
		rows.add(row);

		// 最大数据源个数
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.MAX_DATA_SRC_NUM"));
		row.setValue(1, new String(licData.getMax_data_src_num()).trim());
		rows.add(row);

		// 集群类型
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.CLUSTER_TYPE"));
		// The trimmed cluster type needs at least four flag characters, and positions 0 to 3 stand
		// for the dw, mpp, rw and rac labels. Each '1' appends its label, with ", " between
		// labels, so "0110" gives the mpp label followed by the rw label.
		char[] clusterType = new String(licData.getCluster_type()).trim().toCharArray();
		String val = "";
		if ((int) clusterType[0] == '1')
		{
			if (StringUtil.isNotEmpty(val))
				val += ", ";
			val += Messages.getMessage("license.cluster.type.dw");
		}
		if ((int) clusterType[1] == '1')
		{
			if (StringUtil.isNotEmpty(val))
				val += ", ";
			val += Messages.getMessage("license.cluster.type.mpp");
		}
		if ((int) clusterType[2] == '1')
		{
			if (StringUtil.isNotEmpty(val))
				val += ", ";
			val += Messages.getMessage("license.cluster.type.rw");
		}
		if ((int) clusterType[3] == '1')
		{
			if (StringUtil.isNotEmpty(val))
				val += ", ";
			val += Messages.getMessage("license.cluster.type.rac");
		}
		row.setValue(1, val);
		rows.add(row);
		
		// 生成时间
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.DATE"));
		row.setValue(1, new String(licData.getDate()).trim());
		rows.add(row);
		
		// 激活标记
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.ACTIVE"));
		row.setValue(1, licData.is_activated()?Messages.getMessage("bool.true"):Messages.getMessage("bool.false"));
		rows.add(row);
		
		// 服务器系列名
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.server_series_name"));
		// The server series name is decoded as GBK and is not trimmed; the two limits below use
		// the default charset and are not trimmed either.
		row.setValue(1, new String(licData.getSsn(),Charset.forName("GBK")));
		rows.add(row);
		
		// 单表记录数限制
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.table_record_number_limit"));
		row.setValue(1, new String(licData.getTnl()));
		rows.add(row);
		
		// 总空间限制
		row = new Row(2);
		row.setValue(0, Messages.getMessage("license.property.total_space_limit"));
		row.setValue(1, new String(licData.getTsl()));
		rows.add(row);
		return rows.toArray(new Row[0]);
	}

	/**
	 * The table's context menu holds a single refresh entry.
	 */
	private void initialPopMenu()
	{
		tableMenuManager = new MenuManager();
		tableMenuManager.add(new RefreshAction());
		getTable().setMenu(tableMenuManager.createContextMenu(getTable()));
	}

	/**
	 * Menu entry that rereads the key file from the path given at construction and replaces the
	 * rows.
	 */
	class RefreshAction extends ActionBase
	{
		RefreshAction()
		{
			this.setText(Messages.getMessage("backup.menu.refresh"));
		}

		public void run()
		{
			initdata();
			createRows();
			// Only the rows returned here are shown, and the layout is chosen again, so a changed
			// file version switches the layout.
			setElements(createRows());
		}
	}

	@Override
	protected int getColumnStyle(int columnIndex)
	{
		return SWT.LEFT;
	}

	@Override
	protected int getColumnWidth(int columnIndex)
	{
		// The value column is 350 pixels wide and the item column 150; any other index uses the
		// superclass width.
		if (columnIndex == 1)
			return 350;
		else if (columnIndex == 0)
			return 150;
		return super.getColumnWidth(columnIndex);
	}
	
	@Override
	public void doRefresh() {
		initdata();
		createRows();
		setElements(createRows());
	}
}
