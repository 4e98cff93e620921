package com.norrolix.tool.action;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public abstract class ActionBase extends Action {

	public ActionBase() {
	}

	public ActionBase(String text) {
		super(text);
	}

	/**
	 * The shell for the dialogs the action opens.
	 */
	protected Shell getShell() {
		return WorkbenchManager.getActiveShell();
	}
}
