/*
 * Abstract base dialog that stores the RmanConfigure and dfsIni string given at construction, so
 * subclasses and their inner tasks can read them.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.console.model.RmanConfigure;

import org.eclipse.swt.widgets.Shell;

public abstract class MppDialog extends AbstractPropertyDialog {

	protected RmanConfigure rmanConfigure;
	protected String dfsIni;
	
	public MppDialog(Shell parent,RmanConfigure rmanConfigure,String dfsIni){
		super(parent);
		this.rmanConfigure = rmanConfigure;
		this.dfsIni = dfsIni;
	}

}
