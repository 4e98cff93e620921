/*
 * Shows the timer ini file as an editable tree of sections and items, reading it into an
 * insertion-ordered map and writing it back. parseIniFile builds itemsMap from the file lines,
 * copying each recognised key from the DMIni.TIMER_INI defaults, and records the time window, the
 * date range and the per-section Type as it goes. checkValue then uses those recorded bounds to
 * reject edits that would invert either range, and moves a bound each time an edit to it is
 * accepted. saveCfgInfo turns itemsMap back into text, and newItem fills a section from the
 * add-timer dialog.
 */
package com.norrolix.console.view.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.console.dialog.AddTimerConfigDialog;
import com.norrolix.console.dialog.ConfigDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.DMIni;
import com.norrolix.tool.model.IniItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

/**
 * 配置内容 - 定时器配置文件
 */
public class ConfigTableViewerForDMTimerIni extends BaseIniConfigTableViewer {

	/**
	 * Start and end of the time window as returned by DateUtil.getTime with pattern HH:mm:ss; both
	 * stay 0 until parseIniFile reads the matching key, and afterwards follow each accepted edit.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Date range bounds parsed with yyyy-MM-dd; they are null until read, and a null bound turns
	 * off the range check against it.
	 */
	private Date startDate;
	private Date endDate;

	public ConfigTableViewerForDMTimerIni(Composite parent, String iniPath) {
		super(parent, iniPath);
	}

	@Override
	public void fillItemMap() {
		defaultItems = DMIni.TIMER_INI;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 2 gets a fixed width of 500; every other column keeps the base width.
		if (2 == columnIndex) {
			return 500;
		}
		return super.getColumnWidth(columnIndex);
	}

	/** 只能修改值 */
	@Override
	public boolean canModify(Object element, int columnIndex) {
		// Only item values in column 1 are opened here; for every other cell the base class
		// decides.
		if (columnIndex == 1 && element instanceof ItemNode) {
			return true;
		}

		return super.canModify(element, columnIndex);
	}

	@Override
	protected boolean checkValue(Object element, Object newValue) {
		// The cast is unchecked, so element has to be an ItemNode that holds an IniItem.
		IniItem item = (IniItem) ((ItemNode) element).getNodeObject();
		// 增加判断内容
		if ("START_TIME".equalsIgnoreCase(item.name)
				|| "END_TIME".equalsIgnoreCase(item.name)) {
			try {
				// Parsing runs before the format check, so a value that getTime cannot parse lands
				// in the catch block and shows the same not-valid warning as a failed
				// validateTime.
				long newTime = DateUtil.getTime(newValue.toString(),
						"HH:mm:ss");
				if (!DateUtil.validateTime(newValue.toString())) {
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.time.notvalid"));
					return false;
				}
				if ("START_TIME".equalsIgnoreCase(item.name)) {
					// Only a start strictly greater than endTime is refused, so with an end of
					// 18:00:00 a new start of 18:00:00 is kept.
					if (newTime > endTime) {
						SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.time.startlessend"));
						return false;
					} else {
						// Storing the accepted start makes the next END_TIME edit compare against
						// it, even before anything is saved.
						startTime = newTime;
					}
				}
				if ("END_TIME".equalsIgnoreCase(item.name)) {
					if (newTime < startTime) {
						SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.time.endthanstart"));
						return false;
					} else {
						endTime = newTime;
					}
				}
			} catch (Exception e) {
				SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.time.notvalid"));
				return false;
			}

		}
		if ("DURING_START_DATE".equalsIgnoreCase(item.name)
				|| "DURING_END_DATE".equalsIgnoreCase(item.name)) {
			// If the opposite date was never read, the new date is accepted without a range
			// check.
			try {
				Date newDate = DateUtil.parse(newValue.toString(),
						"yyyy-MM-dd");

				if (!DateUtil.validateDate(newValue.toString())) {
					SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.date.notvalid"));
					return false;
				}
				if ("DURING_START_DATE".equalsIgnoreCase(item.name)) {
					// A start and end on the same day are allowed, since only a start strictly
					// after the end fails.
					if (endDate != null && newDate.after(endDate)) {
						SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.date.startlessend"));
						return false;
					} else {
						startDate = newDate;
					}
				}
				if ("DURING_END_DATE".equalsIgnoreCase(item.name)) {
					if (startDate != null && newDate.before(startDate)) {
						SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.date.endthanstart"));
						return false;
					} else {
						endDate = newDate;
					}
				}

			} catch (Exception e) {
				SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfg.error.value.date.notvalid"));
				return false;
			}
		}
		// Items with any other name pass without checks here.
		return true;
	}

