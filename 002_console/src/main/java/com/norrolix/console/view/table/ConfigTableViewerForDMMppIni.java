/*
 * Adapts the generic INI table viewer to the MPP INI file and can convert that file into a control
 * file with an external tool. parseIniFile reads the lines into itemsMap, an insertion-ordered map
 * from each section's header line to copies of the DMIni.MPP_INI entries found under it.
 * saveCfgInfo writes the map back the same way, with the global section first. newItem and
 * addGlobalItem open an AddMppConfigDialog over the shared itemsMap and merge the names and values
 * it returns into one section. ctlcvt runs the dmctlcvt program in t2c mode on iniPath, and a
 * ProcessStreamHandler thread collects its output so success can be judged.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.console.dialog.AddMppConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * dmmpp.ini文件适配器.
 */
public class ConfigTableViewerForDMMppIni extends BaseIniConfigTableViewer {
	public ConfigTableViewerForDMMppIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	/**
	 * 生成缺省配置项目数据.
	 */
	public void fillItemMap() {
		// Template entries that newItem and addGlobalItem copy from when a name is new to a
		// section.
		this.defaultItems = DMIni.MPP_INI;
	}

	/**
	 * 获取某列的宽度.
	 */
	protected int getColumnWidth(int columnIndex) {
		if (2 == columnIndex)
			return 500;
		else
			return super.getColumnWidth(columnIndex);
	}

	/**
	 * 设置可修改的单元格.
	 */
	public boolean canModify(Object element, int columnIndex) {
		if (columnIndex == 1) {
			// Column 1 of an item row is editable; anything else is decided by the base viewer.
			if (element instanceof BaseIniConfigTableViewer.ItemNode)
				return true;
		}

		return super.canModify(element, columnIndex);
	}
	
	/**
	 * 保存配置信息.
	 */
	public void saveCfgInfo() {
		try {
			// Categories are written in file order, the global one first so that its items stand
			// before any section. Each key is written verbatim as its header line so parseIniFile
			// restores the same key.
			String text = "#NorroLix Database Server Configuration file\r\n#this is comments\r\n";
			List<String> categories = new ArrayList<String>(this.itemsMap.keySet());
			// When no global section exists, remove returns false and the categories keep their
			// map order.
			if (categories.remove(Messages.getMessage("mppini.item.global")))
				categories.add(0, Messages.getMessage("mppini.item.global"));
			for (String category : categories) {
				text += category + "\r\n";
				for (IniItem item : this.itemsMap.get(category))
					text += formatIniItemText(item);
				text += "\r\n";
			}
			FileUtil.writeText(new File(this.iniPath), text);
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}
	}

	@Override
	protected ConfigDialog createConfigDialog(String category, boolean isGlobal) {
		return new AddMppConfigDialog(getTable().getShell(), category, isGlobal, this.itemsMap);
	}
	
