/*
 * Supplies the workbench with its per-window advisor and its starting perspective: each new window
 * gets an ApplicationWorkbenchWindowAdvisor, and the first window opens the perspective whose id
 * is returned below.
 */
package com.norrolix.console.advisor;

import com.norrolix.tool.advisor.BaseWorkbenchAdvisor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 *
 * @ClassName ApplicationWorkbenchAdvisor
 * @Descripttion: 工作台顾问类
 * 
 */
public class ApplicationWorkbenchAdvisor extends BaseWorkbenchAdvisor {

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        return "com.norrolix.console.perspective.ConsolePerspective";
    }

}
