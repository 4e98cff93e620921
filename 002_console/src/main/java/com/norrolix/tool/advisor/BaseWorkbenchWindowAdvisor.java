/*
 * Common parent for the applications' workbench window advisors; it adds no behaviour and hands
 * the configurer straight to WorkbenchWindowAdvisor.
 */
package com.norrolix.tool.advisor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Base of the applications' window advisors.
 */
public abstract class BaseWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public BaseWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}
}