	/** 内容写回配置文件 */
	@SuppressWarnings("deprecation")
	@Override
	public void saveCfgInfo() {
		try {
			// Lines are joined with CRLF and the whole text is rebuilt from two fixed comment
			// lines plus itemsMap, so keys that did not match a default item are not written back.
			String text = "#NorroLix Database Server Configuration file\r\n"
					+ "#this is comments\r\n";

			// Sections come out in file order. Comments from the read file are
			// not written back. Each category key already holds its brackets.
			for (String category : itemsMap.keySet()) {
				// 分类
				text += category + "\r\n";

				// 目录下数据
				for (IniItem item : itemsMap.get(category)) {
					text += formatIniItemText(item);
				}
				// 空行
				text += "\r\n";
			}
			FileUtil.writeText(new File(iniPath), text);
			// The success message appears only when writeText returns without an IOException; a
			// failure goes to the exception dialog instead.
			SimpleMessageDialog.openInformation(getTable().getShell(), Messages
					.getMessage("information.save.success"));
		} catch (IOException e) {
			ExceptionDialog.showCommonException(getTable().getShell(), Messages.getMessage("information.save.fail"), e);
		}

	}

	@Override
	protected ConfigDialog createConfigDialog(String category, boolean isGlobal) {
		// isGlobal is ignored; the dialog receives only the section name.
		return new AddTimerConfigDialog(getTable().getShell(), category);
	}

	@Override
	protected void newItem(String category) {
		ConfigDialog dlg = createConfigDialog(category, false);
		// Names and values from the dialog are paired by index, so value i belongs to name i; a
		// name with no case-insensitive match in the defaults adds nothing.
		if (dlg.open() == Window.OK) {
			List<IniItem> newItems = new ArrayList<IniItem>();
			for (int i = 0; i < dlg.getNames().size(); i++) {
				String name = (String) dlg.getNames().get(i);
				for (IniItem item : defaultItems) {
					if (name.equalsIgnoreCase(item.name)) {
						IniItem t = new IniItem(item.name, item.valueDef,
								item.desc, item.controlType, item.minValid,
								item.maxValid, item.descEng);
						t.value = (String) dlg.getValues().get(i);
						newItems.add(t);
					}
				}
				// The array under the section is replaced with newItems after each name, so after
				// the loop it holds exactly the items made from the dialog.
				itemsMap.put(category, newItems.toArray(new IniItem[0]));
			}
		}
	}

