/*
 * Lists remote files in a four-column table of name, size, type and modification time, with an
 * icon chosen by file type in the name column. Selecting a row writes that file's full path into
 * the Text given through setPathText, if one has been set.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.remote.model.RemoteFile;
import com.norrolix.console.resource.image.Images;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class RemoteFileTableViewer extends CommonTableViewer {
	private Text pathText = null;

	/**
	 * Built with no pattern, so the format follows the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat();

	public RemoteFileTableViewer(Composite parent) {
		super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		init();
	}

	public void init() {
		// The headers are set with no rows; callers supply the RemoteFile elements later.
		setElements(new String[] { Messages.getMessage("console.dialog.select_remote_file.tableviewer.col.name"), Messages.getMessage("console.dialog.select_remote_file.tableviewer.col.size"), Messages.getMessage("console.dialog.select_remote_file.tableviewer.col.type"), Messages.getMessage("console.dialog.select_remote_file.tableviewer.col.modified") }, new Object[0]);
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element is used, and with SWT.SINGLE it is the only one.
				Object[] selected = getSelectionElements();
				if (selected != null && selected.length > 0) {
					if (pathText != null) {
						pathText.setText(((RemoteFile) selected[0]).getFullPath());
					}
				}
			}
		});
	}

	public void setPathText(Text pathText) {
		this.pathText = pathText;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		RemoteFile file = ((RemoteFile) element);
		switch (columnIndex) {
		case 0:
			return file.getName();
		case 1:
			// size is only shown for plain files
			return file.getType() == 1 ? file.getSize() + "" : "";
		case 2:
			return stringOfType(file.getType());
		case 3:
			// modification time is in seconds
			return dateFormat.format(file.getModified() * 1000L);
		default:
			return "";
		}
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return ImageFactory.getImage(imageOfType(((RemoteFile) element).getType()));
		}
		return null;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		switch (columnIndex) {
		case 0:
		case 2:
		case 3:
			return SWT.LEFT;
		case 1:
			// Size is right-aligned so that the digits line up.
			return SWT.RIGHT;
		default:
			return SWT.CENTER;
		}
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 130;
		case 1:
			return 100;
		case 2:
			return 70;
		case 3:
			return 160;
		default:
			return 100;
		}
	}

	@Override
	public boolean isRowHeaderVisible() {
		return false;
	}

	// 1 = file, 2 = directory, 3 = symbolic link
	private String stringOfType(int type) {
		// Unknown type codes give an empty type cell.
		switch (type) {
		case 1:
			return Messages.getMessage("console.dialog.select_remote_file.tableviewer.type.file");
		case 2:
			return Messages.getMessage("console.dialog.select_remote_file.tableviewer.type.directory");
		case 3:
			return Messages.getMessage("console.dialog.select_remote_file.tableviewer.type.symlink");
		default:
			return "";
		}
	}

	private String imageOfType(int type) {
		// Symbolic links use the FOLDER_EXT image, and unknown types fall back to the file image.
		switch (type) {
		case 1:
			return Images.FILE;
		case 2:
			return Images.FOLDER_CLOSE;
		case 3:
			return Images.FOLDER_EXT;
		default:
			return Images.FILE;
		}
	}
}
