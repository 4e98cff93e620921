/*
 * Builds a read-only, multi-page property dialog for one backup set, filling each page from the
 * BackupSet given to the constructor. addPages decides which pages appear and in what order:
 * general, metadata, RAC nodes, table info, file info and database info. The RAC and table-info
 * pages appear only when their data is present. Three pages share addPropertyPage. It turns arrays
 * of three-value Row objects (label, value, description) into a two-column table, and selecting a
 * row shows that row's label and description below the table. The file-info page either shows one
 * file layout or, for a set with sub backup sets, a combo that switches between one stacked layout
 * per sub set.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.BackupDbInfo;
import com.norrolix.console.model.BackupFileInfo;
import com.norrolix.console.model.BackupFileInfo_archfile;
import com.norrolix.console.model.BackupFileInfo_dataFile;
import com.norrolix.console.model.BackupFileInfo_piece;
import com.norrolix.console.model.BackupMetadata;
import com.norrolix.console.model.BackupMetadata_RacNode;
import com.norrolix.console.model.BackupSet;
import com.norrolix.console.model.BackupTableInfo;
import com.norrolix.console.model.Row;
import com.norrolix.console.model.Table;
import com.norrolix.console.view.table.ConsoleTableViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog whose pages are all derived from the single backup set held in the field below; nothing
 * on any page is editable.
 */
public class BackupsetPropertyDialog extends AbstractPropertyDialog{

	/**
	 * Source of every value shown. getMetadata() is dereferenced without a null check in addPages,
	 * configureShell and the metadata page, so it must be non-null before the dialog is opened.
	 */
	private BackupSet backupset;
	
	/**
	 * Only stores the backup set; the widgets are built later, when the superclass asks for pages
	 * through addPages.
	 */
	public BackupsetPropertyDialog(Shell parentShell,BackupSet backupset) {
		super(parentShell);
		this.backupset = backupset;
	}
	
	/**
	 * The order of the calls below is the order of the pages in the dialog. The general and
	 * metadata pages always come first, and the file-info and database-info pages always come
	 * last.
	 */
	protected void addPages(){
		this.addCommonPage();
		
		this.addMetadataPage();
		
		// The RAC page reads getRacNodes() without its own null check, so this guard is what keeps
		// an absent or empty node list from reaching it.
		if (backupset.getMetadata().getRacNodes() != null 
				&& backupset.getMetadata().getRacNodes().size() > 0) {
			this.addRacPage();
		}
		
		// retrieveTableInfoColumnInfo calls getters on the table info straight away, so that page
		// may only be built when this is non-null.
		if ( backupset.getTableInfo()!= null) {
			this.addTableInfoPage();
		}
		
		// The file-info page is always added, but it may hold only the directory field when the
		// file info has no pieces, data files or archive files.
		this.addFileInfoPage();
		this.addDbInfoPage();
	}
	
	/**
	 * Reuses the shared item/value table, so the table-info rows get the same
	 * bold-label-plus-description behaviour as the metadata and database-info pages.
	 */
	private void addTableInfoPage() {
		addPropertyPage(Messages.getMessage("console.dialog.backupproperty.page.tableinfo"), this.retrieveTableInfoColumnInfo());
	}
	
