/*
 * Repairs archives for each backup set's site using an ini path given per site. addPages creates
 * one SiteRepairPage per backup set, whose editable combo starts with the site's configured ini
 * path. On OK, checkField copies each page into a Repair and stops at the first empty path.
 * service then wraps each Repair in a RepairTask and runs them together through a
 * BackupRestoreExecutor, and okPressed reports the root cause of any failure.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.ServiceException;

public class MppRepairDialog extends MppDialog {
	
	private BackupSet[] backupsets;
	
	/**
	 * Pages in backupsets order, so a position here is also the page index used by selectPage.
	 */
	private List<SiteRepairPage> sitePages = new ArrayList<SiteRepairPage>();
	
	/**
	 * Refilled by each checkField call and read by service to build the tasks.
	 */
	private List<Repair> repairs = new ArrayList<Repair>();
	
	public MppRepairDialog(Shell parentShell, BackupSet[] backupsets, RmanConfigure rmanConfigure, String dfsIni) {
		super(parentShell, rmanConfigure, dfsIni);
		this.backupsets = backupsets;
	}

	/**
	 * One page per backup set in array order; a null or empty array adds none, so checkField
	 * returns true with no repairs.
	 */
	protected void addPages() {
		if(this.backupsets != null && this.backupsets.length > 0) {
			for(BackupSet backupSet : this.backupsets) {
				addSitePage(backupSet);
			}
		} else {
			return;
		}
	}
	
	private void addSitePage(BackupSet backupSet) {
		Composite rootContainer = newPage(backupSet.getMppSiteConfig().getInstance());
		sitePages.add(new SiteRepairPage(rootContainer, backupSet));
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.repair.title"));
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppRepairDialog");
	}

	/**
	 * Builds one RepairTask per Repair, named by a localized message with its zero-based index.
	 * Any Throwable is rethrown as a ServiceException with an empty message and the original as
	 * its cause.
	 */
	protected void service() {
		try {
			int siteCount = repairs.size();
			RepairTask[] repairTasks = new RepairTask[siteCount];
			for(int i = 0; i < siteCount; i++) {
				Repair repair = repairs.get(i);
				repairTasks[i] = new RepairTask(Messages.getMessage("console.dialog.repair.task.threadname", new Object[] { i }), repair.getMppSiteConfig(), repair, dfsIni);
			}	
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			executor.run(repairTasks);
		}  catch (Throwable e) {
			throw new ServiceException("", e);
		}
	}
	
	/**
	 * On failure the root of the cause chain decides the display: a SQLException with a positive
	 * error code gives a plain warning with its message, and anything else goes to the exception
	 * dialog. Either way it returns before super.okPressed; success shows a confirmation first.
	 */
	@Override
	protected void okPressed() {
		if(!checkField()) {
			return;
		}
		Throwable t = doService();
		if (t != null) {
			String message = "";
			while (t.getCause() != null) {
				t = t.getCause();
			}
			message = t.getMessage();
			
			if(t instanceof SQLException && ((SQLException)t).getErrorCode() > 0) {
				SimpleMessageDialog.openWarning(getShell(), message);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage(
						"console.error.repair_error") + StringUtil.LINE_SEPARATOR, t);
			}
			return;
		}

		SimpleMessageDialog.openInformation(getShell(), Messages
				.getMessage("console.message.repair.success"));

		super.okPressed();
	}
	
	/**
	 * Stops at the first page whose trimmed ini path is empty, shows an error, selects that page
	 * and returns false; clearing first keeps repeated OK presses from piling up entries.
	 */
	private boolean checkField() {
		repairs.clear();
		for(int i = 0; i < sitePages.size(); i++) {
			Repair repair = new Repair();
			SiteRepairPage page = sitePages.get(i);
			repair.setMppSiteConfig(page.getMppSiteConfig());
			String value = page.getIniPath();
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("console.dialog.repair.inipath.isempty"));
				selectPage(i);
				return false;
			}
			repair.setIniPath(value);
			
			repairs.add(repair);
		}
		return true;
	}
	
	class SiteRepairPage {
		private Combo iniPathCombo;
		private BackupSet backupset;

		public SiteRepairPage(Composite rootContainer, BackupSet backupset) {
			this.backupset = backupset;
			GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
			gridLayout.numColumns = 3;

			Label iniPathLabel = new Label(rootContainer, SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.repair.label.inipath"));
			iniPathCombo = new Combo(rootContainer, SWT.NONE);
			iniPathCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			

			init();
		}
		
		/**
		 * Fills the combo with a single item, the site's configured ini path, and selects it; the
		 * combo is created without READ_ONLY, so another path can be typed in its place.
		 */
		public void init() {
			String[] iniPaths = {backupset.getMppSiteConfig().getIniPath()};
			iniPathCombo.setItems(iniPaths);
			iniPathCombo.select(0);
		}
		
		public String getIniPath() {
			return iniPathCombo.getText().trim();
		}
		
		public MppSiteConfig getMppSiteConfig() {
			return this.backupset.getMppSiteConfig();
		}
	}
	
	/**
	 * Per-site value pair filled by checkField and read by RepairTask.
	 */
	class Repair {
		private String iniPath;
		private MppSiteConfig mppSiteConfig;
		
		public String getIniPath() {
			return iniPath;
		}
		public void setIniPath(String iniPath) {
			this.iniPath = iniPath;
		}
		public MppSiteConfig getMppSiteConfig() {
			return mppSiteConfig;
		}
		public void setMppSiteConfig(MppSiteConfig mppSiteConfig) {
			this.mppSiteConfig = mppSiteConfig;
		}
	}
	
	/**
	 * Calls repairArch with this task's ini path and site config; returns true when that call
	 * returns, and its exceptions propagate to the executor.
	 */
	class RepairTask extends BaseBackupRestoreTask {
		private Repair repair;
		
		public RepairTask(String name, MppSiteConfig mppSiteConfig, Repair repair, String dfsIni) {
			super(name, mppSiteConfig, dfsIni);
			this.repair = repair;
		}

		@Override
		public Object run() throws Exception {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			backupRestoreService.repairArch(null, dfsIni , repair.getIniPath(), true, rmanConfigure, mppSiteConfig);	
			return true;
		}
	}
}
