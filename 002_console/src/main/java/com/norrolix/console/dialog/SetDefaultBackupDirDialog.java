/*
 * Shows a database instance name and its backup directory, lets the user pick a new directory, and
 * stores it through the native BackupDLL. The dialog area is built in createDialogArea, and
 * initData then fills both fields, reading the current directory with dll_bak_dir_get. On OK,
 * okPressed checks the following in order: the server state from Util.isServerRunning, an empty
 * path, and an absolute path. It then writes the directory with dll_bak_dir_set and calls
 * doService, and the dialog closes only when both succeed. dbName must be set before the dialog
 * opens, and setIniPath supplies the path that okPressed passes to Util.isServerRunning.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.console.Util;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.console.backup.BackupData;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceException;

public class SetDefaultBackupDirDialog extends AbstractDialog {
	/**
	 * Instance name passed to every BackupDLL call as its default-charset bytes, with the byte
	 * count (not the character count) as length; a null value fails on getBytes() when the dialog
	 * area is built.
	 */
	private String dbName = null;
	
	private Text dbText;
	private Text pathText;
	
	//修改默认目录时用
	private String defaultBackupDir;
	/**
	 * Set through setIniPath and passed unchanged to Util.isServerRunning in okPressed; it stays
	 * null until that setter is called.
	 */
	private String iniPath;
	
	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param dbName
	 */
	public SetDefaultBackupDirDialog(Shell parentShell,String dbName) {
		// 2160: dialog button style flags
		super(parentShell, 2160);
		setStrDBName(dbName);
	}
	
	public void setStrDBName(String dbName){
		this.dbName = dbName;
	}
	
	public String getStrDBName(){
		return this.dbName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (SystemUtil.CURRENT_OS == 1) {
			newShell.setSize(450, 150);
		}else{
			newShell.setSize(450, 180);
		}
		newShell.setText(Messages.getMessage("backup.dialog.setdefbakdir"));
		SWTUtility.centerShell(newShell);
		
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.SetDefaultBackupDir");
	}

	/* (non-Javadoc)
	 *  创建Dialog区域控件
	 */
	protected Control createDialogArea(Composite parent) {
		final Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) rootContainer.getLayout();
		// Three columns per row: a label, a field, and a third cell that holds an empty label in
		// the first row and the browse button in the second.
		layout.numColumns = 3;
		
		//数据库实例
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("backup.label.dbname"));//实例名称:
		
		dbText = new Text(rootContainer, SWT.BORDER| SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		dbText.setLayoutData(gridData);
		// The empty label fills the third column, so the next label starts a new row instead of
		// sitting beside the instance field.
		new Label(rootContainer, SWT.NONE);
		
		
		//数据库目录
		
		label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("backup.label.defaultbackupdir"));
		
		pathText = new Text(rootContainer, SWT.BORDER);
		
		if(defaultBackupDir!=null){
			pathText.setText(defaultBackupDir);
		}else{
			BackupData path = new BackupData();
			// The native call fills the BackupData buffer; the bytes are decoded with the platform
			// charset, and trim() also strips NUL padding, since NUL is below U+0020.
			BackupDLL.dll_bak_dir_get(dbName.getBytes(),dbName.getBytes().length, path);			
			pathText.setText(new String(path.getByteArray()).trim());
		}											
			
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		pathText.setLayoutData(gridData);
	
		Button browseButton = new Button(rootContainer, SWT.PUSH);
		browseButton.setText(Messages.getMessage("file.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(pathText.getText());
				// open() returns null when the user cancels, so the field keeps its text in that
				// case.
				String newPath = directoryDialog.open();
				if (newPath != null) {
					pathText.setText(newPath);
				}
			}
		});
		setButtonLayoutData(browseButton);
		
		pathText.setFocus();
		
		// Runs after pathText exists and sets its text again from dll_bak_dir_get, so the value
		// shown is the one initData computes.
		initData();
		
		return rootContainer;
	}
	
	/**
	 * 初始化各控件的值
	 */
	private void initData(){
		dbText.setText(dbName);// 实例名称
		
		BackupData path = new BackupData();
		BackupDLL.dll_bak_dir_get(dbName.getBytes(),dbName.getBytes().length, path);	
		String bakPath = new String(path.getByteArray()).trim();
		// A bare drive such as "D:" becomes "D:\" so the field shows the drive root; "D:\bak" is
		// left as it is.
		if(bakPath.trim().endsWith(":"))
			bakPath+="\\";
		pathText.setText(bakPath);// 默认备份目录
	}
	
	protected void okPressed() {
		// The edited values are read back into the fields, so defaultBackupDir keeps the last
		// entry even when a check below rejects it.
		dbName = dbText.getText();
		defaultBackupDir = pathText.getText();
		
		// The result has three states: null returns at once with no message here, true means the
		// server is starting or running, and false lets the save continue; both early returns
		// leave the dialog open.
		Boolean flag =  Util.isServerRunning(iniPath);
		if(flag == null){
			return ;
		}else if(flag){
			//如果当前工程的状态是在启动或者运行中
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.server.close"), null);
			return;
		}
		
		if ((defaultBackupDir == null) || (defaultBackupDir.trim().length() == 0)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] {defaultBackupDir}), null);
			return;
		}
		
		// 备份目录必须是绝对路径
		File dir = new File(defaultBackupDir);
		// A relative entry such as "bak" is rejected here, while "C:\bak" passes on Windows.
		if (!dir.isAbsolute()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.validdirectiory"), null);
			return;
		}
		// new File has already normalized the pathname, for example by dropping a trailing
		// separator, and this absolute form is what gets sent to the DLL.
		defaultBackupDir =dir.getAbsolutePath();
		
		byte[] bakPath = defaultBackupDir.getBytes();
		int result = BackupDLL.dll_bak_dir_set(dbName.getBytes(),dbName.getBytes().length,bakPath,bakPath.length);			
		// Zero from dll_bak_dir_set means success; any other value shows an error and keeps the
		// dialog open.
		if (result != 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.defaultbackupdir.set"), null);
			return;	
		}else{
			// doService is called only after the native write succeeds, and a null result counts
			// as success; only then does super.okPressed close the dialog, while a
			// ServiceException has its message shown and the dialog stays open.
			ServiceException se = (ServiceException)doService();
			if (se == null) {// success
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("message.defaultbackupdir.set.success"));
				super.okPressed();
			} else {
				SimpleMessageDialog.openInformation(getShell(),  se.getMessage());	
			}
		}
	}
	
	public void setIniPath(String iniPath){
		this.iniPath =iniPath;
	}
}
