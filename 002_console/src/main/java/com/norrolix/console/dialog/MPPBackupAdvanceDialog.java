/*
 * A modal dialog for editing the advanced backup options of a backup set: compression level,
 * whether the log is backed up, encryption type with password and cipher, device type and
 * parameters, task thread count, and parallel count with read size. The constructor stores the
 * set, createDialogArea builds every widget in a three-column grid and then calls initData, which
 * applies defaults and, if a set was given, copies its metadata into the widgets and fires
 * selection listeners so enabled states match the selections. okPressed validates the password and
 * thread count, writes the widget values back into the set's metadata and only then closes.
 * getBackupSet hands the set back to the caller.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.Util;
import com.norrolix.console.model.BackupMetadata;
import com.norrolix.console.model.BackupSet;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * 备份集管理的高级备份选项
 */
public class MPPBackupAdvanceDialog extends AbstractDialog {

	/**
	 * 不加密选项
	 */
	private Button noEncryptButton;

	/**
	 * 简单加密选项
	 */
	private Button simpleEncryptButton;

	/**
	 * 完全加密选项
	 */
	private Button fullEncryptButton;

	/**
	 * 加密密码
	 */
	private Text passwordText;

	/**
	 * 校验密码
	 */
	private Text confirmPasswordText;

	/**
	 * 加密密码加密算法
	 */
	private Combo encCipherCombo;

	/**
	 * 备份不压缩
	 */
	private Button noCompressedButton;

	/**
	 * 是否压缩并控制压缩级别
	 */
	private Button compressedButton;

	/**
	 * 压缩级别范围
	 */
	private Spinner compressedSpinner;

	/**
	 * 备份设备类型选择
	 */
	private Combo deviceTypeCombo;

	/**
	 * 备份设备参数
	 */
	private Text deviceParaText;

	/**
	 * 备份任务线程
	 */
	private Text taskThreadText;


	/**
	 * 并行备份不使用按钮
	 */
	private Button noParallelButton;

	/**
	 * 并行备份设置按钮
	 */
	private Button parallelButton;

	/**
	 * 并行备份数量
	 */
	private NumberTextViewer parallelText;
	
	/**
	 * 备份文件逻辑块大小
	 */
	private NumberTextViewer readSizeText;
	
	/**
	 * 不备份日志按钮
	 */
	private Button withoutLogButton;
	/**
	 * 备份日志按钮
	 */
	private Button withLogButton;

	/**
	 * 备份集管理信息
	 */
	private BackupSet backupSet;

	/**
	 * backupSet may be null; initData then replaces it with a new empty BackupSet, so once the
	 * dialog area is built okPressed and getBackupSet work on a non-null set.
	 */
	public MPPBackupAdvanceDialog(Shell parent,BackupSet backupSet) {
		super(parent);
		this.backupSet=backupSet;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The size is fixed here rather than computed from the content.
		newShell.setSize(600, 450);
		newShell.setText(Messages.getMessage("manager.dialog.backup_dialog.page.advance"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.Backup");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Each row below is a label in column one and a control spanning columns two and three,
		// which is why the grid has three columns.
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3;

		/*备份压缩*/
		Label compressedLabel = new Label(rootContainer, SWT.NONE);
		compressedLabel.setText(Messages.getMessage("backup.label.compressed"));

		// This one GridLayout object is shared by the compression, log and parallel composites;
		// because it is the same object, setting numColumns to 5 further down also changes how the
		// first two composites are laid out.
		GridLayout radioLayout = new GridLayout();
		radioLayout.numColumns = 3;

		Composite compressedComposite = new Composite(rootContainer, SWT.NONE);
		compressedComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		compressedComposite.setLayout(radioLayout);

		noCompressedButton = new Button(compressedComposite, SWT.RADIO);
		noCompressedButton.setText(Messages.getMessage("backup.radiobutton.nocompressed"));
		noCompressedButton.setSelection(true);

		compressedButton = new Button(compressedComposite, SWT.RADIO);
		compressedButton.setText(Messages.getMessage("console.dialog.backup.label.compress.level"));
		// SWT sends a Selection event to the radio that loses selection as well as to the one that
		// gains it, so choosing no compression also reaches this listener and disables the spinner
		// again.
		compressedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				compressedSpinner.setEnabled(compressedButton.getSelection());
			}
		});

		compressedSpinner = new Spinner(compressedComposite, SWT.BORDER);
		compressedSpinner.setEnabled(false);
		compressedSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The arguments are selection 1, minimum 1, maximum 9, no decimal digits, step 1 and page
		// step 10, so the level is always an integer from 1 to 9.
		compressedSpinner.setValues(1, 1, 9, 0, 1, 10);
		compressedSpinner.setToolTipText(Messages.getMessage("console.dialog.backup.spinner.comprress.level.tooltip"));

