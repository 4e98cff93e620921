/*
 * Shows a workbench view split into a navigation tree on the left, taking 20% of the width, and a
 * page stack on the right whose top page is built for the selected node's type. The tree root
 * lives in Globals.rooNodeMap under the plugin id, so every view instance shares it. Expanded and
 * selected elements are saved to Globals on dispose and restored on creation. showNodeObject
 * decides whether to reuse a cached page or rebuild it, and lazyCreateControl picks the concrete
 * form or table from the node class and, for instance nodes, from the instance type.
 */
package com.norrolix.console.view;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.console.model.Instance;
import com.norrolix.console.view.form.BackupRestoreForm;
import com.norrolix.console.view.form.BackupRestoreForm1;
import com.norrolix.console.view.form.ConfigFormForDMArchIni;
import com.norrolix.console.view.form.ConfigFormForDMIni;
import com.norrolix.console.view.form.ConfigFormForDMLlogIni;
import com.norrolix.console.view.form.ConfigFormForDMMailIni;
import com.norrolix.console.view.form.ConfigFormForDMMppIni;
import com.norrolix.console.view.form.ConfigFormForDMRepIni;
import com.norrolix.console.view.form.ConfigFormForDMTimerIni;
import com.norrolix.console.view.form.ConfigFormForDMWatchIni;
import com.norrolix.console.view.form.ConfigFormForDMWmonIni;
import com.norrolix.console.view.form.ConfigFormForSQLLogIni;
import com.norrolix.console.view.form.ConsoleForm;
import com.norrolix.console.view.table.LicenceInfoTableViewer;
import com.norrolix.console.view.table.SystemInfoTableViewer;
import com.norrolix.console.view.tree.NavigatorTreeViewer;
import com.norrolix.console.view.tree.node.BackupNode;
import com.norrolix.console.view.tree.node.BackupNode2;
import com.norrolix.console.view.tree.node.DWIniNode;
import com.norrolix.console.view.tree.node.DmIniNode;
import com.norrolix.console.view.tree.node.LicenseNode;
import com.norrolix.console.view.tree.node.RootNode;
import com.norrolix.console.view.tree.node.SubIniNode;
import com.norrolix.console.view.tree.node.SysInfoNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.tree.WorkbenchPartTreeNode;
import com.norrolix.tool.view.ViewPartBase;

