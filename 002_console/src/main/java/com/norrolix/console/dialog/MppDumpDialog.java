/*
 * Collects per-site dump settings for each backup set: backup set directory, device type and
 * parameters, either an ini path or a database directory, and a mapped file name. It then runs one
 * dump task per site and reports the outcome. addPages builds one SiteDumpPage per backup set,
 * each on its own page. When OK is pressed, checkField reads every page into a Dump in the same
 * order and stops at the first missing value. service then wraps each Dump in a DumpTask and hands
 * the whole array to a BackupRestoreExecutor. The sitePages and dumps lists carry data between
 * these steps, so a page, its Dump and its task share one index.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.Dump;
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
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

public class MppDumpDialog extends MppDialog {
	
	/**
	 * Backup sets given by the caller, one per site; null or an empty array leaves the dialog with
	 * no pages.
	 */
	private BackupSet[] backupsets;
	
	/**
	 * One page per backup set, in the order of backupsets, so a position here is also the page
	 * index passed to selectPage.
	 */
	private List<SiteDumpPage> sitePages = new ArrayList<SiteDumpPage>();
	
	/**
	 * Rebuilt by each checkField call; service reads it to build the tasks, one Dump per site
	 * page.
	 */
	private List<Dump> dumps = new ArrayList<Dump>();
	
	public MppDumpDialog(Shell parentShell, BackupSet[] backupsets, RmanConfigure rmanConfigure, String dfsIni) {
		super(parentShell, rmanConfigure, dfsIni);
		this.backupsets = backupsets;
	}
	
	/**
	 * Adds a page per backup set in array order. With a null or empty array no page is added, so
	 * checkField has nothing to validate and returns true, and service builds zero tasks.
	 */
	protected void addPages() {
		if(backupsets != null && backupsets.length > 0) {
			for(int i = 0; i < backupsets.length; i++) {
				addSitePage(backupsets[i]);
			} 
		} else {
			return;
		}
		
	}
	
	/**
	 * The page is titled with the site's instance taken from the backup set's MppSiteConfig.
	 */
	private void addSitePage(BackupSet backupSet) {
		Composite rootContainer = newPage(backupSet.getMppSiteConfig().getInstance());
		sitePages.add(new SiteDumpPage(rootContainer, backupSet));
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.dump.title"));
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.MppDumpDialog");
	}

	/**
	 * Builds one DumpTask per validated Dump, each named by a localized message holding its index
	 * (the first site gets 0), and runs them together through a new executor. Any Throwable,
	 * checked or not, is rethrown as an OSGi ServiceException with an empty message, keeping the
	 * original as the cause; okPressed later follows that cause chain.
	 */
	protected void service() {
		BackupRestoreRunner backupRestoreRunner = null;
		try {
			int siteCount = dumps.size();
			DumpTask[] dumpTasks = new DumpTask[siteCount];
			for(int i = 0; i < siteCount; i++) {
				Dump dump = dumps.get(i);
				dumpTasks[i] = new DumpTask(Messages.getMessage(
						"console.dialog.dump.dumpTask.threadName", new Object[] { i }),
						dump.getMppSiteConfig(), dump, dfsIni);
			}
			
			BackupRestoreExecutor executor = new BackupRestoreExecutor();
			executor.run(dumpTasks);
		} catch (Throwable e) {
			throw new ServiceException("", e);
		} finally {
			if (backupRestoreRunner != null) {
				backupRestoreRunner.shutdown();
				backupRestoreRunner = null;
			}
		}
	}
	
	/**
	 * Validates all pages first, then runs the dump. A non-null result from doService counts as
	 * failure, and the cause chain is followed to its root. Only a SQLException with a positive
	 * vendor error code is shown as a plain warning with its message; a SQLException with code 0
	 * or below, and every other error, goes to the exception dialog. On failure it returns without
	 * calling super.okPressed.
	 */
	@Override
	protected void okPressed() {
		if (!checkField()){
			return;
		}
		Throwable t = doService();
		if (t != null) {
			String message = "";
			while (t.getCause() != null) {
				t = t.getCause();
			}
			message = t.getMessage();

			if (t instanceof SQLException) {
				if (((SQLException) t).getErrorCode() > 0) {
					SimpleMessageDialog.openWarning(getShell(), message);
				}else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("console.dialog.dump.error.dump_error")
									+ StringUtil.LINE_SEPARATOR, t);
				}
			} else {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("console.dialog.dump.error.dump_error")
								+ StringUtil.LINE_SEPARATOR, t);
			}
			return;
		}

		SimpleMessageDialog.openInformation(getShell(),
				Messages.getMessage("console.dialog.dump.message.dump.success"));
		// Reached only when doService reported no error.
		super.okPressed();
	}

	/**
	 * Turns every page into a Dump, stopping at the first page with a missing value: it shows an
	 * error, switches to that page and returns false, leaving dumps holding only the earlier
	 * pages. Each page is checked in this order: backup set directory, then the ini path or the
	 * database directory depending on the radio choice, then the mapped file. Clearing the list
	 * first keeps a second OK press from adding duplicates.
	 */
	private boolean checkField() {
		dumps.clear();
		Dump dump = null;
		for(int i = 0; i < sitePages.size(); i++) {
			SiteDumpPage sitepage = sitePages.get(i);
			dump = new Dump();
			dump.setMppSiteConfig(sitepage.getMppSiteConfig());
			String value = sitepage.getBackupsetPath();
			// The backup set path is checked untrimmed, so a value made only of spaces passes this
			// check.
			if (StringUtil.isEmpty(value)){
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("console.dialog.dump.backupsetdir.isempty"));
				selectPage(i);
				return false;
			}
			dump.setBaksetPath(value);
		
			// Index 1 of the device combo is the tape entry added in initData; any other index,
			// including -1 for no selection, yields disk.
			String diskType= "disk";
			if (sitepage.getDeviceType() == 1){
				diskType= "tape";
			}
			dump.setDeviceType(diskType);
			dump.setDeviceParas(sitepage.getDeviceParam());
			
			// Type 1 means the ini radio is selected; the ini path is trimmed before the empty
			// check, so spaces alone are rejected.
			if (sitepage.getType() == 1){
			    	dump.setType(1);
			    	value = sitepage.getIniPath().trim();
			 		if (StringUtil.isEmpty(value)){
			 			SimpleMessageDialog.openError(getShell(),
			 					Messages.getMessage("console.dialog.dump.inipath.isempty"));
			 			selectPage(i);
			 			return false;
			 		}
			 		if(StringUtil.isNotEmpty(value)){
			                dump.setIniPath(value);
			        }
			}else {
			    // Type 2 means the database directory radio is selected; this path is not trimmed.
			    dump.setType(2);
				value = sitepage.getSystemPath();
				if (StringUtil.isEmpty(value)){
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.restore.dbpath.isempty"));
					selectPage(i);
					return false;
				}
				dump.setSystemDir(value);
			}
			
				value = sitepage.getMappedFile();
				if (StringUtil.isEmpty(value)){
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("console.dialog.dump.mppedfile.isempty"));
						selectPage(i);
						return false;
				}
				// the mapped file always gets a .txt extension
				if(!value.toUpperCase().endsWith(".TXT")){
				        value += ".txt";
				}
				dump.setMappedFile(value);
			dumps.add(dump);
		}
		return true;
	}
	/**
	 * Holds the input widgets for one site and reads them back for checkField; the getters return
	 * raw or trimmed widget text and do no validation themselves.
	 */
	class SiteDumpPage {
		private Text iniPathCombo;
		
		private Text backupsetPathText;
		
		private Text mappedFileText;
		
		private Combo deviceTypeCombo;
		
		private Text  deviceParaText;
		
		
	        /**
	         * Radio pair choosing whether the dump target is given by an ini path or by a database
	         * directory; the choice decides which stacked panel is shown.
	         */
	        private Button toDbIniButton;
		private Button toDbDirButton;
		
		private Composite toDbTypeComp;
		/**
		 * Shows one of toDbIniComp and toDbDirComp at a time, switched by dumpToChanged.
		 */
		private StackLayout toDbTypeLayout;
		private Composite toDbIniComp;
		private Composite toDbDirComp;

		private Text dbPathText;
		
		private BackupSet backupset;

		@SuppressWarnings("deprecation")
		public SiteDumpPage(Composite rootContainer, BackupSet backupset) {
			this.backupset = backupset;
			GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
			gridLayout.numColumns = 3;

			Label backupsetPathLabel = new Label(rootContainer, SWT.NONE);
			backupsetPathLabel.setText(Messages.getMessage("console.dialog.restore.label.backupsetdir"));
			GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			backupsetPathText = new Text(rootContainer, SWT.BORDER);
			backupsetPathText.setLayoutData(gridData);

			Button backupsetDirBrowserButton = new Button(rootContainer, SWT.NONE);
			backupsetDirBrowserButton.setText(Messages.getMessage("console.dialog.restore.button.backupsetdirBrowse"));
			backupsetDirBrowserButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
			     	       SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
					// A return of 0 is the JFace OK code; a cancelled dialog leaves the field
					// unchanged.
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						backupsetPathText.setText(newPath);
					}
				}
			});

			Label deviceTypeLabel = new Label(rootContainer, SWT.NONE);
			deviceTypeLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));

			deviceTypeCombo = new Combo(rootContainer, SWT.READ_ONLY | SWT.BORDER);
			deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

			Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
			deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));

			deviceParaText = new Text(rootContainer, SWT.BORDER);
			deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
			
                    toDbIniButton = new Button(rootContainer, SWT.RADIO);
                    toDbIniButton.setText(Messages.getMessage("console.dialog.restore.button.inipath"));
                    toDbIniButton.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                dumpToChanged();
                            }
                    });

                    toDbDirButton = new Button(rootContainer, SWT.RADIO);
                    toDbDirButton.setText(Messages.getMessage("console.dialog.restore.button.dbpath"));

                    toDbTypeComp = new Composite(rootContainer, SWT.NULL);
                    toDbTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, 
							true, false, 5, 1));
                    toDbTypeLayout = new StackLayout();
                    toDbTypeComp.setLayout(toDbTypeLayout);

                    toDbIniComp = new Composite(toDbTypeComp, SWT.SINGLE);
                    toDbIniComp.setLayoutData(new GridData(SWT.FILL, 
                                    SWT.FILL, true, true, 5, 1));
                    gridLayout = new GridLayout(5, false);
                    toDbIniComp.setLayout(gridLayout);

                    Label iniPathLabel = new Label(toDbIniComp, SWT.NULL);
                    iniPathLabel.setText(Messages.getMessage("console.dialog.restore.label.inipath"));

                    iniPathCombo = new  Text(toDbIniComp, SWT.BORDER);
                    iniPathCombo.setLayoutData(new GridData(SWT.FILL, 
                                    GridData.CENTER, true, false));

                    Button iniBrowseBtn = new Button(toDbIniComp, SWT.PUSH);
                    iniBrowseBtn.setText(Messages.getMessage("file.browse"));
                    iniBrowseBtn.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent event) {
                            
                        	          SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						
						// The limit counts bytes in the platform default charset, not characters,
						// so a path with multi-byte characters can be rejected at fewer than 256
						// characters; the field keeps its old text in that case.
						if(newPath.getBytes().length > 256) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.iniPath.length"));
							return;
						}
						iniPathCombo.setText(newPath);
					}
                        }
                    });

                    toDbDirComp = new Composite(toDbTypeComp, SWT.SINGLE);
                    toDbDirComp.setLayoutData(new GridData(SWT.FILL, 
                                    SWT.FILL, true, true, 5, 1));
                    gridLayout = new GridLayout(5, false);
                    toDbDirComp.setLayout(gridLayout);

                    Label dbPathLabel = new Label(toDbDirComp, SWT.NULL);
                    dbPathLabel.setText(Messages.getMessage("console.dialog.restore.label.dbpath"));

                    dbPathText = new Text(toDbDirComp, SWT.BORDER);
                    dbPathText.setLayoutData(new GridData(SWT.FILL, 
                                    GridData.CENTER, true, false, 3, 1));

                    Button dbBrowseBtn = new Button(toDbDirComp, SWT.PUSH);
                    dbBrowseBtn.setText(Messages.getMessage("file.browse"));
                    dbBrowseBtn.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent event) {
                       	        SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
					if (fileDialog.open() == 0) {
						String newPath = fileDialog.getRemoteFilePath();
						dbPathText.setText(newPath);
					}
                        }
                    });
                    
                    
                    Label mappedFileLabel = new Label(rootContainer, SWT.NONE);
                    		mappedFileLabel.setText(Messages.getMessage("console.dialog.restore.label.mappedfile"));

                    		mappedFileText = new Text(rootContainer,  SWT.BORDER);
			gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
			mappedFileText.setLayoutData(gridData);
			Button mappedBrowseBtn = new Button(rootContainer, SWT.PUSH);
			mappedBrowseBtn.setText(Messages.getMessage("console.dialog.dump.button.mppedfileBrowse"));
			mappedBrowseBtn.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent event) {
			        SelectRemoteFileDialog fileDialog = new SelectRemoteFileDialog(getShell(), backupset.getMppSiteConfig());
			        if (fileDialog.open() == 0) {
			            String newPath = fileDialog.getRemoteFilePath();
			            mappedFileText.setText(newPath);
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
		
		/**
		 * Returns 1 when the ini radio is selected and 2 otherwise; checkField copies this number
		 * straight into Dump.setType.
		 */
		public int getType() {
			return toDbIniButton.getSelection() ? 1 : 2;
		}
		
		public String getIniPath(){
			return iniPathCombo.getText();
		}
		
		public String getSystemPath(){
			return dbPathText.getText();
		}
		
		public String getMappedFile(){
			return mappedFileText.getText();
		}
		
                /**
                 * Brings the panel matching the selected radio to the top and lays it out again;
                 * with neither radio selected the current top panel stays.
                 */
                private void dumpToChanged() {
                    if(toDbIniButton.getSelection()) {
                            toDbTypeLayout.topControl = toDbIniComp;
                    }
                    else if(toDbDirButton.getSelection()) {
                            toDbTypeLayout.topControl = toDbDirComp;
                    }
                    toDbTypeComp.layout();
                }

                
		/**
		 * Selecting the ini radio from code fires no selection event in SWT, so the listener is
		 * invoked by hand to make dumpToChanged show the ini panel on first display. The combo
		 * entries are added disk first, then tape, which is the index order checkField relies on.
		 * The backup set directory is prefilled from the backup set's file info when that info
		 * exists.
		 */
		private void initData() {   
		    
		     toDbIniButton.setSelection(true);
                     toDbIniButton.notifyListeners(SWT.Selection, null);
			
			deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
			deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
			deviceTypeCombo.select(0);
			if(backupset != null){
				BackupFileInfo fileInfo = backupset.getFileInfo();
				if(fileInfo != null) {
					backupsetPathText.setText(fileInfo.getBackupDirectory());
				}
			}
		}

	}
	
	/**
	 * Runs one site's dump on the executor; run returns true once dumpToMapped returns, and any
	 * exception from that call propagates to the executor.
	 */
	class DumpTask extends BaseBackupRestoreTask {
		private Dump dump;
		
		public DumpTask(String name,MppSiteConfig mppSiteConfig, Dump dump, String dfsIni){
			super(name, mppSiteConfig, dfsIni);
			this.dump = dump;
		}

		@Override
		public Object run() throws Exception {
    			BackupRestoreService backupRestoreService = new BackupRestoreService();
    			backupRestoreService.dumpToMapped(null, dfsIni , dump, true, rmanConfigure, this.mppSiteConfig);	
			return true;
		}
	}
}
