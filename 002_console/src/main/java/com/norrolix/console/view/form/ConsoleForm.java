/*
 * Base composite for console forms: implements INodeAdapter by returning itself as the control and
 * giving doRefresh an empty default that subclasses override.
 */
package com.norrolix.console.view.form;

import com.norrolix.console.view.INodeAdapter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ConsoleForm extends Composite implements INodeAdapter
{
	public ConsoleForm(Composite parent, int style)
	{
		super(parent, style);
	}
	
	public Control getControl()
	{
		return this;
	}
	
	public void doRefresh()
	{	    
	}
}
