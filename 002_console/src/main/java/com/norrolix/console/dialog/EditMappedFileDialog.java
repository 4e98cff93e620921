/*
 * Loads a mapping file of grouped settings (fil_id, ts_id, ts_name, data_path, mirror_path), shows
 * one table row per group with only the two path columns editable, and writes the rows back in the
 * same layout. In MPP mode the file is first fetched over SCP into DM_HOME/tool; on OK it is saved
 * there, uploaded to the remote file's directory and the local copy deleted. In single mode the
 * given path is read and overwritten directly. addPages builds the table before initData fills it,
 * and okPressed runs service through doService. The downloadFailed flag links the two, so a failed
 * download blocks saving.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.remote.RemoteConnector;
import com.norrolix.common.remote.RemoteConnectorFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.MappedFile;
import com.norrolix.console.model.MppSiteConfig;
import com.norrolix.console.view.table.ConsoleTableViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.ServiceException;

/**
 * @description 编辑映射文件对话框
 * <p>描述: 数据文件路径与镜像文件路径配置
 */
public class EditMappedFileDialog extends AbstractPropertyDialog {

	/**
	 * 映射文件路径
	 */
	private String mappedFile;
	
	/**
	 * true mpp false single
	 */
	private boolean isMpp;
	
	/**
	 * only for isMpp = true
	 */
	private MppSiteConfig mppSiteConfig;
	
	/**
	 * One connector serves both the download in initData and the upload in service; each of those
	 * opens its own connection object and closes it in a finally block.
	 */
	private RemoteConnector remoteConnector = RemoteConnectorFactory.getRemoteConnector();

	/**
	 * true when the remote mapping file could not be downloaded (isMpp = true only)
	 */
	private boolean downloadFailed;

	/**
	 * Created in addCommonPage; initData calls setElements on it, so the table must exist before
	 * data is loaded.
	 */
	private CommonTableViewer mappedFileTV;
	//表格视图列索引
	private final static int COLUMN_INDEX_DATAPATH = 3;

	/**
	 * Indices 3 and 4 match the fourth and fifth header labels in addCommonPage and the cases in
	 * getColumnText; canModify allows editing only these two columns.
	 */
	private final static int COLUMN_INDEX_MIRRORPATH = 4;
	
	/**
	 * In single mode mappedFile is a local path; in MPP mode it is a remote path whose text before
	 * the last '/' becomes the upload directory, and mppSiteConfig supplies host and credentials.
	 */
	public EditMappedFileDialog(String mappedFile, boolean isMpp, MppSiteConfig mppSiteConfig) {
		this.mappedFile = mappedFile;
		this.isMpp = isMpp;
		this.mppSiteConfig = mppSiteConfig;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("console.dialog.editmappedfile.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.EditMappedFile");
	}

	@Override
	protected void addPages() {
		addCommonPage();
		// Order matters: initData fills mappedFileTV, which addCommonPage creates.
		initData();
	}
	
