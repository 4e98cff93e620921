/*
 * Shows a backup's metadata in a property dialog with two pages, each a two-column item/value
 * table above a read-only description box. addPages builds a general page from
 * retrieveCommonColumnInfo, then a second page titled by the backup range code (1, 2 or 3) from
 * retrieveBackupColumnInfo. Each retrieve method fills a Row array and, at the same indexes, a
 * description array held in a field. Each page's selection listener later reads that field by the
 * selected row's position, so the retrieve call must run before any selection and both arrays must
 * stay aligned.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.console.model.Backup;
import com.norrolix.console.model.Row;
import com.norrolix.console.view.table.ConsoleTableViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BackupPropertyDialog extends AbstractPropertyDialog
{
  /**
   * Source of every value shown; set once by the constructor and read by the page builders and the
   * shell title.
   */
  private Backup backup;
  /**
   * Per-row help texts for the general page, filled by retrieveCommonColumnInfo at the same
   * indexes as its rows; null until that method runs.
   */
  private String[] commonColumnsDesc = null;
  /**
   * Per-row help texts for the range page, sized to match the rows from retrieveBackupColumnInfo;
   * zero length when the range code is not 1, 2 or 3.
   */
  private String[] backupColumnsDesc = null;
	
  public BackupPropertyDialog(Backup backup)
  {
	this.backup = backup;
  }
	
  /**
   * Builds the general page first, then the range page. Range codes 1, 2 and 3 pick the range.db,
   * range.ts and range.table messages as the second page's title; any other code leaves the title
   * empty and, through retrieveBackupColumnInfo, the page without rows.
   */
  protected void addPages()
  {
    addCommonPage();
    String name = "";
    if(backup.getBackupRange()==1)name = Messages.getMessage("backup.column.range.db");
    else if(backup.getBackupRange()==2)name = Messages.getMessage("backup.column.range.ts");
    else if(backup.getBackupRange()==3)name = Messages.getMessage("backup.column.range.table");
    addBackupPage(name);	
  }

  /**
   * Sets the window title from a message that takes the backup name as its argument, and attaches
   * a workbench help context to the shell.
   */
  protected void configureShell(Shell newShell)
  {
	super.configureShell(newShell);
	newShell.setText(Messages.getMessage("backup.dialog.property.title",new Object[]{backup.getBackupName()}));
	WorkbenchManager.setHelp(newShell, "com.norrolix.console.BackupProperty");
  }
  
  /**
   * Lays out the general page: the item/value table fills the page, and a fixed-height styled text
   * below it shows the selected item's name in bold, followed by its help text from
   * commonColumnsDesc.
   */
  private void addCommonPage(){
    Composite resourceComposite = newPage(Messages.getMessage("page.general"));

		final ConsoleTableViewer tableViewer = new ConsoleTableViewer(resourceComposite, 68100)
        {
		  // Every column is left-aligned, whatever index is passed.
		  protected int getColumnStyle(int rowIndex)
		  {
		    return SWT.LEFT;
		  }
			
		  // Column 0 (item names) is 150 pixels wide; every other column, here only the value
		  // column, is 400.
		  protected int getColumnWidth(int columnIndex)
		  {
		    if(columnIndex == 0)
		      return 150;
		    else
		      return 400;
		  }

		  public boolean isHeaderVisible()
		  {
		    return true;
		  }

		  // The second argument selects which of the Row's two values to show; a null value, for
		  // example from a getter that returned null, is displayed as an empty string.
		  protected Object getColumnText(Object element, int rowIndex)
		  {
		    Object row = ((Row)element).getValue(rowIndex);
			return row != null ? row.toString() : "";
		  }

		  public boolean isRowHeaderVisible()
		  {
            return false;
		  }
		};
		
		// This call only sets the two column headers, with no rows; the rows arrive in the later
		// setElements call.
		tableViewer.setElements(new String[]{
		        Messages.getMessage("dialog.backupproperty.column.item"), 
		        Messages.getMessage("dialog.backupproperty.column.value")}, 
		        new Object[0]);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Must run before the listener can fire, since it also fills commonColumnsDesc, which the
		// listener indexes.
		tableViewer.setElements(retrieveCommonColumnInfo());
		
		final StyledText descTextWidget = new StyledText(resourceComposite, SWT.READ_ONLY | SWT.BORDER);

	    // Uses the JFace text font; the box is 60 pixels high and stretches only horizontally, so
	    // the table keeps the remaining vertical space.
	    descTextWidget.setFont(JFaceResources.getTextFont());
	    GridData descGridData = new GridData(GridData.FILL_HORIZONTAL);
	    descGridData.heightHint = 60;
	    descTextWidget.setLayoutData(descGridData);
	    
	    tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		  {
		    public void selectionChanged(SelectionChangedEvent event)
		    {
			  // Only the first selected Row is shown; an empty selection yields null and leaves
			  // the description box unchanged.
			  StructuredSelection selection = (StructuredSelection)event.getSelection();
			  Row currentRow = (Row)selection.getFirstElement();
			  if(currentRow == null) return;
			  // The position in the viewer serves as the index into commonColumnsDesc, which holds
			  // only while the viewer keeps the rows in the order retrieveCommonColumnInfo built
			  // them.
			  int index = tableViewer.indexOf(currentRow);
			  // Clearing with setText also drops the previous bold range, so the new one can start
			  // at offset 0.
			  descTextWidget.setText("");
			  descTextWidget.append(currentRow.getValue(0).toString());
			  // Bolds exactly the item name: for a 4-character name the range covers offsets 0 to
			  // 3, and the newline and help text appended afterwards stay plain.
			  StyleRange style = new StyleRange(0,currentRow.getValue(0).toString().length(),null,null,SWT.BOLD);
		      descTextWidget.setStyleRange(style);
		      descTextWidget.append("\n");
			  descTextWidget.append(commonColumnsDesc[index]);
			}
		  });
	}
  
  /**
   * Same layout and behaviour as addCommonPage, but titled with the given name, filled from
   * retrieveBackupColumnInfo and described from backupColumnsDesc.
   */
  private void addBackupPage(String name){
	Composite resourceComposite = newPage(name);
	
	final ConsoleTableViewer tableViewer = new ConsoleTableViewer(resourceComposite, 68100)
    {
      protected int getColumnStyle(int rowIndex)
      {
        return SWT.LEFT;
      }
			
	  protected int getColumnWidth(int columnIndex)
	  {
		if(columnIndex == 0)
		  return 150;
		else
	      return 400;
	  }

	  public boolean isHeaderVisible()
	  {
		return true;
	  }

	  protected Object getColumnText(Object element, int rowIndex)
	  {
		Object row = ((Row)element).getValue(rowIndex);
		return row != null ? row.toString() : "";
      }

	  public boolean isRowHeaderVisible()
      {
	    return false;
      }
	};
	
	tableViewer.setElements(new String[]{
			Messages.getMessage("dialog.backupproperty.column.item"), 
			Messages.getMessage("dialog.backupproperty.column.value")}, 
			new Object[0]);
	tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
	
	// Also sizes and fills backupColumnsDesc, which the listener below reads by row position.
	tableViewer.setElements(retrieveBackupColumnInfo());
	
	final StyledText descTextWidget = new StyledText(resourceComposite, SWT.READ_ONLY | SWT.BORDER);

    descTextWidget.setFont(JFaceResources.getTextFont());
    GridData descGridData = new GridData(GridData.FILL_HORIZONTAL);
    descGridData.heightHint = 60;
    descTextWidget.setLayoutData(descGridData);
    
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
	  {
	    public void selectionChanged(SelectionChangedEvent event)
	    {
		  StructuredSelection selection = (StructuredSelection)event.getSelection();
		  Row currentRow = (Row)selection.getFirstElement();
		  if(currentRow == null) return;
		  // Index into backupColumnsDesc; it matches only while the viewer's row order equals the
		  // order built in retrieveBackupColumnInfo.
		  int index = tableViewer.indexOf(currentRow);
		  descTextWidget.setText("");
		  descTextWidget.append(currentRow.getValue(0).toString());
		  StyleRange style = new StyleRange(0,currentRow.getValue(0).toString().length(),null,null,SWT.BOLD);
	      descTextWidget.setStyleRange(style);
	      descTextWidget.append("\n");
		  descTextWidget.append(backupColumnsDesc[index]);
		}
	  });
  }

  /**
   * Builds the 26 rows of the general page. Each row holds a localized item name in value 0 and
   * the backup's value in value 1, with a help text stored at the same index in commonColumnsDesc.
   * The size 26 must equal the number of blocks below: one block more overruns the array, one
   * fewer leaves an empty trailing row with a null description.
   */
  private Row[] retrieveCommonColumnInfo()
  {
	Row[] rows = new Row[26];
	commonColumnsDesc = new String[rows.length];
	for(int i = 0; i < rows.length; i++)
	  rows[i] = new Row(2);
	
	// Boolean flags are shown as these two localized texts rather than as true or false.
	String strN = Messages.getMessage("bool.false");
	String strY = Messages.getMessage("bool.true");
	
	// Running index shared by rows and commonColumnsDesc; each block writes both at the same index
	// and then advances it.
	int row = 0;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.path"));
	rows[row].setValue(1, backup.getBackupPath());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.path.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.sig"));
	rows[row].setValue(1, backup.getSig());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.sig.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.ver"));
	rows[row].setValue(1, backup.getVer());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.ver.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.dbname"));
	rows[row].setValue(1, backup.getDbName());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.dbname.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.dbmagic"));
	rows[row].setValue(1, backup.getDbMagic());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.dbmagic.desc");
	row++;

	rows[row].setValue(0, Messages.getMessage("backup.property.name"));
	rows[row].setValue(1, backup.getBackupName());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.name.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.desc"));
	rows[row].setValue(1, backup.getBackupDesc());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.desc.desc");
	row++;
	
	// Type code 0 shows the full-backup text and 1 the incremental one; any other code, not only
	// 2, falls through to the btree text.
	rows[row].setValue(0, Messages.getMessage("backup.property.type"));
	if(backup.getBackupType()==0)rows[row].setValue(1, Messages.getMessage("backup.type.full"));
	else if(backup.getBackupType()==1)rows[row].setValue(1, Messages.getMessage("backup.type.incr"));
	else rows[row].setValue(1, Messages.getMessage("backup.type.btree"));
	commonColumnsDesc[row] = Messages.getMessage("backup.property.type.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.range"));
	// Same range-code mapping as addPages; a code other than 1, 2 or 3 shows an empty value.
	String range = "";
    if(backup.getBackupRange()==1)range = Messages.getMessage("backup.column.range.db");
    else if(backup.getBackupRange()==2)range = Messages.getMessage("backup.column.range.ts");
    else if(backup.getBackupRange()==3)range = Messages.getMessage("backup.column.range.table");
	rows[row].setValue(1, range);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.range.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.level"));
	rows[row].setValue(1, backup.getBackupLevelText());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.level.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.lsn"));
	rows[row].setValue(1, backup.getBackupLsn());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.lsn.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.time"));
	rows[row].setValue(1, backup.getBackupTime());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.time.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.compressed"));
	rows[row].setValue(1, backup.isCompressed()?strY:strN);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.compressed.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.encrypttype"));
	// Encryption code 0 reuses the false text, 1 shows the simple text, and any other code shows
	// the full text.
	if(backup.getEncryptType()==0)rows[row].setValue(1, Messages.getMessage("bool.false"));
	else if(backup.getEncryptType()==1)rows[row].setValue(1, Messages.getMessage("backup.encrypt.simple"));
	else rows[row].setValue(1, Messages.getMessage("backup.encrypt.full"));
	commonColumnsDesc[row] = Messages.getMessage("backup.property.encrypttype.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.backupfilnum"));
    rows[row].setValue(1, backup.getBackupFilNum());
    commonColumnsDesc[row] = Messages.getMessage("backup.property.backupfilnum.desc");
    row++;
    
	rows[row].setValue(0, Messages.getMessage("backup.property.pagesize"));
	// String concatenation appends the localized unit, so a page size of 8192 shows as 8192
	// followed directly by the byte unit text, with no space added here.
	rows[row].setValue(1, backup.getPageSize()+Messages.getMessage("unit.byte"));
	commonColumnsDesc[row] = Messages.getMessage("backup.property.pagesize.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.extentsize"));
	// Extent size is counted in pages, so the page unit text is appended instead of the byte unit.
	rows[row].setValue(1, backup.getExtentSize()+Messages.getMessage("unit.page"));
	commonColumnsDesc[row] = Messages.getMessage("backup.property.extentsize.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.casesensitive"));
	rows[row].setValue(1, backup.isCaseSensitive()?strY:strN);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.casesensitive.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.logpagesize"));
	rows[row].setValue(1, backup.getLogPageSize()+Messages.getMessage("unit.byte"));
	commonColumnsDesc[row] = Messages.getMessage("backup.property.logpagesize.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.charset"));
	// The charset code is used directly as an index into Globals.CHARSET_NAME_ARR, so it must lie
	// within that array's bounds.
	rows[row].setValue(1, Globals.CHARSET_NAME_ARR[backup.getCharset()]);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.charset.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.dbversion"));
	rows[row].setValue(1, backup.getDbVersion());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.dbversion.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.sysversion"));
	rows[row].setValue(1, backup.getSysVersion());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.sysversion.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.enablepolicy"));
	rows[row].setValue(1, backup.isEnablePolicy()?strY:strN);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.enablepolicy.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.hpc_mode"));
	rows[row].setValue(1, backup.getHpc_mode());
	commonColumnsDesc[row] = Messages.getMessage("backup.property.hpc_mode.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.page_check"));
	rows[row].setValue(1, backup.isPage_check()?strY:strN);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.page_check.desc");
	row++;
	
	rows[row].setValue(0, Messages.getMessage("backup.property.length_in_char"));
	rows[row].setValue(1, backup.isLength_in_char()?strY:strN);
	commonColumnsDesc[row] = Messages.getMessage("backup.property.length_in_char.desc");
	row++;
	
	return rows;
  }
  
  /**
   * Builds the rows for the range-specific page: 8 for range 1, 5 for range 2, 6 for range 3, and
   * none for any other code. backupColumnsDesc is resized to the same length so that the listener
   * in addBackupPage can index it by row position.
   */
  private Row[] retrieveBackupColumnInfo()
  {
	Row[] rows = new Row[0];
	// Each size must equal the number of blocks in the matching branch below; adding or removing a
	// block in a branch means changing its size here.
	if(backup.getBackupRange()==1)rows = new Row[8];
	else if(backup.getBackupRange()==2)rows = new Row[5];
	else if(backup.getBackupRange()==3)rows = new Row[6];
	backupColumnsDesc = new String[rows.length];
	for(int i = 0; i < rows.length; i++)
	  rows[i] = new Row(2);
	
	String strN = Messages.getMessage("bool.false");
	String strY = Messages.getMessage("bool.true");
	
	int row = 0;
	// The branch codes mirror the sizing above; with no matching code, the fill loop and all
	// branches do nothing and an empty array is returned.
	if(backup.getBackupRange()==1){
		rows[row].setValue(0, Messages.getMessage("backup.property.archflag_db"));
		rows[row].setValue(1, backup.isArchFlag_db()?strY:strN);
		backupColumnsDesc[row] = Messages.getMessage("backup.property.archflag_db.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.parallel_type"));
		rows[row].setValue(1, backup.getParallel_typeText());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.parallel_type.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.db_fil_num_db"));
		rows[row].setValue(1, backup.getDb_fil_num_db());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.db_fil_num_db.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.baselsn"));
		rows[row].setValue(1, backup.getBaseLsn());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.baselsn.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.base"));
		rows[row].setValue(1, backup.getBaseBackupName());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.base.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.withoutlog"));
		rows[row].setValue(1, backup.isWithoutLog()?strY:strN);
		backupColumnsDesc[row] = Messages.getMessage("backup.property.withoutlog.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.startlsn"));
		rows[row].setValue(1, backup.getStartLsn());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.startlsn.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.backuplsn_db"));
		rows[row].setValue(1, backup.getBackupLsn_db());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.backuplsn_db.desc");
		row++;
	}else if(backup.getBackupRange()==2){
		rows[row].setValue(0, Messages.getMessage("backup.property.tsid"));
		rows[row].setValue(1, backup.getTsid());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.tsid.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.tsname"));
		rows[row].setValue(1, backup.getTsName());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.tsname.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.db_fil_num_ts"));
		rows[row].setValue(1, backup.getDb_fil_num_ts());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.db_fil_num_ts.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.archflag_ts"));
		rows[row].setValue(1, backup.isArchFlag_ts()?strY:strN);
		backupColumnsDesc[row] = Messages.getMessage("backup.property.archflag_ts.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.backuplsn_ts"));
		rows[row].setValue(1, backup.getBackupLsn_ts());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.backuplsn_ts.desc");
		row++;
	}else if(backup.getBackupRange()==3){
		rows[row].setValue(0, Messages.getMessage("backup.property.schname"));
		rows[row].setValue(1, backup.getSchName());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.schname.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.tabname"));
		rows[row].setValue(1, backup.getTabName());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.tabname.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.tabtype"));
		rows[row].setValue(1, backup.getTabtypeText());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.tabtype.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.tabversion"));
		rows[row].setValue(1, backup.getTabVersion());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.tabversion.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.init_sql_flag"));
		rows[row].setValue(1, backup.isInit_sql_flag()?strY:strN);
		backupColumnsDesc[row] = Messages.getMessage("backup.property.init_sql_flag.desc");
		row++;
		
		rows[row].setValue(0, Messages.getMessage("backup.property.init_sql"));
		rows[row].setValue(1, backup.getInit_sql());
		backupColumnsDesc[row] = Messages.getMessage("backup.property.init_sql.desc");
		row++;
	}
	
	return rows;
  }
}