import java.io.File;
import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConsoleNavigator extends ViewPartBase {
	public static final String ID = "com.norrolix.console.view.ConsoleNavigator"; //$NON-NLS-1$

	private NavigatorTreeViewer navigatorTreeViewer;
	private Composite rightComposite;
	private StackLayout pageStackLayout;
	/**
	 * Keyed by the node's runtime class, so all nodes of one class share a single page. Two
	 * DmIniNode entries for different instances hit the same cache slot, which is why
	 * showNodeObject rebuilds instance pages.
	 */
	private HashMap<Class<? extends ITreeNode>, INodeAdapter> nodeObjectMap = new HashMap<Class<? extends ITreeNode>, INodeAdapter>();

	/**
	 * Built once at class load from Globals.DM_HOME and read by the license page; it is public and
	 * not final, so other code can change it.
	 */
	public static String dmKeyPath = Globals.DM_HOME + File.separator + "bin"
			+ File.separator + "dm.key";

	public void createPartControl(Composite parent) {
		SplitComposite splitComposite = new SplitComposite(parent, SWT.HORIZONTAL);
		navigatorTreeViewer = new NavigatorTreeViewer(this, splitComposite, SWT.SINGLE
				| SWT.V_SCROLL | SWT.BORDER | SWT.H_SCROLL);

		rightComposite = new Composite(splitComposite, SWT.NONE);
		pageStackLayout = new StackLayout();
		rightComposite.setLayout(pageStackLayout);

		splitComposite.setFirstControl(navigatorTreeViewer.getControl());
		splitComposite.setSecondControl(rightComposite);
		splitComposite.setDivideLocation(0.2);

		// The tree becomes the site's selection provider, so the workbench reports its selection
		// to other parts.
		getSite().setSelectionProvider(navigatorTreeViewer);

		// The root is created only on the first open and kept in Globals, so reopening the view
		// reuses the same tree model.
		if (Globals.rooNodeMap.get("com.norrolix.console") == null) {
			Globals.rooNodeMap.put("com.norrolix.console", new RootNode(null));
		}

		RootNode rootNode = (RootNode) Globals.rooNodeMap.get("com.norrolix.console");
		navigatorTreeViewer.setRoot(rootNode);
		// Both index lookups here, and the one on the next line, require each level to have at
		// least one child; otherwise an ArrayIndexOutOfBoundsException ends view creation.
		ITreeNode iniNode = rootNode.getChildren()[0].getChildren()[0];
		// The first instance's dm.ini node (Config > instances > dm.ini) when there is one.
		ITreeNode[] iniNodes = iniNode.getChildren()[0].getChildren();
		if (iniNodes.length > 0)
			iniNode = iniNodes[0];
		// The default node is selected and its page shown first. restoreState runs afterwards, so
		// a saved selection, when one exists, replaces the default.
		navigatorTreeViewer.setSelectionNode(iniNode);
		showNodeObject(iniNode.getClass(), iniNode);
		restoreState();

		// Saving on the parent's dispose lets restoreState reapply the same expanded and selected
		// node objects the next time the view opens.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (navigatorTreeViewer != null) {
					Globals.expandElementsMap.put("com.norrolix.console",
							navigatorTreeViewer.getExpandedElements());
					Globals.selectElementsMap.put("com.norrolix.console", ((IStructuredSelection) navigatorTreeViewer
							.getSelection()).toArray());
				}
			}

		});

		WorkbenchManager.setHelp(parent, "com.norrolix.console.ConsoleNavigator");
	}

	private void restoreState() {
		// Nothing is stored before the first close, so both lookups are checked for null.
		if (Globals.expandElementsMap.get("com.norrolix.console") != null) {
			navigatorTreeViewer.setExpandedElements((Object[]) Globals.expandElementsMap
					.get("com.norrolix.console"));
		}
		if (Globals.selectElementsMap.get("com.norrolix.console") != null) {
			navigatorTreeViewer
					.setSelection(new StructuredSelection((Object[]) Globals.selectElementsMap
							.get("com.norrolix.console")));
		}
	}

	protected Control getControl() {
		return navigatorTreeViewer.getTree();
	}

	/**
	 * Returns null, and caches nothing, when an ini file is missing (after a warning) or when a
	 * DWIniNode or SubIniNode instance type matches none of the listed strings. Unknown node
	 * classes get a plain ConsoleForm. The cache key is the node's runtime class, not the
	 * nodeClass argument.
	 */
	private INodeAdapter lazyCreateControl(
			Class<? extends ITreeNode> nodeClass, ITreeNode treeNode) {
		INodeAdapter target = null;

		if (nodeClass == DWIniNode.class) {
			Instance instance = (Instance) treeNode.getNodeObject();
			String iniFilePath = instance.getIniPath();
			// getType must be non-null here and in the branches below, since equals is called on
			// it.
			if (instance.getType().equals("WATCH")) {
				target = new ConfigFormForDMWatchIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("MON")) {
				target = new ConfigFormForDMWmonIni(rightComposite, iniFilePath);
			}

		} else if (nodeClass == SubIniNode.class) {
			Instance instance = (Instance) treeNode.getNodeObject();
			String iniFilePath = instance.getIniPath();
			// The existence check runs before any form is built, so a missing file ends in a
			// warning naming its path and no page.
			File file = new File(iniFilePath);
			if (!file.exists()) {
				SimpleMessageDialog.openWarning(getControl().getShell(),
						Messages.getMessage("error.io.file.noexist", new Object[] { iniFilePath }));
				return null;
			}
			if (instance.getType().equals("ARCH")) {
				target = new ConfigFormForDMArchIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("LLOG")) {
				target = new ConfigFormForDMLlogIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("MAIL")) {
				target = new ConfigFormForDMMailIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("REP")) {
				target = new ConfigFormForDMRepIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("TIMER")) {
				target = new ConfigFormForDMTimerIni(rightComposite,
						iniFilePath);
			} else if (instance.getType().equals("WATCH")) {
				target = new ConfigFormForDMWatchIni(rightComposite,
						iniFilePath);
			}  else if (instance.getType().equals("MPP")) {
				target = new ConfigFormForDMMppIni(rightComposite,
						iniFilePath);
			}else if (instance.getType().equals("SQLLOG")) {
				// Only the SQL log form also receives the instance's extra parameter.
				target = new ConfigFormForSQLLogIni(rightComposite,
						iniFilePath, instance.getExtraPara());
			}
		} else if (nodeClass == DmIniNode.class) {
			Instance instance = (Instance) treeNode.getNodeObject();
			String iniFilePath = instance.getIniPath();
			File file = new File(iniFilePath);
			if (!file.exists()) {
				SimpleMessageDialog.openWarning(getControl().getShell(),
						Messages.getMessage("error.ini.deleted"));
				return null;
			}
			target = new ConfigFormForDMIni((WorkbenchPartTreeNode) treeNode,rightComposite,iniFilePath);
		} else if (nodeClass == BackupNode.class) {
			// Backup pages take no instance data, so showNodeObject keeps reusing them once built.
			target = new BackupRestoreForm1(rightComposite);
		} else if (nodeClass == BackupNode2.class) {
			target = new BackupRestoreForm(rightComposite, 0);
		} else if (nodeClass == SysInfoNode.class) {
			Instance instance = (Instance) treeNode.getNodeObject();
			String iniFilePath = instance.getIniPath();// 需要提供具体的ini文件才能从该配置文件中获取到对应实例的性能参数信息
			File file = new File(iniFilePath);
			if (!file.exists()) {
				SimpleMessageDialog.openWarning(getControl().getShell(),
						Messages.getMessage("error.ini.deleted"));
				return null;
			}
			// Besides the main ini, the table also gets the same instance's DCR and DFS ini paths.
			SystemInfoTableViewer systemInfoTableViewer = new SystemInfoTableViewer(
					rightComposite, iniFilePath, ((Instance) treeNode
							.getNodeObject()).getDcrIniPath(),
					((Instance) treeNode.getNodeObject()).getDfsIniPath());
			systemInfoTableViewer.getTable().setLayoutData(
					new GridData(GridData.FILL_BOTH));
			target = systemInfoTableViewer;
		} else if (nodeClass == LicenseNode.class) {
			// The license table reads the key file at dmKeyPath, not a per-instance path.
			LicenceInfoTableViewer licenceInfoTableViewer = new LicenceInfoTableViewer(
					rightComposite, dmKeyPath);
			licenceInfoTableViewer.getTable().setLayoutData(
					new GridData(GridData.FILL_BOTH));
			target = licenceInfoTableViewer;
		} else {
			target = new ConsoleForm(rightComposite, SWT.NONE);
		}
		if (target != null) {
			nodeObjectMap.put(treeNode.getClass(), target);
		}
		return target;
	}

	/**
	 * 选中指定节点
	 * 
	 * @param node
	 */
	public void selectNode(ITreeNode node) {
		// A null node, or a call made before createPartControl built the tree, does nothing.
		if (navigatorTreeViewer != null && node != null) {
			navigatorTreeViewer.setSelectionNode(node);
		}
	}
	
	/**
	 * 显示节点对应的页面，配置类节点每次重新创建
	 * 
	 * @param clazz
	 * @param treeNode
	 */
	public void showNodeObject(Class<? extends ITreeNode> clazz,
			ITreeNode treeNode) {
		// The lookup uses the node's own class, while clazz only decides which page is built and
		// whether to rebuild it.
		INodeAdapter nodeAdapter = nodeObjectMap.get(treeNode.getClass());
		if (nodeAdapter == null) {
			nodeAdapter = lazyCreateControl(clazz, treeNode);
		} else if (nodeAdapter != null) {
			// Instance-backed pages are disposed and rebuilt on every show, so they reload their
			// ini file for the node being shown. For example, showing instance A's DmIniNode and
			// then B's disposes A's form and caches a new one built from B's path.
			if (clazz == DmIniNode.class || clazz == SubIniNode.class
					|| clazz == SysInfoNode.class||clazz == DWIniNode.class) {
				nodeAdapter.getControl().dispose();
				nodeAdapter = lazyCreateControl(clazz, treeNode);
			}
			// If the rebuild returns null, the disposed page is dropped from the cache and the top control.
			if (nodeAdapter == null) {
				nodeObjectMap.remove(treeNode.getClass());
				pageStackLayout.topControl = null;
				rightComposite.layout();
				return;
			}

		}
		// When a first-time build returns null, nothing is cached and the previous page stays on
		// top.
		if (nodeAdapter != null) {
			// StackLayout shows only topControl, and layout() must run for the switch to take
			// effect.
			pageStackLayout.topControl = nodeAdapter.getControl();
			rightComposite.layout();
		}
	}

	/**
	 * Returns the cached page for exactly that class, or null if none was built or it was dropped.
	 */
	public Object getNodeObject(Class<? extends ITreeNode> nodeClass) {

		return nodeObjectMap.get(nodeClass);
	}
}