	private void initData() {
		String dumpFile = null;
		// mpp 需要从远程站点下载文件
		if (isMpp) {
			// Local staging directory for the downloaded copy; service rebuilds the same path from
			// DM_HOME and the remote file name to find it again.
			File parentFile = new File(Globals.DM_HOME + File.separator + "tool");
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			
			Object conn = null;
			try {
				conn = remoteConnector.createConnect(mppSiteConfig.getIp());
				remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
				remoteConnector.downLoadWithSCP(conn, mappedFile, parentFile.getAbsolutePath());
				// The downloaded copy is expected to keep the remote file's name inside the
				// staging directory.
				dumpFile = parentFile.getAbsoluteFile() + File.separator + new File(mappedFile).getName();
			}catch (Exception e) {
				e.printStackTrace();
				// On a failed download the table stays empty and the flag is set, so service
				// refuses to save instead of writing an empty group list back to the site.
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.editmappedfile.error.download.failed", new Object[]{mappedFile}));
				downloadFailed = true;
				return;
			}finally {
				// The finally block also runs after the early return, so the connection is closed
				// on both paths; a failure while closing is only printed.
				if (conn != null) {
					try {
						remoteConnector.closeConnect(conn);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			dumpFile = mappedFile;
		}
		
		BufferedReader reader = null;
		try {
			File file = new File(dumpFile);
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			List<MappedFile> mppedFiles = new ArrayList<>();
			MappedFile mappedFile = null;
			while((line = reader.readLine()) != null) {
				if (line.startsWith("/*[")) {
					if (mappedFile != null) {
						mppedFiles.add(mappedFile);
					}
					mappedFile = new MappedFile();
				}
				
				if (line.trim().toLowerCase().startsWith("fil_id")) {
					mappedFile.setFilID(getPropertyKey(line.trim(),"fil_id"));
					continue;
				}
				
				if (line.trim().toLowerCase().startsWith("ts_id")) {
					mappedFile.setTsID(getPropertyKey(line.trim(),"ts_id"));
					continue;
				}
				
				if (line.trim().toLowerCase().startsWith("ts_name")) {
					mappedFile.setTsName(getPropertyKey(line.trim(),"ts_name"));
					continue;
				}
				
				if (line.trim().toLowerCase().startsWith("data_path")) {
					mappedFile.setDataPath(getPropertyKey(line.trim(),"data_path"));
					continue;
				}
				
				if (line.trim().toLowerCase().startsWith("mirror_path")) {
					mappedFile.setMirrorPath(getPropertyKey(line.trim(),"mirror_path"));
				}
			}
			
			// The last group has no following header, so it is added here; a file with no headers
			// yields an empty table.
			if (mappedFile != null) {
				mppedFiles.add(mappedFile);
			}
			
			mappedFileTV.setElements(mppedFiles.toArray(new MappedFile[0]));
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("console.dialog.editmappedfile.error.read.failed"));
		}finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Example: "data_path = '/d/A.DBF' # x" splits on '=' into two parts; the first trims to the
	 * key, the text before '#' is "'/d/A.DBF'", and stripping the quotes gives /d/A.DBF. The
	 * result is null when no value follows '=' ("data_path =" splits into one part), when the
	 * value holds another '=', or when the key's case differs, because this comparison is
	 * case-sensitive.
	 */
	private String getPropertyKey(String line, String key) {
		String[] arr = line.split("=");
		String propertyValue = null; 
		if (arr[0].trim().equals(key) && arr.length == 2) {
			propertyValue = arr[1].split("#")[0].trim();
			if (propertyValue.startsWith("'")) {
				propertyValue = propertyValue.substring(1);
			}
			
			if (propertyValue.endsWith("'")) {
				propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
			}
		}
		return  propertyValue;
	}
	
	private void addCommonPage() {
		Composite rootContainer = newPage(Messages.getMessage("page.general"));
		
		mappedFileTV = createTableViewer(rootContainer);
		// Each path column gets a text cell with a button; the button returns openDirectory's
		// result for that column as the editor's value.
		mappedFileTV.setCellEditor(COLUMN_INDEX_DATAPATH, new TableTextButtonCellEditor(mappedFileTV.getTable()) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				return EditMappedFileDialog.this.openDirectory(COLUMN_INDEX_DATAPATH);
			}
		});
		
		mappedFileTV.setCellEditor(COLUMN_INDEX_MIRRORPATH, new TableTextButtonCellEditor(mappedFileTV.getTable()) {
			@Override
			protected Object openDialogBox(Control cellEditorWindow) {
				return EditMappedFileDialog.this.openDirectory(COLUMN_INDEX_MIRRORPATH);
			}
		});
		
		mappedFileTV.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Header labels are given in column order; their positions must stay aligned with
		// getColumnText and the two column constants.
		mappedFileTV.setElements(new String[]{
				Messages.getMessage("console.dialog.editmappedfile.tableviewer.mappedfile.col.filid"), 
				Messages.getMessage("console.dialog.editmappedfile.tableviewer.mappedfile.col.tsid"), 
				Messages.getMessage("console.dialog.editmappedfile.tableviewer.mappedfile.col.tsname"), 
				Messages.getMessage("console.dialog.editmappedfile.tableviewer.mappedfile.col.datafile"), 
				Messages.getMessage("console.dialog.editmappedfile.tableviewer.mappedfile.col.mirrorfile")}, new MappedFile[]{});
	}
	
	/**
	 * 打开文件选择对话框，初始目录取选中行对应列的路径所在目录
	 * @param colIndex 列索引
	 * @return 选择的路径，未选中唯一行或取消时返回 null
	 */
	private String openDirectory(int colIndex) {
		// A starting location is available only when exactly one row is selected (the table is
		// SWT.SINGLE); otherwise null is returned and no dialog opens.
		Object[] elements = mappedFileTV.getSelectionElements();
		if (elements.length == 1) {
			MappedFile mappedFile = (MappedFile) elements[0];
			FileDialog directoryDialog = new FileDialog(mappedFileTV.getTable().getShell());
			String strDataPath = "";
			if (colIndex == COLUMN_INDEX_DATAPATH) {
				strDataPath = mappedFile.getDataPath();
			}else if (colIndex == COLUMN_INDEX_MIRRORPATH) {
				strDataPath = mappedFile.getMirrorPath();
			}
		
			String strFilter = "";
			if (StringUtil.isNotEmpty(strDataPath)){
				// Example: "/d/data/A.DBF" with '/' as the separator gives the initial folder
				// "/d/data". An empty path, or one without the platform separator, leaves the
				// filter empty.
				int index = strDataPath.lastIndexOf(File.separator);
				if(index != -1) {
					strFilter = strDataPath.substring(0, index);
				}
			}
			directoryDialog.setFilterPath(strFilter);
			// SWT's FileDialog returns the full path of the chosen file, or null if the user
			// cancels.
			String newFilterPath = directoryDialog.open();

			return newFilterPath;
		}
		return null;
	}
	
	/**
	 * 创建表格视图对象
	 * @param parent
	 * @return
	 */
	private ConsoleTableViewer createTableViewer(Composite parent) {
		return new ConsoleTableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE) {
			@Override
			protected int getColumnStyle(int columnIndex) { 
				return SWT.LEFT;
			}
			
			@Override
			protected int getColumnWidth(int columnIndex) {
				// Columns 0 and 1 (ids) are 60 pixels wide, column 2 (name) is 100, and the two
				// path columns are 200.
				if (columnIndex == 0 || columnIndex == 1) {
					return 60;
				}else if (columnIndex == 2) {
					return 100;
				}
				
				return 200;
			}
			
			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				// An empty data path is rejected with an error and the row is left unchanged; an
				// empty mirror path is accepted.
				if (columnIndex == COLUMN_INDEX_DATAPATH) {
					if (newValue == null || StringUtil.isEmpty(newValue.toString())) {
						SimpleMessageDialog.openError(EditMappedFileDialog.this.getShell(), Messages.getMessage("restore.error.filepathempty"));
						return;
					}
				}
				
				MappedFile mappedFile = ((MappedFile)element);
				if (columnIndex == COLUMN_INDEX_DATAPATH) {
					mappedFile.setDataPath((String)newValue);
				}
				
				if (columnIndex == COLUMN_INDEX_MIRRORPATH) {
					mappedFile.setMirrorPath((String)newValue);
				}
				super.modify(element, columnIndex, newValue);
			}
			
			@Override
			protected boolean canModify(Object element, int columnIndex) {
			   if(columnIndex != EditMappedFileDialog.COLUMN_INDEX_DATAPATH && columnIndex != EditMappedFileDialog.COLUMN_INDEX_MIRRORPATH) {
				   return false;
				}
				return true;
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}
			
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				MappedFile mappedFile = (MappedFile)element;
				String value = "";
				switch (columnIndex) {
				// Concatenating with "" turns the ids into text whatever their type.
				case 0:	value = mappedFile.getFilID() + "";break;
				case 1:	value = mappedFile.getTsID() + "";break;
				case 2:	value = mappedFile.getTsName();break;
				case 3:	value = mappedFile.getDataPath();break;
				case 4:	value = mappedFile.getMirrorPath();break;
				}
				
				return value;
			}

		};
	}
	
	/**
	 * 保存文件
	 * @param file
	 * @param mappedFiles
	 * @throws Exception
	 */
	public void save(File file, MappedFile[] mappedFiles) throws Exception{
		StringBuffer text = new StringBuffer();
		text.append("/**************************************************************/");
		text.append(StringUtil.LINE_SEPARATOR);
		text.append("/***  Delete the unnecessary modified groups                 **/");
		text.append(StringUtil.LINE_SEPARATOR);
		text.append("/***  Modify the data_path or mirror_path only in one group  **/");
		text.append(StringUtil.LINE_SEPARATOR);
		text.append("/**************************************************************/");
		text.append(StringUtil.LINE_SEPARATOR);
		
		for (MappedFile mappedFile : mappedFiles) {
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("/**=============================================================**/");
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("/*[NORROLIX_"+mappedFile.getTsName() + "_"+"]*/");
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("fil_id         = "+mappedFile.getFilID());
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("ts_id          = "+mappedFile.getTsID());
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("ts_name        = "+(StringUtil.isEmpty(mappedFile.getTsName()) ? "" : mappedFile.getTsName()));
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("data_path      = "+ (StringUtil.isEmpty(mappedFile.getDataPath()) ? "" :mappedFile.getDataPath()));
			text.append(StringUtil.LINE_SEPARATOR);
			text.append("mirror_path    = "+(StringUtil.isEmpty(mappedFile.getMirrorPath()) ? "" : mappedFile.getMirrorPath()));
			text.append(StringUtil.LINE_SEPARATOR);
		}
		
		text.append(StringUtil.LINE_SEPARATOR);
		text.append(StringUtil.LINE_SEPARATOR);
		text.append("/***************************** END ****************************/");
		FileUtil.writeText(file, text.toString());
	}
	
	@Override
	protected void service() {
		// With no downloaded copy there is nothing to upload; throwing here makes okPressed show
		// the message and keep the dialog open.
		if (isMpp && downloadFailed) {
			throw new ServiceException(Messages.getMessage("console.dialog.editmappedfile.error.download.failed", new Object[]{mappedFile}));
		}
		Object conn = null;
		try {
			if (!isMpp) {
				save(new File(this.mappedFile), (MappedFile[]) mappedFileTV.getElements());
			}else {
				String dumpFile = new File(Globals.DM_HOME + File.separator + "tool").getAbsolutePath() + File.separator + new File(mappedFile).getName();
				save(new File(dumpFile), (MappedFile[]) mappedFileTV.getElements());
				
				conn = remoteConnector.createConnect(mppSiteConfig.getIp());
				remoteConnector.connectWithPassword(conn, mppSiteConfig.getUserName(), mppSiteConfig.getPassword());
				// Example: "/data/map.txt" gives "/data", and "/map.txt" gives "", which becomes
				// "/". A path with no '/' makes substring throw; the catch below reports it as a
				// save failure.
				String remoteDir = mappedFile.substring(0, mappedFile.lastIndexOf('/'));
				if (StringUtil.isEmpty(remoteDir)) {
					remoteDir = "/";
				}
				remoteConnector.upLoadWithSCP(conn, dumpFile, remoteDir);
				// The local copy is deleted only after a successful upload; if the upload throws,
				// the copy stays in the staging directory.
				FileUtil.delete(new File(dumpFile));
			}
		} catch(Throwable e) {
			// Walks the cause chain to the innermost exception and appends its message under the
			// save-failed text.
			Throwable e1 = e;
			String message = "";
			while(e1.getCause() != null) {
				e1 = e1.getCause();
			}
			message = e1.getMessage();
			throw new ServiceException(Messages.getMessage("console.dialog.editmappedfile.error.save.failed")+StringUtil.LINE_SEPARATOR+message);
		}finally {
			if (conn != null) {
				try {
					remoteConnector.closeConnect(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		// The result is cast to ServiceException, with null meaning success. Only on success does
		// the dialog close; otherwise the message is shown and the user can retry.
		ServiceException se = (ServiceException) doService();
		if(se == null) {
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("console.dialog.editmappedfile.mssage.save.success"));
			super.okPressed();
		} else {
			SimpleMessageDialog.openInformation(getShell(), se.getMessage());
		}
	}

}
