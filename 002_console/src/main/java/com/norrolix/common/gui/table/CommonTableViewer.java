package com.norrolix.common.gui.table;

import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A table on a Grid. getTableType() 1 shows the elements as flat rows; 4 shows ITreeNode elements
 * as a tree grid. Subclasses give the cell texts, the column looks and the editable cells through
 * the hooks below.
 */
public class CommonTableViewer {
	protected CheckboxTreeViewer proxy;
	private Grid grid;
	// proxy input while the rows come from setElements
	private final Object rowsInput = new Object();
	private Object[] elements = new Object[0];
	private Map<Integer, CellEditor> cellEditors = new HashMap<Integer, CellEditor>();
	private List<TreeViewerColumn> viewerColumns = new ArrayList<TreeViewerColumn>();
	private TextCellEditor textEditor;
	CellEditor activeEditor;
	// 1 while the row number column stands before the model columns
	private int columnOffset;
	private TableCell focusCell;

	public CommonTableViewer(Composite parent, int style) {
		grid = new Grid(parent, style);
		proxy = new GridViewer(grid);
		proxy.setContentProvider(new ElementContentProvider());
		proxy.setLabelProvider(new CellLabelProvider(0));
		// The cell last clicked is the focus cell.
		grid.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {
				ViewerCell cell = proxy.getCell(new Point(e.x, e.y));
				if (cell != null) {
					focusCell = new TableCell(cell.getColumnIndex() - columnOffset);
				}
			}
		});
		proxy.setInput(rowsInput);
	}

	/**
	 * 1: flat table; 4: tree grid of ITreeNode elements.
	 */
	public int getTableType() {
		return 1;
	}

	/**
	 * Whether a column of row numbers stands before the first column.
	 */
	public boolean isRowHeaderVisible() {
		return true;
	}

	public boolean isHeaderVisible() {
		return true;
	}

	public boolean isLinesVisible() {
		return true;
	}

	protected Object getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return element instanceof ITreeNode ? ((ITreeNode) element).getText() : element;
		}
		return "";
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	/**
	 * SWT.LEFT, SWT.CENTER or SWT.RIGHT.
	 */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * Called with the value an editor has changed; the subclass stores it and then calls this to
	 * show it.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		proxy.update(element, null);
	}

	/**
	 * The editor for the cell: the one set for the column, or a text editor.
	 */
	public CellEditor getCellEditor(Object element, int columnIndex) {
		CellEditor editor = cellEditors.get(columnIndex);
		if (editor == null) {
			if (textEditor == null) {
				textEditor = new TextCellEditor(grid);
				TableCellEditorValidator validator = createTableCellEditorValidator();
				if (validator != null) {
					textEditor.setValidator(validator);
				}
			}
			editor = textEditor;
		}
		return editor;
	}

	public void setCellEditor(int columnIndex, CellEditor editor) {
		cellEditors.put(columnIndex, editor);
		refreshCellEditors();
	}

	/**
	 * true when every row of the column uses the same editor, so it is looked up once; false asks
	 * getCellEditor for each row.
	 */
	protected boolean isSameEditor(int columnIndex) {
		return true;
	}

	/**
	 * The validator of the text editor, or null for none.
	 */
	protected TableCellEditorValidator createTableCellEditorValidator() {
		return null;
	}

	/**
	 * Puts the text to display back into an editor whose input was not valid.
	 */
	protected void processInvalidValue(Control editorControl, String strDisplay) {
		if (editorControl instanceof Text) {
			((Text) editorControl).setText(strDisplay);
		}
	}

	/**
	 * Sets up the editing of every column again, e.g. after the editors changed.
	 */
	public void refreshCellEditors() {
		for (int i = 0; i < viewerColumns.size(); i++) {
			viewerColumns.get(i).setEditingSupport(new CellEditing(i));
		}
	}

	/**
	 * Makes the columns from the headers and shows the rows.
	 */
	public void setElements(String[] headers, Object[] rows) {
		for (TreeColumn column : grid.getColumns()) {
			column.dispose();
		}
		viewerColumns.clear();
		columnOffset = isRowHeaderVisible() ? 1 : 0;
		if (columnOffset == 1) {
			GridColumn column = new GridColumn(grid, SWT.RIGHT);
			// room for the check box too, which sits in the first column
			column.setWidth((grid.getStyle() & SWT.CHECK) != 0 ? 60 : 40);
			new TreeViewerColumn(proxy, column).setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					int index = indexOf(element);
					return index < 0 ? "" : String.valueOf(index + 1);
				}
			});
		}
		for (int i = 0; i < headers.length; i++) {
			GridColumn column = new GridColumn(grid, getColumnStyle(i));
			column.setText(headers[i]);
			column.setWidth(getColumnWidth(i));
			TreeViewerColumn viewerColumn = new TreeViewerColumn(proxy, column);
			viewerColumn.setLabelProvider(new CellLabelProvider(i));
			viewerColumns.add(viewerColumn);
		}
		grid.setHeaderVisible(isHeaderVisible());
		grid.setLinesVisible(isLinesVisible());
		refreshCellEditors();
		setElements(rows);
	}

	/**
	 * Shows the rows; null shows none. getElements() returns this same array until rows are
	 * added or removed.
	 */
	public void setElements(Object[] rows) {
		elements = rows == null ? new Object[0] : rows;
		proxy.setInput(rowsInput);
	}

	/**
	 * Shows the children of the node as the rows of a tree grid.
	 */
	public void setInput(Object input) {
		proxy.setInput(input);
	}

	/**
	 * The top-level rows.
	 */
	public Object[] getElements() {
		Object input = proxy.getInput();
		return input instanceof ITreeNode ? ((ITreeNode) input).getChildren() : elements;
	}

	public int getElementCount() {
		return getElements().length;
	}

	public Object getElement(int index) {
		return getElements()[index];
	}

	/**
	 * The index of the top-level row, or -1.
	 */
	public int indexOf(Object element) {
		Object[] rows = getElements();
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == element) {
				return i;
			}
		}
		return -1;
	}

	public void add(Object element) {
		addRows(new Object[] { element });
	}

	public void add(Object[] rows) {
		addRows(rows);
	}

	public void remove(Object element) {
		removeRows(new Object[] { element });
	}

	public void remove(Object[] rows) {
		removeRows(rows);
	}

	private void addRows(Object[] rows) {
		for (Object row : rows) {
			Object[] result = elements.getClass().getComponentType().isInstance(row)
					? Arrays.copyOf(elements, elements.length + 1)
					: Arrays.copyOf(elements, elements.length + 1, Object[].class);
			result[elements.length] = row;
			elements = result;
		}
		proxy.add(rowsInput, rows);
	}

	private void removeRows(Object[] rows) {
		List<Object> kept = new ArrayList<Object>(Arrays.asList(elements));
		kept.removeAll(Arrays.asList(rows));
		elements = kept.toArray(Arrays.copyOf(elements, 0));
		proxy.remove(rows);
		if (columnOffset == 1) {
			// the rows below the removed ones are numbered again
			proxy.refresh();
		}
	}

	public void refresh() {
		proxy.refresh();
	}

	/**
	 * Shows the element's row, and its children, again.
	 */
	public void refresh(Object element) {
		proxy.refresh(element);
	}

	public Object[] getSelectionElements() {
		return ((IStructuredSelection) proxy.getSelection()).toArray();
	}

	/**
	 * Selects the top-level row at the index.
	 */
	public void setSelection(int index) {
		proxy.setSelection(new StructuredSelection(getElement(index)), true);
	}

	/**
	 * The cell last clicked; column 0 before any click.
	 */
	public TableCell getFocusCell() {
		return focusCell != null ? focusCell : new TableCell(0);
	}

	public Item[] getItems() {
		return grid.getItems();
	}

	public GridItem getItem(int index) {
		return (GridItem) grid.getItem(index);
	}

	public GridItem getItem(Object element) {
		return (GridItem) ((GridViewer) proxy).itemOf(element);
	}

	public boolean isChecked(Item item) {
		return ((TreeItem) item).getChecked();
	}

	public boolean isChecked(int index) {
		return getItem(index).getChecked();
	}

	public void setChecked(Item item, boolean checked) {
		((TreeItem) item).setChecked(checked);
	}

	public void setChecked(Object element, boolean checked) {
		proxy.setChecked(element, checked);
	}

	public void expandAll() {
		proxy.expandAll();
	}

	public void collapseAll() {
		proxy.collapseAll();
	}

	/**
	 * Expands the node when it is collapsed, collapses it otherwise.
	 */
	public void expandOrCollapseTreeNode(ITreeNode node) {
		proxy.setExpandedState(node, !proxy.getExpandedState(node));
	}

	/**
	 * Listens to the grid: widgetSelected on selection, widgetDefaultSelected on a double click
	 * or Enter.
	 */
	public void addSelectionListener(SelectionListener listener) {
		grid.addSelectionListener(listener);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		proxy.addSelectionChangedListener(listener);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		proxy.addDoubleClickListener(listener);
	}

	public void addCheckStateListener(ICheckStateListener listener) {
		proxy.addCheckStateListener(listener);
	}

	public Grid getTable() {
		return grid;
	}

	public Control getControl() {
		return grid;
	}

	public CheckboxTreeViewer getProxy() {
		return proxy;
	}

	/**
	 * The JFace viewer behind the grid; it makes GridItems.
	 */
	private static class GridViewer extends CheckboxTreeViewer {
		GridViewer(Grid grid) {
			super(grid);
		}

		@Override
		protected Item newItem(Widget parent, int style, int index) {
			if (parent instanceof GridItem) {
				return index < 0 ? new GridItem((GridItem) parent, style) : new GridItem((GridItem) parent, style, index);
			}
			return index < 0 ? new GridItem((Grid) parent, style) : new GridItem((Grid) parent, style, index);
		}

		Widget itemOf(Object element) {
			return findItem(element);
		}
	}

	private class ElementContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			return input instanceof ITreeNode ? ((ITreeNode) input).getChildren() : elements;
		}

		public Object[] getChildren(Object parent) {
			return parent instanceof ITreeNode ? ((ITreeNode) parent).getChildren() : new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			return getTableType() == 4 && element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
		}
	}

	private class CellLabelProvider extends ColumnLabelProvider {
		private int column;

		CellLabelProvider(int column) {
			this.column = column;
		}

		public String getText(Object element) {
			Object text = getColumnText(element, column);
			return text == null ? "" : text.toString();
		}

		public Image getImage(Object element) {
			return getColumnImage(element, column);
		}
	}

	private class CellEditing extends EditingSupport {
		private int column;
		private CellEditor columnEditor;

		CellEditing(int column) {
			super(proxy);
			this.column = column;
			if (isSameEditor(column)) {
				columnEditor = CommonTableViewer.this.getCellEditor(null, column);
			}
		}

		protected boolean canEdit(Object element) {
			return canModify(element, column);
		}

		protected CellEditor getCellEditor(Object element) {
			activeEditor = columnEditor != null ? columnEditor : CommonTableViewer.this.getCellEditor(element, column);
			return activeEditor;
		}

		protected Object getValue(Object element) {
			Object text = getColumnText(element, column);
			return text == null ? "" : text.toString();
		}

		protected void setValue(Object element, Object value) {
			modify(element, column, value);
		}

		// Only a changed value reaches modify.
		@Override
		protected void saveCellEditorValue(CellEditor cellEditor, ViewerCell cell) {
			if (cellEditor.isDirty()) {
				super.saveCellEditorValue(cellEditor, cell);
			}
		}
	}
}
