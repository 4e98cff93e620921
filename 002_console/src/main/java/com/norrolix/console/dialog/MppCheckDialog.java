/*
 * Builds a dialog with one page per backup set, where each page collects a backup set path, device
 * type, device parameter and ini path for its site. When OK is pressed, checkField turns the pages
 * into Check objects in the checks list. service then wraps each Check in a CheckTask and hands
 * them all to a BackupRestoreExecutor. Each task calls BackupRestoreService.checkBackset with the
 * shared rmanConfigure and dfsIni from MppDialog. The Throwable or null returned by doService
 * decides whether an error, a warning or a success message is shown.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Check;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.model.RmanConfigure;
import com.norrolix.console.service.BackupRestoreExecutor;
import com.norrolix.console.service.BackupRestoreRunner;
import com.norrolix.console.service.BackupRestoreService;
import com.norrolix.console.service.BaseBackupRestoreTask;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

public class MppCheckDialog extends MppDialog {

	/**
	 * Backup sets given by the caller; addPages creates pages in array order, so page index i
	 * matches sitePages index i.
	 */
	private BackupSet[] backupsets;
	
	/**
	 * Kept in page order so that checkField can pass its loop index straight to selectPage.
	 */
	private List<SiteCheckPage> sitePages = new ArrayList<SiteCheckPage>();
	/**
	 * Rebuilt from scratch on every OK press by checkField and read by service, so service sees
	 * only the latest form values.
	 */
	private List<Check> checks = new ArrayList<Check>();

	public MppCheckDialog(final Shell parentShell,final BackupSet[] backupsets,RmanConfigure rmanConfigure,String dfsIni) {
		super(parentShell,rmanConfigure,dfsIni);
		this.backupsets = backupsets;
	}

	protected void addPages() {
		// A null or empty array yields no pages; checkField then returns true with an empty checks
		// list.
		if(backupsets==null||backupsets.length<=0){
			return;
		}else{
			for (int i=0;i<backupsets.length;i++){
				addSitePage(backupsets[i]);
			}
		}
	}
	private void addSitePage(BackupSet backupSet){
		// The page title is the site's instance, so each backup set must carry a non-null
		// MppSiteConfig.
		Composite rootContainer = newPage(backupSet.getMppSiteConfig().getInstance());
		sitePages.add(new SiteCheckPage(rootContainer,backupSet));
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.check.title"));
		WorkbenchManager.setHelp(newShell,"com.norrolix.console.MppCheckDialog");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		this.getOkButton().setText(Messages.getMessage("console.dialog.check.button.okpress"));
	}

	/**
	 * Any failure, including an Error, is rethrown as a ServiceException with the original as its
	 * cause.
	 */
	protected void service(){
		BackupRestoreRunner backupRestoreRunner = null;
		try{
			int siteCount = checks.size();
			CheckTask[] checkTasks = new CheckTask[siteCount];
			for(int i=0;i<siteCount;i++){
				Check check = checks.get(i);
				// The zero-based index i is passed to the thread name message, so the second
				// site's task gets 1.
				checkTasks[i] = new CheckTask(Messages.getMessage("console.dialog.check.checkTask.threadName",new Object[]{i}),check.getMppSiteConfig(),check,dfsIni);
			}
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			executor.run(checkTasks);
		}catch(Throwable e){
			throw new ServiceException("", e);
		}finally{
			if(backupRestoreRunner!=null){
				backupRestoreRunner.shutdown();
				backupRestoreRunner = null;
			}
		}
	};

	@Override
	protected void okPressed() {
		if(checkField()){
			Throwable t = null;
			t = doService();
			if(t!=null){
				String message = "";
				// Unwraps to the deepest cause; for example, a ServiceException wrapping an
				// exception that wraps an SQLException ends at the SQLException.
				while(t.getCause()!=null){
					t=t.getCause();
				}
				message = t.getMessage();
				if(t instanceof SQLException){
					// An SQLException with a positive error code shows only its message as a
					// warning; a zero or negative code goes to the full exception dialog, the same
					// as every non-SQL failure.
					if(((SQLException) t).getErrorCode()>0){
						SimpleMessageDialog.openWarning(getShell(),message);
					}else{
						ExceptionDialog.showException(this.getShell(), Messages.getMessage("console.dialog.check.error.check_error") + StringUtil.LINE_SEPARATOR, t);
					}
				}else{
					ExceptionDialog.showException(this.getShell(), Messages.getMessage("console.dialog.check.error.check_error") + StringUtil.LINE_SEPARATOR, t);
				}
				// Returning here skips the success message.
				return;
			}
			SimpleMessageDialog.openInformation(this.getShell(), Messages.getMessage("console.dialog.check.message.check.success"));
		}
	}
	/**
	 * Builds one Check per page in page order. On the first page with an empty backup set path, it
	 * reports the error, switches to that page and returns false, leaving checks with only the
	 * earlier pages' entries.
	 */
	private boolean checkField(){
		checks.clear();
		Check check = null;
		for(int i=0;i<sitePages.size();i++){
			SiteCheckPage sitepage = sitePages.get(i);
			check = new Check();
			check.setMppSiteConfig(sitepage.getMppSiteConfig());
			String value = sitepage.getBackupsetPath();
			if(StringUtil.isEmpty(value)){
				SimpleMessageDialog.openError(getShell(),Messages.getMessage("console.dialog.check.backupsetdir.isempty"));
				selectPage(i);
				return false;
			}
			check.setBaksetPath(value);

			// index 1 in the device type combo is tape
			String deviceType = "disk";
			// Index 0 is disk and 1 is tape, from the add order in initData; any other index, such
			// as -1 when nothing is selected, stays disk.
			if(sitepage.getDeviceType()==1){
				deviceType ="tape";
			}
			check.setDeviceType(deviceType);
			check.setDeviceParas(sitepage.getDeviceParam());
			
			value = sitepage.getIniPath();
			// The ini path is set, trimmed, only when it is non-empty; the backup set path is
			// stored untrimmed.
			if(StringUtil.isNotEmpty(value)){
				check.setIniPath(value.trim());
			}
			checks.add(check);
		}
		return true;
	}
	
	/**
	 * Holds the widgets for one site on a three-column grid and exposes their current values to
	 * checkField.
	 */
	class SiteCheckPage{
		/**
		 * Despite its name, this is a Text field.
		 */
		private Text iniPathCombo;
		private Text backupsetPathText;
		private Combo deviceTypeCombo;
		private Text deviceParaText;
		private BackupSet backupset;
		
		public SiteCheckPage(Composite rootContainer,final BackupSet backupset){
			this.backupset = backupset;
			//备份集路径
			GridLayout gridLayout = (GridLayout)rootContainer.getLayout();
			// Three columns fit a label, a field and a browse button; rows without a button span
			// the field over two columns.
			gridLayout.numColumns = 3;
			Label backupsetPathLabel = new Label(rootContainer,SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
			GridData gridData = new GridData(SWT.FILL, GridData.CENTER,true,false);
			backupsetPathText = new Text(rootContainer,SWT.BORDER);
			backupsetPathText.setLayoutData(gridData);
			Button backupsetDirBrowserButton = new Button(rootContainer,SWT.NONE);
			backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Uses this page's site config, so each page browses its own site; only OK
					// replaces the text.
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
					if (fileDialog.open() == InputDialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						backupsetPathText.setText(newPath);
					}
				}
			});
			
			//设备类型
			Label parallel_dirLabel = new Label(rootContainer,SWT.NONE);
			parallel_dirLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));
			deviceTypeCombo = new Combo(rootContainer,SWT.BORDER|SWT.READ_ONLY);
			deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));
			//设备类型参数
			Label deviceParaLabel = new Label(rootContainer,SWT.NONE);
			deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));
			deviceParaText = new Text(rootContainer,SWT.BORDER);
			deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));
			
			//dm.ini路径
			Label iniPathLabel = new Label(rootContainer,SWT.NONE);
			iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));
			iniPathCombo = new Text(rootContainer,SWT.BORDER);
			iniPathCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
			Button iniBrowseBtn = new Button(rootContainer, SWT.PUSH);
			iniBrowseBtn.setText(Messages.getMessage("file.browse"));
			iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(final SelectionEvent event) {
					SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
					if (fileDialog.open() == InputDialog.OK) {
						String newPath = fileDialog.getRemoteFilePath();
						// The length is counted in bytes in the platform default charset, so
						// multibyte characters count more than one; a path over 256 bytes is
						// rejected and the field keeps its old value.
						if(newPath.getBytes().length>256){
							SimpleMessageDialog.openError(getShell(),Messages.getMessage("error.iniPath.length"));
							return;
						}
						iniPathCombo.setText(newPath);
					}
				}
			});
			initData();
		}
		
		public MppSiteConfig getMppSiteConfig(){
			return backupset.getMppSiteConfig();
		}
		public String getBackupsetPath(){
			return backupsetPathText.getText();
		}
		
		public int getDeviceType(){
			return deviceTypeCombo.getSelectionIndex();
		}
		
		public String getDeviceParam(){
			return deviceParaText.getText().trim();
		}
		
		public String getIniPath(){
			return iniPathCombo.getText();
		}
		/**
		 * Fills the device combo in the order that checkField's index test relies on, preselects
		 * disk, and prefills the backup directory when the backup set has file info.
		 */
		private void initData(){
			deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
			deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
			deviceTypeCombo.select(0);
			
			if(backupset!=null){
				BackupFileInfo fileInfo = backupset.getFileInfo();
				if(fileInfo!=null){
					backupsetPathText.setText(fileInfo.getBackupDirectory());
				}
			}
		}
	}
	
	
	/**
	 * One task per site; run returns true when checkBackset returns, and any exception from it
	 * propagates to the executor.
	 */
	class CheckTask extends BaseBackupRestoreTask {
		private Check check;
		public CheckTask(String name, MppSiteConfig mppSiteConfig,Check check,String dfsIni) {
			super(name,mppSiteConfig,dfsIni);
			this.check = check;
		}
		@Override
		public Object run() throws Exception {
			BackupRestoreService backupRestoreService = new BackupRestoreService();
			// Combines the enclosing dialog's rmanConfigure with the site config and dfsIni held
			// by the base task.
			backupRestoreService.checkBackset(null,dfsIni,check,true,MppCheckDialog.this.rmanConfigure,mppSiteConfig);
			return true;
		}
	}
}