		/*备份日志*/
		Label backupLogLabel = new Label(rootContainer, SWT.NONE);
		backupLogLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_log"));

		Composite backupLogComposite = new Composite(rootContainer, SWT.NONE);
		backupLogComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		backupLogComposite.setLayout(radioLayout);

		withoutLogButton = new Button(backupLogComposite, SWT.RADIO);
		withoutLogButton.setText(Messages.getMessage("console.dialog.backup_dialog.button.backup_without_log"));
		withLogButton = new Button(backupLogComposite, SWT.RADIO);
		withLogButton.setText(Messages.getMessage("console.dialog.backup_dialog.button.backup_with_log"));
		withLogButton.setSelection(true);

		/*备份加密*/
		Label encryptTypeLabel = new Label(rootContainer, SWT.NONE);
		encryptTypeLabel.setText(Messages.getMessage("backup.label.encrypttype"));

		Composite encryptTypeComposite = new Composite(rootContainer, SWT.NONE);
		encryptTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		GridLayout encryptTypeLayout = new GridLayout();
		encryptTypeLayout.numColumns = 3;
		encryptTypeComposite.setLayout(encryptTypeLayout);

		// The no-encryption choice exists only when Globals.BMJ is false; otherwise the field
		// stays null, which is why initData and okPressed check it for null before use.
		if (!Globals.BMJ) {
			noEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
			noEncryptButton.setSelection(true);
			noEncryptButton.setText(Messages.getMessage("backup.radiobutton.noencrypt"));
			// The listener bodies use fields assigned later in this method; this works because
			// they run only on events after construction has finished.
			noEncryptButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
					encCipherCombo.setEnabled(false);
				}

			});
		}
		simpleEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		simpleEncryptButton.setText(Messages.getMessage("backup.radiobutton.simpleencrypt"));
		// The simple and full encryption listeners do the same thing: they enable the password,
		// confirmation and cipher controls and move focus to the password.
		simpleEncryptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
				passwordText.setFocus();
			}

		});

		fullEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		fullEncryptButton.setText(Messages.getMessage("backup.radiobutton.fullencrypt"));
		fullEncryptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setEnabled(true);
				passwordText.setFocus();
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
			}
		});

		Label passwordLabel = new Label(rootContainer, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("backup.label.password"));

		passwordText = new Text(rootContainer, SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		passwordText.setEnabled(false);
		passwordText.setEchoChar('*');

		Label confirmPasswordLabel = new Label(rootContainer, SWT.NONE);
		confirmPasswordLabel.setText(Messages.getMessage("console.dialog.backup_dialog.label.compire_password"));

		// Its enabled state is not set here; initData sets it together with the password and
		// cipher controls.
		confirmPasswordText = new Text(rootContainer, SWT.PASSWORD | SWT.BORDER);
		confirmPasswordText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label encCipherLabel = new Label(rootContainer, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("backup.label.enccipherName"));

		encCipherCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
		// The blank entry at index 0 is the default; since okPressed stores getText, leaving it
		// selected saves an empty cipher name.
		encCipherCombo.add("");
		encCipherCombo.setEnabled(false);
		for (String cipher : Util.getCiphers()) {
			encCipherCombo.add(cipher);
		}
		encCipherCombo.select(0);
		
		/*备份设备*/
		Label parallel_dirLabel = new Label(rootContainer, SWT.NONE);
		parallel_dirLabel.setText(Messages.getMessage("console.dialog.backup.label.device.type"));

		// Items are added in initData: index 0 is disk and index 1 is tape, and okPressed relies
		// on that order.
		deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		Label deviceParaLabel = new Label(rootContainer, SWT.NONE);
		deviceParaLabel.setText(Messages.getMessage("console.dialog.backup.label.device.para"));

		deviceParaText = new Text(rootContainer, SWT.BORDER);
		deviceParaText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		/*数据备份任务线程数*/
		Label taskThreadLabel = new Label(rootContainer, SWT.NONE);
		taskThreadLabel.setText(Messages.getMessage("console.dialog.backup.label.task_thread"));
		
		taskThreadText = new NumberTextViewer(rootContainer, SWT.BORDER).getControl();
		taskThreadText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1));
		
		
		/*并行备份*/
		Label parallelLabel = new Label(rootContainer, SWT.NONE);
		parallelLabel.setText(Messages.getMessage("console.dialog.backup.label.parallel"));

		// Only the parallel row needs five columns: radio, radio, count field, read-size label and
		// read-size field.
		radioLayout.numColumns = 5;
		Composite parallelComposite = new Composite(rootContainer, SWT.NONE);
		parallelComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		parallelComposite.setLayout(radioLayout);

		noParallelButton = new Button(parallelComposite, SWT.RADIO);
		noParallelButton.setText(Messages.getMessage("console.dialog.backup.radiobutton.noprarllel"));
		noParallelButton.setSelection(true);
		

		parallelButton = new Button(parallelComposite, SWT.RADIO);
		parallelButton.setText(Messages.getMessage("console.dialog.backup.radiobutton.parallel"));
		// The parallel count and the read size are enabled and disabled together; selecting the
		// no-parallel radio also reaches this listener and disables both.
		parallelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				parallelText.getControl().setEnabled(parallelButton.getSelection());
				readSizeText.getControl().setEnabled(parallelButton.getSelection());
			}
		});

		parallelText = new NumberTextViewer(parallelComposite, SWT.BORDER);
		parallelText.getControl().setEnabled(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 60;
		parallelText.getControl().setLayoutData(gridData);
		parallelText.getControl().setToolTipText(Messages.getMessage("console.dialog.backup.text.desc.parallel.number"));
		// The default count of 4 is kept unless the metadata supplies its own count.
		parallelText.getControl().setText("4");
		Label readSizeLabel = new Label(parallelComposite,SWT.NONE);
		readSizeLabel.setText(Messages.getMessage("console.dialog.backup.label.readSize"));
		readSizeText = new NumberTextViewer(parallelComposite, SWT.BORDER);
		readSizeText.getControl().setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 60;
		readSizeText.getControl().setLayoutData(gridData);
		readSizeText.getControl().setToolTipText(Messages.getMessage("console.dialog.backup.text.desc.readSize"));
		
		// When Globals.DM8 is false the read-size field is hidden, but okPressed still reads its
		// text whenever parallel backup is chosen.
		readSizeLabel.setVisible(Globals.DM8);
		readSizeText.getControl().setVisible(Globals.DM8);
		
		// This call must come last because initData reads and sets every widget created above.
		initData();
		
		return rootContainer;
	}
	/**
	 * Defaults are applied first: disk device, and simple encryption when Globals.BMJ is true,
	 * otherwise none. With no backup set the method stops after creating an empty one, so every
	 * widget keeps its default.
	 */
	private void initData() {
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.disk"));
		deviceTypeCombo.add(Messages.getMessage("console.dialog.backup.device.type.tape"));
		deviceTypeCombo.select(0);
		if (Globals.BMJ) {
			simpleEncryptButton.setSelection(true);
			passwordText.setEnabled(true);
			confirmPasswordText.setEnabled(true);
			encCipherCombo.setEnabled(true);
		} else {
			noEncryptButton.setSelection(true);
			passwordText.setEnabled(false);
			confirmPasswordText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		}
		if(backupSet==null){
			backupSet=new BackupSet();
			return;
		}

		BackupMetadata metadata=backupSet.getMetadata();
		// A negative value means no compression, matching the -1 that okPressed writes. For
		// example, 5 selects the compression radio with level 5, while -1 selects no compression
		// and the spinner clamps the value up to its minimum of 1.
		noCompressedButton.setSelection(metadata.getCompress()<0);
		compressedButton.setSelection(metadata.getCompress()>0);
		compressedSpinner.setSelection(metadata.getCompress());
		
		withoutLogButton.setSelection(metadata.isWithoutLog());
		withLogButton.setSelection(!metadata.isWithoutLog());
		
		if (!Globals.BMJ) {
			// Encryption codes are 0 for none, 1 for simple and 2 for full, the same codes
			// okPressed writes.
			noEncryptButton.setSelection(metadata.getEncryptType() == 0);
		}
		simpleEncryptButton.setSelection(metadata.getEncryptType() == 1);
		fullEncryptButton.setSelection(metadata.getEncryptType() == 2);
		
		if(metadata.getEncryptPassword()!=null){
			passwordText.setText(metadata.getEncryptPassword());
			confirmPasswordText.setText(metadata.getEncryptPassword());
		}
		
		if(metadata.getEncryptCipher()!=null){
			// If the stored cipher is not in the list, indexOf gives -1, which Combo.select
			// ignores, so the previous selection stays.
			encCipherCombo.select(encCipherCombo.indexOf(metadata.getEncryptCipher()));
		}
		
		if(metadata.getDeviceType()!=null){
			// Any stored device type other than "disk" selects the tape entry.
			deviceTypeCombo.select(metadata.getDeviceType().equals("disk")?0:1);
		}
		if(metadata.getDeviceParas()!=null){
			deviceParaText.setText(metadata.getDeviceParas());
		}
		// Only a positive count is shown, so the -1 that okPressed stores for an empty field comes
		// back as an empty field.
		if(metadata.getTaskThread()>0){
			taskThreadText.setText(metadata.getTaskThread()+"");
		}
		
		noParallelButton.setSelection(!metadata.useParallel());
		parallelButton.setSelection(metadata.useParallel());
		
		if(metadata.getParallelNum()!=null){
			parallelText.getControl().setText(metadata.getParallelNum());
		}
		if(metadata.getReadSize()!=null){
			readSizeText.getControl().setText(metadata.getReadSize());
		}
		
		// 触发选择监听以同步各控件的启用状态
		compressedButton.notifyListeners(SWT.Selection, null);
		if (noEncryptButton != null && noEncryptButton.getSelection()) {
			noEncryptButton.notifyListeners(SWT.Selection, null);
		}
		if (simpleEncryptButton.getSelection()) {
			simpleEncryptButton.notifyListeners(SWT.Selection, null);
		}
		if (fullEncryptButton.getSelection()) {
			fullEncryptButton.notifyListeners(SWT.Selection, null);
		}
		
		parallelButton.notifyListeners(SWT.Selection, null);

		
	}

	@Override
	protected void okPressed() {
		// The set's existing metadata object is changed in place; a new one is created only when
		// the set has none and is attached at the end. Each failed check shows an error, focuses
		// the field and returns before any setter runs, so the metadata stays unchanged and the
		// dialog stays open.
		BackupMetadata metadata=backupSet.getMetadata();
		if(metadata==null){
			metadata=new BackupMetadata();
		}

		String diskType="disk";
		if(deviceTypeCombo.getSelectionIndex()==1){
			diskType="tape";
		}
		
		String encryptName = null;
		int encryptType;
		String password;
		// No encryption stores type 0 with an empty password and a null cipher. The final else
		// handles every other state as full encryption, type 2.
		if (noEncryptButton != null && noEncryptButton.getSelection()) {
			encryptType = 0;
			password = "";
		} else if (simpleEncryptButton.getSelection()) {
			encryptType = 1;
			password = passwordText.getText();
			if (StringUtil.isEmpty(password)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("backup.error.emptypassword"));
				passwordText.setFocus();
				return;
			} else if (!StringUtil.equals(password, confirmPasswordText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("console.dialog.backup_dialog.error.password_not_fit"));
				confirmPasswordText.setFocus();
				return;
			}
			encryptName = encCipherCombo.getText();
		} else {
			encryptType = 2;
			password = passwordText.getText();
			if (StringUtil.isEmpty(password)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("backup.error.emptypassword"));
				passwordText.setFocus();
				return;
			} else if (!StringUtil.equals(password, confirmPasswordText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("console.dialog.backup_dialog.error.password_not_fit"));
				confirmPasswordText.setFocus();
				return;
			}
			encryptName = encCipherCombo.getText();
		}
		// The limit counts bytes in the platform default charset, not characters: 50 characters
		// that take 3 bytes each make 150 bytes and are rejected. The empty password used for no
		// encryption passes.
		if (password.getBytes().length > 128) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("console.dialog.backup_dialog.error.password_outof_size"));
			passwordText.setFocus();
			return;
		}
		
		if (taskThreadText != null) {
			String value=taskThreadText.getText();
			if(StringUtil.isNotEmpty(value)){
				try{
					// Integer.valueOf throws on text that is not a whole number or is outside int
					// range, such as 99999999999, which leads to the error message; an empty field
					// is stored as -1.
					metadata.setTaskThread(Integer.valueOf(value));
				}catch(Exception e){
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("console.dialog.backup.label.invalid_task_thread"));
					taskThreadText.forceFocus();
					return;
				}
			} else {
				metadata.setTaskThread(-1);
			}
		}
		
		metadata.setDeviceType(diskType);
		// The device parameters are stored trimmed, so an input of only spaces becomes an empty
		// string.
		metadata.setDeviceParas(deviceParaText.getText().trim());
		
		metadata.setEncryptType(encryptType);
		metadata.setEncryptPassword(password);
		metadata.setEncryptCipher(encryptName);
		
		// Compression is stored as -1 for none, otherwise as the spinner level from 1 to 9.
		if (noCompressedButton.getSelection()) {
			metadata.setCompress(-1);
		} else {
			metadata.setCompress(compressedSpinner.getSelection());
		}
		
		metadata.setWithoutLog(withoutLogButton.getSelection());
		
		// Turning parallel off only clears the flag; any count and read size saved earlier stay in
		// the metadata.
		if(noParallelButton.getSelection()){
			metadata.setParallel(false);
		}else{
			metadata.setParallel(true);
			metadata.setParallelNum(parallelText.getControl().getText());
			metadata.setReadSize(readSizeText.getControl().getText());
		}
		// Setting the metadata back is needed when a new metadata object was created above.
		backupSet.setMetadata(metadata);
		super.okPressed();
	}

	
	/**
	 * This is the set passed to the constructor, or the empty set created by initData when none
	 * was passed; its metadata holds the edits only if OK passed validation.
	 */
	public BackupSet getBackupSet(){
		return backupSet;
	}
}