	@Override
	public void parseIniFile(List<String> lines) {
		List<IniItem> itemList = new ArrayList<IniItem>();
		// Type value of the current section; it returns to 0 at every header, so limits never
		// carry over from one section to the next.
		int type = 0;
		String categoryName = null;
		// This local hides the defaultItems field, so parsing matches against TIMER_INI whether or
		// not fillItemMap has run.
		IniItem[] defaultItems = DMIni.TIMER_INI;
		// A LinkedHashMap keeps sections in file order for saving; a header repeated later
		// replaces the earlier section's items but keeps its first position.
		itemsMap = new LinkedHashMap<String, IniItem[]>();
		for (String line : lines) {
			line = line.trim();
			// 空行,跳过
			if (line.isEmpty())
				continue;
			// 注释行,跳过
			if (line.startsWith("#"))
				continue;
			// category, 将原分类名放入map
			if (line.startsWith("[")) {
				// Items before the first header are skipped.
				if (itemList != null && (itemList.size() > 0 || categoryName != null)) {
					// Once a header has been seen, the previous section is stored even when it has
					// no items, so an empty section survives a save.
					itemsMap.put(categoryName, itemList
							.toArray(new IniItem[itemList.size()]));
				}
				itemList = new ArrayList<IniItem>();
				type = 0;
				categoryName = line;

				continue;
			}
			int startIndex = 0;
			int endIndex = 0;
			// 去掉行尾注释部分
			if ((endIndex = line.lastIndexOf("#")) >= 0) {
				line = line.substring(startIndex, endIndex);
			}

			// Exactly two parts are needed: "a=b=c" splits into three and "a=" into one, because
			// split drops the trailing empty part, so both lines are ignored.
			String[] strings = line.split("=");
			if (strings.length == 2 && categoryName != null) {
				strings[0] = strings[0].trim();
				strings[1] = strings[1].trim();
				// Keys match the defaults without regard to case, and the stored item takes the
				// default's spelling; unknown keys are dropped.
				for (IniItem item : defaultItems) {
					if (strings[0].equalsIgnoreCase(item.name)) {
						IniItem t = new IniItem(item.name, item.valueDef,
								item.desc, item.controlType, item.minValid,
								item.maxValid, item.descEng);
						t.value = strings[1];
						if("START_TIME".equalsIgnoreCase(t.name.trim())){
							startTime = DateUtil.getTime(t.value,"HH:mm:ss");
						}
						if("END_TIME".equalsIgnoreCase(t.name.trim())){
							endTime = DateUtil.getTime(t.value,"HH:mm:ss");
						}
						if("DURING_START_DATE".equalsIgnoreCase(t.name.trim())){
							startDate = DateUtil.parse(t.value,"yyyy-MM-dd");
						}
						if("DURING_END_DATE".equalsIgnoreCase(t.name.trim())){
							endDate = DateUtil.parse(t.value,"yyyy-MM-dd");
						}
						if("Type".equalsIgnoreCase(t.name.trim())){
							try{
								type = Integer.parseInt(t.value.trim());
								// An out-of-range Type only warns; the item is still added and its
								// number still drives the limits below. A non-numeric Type leaves
								// type at its previous value.
								if(type < 1 || type > 9){								
									SimpleMessageDialog.openWarning(getTable().getShell(), Messages.getMessage("serverconfig.type.novalid"));
								}
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
						}
						// These limits depend on a Type seen earlier in the same section; if the
						// frequency key comes first, type is still 0 and both bounds become -1.
						if("freq_sub_interval".equalsIgnoreCase(t.name.trim())){
											
							// Example: Type=4 gives freq_sub_interval a range of 0 to 31, while
							// Type 3 or 5 to 9 gives 0 to 6.
							if(type == 3 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9){
								t.maxValid = Integer.toString(6);
								t.minValid = Integer.toString(0);
							}else if(type ==  4){
								t.maxValid = Integer.toString(31);
								t.minValid = Integer.toString(0);
							}else{
								t.maxValid = Integer.toString(-1);
								t.minValid = Integer.toString(-1);
							}
						}
						if ("freq_month_week_interval".equalsIgnoreCase(t.name.trim())){
							// Type=3 allows 0 to 365, Type=4 allows 0 to 52 and Types 5 to 9 allow
							// 0 to 12; any other type sets both bounds to -1.
							if (type == 3){
								t.maxValid = Integer.toString(365);
								t.minValid = Integer.toString(0);
							}else if((type == 4)){
								t.maxValid =  Integer.toString(52);
								t.minValid = Integer.toString(0);
							}
							else if(type == 5 || type == 6 || type == 7 || type == 8 || type == 9){
								t.maxValid = Integer.toString(12);
								t.minValid = Integer.toString(0);
							}else{
								t.maxValid = Integer.toString(-1);
								t.minValid = Integer.toString(-1);
							}
						}
						if("freq_minute_interval".equalsIgnoreCase(t.name.trim())){
							// Any type except 1 allows 0 to 1440, including type 0 when no Type
							// line came before this key.
							if(type != 1){
								t.maxValid = Integer.toString(1440);
								t.minValid = Integer.toString(0);
							}else{
								t.maxValid = Integer.toString(-1);
								t.minValid = Integer.toString(-1);
							}
						}
						itemList.add(t);
					}
				}
			}
		}
		// The last section is stored here because no following header triggers it; a file with no
		// header leaves the map empty.
		if (itemList != null && categoryName != null) {
			itemsMap.put(categoryName, itemList.toArray(new IniItem[0]));
		}
	}

}
