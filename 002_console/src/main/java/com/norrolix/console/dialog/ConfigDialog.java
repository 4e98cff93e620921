/*
 * Base property dialog that only stores a configuration category; it adds no pages, and its names
 * and values lists stay null unless a subclass assigns them.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * 配置窗口
 *
 */
public class ConfigDialog extends AbstractPropertyDialog {

	protected String category;
	protected List<String> names;
	protected List<String> values;

	public ConfigDialog(Shell parent, String category) {
		super(parent);
		this.category = category;
	}

	protected void addPages() {
	}

	public String getCategory() {
		return category;
	}

	public List<String> getNames() {
		return names;
	}

	public List<String> getValues() {
		return values;
	}
}