	@Override
	protected void newItem(String category) {
		// The global section is reachable only through addGlobalItem, so choosing it here shows a
		// warning and stops.
		if (category.equalsIgnoreCase(Messages.getMessage("mppini.item.global"))) {
			SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.dom.badchoose"));
			return;
		}
		ConfigDialog dlg = createConfigDialog(category, false);
		// Only a return of 0 from open() counts as confirmation; otherwise itemsMap is left as it
		// was.
		if (dlg.open() == 0) {
			IniItem[] items = this.itemsMap.get(category);
			List<IniItem> newItems = new ArrayList<IniItem>();
			for (IniItem item : items)
				newItems.add(item);
			
			for (int j = 0; j < dlg.getNames().size(); j++) {
				String name = (String) dlg.getNames().get(j);
				boolean isExesit = false;
				
				// A name already present, compared case-insensitively, is skipped and keeps its
				// old value.
				for (IniItem item : items) {
					if (item.name.equalsIgnoreCase(name)) {
						isExesit = true;
						break;
					}
				}
				
				if (!isExesit) {
					// A matching default is copied and given the dialog value at the same index j;
					// a name with no default adds nothing.
					for (IniItem item : this.defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(j);
							newItems.add(t);
						}
					}
					
					// The entry is replaced after each new name, so the final array holds the old
					// items followed by all additions.
					this.itemsMap.put(category, newItems.toArray(new IniItem[0]));
				}
			}
		}
	}

	public void addGlobalItem() {
		ConfigDialog dlg = new AddMppConfigDialog(getTable().getShell(), Messages.getMessage("mppini.item.global"), true, this.itemsMap);
		// The result is kept in ok because the tree refresh below runs even after a cancel, while
		// modified() runs only after a confirmed dialog.
		boolean ok = dlg.open() == 0;
		if (ok) {
			IniItem[] items = this.itemsMap.get(Messages.getMessage("mppini.item.global"));
			List<IniItem> newItems = new ArrayList<IniItem>();
			if (items != null) {
				for (IniItem item : items)
					newItems.add(item);
			}
			
			for (int j = 0; j < dlg.getNames().size(); j++) {
				String name = (String) dlg.getNames().get(j);
				boolean isExesit = false;
				
				if (items != null) {
					for (IniItem item : items) {
						if (item.name.equalsIgnoreCase(name)) {
							// The existing item is changed in place, which the array already
							// stored in itemsMap sees without a put.
							item.value = (String) dlg.getValues().get(j);
							isExesit = true;
							break;
						}
					}
				}
				
				if (!isExesit) {
					for (IniItem item : this.defaultItems) {
						if (name.equalsIgnoreCase(item.name)) {
							IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
							t.value = (String) dlg.getValues().get(j);
							newItems.add(t);
						}
					}
					
					// A put is needed only when a new item was appended, since the list is a copy
					// of the stored array.
					this.itemsMap.put(Messages.getMessage("mppini.item.global"), newItems.toArray(new IniItem[0]));
				}
			}
		}
		refresh();
		// The global node is found by comparing its text with the label, ignoring case, and is
		// toggled open or closed.
		for (ITreeNode node : ((RootNode)getProxy().getInput()).getChildren()) {
			if (node.getText().equalsIgnoreCase(Messages.getMessage("mppini.item.global"))) {
				expandOrCollapseTreeNode(node);
			}
		}
		refresh();
		if (ok)
			modified();
	}

	/**
	 * 解析mpp.ini文件配置项.
	 */
	public void parseIniFile(List<String> lines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		String categoryName = null;
		IniItem[] defaultItems = DMIni.MPP_INI;
		// Each parse replaces the map; insertion order keeps sections in file order, and a
		// repeated header overwrites the earlier items.
		this.itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : lines) {
			line = line.trim();
			
			if (line.isEmpty()) continue;
			/* 判断是否为注释 */
			if (line.startsWith("#")) {
				if (StringUtil.trim(line).equalsIgnoreCase(Messages.getMessage("mppini.item.global"))) {
					// When a section is open, its items are stored only if there are any; items
					// read before any header stay in the list and are filed under the global
					// line's key.
					if (categoryName != null) {
						if (itemList != null && itemList.size() > 0)
							this.itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
						itemList = new ArrayList<IniItem>();
					}
					categoryName = line;
				}
				continue;
			}
			/* 判断是否为category */
			if (line.startsWith("[")) {
				// Pending items are stored if there are any or a section is open, so an empty
				// bracketed section is still kept; headerless items get the global label.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					if (categoryName == null) categoryName = Messages.getMessage("mppini.item.global");
					
					this.itemsMap.put(categoryName, itemList.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				categoryName = line;
				continue;
			}
			/* 判断是否为配置项 */
			int i = 0;
			int j = 0;
			// Everything from the last '#' onward is dropped: "KEY = 8 # note" becomes "KEY = 8 ",
			// which splits and trims to KEY and 8.
			if ((j = line.lastIndexOf("#")) >= 0) {
				line = line.substring(i, j);
			}
			String[] strings = line.split("=");
			// Lines with no '=' or more than one are ignored, as is "KEY=", which split reduces to
			// a single part.
			if (strings == null || strings.length != 2) continue;
			strings[0] = strings[0].trim();
			strings[1] = strings[1].trim();
			for (IniItem item :  defaultItems) {
				// Only keys known to DMIni.MPP_INI are kept, matched case-insensitively, each as a
				// copy of its default entry.
				if (strings[0].equalsIgnoreCase(item.name)) {
					IniItem t = new IniItem(item.name, item.valueDef, item.desc, item.controlType, item.minValid, item.maxValid, item.descEng);
					t.value = strings[1];
					itemList.add(t);
				}
			}
		}
		// Items with no header or global line before them are filed under the global label.
		if (itemList != null && (categoryName != null || itemList.size() > 0)) {
			if (categoryName == null) categoryName = Messages.getMessage("mppini.item.global");
			this.itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}
	
	public void ctlcvt() {
		// The converter is taken from the bin folder under Globals.DM_HOME, with an .exe suffix
		// when CURRENT_OS is 1.
		String exeOwnerPath = Globals.DM_HOME + File.separator + "bin" + File.separator;
		String ctlcvtExePath = "";
		if (SystemUtil.CURRENT_OS == 1) {
			ctlcvtExePath = exeOwnerPath + "dmctlcvt.exe"; 
		} else {
			ctlcvtExePath = exeOwnerPath + "dmctlcvt"; 
		}

		List<String> commandList = new ArrayList<String>();
		commandList.add(ctlcvtExePath);
		
		// The control file is written as dmmpp.ctl next to the INI file; the arguments are the
		// mode t2c, the input path and the output path.
		String ctlPath = new File(iniPath).getParent() + File.separator + "dmmpp.ctl";
		commandList.add("t2c");
		commandList.add(iniPath);
		commandList.add(ctlPath);
		
		Process process = null;
		try {
			ProcessBuilder processBuilder = new ProcessBuilder(commandList.toArray(new String[commandList.size()]));
			// The process runs with the converter's bin folder as its working directory.
			processBuilder.directory(new File(ctlcvtExePath).getParentFile());
			
			// Merging stderr into stdout lets the single reader thread drain all output, so the
			// child cannot stall on a full error pipe.
			processBuilder.redirectErrorStream(true);
			process = processBuilder.start();
			/* 处理执行命令输出流信息 */
			ProcessStreamHandler output = new ProcessStreamHandler(process.getInputStream());
			output.start();
			
			/** 阻塞执行命令的线程 */
			output.join();
			process.waitFor();
			
			/** 判断是否执行成功 */
			if (!(output.message.contains("convert txt to ctl success!"))) {
				throw new Exception(output.message);
			}
			
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages.getMessage("console.info.ctlcvt.mppinitomppctl.success", new Object[]{ctlPath}));
		} catch (Exception e) {
			// Any failure, including a start failure when the converter cannot be launched, is
			// reported together with the control file path.
			ExceptionDialog.showException(getTable().getShell(), Messages.getMessage("console.error.ctlcvt.mppinitomppctl.fail", new Object[]{ctlPath}), e);
		}finally{
			try {
				if(process != null) {
					// All three process streams are closed whether or not the conversion
					// succeeded.
					process.getOutputStream().close();
					process.getInputStream().close();
					process.getErrorStream().close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ProcessStreamHandler.
	 */
	class ProcessStreamHandler extends Thread {
		/** InputStream */
		InputStream is;
		/** 执行命令返回的提示信息 */
		String message = "";

		/**
		 * Instantiates a new process stream handle.
		 *
		 * @param is
		 *            InputStream
		 */
		ProcessStreamHandler(InputStream is) {
			this.is = is;
		}
		
		/**
		 * Reads the process output in the OS encoding until end of stream and appends each
		 * non-empty line to message with no separator; an IOException ends the read and keeps what
		 * was gathered so far.
		 */
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is,SystemUtil.CURRENT_OS_ENCODING);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				
		        while ((line = br.readLine()) != null) {
		        	if(StringUtil.isNotEmpty(line))  message += line;
		        }
		        if(StringUtil.isNotEmpty(line)) message += line;
		    } catch (IOException e) {
		    }
		}
	}
}