	/**
	 * Builds ten rows in a fixed order, each with the item label at index 0, the raw value at
	 * index 1 and the description at index 2. The caller has already ensured the table info is
	 * non-null.
	 */
	private Row[] retrieveTableInfoColumnInfo(){
		List<Row> rows=new ArrayList<Row>();
		Row row = null;
		
		BackupTableInfo tableInfo = backupset.getTableInfo();
        
        // Each Row is sized 3 even though the table shows only two columns; index 2 feeds the
        // description box shown when the row is selected.
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.sch_name"));
        row.setValue(1, tableInfo.getSchemaName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_sch_name"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.table_name"));
        row.setValue(1, tableInfo.getTableName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_table_name"));
        rows.add(row);
         
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.table_type"));
        // The table type is stored as a code, so it goes through Table.getTableTypeText to give
        // the display text instead of the raw number.
        row.setValue(1, Table.getTableTypeText(tableInfo.getTableType()));
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_table_type"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.ts_name"));
        row.setValue(1, tableInfo.getTsName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_ts_name"));
        rows.add(row);
            
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.user_name"));
        row.setValue(1, tableInfo.getUserName());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_user_name"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.init_sql"));
        row.setValue(1, tableInfo.getInitSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_init_sql"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.dcons_sql"));
        row.setValue(1, tableInfo.getDconsSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_dcons_sql"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.didx_sql"));
        row.setValue(1, tableInfo.getDidxSql());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_didx_sql"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.bidx_num"));
        row.setValue(1, tableInfo.getBidxNum());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_bidx_num"));
        rows.add(row);
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("manager.dialog.backup_property_dialog.meta_version"));
        row.setValue(1, tableInfo.getMetaVersion());
        row.setValue(2, Messages.getMessage("manager.dialog.backup_property_dialog.the_meta_version"));
        rows.add(row);
    
		// Passing an empty array lets toArray allocate a Row array of the exact list size, ten
		// here.
		return rows.toArray(new Row[]{});
	}
	
	/**
	 * Chooses between two layouts. With no sub backup sets, the set's own file info fills the
	 * page. Otherwise a count field and a name combo sit above a stacked area with one file-info
	 * composite per sub set, and only the selected one is visible.
	 */
	private void addFileInfoPage(){
		Composite comp=newPage(Messages.getMessage("console.dialog.backupproperty.page.fileinfo"));
		// A null list and an empty list are treated alike, so the else branch can rely on there
		// being at least one sub backup set.
		if (backupset.getSubBackupsets()==null||backupset.getSubBackupsets().size()==0) {
			createFileInfoComposite(comp, backupset.getFileInfo());
		} else {
			// Three columns: each label takes one and its field spans the other two, which is why
			// the fields below use a horizontal span of 2.
			GridLayout gridLayout = (GridLayout) comp.getLayout();
			gridLayout.numColumns = 3;
			
			Label subNumLabel = new Label(comp, SWT.NONE);
			subNumLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.sub_num"));
			// The field is made non-editable so the count can be shown but not changed; its text
			// is set only after the combo and composites are built.
			Text subNumText = new Text(comp, SWT.BORDER);
			subNumText.setEditable(false);
			subNumText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2,1));

			Label subNameLabel = new Label(comp, SWT.NONE);
			subNameLabel.setText(Messages.getMessage("manager.dialog.backupproperty.page.fileinfo.label.sub_name"));
			// READ_ONLY stops free text entry, so the selection index always points at an existing
			// entry in subCompList.
			final Combo subNameCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			subNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2,1));
			
			final Composite subsComp = new Composite(comp, SWT.BORDER | SWT.FILL); 
			gridLayout = new GridLayout();
	        gridLayout.marginLeft = 0;
	        gridLayout.marginRight = 0;
	        gridLayout.marginWidth = 0;
	        gridLayout.marginHeight = 0;
	        gridLayout.marginTop = 6;
	        gridLayout.marginBottom = 6;
	        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
	        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
	        gridLayout.makeColumnsEqualWidth = false;
	        subsComp.setLayout(gridLayout);        
	        subsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	        // With a StackLayout only topControl is shown, so every sub set's composite can be
	        // built up front and the combo merely swaps which one is on top.
	        final StackLayout stackLayout = new StackLayout();
			subsComp.setLayout(stackLayout);
			
			// Holds the per-sub-set composites in the same order as the combo entries, so combo
			// index i matches subCompList.get(i).
			final List<Composite> subCompList = new ArrayList<Composite>();
			// The combo label and its composite are added in the same iteration, which is what
			// keeps the two lists aligned. For example, with three sub sets, selecting the entry
			// at index 2 shows the third composite.
			for (BackupSet sub : backupset.getSubBackupsets()) {
				subNameCombo.add(sub.getFileInfo().getPieceName());
				subCompList.add(createFileInfoComposite(subsComp, sub.getFileInfo()));
			}
	        
			
			// Changing topControl alone does not redraw; the layout() call afterwards makes the
			// stacked area show the newly chosen composite.
			subNameCombo.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					stackLayout.topControl = subCompList.get(subNameCombo.getSelectionIndex());
					subsComp.layout();
 				}
			});
			
			// The count is taken from the list size, so it always matches the number of combo
			// entries.
			subNumText.setText(String.valueOf(backupset.getSubBackupsets().size()));
			// Selecting index 0 in code does not fire the selection listener, so topControl is
			// also set by hand to match the first entry. get(0) is safe because this branch only
			// runs with a non-empty list.
			subNameCombo.select(0);
			stackLayout.topControl = subCompList.get(0);
			
		}
	}
	
	/**
	 * The metadata rows are computed eagerly here, so every metadata getter is called while the
	 * page is being built, not on selection.
	 */
	private void addMetadataPage(){
		addPropertyPage(Messages.getMessage("console.dialog.backupproperty.page.metadata"), this.retrieveMetadataColumnInfo());
	}
	
	/**
	 * Creates a page with a two-column item/value table and a read-only description box under it.
	 * pageData rows must hold a label at index 0 and a description at index 2, because the
	 * selection listener calls toString on both.
	 */
	private void addPropertyPage(String pageTitle, Row[] pageData) {
		Composite resourceComposite=newPage(pageTitle);
        // SINGLE selection means the listener below only ever has one row to describe;
        // FULL_SELECTION highlights the whole row.
        final ConsoleTableViewer metadataViewer = new ConsoleTableViewer(resourceComposite, SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE) {

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			// The item column is 150 pixels wide and the value column 400, so long values such as
			// SQL text get most of the space.
			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 150;
				}
				return 400;
			}

			@Override
			public boolean isHeaderVisible() {
				return true;
			}

			// Converts the cell value to text. A null value, such as a page-check code the
			// database-info page does not map, shows as an empty cell instead of failing.
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				Object row = (Object) ((Row) element).getValue(columnIndex);
				if (row != null) {
					return row.toString();
				}
				return "";
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}		
        };
        // The first call passes only the two column titles with no rows; the rows are supplied
        // separately two lines below.
        metadataViewer.setElements(new String[]{Messages.getMessage("dialog.backupproperty.column.item"), 
        						   Messages.getMessage("dialog.backupproperty.column.value")}, new Object[]{});
        metadataViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        // Only indexes 0 and 1 of each Row appear in the table, because just two column titles
        // were given; index 2 is used only by the description box.
        metadataViewer.setElements(pageData);
		// A StyledText is used instead of a plain Text because the label part of the description
		// has to be bold.
		final StyledText descTextWidget = new StyledText(resourceComposite, SWT.BORDER | SWT.READ_ONLY);
		descTextWidget.setFont(JFaceResources.getTextFont());
		GridData gridData=new GridData(GridData.FILL_HORIZONTAL);
		// A fixed height hint of 60 pixels keeps the description box small while the table takes
		// the rest of the page through FILL_BOTH.
		gridData.heightHint=60;
		descTextWidget.setLayoutData(gridData);

		// On each selection the box is rebuilt as the bold item label, a line break, and then the
		// row's description.
		metadataViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						Row currentRow = (Row) selection.getFirstElement();
						// An empty selection gives a null first element; returning here leaves the
						// previous description in place.
						if (currentRow == null) return;
						// Clearing first makes the label start at offset 0, which the style range
						// below depends on.
						descTextWidget.setText("");
						descTextWidget.append(currentRow.getValue(0).toString());
						// The bold range runs from offset 0 for the label's length. For example, a
						// label of "Backup name" makes characters 0 to 10 bold, and the newline
						// and description that follow stay plain.
						StyleRange style = new StyleRange(0, currentRow
								.getValue(0).toString().length(), null, null,
								SWT.BOLD);
						descTextWidget.setStyleRange(style);
						descTextWidget.append("\n");
						descTextWidget.append(currentRow.getValue(2).toString());
					}
				});		
	}
	
	/**
	 * Lists the RAC nodes of the backup metadata with five numeric columns. addPages only calls
	 * this when the node list is non-null and non-empty.
	 */
	private void addRacPage(){
		Composite resourceComposite=newPage(Messages.getMessage("console.dialog.backupsetProperty.page.rac.title"));
		// The cast assumes newPage gives its composite a GridLayout; switching to three columns
		// lets the heading row be padded out below.
		GridLayout gridLayout = (GridLayout) resourceComposite.getLayout();
		gridLayout.numColumns = 3;
		
		Label racLabel=new Label(resourceComposite,SWT.NONE);
		racLabel.setText(Messages.getMessage("console.dialog.backupsetProperty.label.racNodeList"));
		// The two empty labels fill the rest of the three-column heading row, so the table starts
		// on a new row.
		new Label(resourceComposite,SWT.NONE);
		new Label(resourceComposite,SWT.NONE);
		
		// Each element is a BackupMetadata_RacNode. Every value is turned into text by appending
		// an empty string, and a column index outside 0 to 4 gives an empty cell.
		CommonTableViewer racEpTv = new CommonTableViewer(resourceComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				BackupMetadata_RacNode racNode = (BackupMetadata_RacNode) element;

				String str = "";
				switch (columnIndex) {
				case 0:
					str = racNode.getEpSeqNO() + "";
					break;
				case 1:
					str = racNode.getBeginLSN()+"";
					break;
				case 2:
					str = racNode.getEndLSN()+"";
					break;
				case 3:
					str = racNode.getBeginPkgSeq()+"";
					break;
				case 4:
					str = racNode.getEndPkgSeq()+"";
					break;
				}
				return str;
			}

			// Explicit widths are set for the five known columns, and any other index falls back
			// to the superclass width.
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 80;
				case 1:
					return 100;
				case 2:
					return 100;
				case 3:
					return 130;
				case 4:
					return 130;
				}
				return super.getColumnWidth(columnIndex);
			}

		};
		racEpTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The column titles are in the same order as the switch cases in getColumnText; changing
		// one without the other would put values under the wrong headings.
		racEpTv.setElements(new String[] {
				Messages.getMessage("console.dialog.backupsetProperty.racNodeTv.columnName.seqNo"),
				Messages.getMessage("console.dialog.backupsetProperty.racNodeTv.columnName.beginLsn"),
				Messages.getMessage("console.dialog.backupsetProperty.racNodeTv.columnName.endLsn"),
				Messages.getMessage("console.dialog.backupsetProperty.racNodeTv.columnName.beginpkgseq"),
				Messages.getMessage("console.dialog.backupsetProperty.racNodeTv.columnName.endpkgseq") },
				backupset.getMetadata().getRacNodes().toArray(new BackupMetadata_RacNode[0]));
	}
	
	/**
	 * Builds one composite for a file-info record: a backup-directory field, then the piece,
	 * data-file and archive-file sections in that order, each only when its list is non-empty. It
	 * is used both for the single-set page and for each stacked sub-set composite.
	 */
	private Composite createFileInfoComposite(Composite parentComp, BackupFileInfo fileInfo) {
		Composite resourceComposite = new Composite(parentComp, SWT.FILL);
		// Three columns match the sections below, where each label takes one column and each field
		// or table spans two.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		resourceComposite.setLayout(gridLayout);
		resourceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label backupDirectoryLabel=new Label(resourceComposite,SWT.NONE);
		backupDirectoryLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.backupsetdir"));
		Text backupDirectoryText=new Text(resourceComposite,SWT.BORDER);
		backupDirectoryText.setEditable(false);
		// Spanning two columns lets the directory field fill the row beside its one-column label.
		backupDirectoryText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		// Appending an empty string turns whatever getBackupDirectory returns into a string before
		// it is put into the field.
		backupDirectoryText.setText(fileInfo.getBackupDirectory()+"");
		

		
		// A section is omitted entirely, label and all, when its list is null or empty, so a
		// record with no pieces shows no piece count row either.
		if (fileInfo.getPieces() != null && fileInfo.getPieces().size() > 0) {
			createPieceTable(resourceComposite, fileInfo);
		} 
		
		
		if ((fileInfo.getDataFiles() != null && fileInfo.getDataFiles().size() > 0)) {
			createDataFileTable(resourceComposite, fileInfo);
		}
		
		
		if ((fileInfo.getArchFiles() != null && fileInfo.getArchFiles().size() > 0)) {
			createArchFileTable(resourceComposite, fileInfo);
		}
		
		return resourceComposite;
	}

	/**
	 * Adds an archive-file count row and a seven-column table. The caller only calls this with a
	 * non-empty archive list, but the null check when setting the elements still falls back to an
	 * empty array.
	 */
	private void createArchFileTable(Composite resourceComposite, BackupFileInfo fileInfo) {
		Label archFileNumLabel=new Label(resourceComposite,SWT.NONE);
		archFileNumLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.archfilenum"));
		Text archFileNumText=new Text(resourceComposite,SWT.BORDER);
		archFileNumText.setEditable(false);
		// The count field spans two columns so it lines up with the table below, which spans the
		// same two columns.
		archFileNumText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		Label archFilesLabel=new Label(resourceComposite,SWT.NONE);
		archFilesLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.archfiles"));
		CommonTableViewer archFilesTv=new CommonTableViewer(resourceComposite,SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER){
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// Each column reads one getter, in the order of the headers passed to setElements;
				// an unknown column index gives an empty cell.
				BackupFileInfo_archfile archfile = (BackupFileInfo_archfile) element;

				String str = "";
				switch (columnIndex) {
				case 0:
					str = archfile.getFile_seqno()+"";
					break;
				case 1:
					str = archfile.getFile_path();
					break;
				case 2:
					str = archfile.getFile_len()+"";
					break;
				case 3:
					str = archfile.getBegin_lsn()+"";
					break;
				case 4:
					str = archfile.getBegin_seqno()+"";
					break;
				case 5:
					str = archfile.getEnd_lsn()+"";
					break;
				case 6:
					str = archfile.getEnd_seqno()+"";
					break;
				}
				return str;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 60;
				case 1:
					return 200;
				}
				// Only the sequence-number column (60) and the path column (200) have fixed
				// widths; the LSN and sequence columns use the superclass default.
				return super.getColumnWidth(columnIndex);
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			public boolean isLinesVisible() {
				return false;
			}
			
			
		};
		// grabbing space both ways with a minimum height of 120 keeps the table visible when
		// several sections share the composite.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true,2,1);
		gd.minimumHeight = 120;
		archFilesTv.getTable().setLayoutData(gd);
		
		// The count shown comes from getArchNum on the file info, not from the size of the list in
		// the table, so the two come from separate fields.
		archFileNumText.setText(fileInfo.getArchNum()+"");
		archFilesTv.setElements(new String[] {Messages.getMessage("console.dialog.backupproperty.archfile.file_seqno"),
				Messages.getMessage("console.dialog.backupproperty.archfile.file_path"),
				Messages.getMessage("console.dialog.backupproperty.archfile.file_len"),
				Messages.getMessage("console.dialog.backupproperty.archfile.begin_lsn"),
				Messages.getMessage("console.dialog.backupproperty.archfile.begin_seqno"),
				Messages.getMessage("console.dialog.backupproperty.archfile.end_lsn"),
				Messages.getMessage("console.dialog.backupproperty.archfile.end_seqno")}, fileInfo.getArchFiles() == null?new BackupFileInfo_archfile[0]:fileInfo.getArchFiles().toArray(new BackupFileInfo_archfile[0]));
	
	}

	/**
	 * Adds a data-file count row and a seven-column table in the same way as the archive section.
	 * The columns are sequence number, group id, group name, file id, path, mirror path and
	 * length.
	 */
	private void createDataFileTable(Composite resourceComposite, BackupFileInfo fileInfo) {
		Label dataFileNumLabel=new Label(resourceComposite,SWT.NONE);
		dataFileNumLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.datafilenum"));
		Text dataFileNumText=new Text(resourceComposite,SWT.BORDER);
		dataFileNumText.setEditable(false);
		dataFileNumText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		Label dataFilesLabel=new Label(resourceComposite,SWT.NONE);
		dataFilesLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.datafiles"));
		// FULL_SELECTION highlights whole rows here, unlike the archive table, which is created
		// without it.
		CommonTableViewer dataFilesTv=new CommonTableViewer(resourceComposite,SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION){
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// The group name, file name and mirror name are shown as returned; the numeric
				// fields are turned into text by appending an empty string.
				BackupFileInfo_dataFile dataFile = (BackupFileInfo_dataFile) element;

				String str = "";
				switch (columnIndex) {
				case 0:
					str = dataFile.getFileSeqno()+"";
					break;
				case 1:
					str = dataFile.getGroupId()+"";
					break;
				case 2:
					str = dataFile.getGroupName();
					break;
				case 3:
					str = dataFile.getFileId()+"";
					break;
				case 4:
					str = dataFile.getFileName();
					break;
				case 5:
					str = dataFile.getMirrorName();
					break;
				case 6:
					str = dataFile.getFileLen()+"";
					break;
				}
				return str;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// All seven columns have fixed widths. The mirror path gets the widest (200),
				// since it is usually the longest value.
				switch (columnIndex) {
				case 0:
					return 60;
				case 1:
					return 100;
				case 2:
					return 100;
				case 3:
					return 100;
				case 4:
					return 150;
				case 5:
					return 200;
				case 6:
					return 120;
				}
				return super.getColumnWidth(columnIndex);
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			public boolean isLinesVisible() {
				return false;
			}
			
			
		};
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true,2,1);
		gd.minimumHeight = 120;
		dataFilesTv.getTable().setLayoutData(gd);
		
		// The count comes from getDataFileNum on the file info, separate from the list passed to
		// the table.
		dataFileNumText.setText(fileInfo.getDataFileNum()+"");
		dataFilesTv.setElements(new String[] {Messages.getMessage("console.dialog.backupproperty.datafile.num"),
				Messages.getMessage("console.dialog.backupproperty.datafile.groupid"),
				Messages.getMessage("console.dialog.backupproperty.datafile.groupname"),
				Messages.getMessage("console.dialog.backupproperty.datafile.fileid"),
				Messages.getMessage("console.dialog.backupproperty.datafile.path"),
				Messages.getMessage("console.dialog.backupproperty.datafile.mirrorpath"),
				Messages.getMessage("console.dialog.backupproperty.datafile.filelen")}, fileInfo.getDataFiles() == null?new BackupFileInfo_dataFile[0]:fileInfo.getDataFiles().toArray(new BackupFileInfo_dataFile[0]));
	
	}

	/**
	 * Adds a piece count row and a four-column table of backup pieces: sequence number, length,
	 * file name and content type.
	 */
	private void createPieceTable(Composite resourceComposite, BackupFileInfo fileInfo) {
		Label pieceNumLabel=new Label(resourceComposite,SWT.NONE);
		pieceNumLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.piecenum"));
		Text pieceNumText=new Text(resourceComposite,SWT.BORDER);
		pieceNumText.setEditable(false);
		pieceNumText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		Label piecesLabel=new Label(resourceComposite,SWT.NONE);
		piecesLabel.setText(Messages.getMessage("console.dialog.backupproperty.page.fileinfo.label.pieces"));
		CommonTableViewer piecesTv=new CommonTableViewer(resourceComposite,SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION){
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				BackupFileInfo_piece piece=(BackupFileInfo_piece)element;
				
				String str="";
				// An unknown column index gives an empty string, the same fallback as the other
				// file tables.
				switch(columnIndex){
				case 0:
					str=piece.getBkpSeqno()+"";
					break;
				case 1:
					str=piece.getBkpLength()+"";
					break;
				case 2:
					str=piece.getFileName();
					break;
				case 3:
					str=piece.getContentType();
					break;
				}
				return str;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Only the first three columns have fixed widths; the content-type column uses the
				// superclass default.
				switch(columnIndex){
				case 0:
					return 80;
				case 1:
					return 150;
				case 2:
					return 200;
				}
				return super.getColumnWidth(columnIndex);
			}

			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			public boolean isLinesVisible() {
				return false;
			}
			
			
		};
		// The piece table gets a larger minimum height (150) than the data-file and archive tables
		// (120).
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true,2,1);
		gd.minimumHeight = 150;
		piecesTv.getTable().setLayoutData(gd);
		
		// The count is read from getPieceNum rather than from the size of the pieces list.
		pieceNumText.setText(fileInfo.getPieceNum()+"");
		piecesTv.setElements(new String[] {Messages.getMessage("console.dialog.backupproperty.piece.num"),Messages.getMessage("console.dialog.backupproperty.piece.size"),
				Messages.getMessage("console.dialog.backupproperty.piece.filename"),
				Messages.getMessage("console.dialog.backupproperty.piece.content_type")}, fileInfo.getPieces() == null?new BackupFileInfo_piece[0]:fileInfo.getPieces().toArray(new BackupFileInfo_piece[0]));
	}
	
	/**
	 * Added last in addPages, so the database-info page is always the final tab.
	 */
	private void addDbInfoPage() {
		addPropertyPage(Messages.getMessage("console.dialog.backupproperty.page.dbinfo"), this.retrieveDbInfoColumnInfo());
	}
	
	/**
	 * Runs when the shell is set up. It sets the title from the backup name, which needs the
	 * metadata, and attaches the help context id.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The backup name is passed as the single argument to the message, so it fills the title
		// message's placeholder.
		newShell.setText(Messages.getMessage("backup.dialog.property.title",new Object[]{backupset.getMetadata().getBackupName()}));
		WorkbenchManager.setHelp(newShell, "com.norrolix.console.BackupsetProperty");
	}
	
	/**
	 * The general page shows only the group id and the backup set id in two read-only fields.
	 */
	private void addCommonPage(){
		Composite resourceComposite=newPage(Messages.getMessage("page.general"));
		// The cast assumes newPage supplies a GridLayout. Three columns let each label take one
		// column and its field span two.
		GridLayout gridLayout = (GridLayout) resourceComposite.getLayout();
		gridLayout.numColumns = 3;
		 
		Label groupId=new Label(resourceComposite,SWT.NULL);
		groupId.setText(Messages.getMessage("console.dialog.backupproperty.page.common.label.groupid"));
		Text groupText=new Text(resourceComposite,SWT.BORDER);
		groupText.setEditable(false);
		groupText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		Label backupsetId=new Label(resourceComposite,SWT.NULL);
		backupsetId.setText(Messages.getMessage("console.dialog.backupproperty.page.common.label.backupsetid"));
		Text backupsetIdText=new Text(resourceComposite,SWT.BORDER);
		backupsetIdText.setEditable(false);
		backupsetIdText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,2,1));
		
		// The text is set only after both rows exist. Appending an empty string turns each id into
		// a string for the fields.
		groupText.setText(backupset.getGroupID()+"");
		backupsetIdText.setText(backupset.getBackupSetID()+"");
		
	}
	
	/**
	 * Builds the metadata rows in display order. Boolean flags are shown as the localized
	 * true/false words, and parallelism shows either the parallel count or the false word.
	 */
	private Row[] retrieveMetadataColumnInfo(){
		List<Row> rows=new ArrayList<Row>();
		Row row = null;

		// These localized words are reused for every boolean-like row below, so each flag appears
		// in the same wording.
		String strN = Messages.getMessage("bool.false");
        String strY = Messages.getMessage("bool.true");
		BackupMetadata meta=backupset.getMetadata();
		
		//backup sign 
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.sign"));
		row.setValue(1, meta.getSign());
		// The row is added to the list before its description is set. This still works because the
		// list holds the same Row object, so the later setValue(2) is seen when the table is
		// built.
		rows.add(row);	
		row.setValue(2, Messages.getMessage("backupset.property.sign.desc"));
		
		//backup version string;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.version"));
		row.setValue(1, meta.getVersion());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.version.desc"));
		
		// database name;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.dbname"));
		row.setValue(1, meta.getDbName());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.dbname.desc"));
		
		
		//backup name;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.backupname"));
		row.setValue(1, meta.getBackupName());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.backupname.desc"));

		// backup description;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.description"));
		row.setValue(1, meta.getDescription());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.description.desc"));

		//backup id;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.backupsetid"));
		row.setValue(1, meta.getBackupsetId());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.backupsetid.desc"));

	
		//backup parid;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.parentid"));
		row.setValue(1, meta.getParentId());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.parentid.desc"));

		//backup meta data file size;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.metafilesize"));
		row.setValue(1, meta.getMetaFileSize());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.metafilesize.desc"));
		
		//compress;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.compress"));
		row.setValue(1, meta.getCompress());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.compress.desc"));
		
	
		//encrypt;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.encrypttype"));
		row.setValue(1, meta.getEncryptType());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.encrypttype.desc"));
		
		//parallel backup;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("console.backup.property.parallel"));
		// The parallel count is shown only when parallel backup is used. Otherwise the row shows
		// the false word instead of a count, which could otherwise read as a real setting.
		if(meta.useParallel()){
			row.setValue(1, meta.getParallelNum());
        }else{
        	row.setValue(1, strN);
        }
		rows.add(row);
		row.setValue(2, Messages.getMessage("console.backup.property.parallel.desc"));
		
		//backup range;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.range"));
		row.setValue(1, meta.getRange());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.range.desc"));
		
		//mpptimestamp for mpp backup ;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.mpptimestamp"));
		row.setValue(1, meta.getMppTimestamp());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.mpptimestamp.desc"));
       
		
		// support ddl clone flag ;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.ddlclone"));
		// Flags are turned into the localized true/false words rather than shown as raw booleans;
		// the flag rows that follow do the same.
		row.setValue(1, meta.isDdlClone()?strY:strN);
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.ddlclone.desc"));
		
		//mpp flag
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.mppflag"));
		row.setValue(1, meta.isMpp_flag()?strY:strN);
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.mppflag.desc"));
		
		//backup level;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.level"));
		row.setValue(1, meta.getLevel());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.level.desc"));

		
		//backup type;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.type"));
		row.setValue(1, meta.getType());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.type.desc"));

	

		//without log
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.withoutlog"));
		row.setValue(1, meta.isWithoutLog()?strY:strN);
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.withoutlog.desc"));
		
		//end lsn;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.endlsn"));
		row.setValue(1, meta.getEndLSN());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.endlsn.desc"));

		
		//base backup beginlsn
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.basebeginlsn"));
		row.setValue(1, meta.getBaseBeginLSN());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.basebeginlsn.desc"));

		
		//base backup endlsn
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.baseendlsn"));
		row.setValue(1, meta.getBaseEndLSN());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.baseendlsn.desc"));
	
		//base backupid;
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.baseid"));
		row.setValue(1, meta.getBaseId());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.baseid.desc"));
		
		//base name
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.basename"));
		row.setValue(1, meta.getBaseName());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.basename.desc"));
		
		//base backup path
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.basepath"));
		row.setValue(1, meta.getBasePath());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.basepath.desc"));
		

		//backup time
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.backuptime"));
		row.setValue(1, meta.getBackupTime());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.backuptime.desc"));

		
		//min exec version
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.min_exec_ver"));
		row.setValue(1, meta.getMin_exec_ver());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.min_exec_ver.desc"));

		
		//backup pkgsize
		row = new Row(3);
		row.setValue(0, Messages.getMessage("backupset.property.pkgsize"));
		row.setValue(1, meta.getPkgSize());
		rows.add(row);
		row.setValue(2, Messages.getMessage("backupset.property.pkgsize.desc"));		
		
		// Returns the rows in the order they were added, which is the order they appear on the
		// metadata page.
		return rows.toArray(new Row[]{});
	}
	
	
	/**
	 * Builds the database-info rows in order. Several stored codes are translated on the way: the
	 * system mode, the page-check level, 1/0 flags, the charset index, and units added to the page
	 * and extent sizes.
	 */
	private Row[] retrieveDbInfoColumnInfo(){
		
		List<Row> rows=new ArrayList<Row>();
		Row row = null;

		String strN = Messages.getMessage("bool.false");
        String strY = Messages.getMessage("bool.true");
        // getDbInfo() is used without a null check, so the database-info page needs it to be
        // non-null.
        BackupDbInfo dbInfo=backupset.getDbInfo();
     
        // systempath
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.dbpath"));
        row.setValue(1, dbInfo.getSystemPath());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.dbpath.desc"));
        
        //dbmagic
        
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.dbmagic"));
        row.setValue(1, dbInfo.getDbMagic());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.dbmagic.desc"));
        
        //permanentmagic
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.permanentmagic"));
        row.setValue(1, dbInfo.getPermanentMagic());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.permanentmagic.desc"));
        
        
        //sysmode
        row = new Row(3);
        // The mode code is mapped by getSysModeStr; a code it does not know becomes an empty
        // string.
        row.setValue(0, Messages.getMessage("backupset.property.sysmode"));
        //N:0,P:1,S:2
        row.setValue(1, getSysModeStr(dbInfo.getSysMode()));
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.sysmode.desc"));
        
        //srcdbmagic
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.srcdbmagic"));
        row.setValue(1, dbInfo.getSrcDbMagic());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.srcdbmagic.desc"));
        
        //racnode 
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.racnode"));
        row.setValue(1, dbInfo.getRacNode());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.racnode.desc"));
        
        //pagecheck
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.pagecheck"));
        // Codes 0, 1 and 2 map to the none, simple and strict labels. Any other code leaves the
        // value unset, and the table then shows an empty cell because getColumnText returns "" for
        // null.
        if (dbInfo.getPageCheck() == 0) {
             row.setValue(1, Messages.getMessage("console.backup.backupset.property.pagecheck.no"));
        }else if (dbInfo.getPageCheck() == 1) {
            row.setValue(1, Messages.getMessage("console.backup.backupset.property.pagecheck.simple"));
       }else if (dbInfo.getPageCheck() == 2) {
            row.setValue(1, Messages.getMessage("console.backup.backupset.property.pagecheck.strict"));
      }
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.pagecheck.desc"));
        
        //rlog_encrypt;
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.rlog_encrypt"));
        // Only the value 1 counts as true. Any other value, 0 or otherwise, shows the false word;
        // lengthinchar and usenewhash follow the same rule.
        row.setValue(1, dbInfo.getRlog_encrypt()==1?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.rlog_encrypt.desc"));
      
        //cipher name;
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.external_cipher_name"));
        // When StringUtil.isEmpty reports the cipher name empty, a localized placeholder is shown
        // instead of a blank cell. The hash-name row below does the same.
        row.setValue(1, StringUtil.isEmpty(dbInfo.getExternal_cipher_name())
        		?Messages.getMessage("backupset.property.external_cipher_name.empty")
        				:dbInfo.getExternal_cipher_name());
        
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.external_cipher_name.desc"));
        
        //hash algorithm name
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.external_hash_name"));
        row.setValue(1, StringUtil.isEmpty(dbInfo.getExternal_hash_name())
        		?Messages.getMessage("backupset.property.external_hash_name.empty")
        				:dbInfo.getExternal_hash_name());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.external_hash_name.desc"));
        
        //lengthchar
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.lengthinchar"));
        row.setValue(1, dbInfo.getLengthInChar()==1?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.lengthinchar.desc"));
        
        //new hash
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.usenewhash"));
        row.setValue(1, dbInfo.getUseNewHash()==1?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.usenewhash.desc"));
        
        //pagesize;

        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.pagesize"));
        // The page size is shown with a K suffix. For example, a stored 8 becomes "8K".
        row.setValue(1, new StringBuilder().append(dbInfo.getPageSize()).append("K").toString());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.pagesize.desc"));
        
        //extentsize;
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.extentsize"));
        // The extent size is followed by the localized page unit, so a stored 16 shows as 16 and
        // then the unit text.
        row.setValue(1, new StringBuilder().append(dbInfo.getExtentSize()).append(Messages.getMessage("unit.page")).toString());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.extentsize.desc"));
        
        //casesensitive
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.casesensitive"));
        row.setValue(1, dbInfo.isCaseSensitive()?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.casesensitive.desc"));
        
        //logpagesize
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.logpagesize"));
        row.setValue(1, dbInfo.getLogPageSize());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.logpagesize.desc"));
        
        //charset
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.charset"));
        // The charset code is used directly as an index into Globals.CHARSET_NAME_ARR, so it must
        // be a valid index into that array.
        row.setValue(1, Globals.CHARSET_NAME_ARR[dbInfo.getCharset()]);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.charset.desc"));
        
        //version
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.dbversion"));
        row.setValue(1, dbInfo.getDataVersion());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.dbversion.desc"));
        
        //sysversion
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.sysversion"));
        row.setValue(1, dbInfo.getSysVersion());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.sysversion.desc"));
        
        //policy
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.enablepolicy"));
        row.setValue(1, dbInfo.isEnablePolicy()?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.enablepolicy.desc"));
        
        //archiveflag
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.archiveflag"));
        row.setValue(1, dbInfo.isArchFlag()?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.archiveflag.desc"));
       
        //blank pad mode
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.blankpadmode"));
        row.setValue(1, dbInfo.getBlandPadMode());
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.blankpadmode.desc"));
        
        //crcCheck
        row = new Row(3);
        row.setValue(0, Messages.getMessage("backupset.property.crcCheck"));
        row.setValue(1, dbInfo.isCrcCheck()?strY:strN);
        rows.add(row);
        row.setValue(2, Messages.getMessage("backupset.property.crcCheck.desc"));
        // The returned array keeps the insertion order, which is the order of the rows on the
        // database-info page.
        return  rows.toArray(new Row[]{});
	}
	
	/**
	 * Turns a system-mode code into a localized word: 0 gives normal, 1 primary and 2 standby.
	 */
	private String getSysModeStr(int mode){
		switch(mode){
			case 0: return Messages.getMessage("backupset.property.sysmode.normal");
			case 1: return Messages.getMessage("backupset.property.sysmode.primary");
			case 2: return Messages.getMessage("backupset.property.sysmode.standby");
			// An unrecognized mode gives an empty string instead of null, so the value cell is
			// simply blank.
			default: return "";
		}
	}
}
