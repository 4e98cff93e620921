/*
 * Shows a tree of ITreeNode: the input is a root node whose children form the top level, and each
 * node supplies its text, tool tip, children and two image paths that ImageFactory turns into
 * images. Expanding or collapsing a node swaps its image between the expand and collapse paths,
 * and the label provider picks the same way on every refresh. The context menu is rebuilt each
 * time it opens from the actions of the single selected node. Subclasses hook in through
 * selectionChanged and showPopupMenu.
 */
package com.norrolix.common.gui.tree;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * A tree viewer over ITreeNode. The root node itself is not shown, its children are. The context
 * menu holds the single selected node's actions.
 */
public class CommonTreeViewer extends TreeViewer {

	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new NodeContentProvider());
		setLabelProvider(new NodeLabelProvider());
		// The label provider's getToolTipText is only shown once tool tip support is enabled.
		ColumnViewerToolTipSupport.enableFor(this);
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Forwards to the protected hook, so subclasses override a method instead of
				// adding their own listener.
				CommonTreeViewer.this.selectionChanged(event);
			}
		});
		// The expand image is shown while a node is open.
		addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				setNodeImage(event.getElement(), true);
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				setNodeImage(event.getElement(), false);
			}
		});
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing so fillPopupMenu builds it fresh for the current
		// selection; without this, actions would pile up.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillPopupMenu(manager);
			}
		});
		getTree().setMenu(menuManager.createContextMenu(getTree()));
	}

	public void setRoot(ITreeNode root) {
		// Only an AbstractTreeNode root is told about this viewer; other ITreeNode roots are shown
		// without that link.
		if (root instanceof AbstractTreeNode) {
			((AbstractTreeNode) root).setTree(this);
		}
		setInput(root);
	}

	/**
	 * Adds a node under its parent, in the model and in the tree.
	 */
	public void addNode(ITreeNode node) {
		ITreeNode parent = node.getParent();
		// The node's parent must already be set, as a null parent throws here; the model is
		// changed first so the content provider sees the child when the viewer adds it.
		parent.addChild(node);
		add(parent, node);
	}

	public ITreeNode getSelectionNode() {
		// The first selected node, or null when nothing is selected.
		ITreeNode[] nodes = getSelectionNodes();
		return nodes.length > 0 ? nodes[0] : null;
	}

	public ITreeNode[] getSelectionNodes() {
		Object[] selected = ((IStructuredSelection) getSelection()).toArray();
		ITreeNode[] nodes = new ITreeNode[selected.length];
		// Each selected element must be an ITreeNode, otherwise arraycopy throws
		// ArrayStoreException.
		System.arraycopy(selected, 0, nodes, 0, selected.length);
		return nodes;
	}

	/**
	 * Selects the node, expanding its ancestors so it can be seen.
	 */
	public void setSelectionNode(ITreeNode node) {
		setSelection(new StructuredSelection(node), true);
	}

	/**
	 * Called after the selection changed.
	 */
	protected void selectionChanged(SelectionChangedEvent event) {
	}

	/**
	 * false keeps the context menu from showing.
	 */
	protected boolean showPopupMenu() {
		return true;
	}

	private void fillPopupMenu(IMenuManager manager) {
		ITreeNode[] nodes = getSelectionNodes();
		// With no selection, several selected nodes, or showPopupMenu false, nothing is added and
		// the menu stays empty.
		if (!showPopupMenu() || nodes.length != 1) {
			return;
		}
		for (IAction action : nodes[0].getSingleActions()) {
			// A SeparatorAction only marks where a separator line goes and is not added as an
			// action.
			if (action instanceof SeparatorAction) {
				manager.add(new Separator());
			} else {
				manager.add(action);
			}
		}
	}

	private void setNodeImage(Object element, boolean expanded) {
		// findItem gives null for an element with no item yet, which leaves it unchanged.
		Widget item = findItem(element);
		if (item instanceof Item && element instanceof ITreeNode) {
			ITreeNode node = (ITreeNode) element;
			((Item) item).setImage(ImageFactory.getImage(expanded ? node.getExpandImage() : node.getCollapseImage()));
		}
	}

	private class NodeContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			// Every element, the input included, must be an ITreeNode, or these casts throw
			// ClassCastException.
			return ((ITreeNode) inputElement).getChildren();
		}

		public Object[] getChildren(Object parentElement) {
			return ((ITreeNode) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((ITreeNode) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((ITreeNode) element).hasChildren();
		}
	}

	private class NodeLabelProvider extends ColumnLabelProvider {
		public String getText(Object element) {
			return ((ITreeNode) element).getText();
		}

		public Image getImage(Object element) {
			ITreeNode node = (ITreeNode) element;
			// Chosen from the current expanded state so a refresh keeps the same image the tree
			// listener set.
			return ImageFactory.getImage(getExpandedState(element) ? node.getExpandImage() : node.getCollapseImage());
		}

		public String getToolTipText(Object element) {
			ITreeNode node = (ITreeNode) element;
			// null shows no tool tip for this node.
			return node.getToolTipVisible() ? node.getToolTip() : null;
		}
	}
}
