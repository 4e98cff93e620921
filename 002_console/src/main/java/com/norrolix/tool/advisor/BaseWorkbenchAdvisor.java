package com.norrolix.tool.advisor;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Base of the applications' workbench advisors.
 */
public abstract class BaseWorkbenchAdvisor extends WorkbenchAdvisor {
}
