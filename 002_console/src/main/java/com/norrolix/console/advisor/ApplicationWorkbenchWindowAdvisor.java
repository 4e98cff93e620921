/*
 * Sets up each workbench window: it gives the window an ApplicationActionBarAdvisor and lets the
 * window shell close without objection. After the window is created, it opens the home editor if
 * the manager preference asks for it.
 */
package com.norrolix.console.advisor;

import com.norrolix.manager.editor.HomeEditorInput;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.advisor.BaseWorkbenchWindowAdvisor;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 *
 * @ClassName ApplicationWorkbenchWindowAdvisor
 * @Descripttion: 工作台及坐标系顾问类
 * 
 */
public class ApplicationWorkbenchWindowAdvisor extends
        BaseWorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(
            IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public boolean preWindowShellClose() {
        // 返回false就是阻止窗口关闭
        return true;
    }

    @Override
    public void postWindowCreate() {
        // The base class's post-creation step runs before the home editor is opened.
        super.postWindowCreate();
        if(ManagerPreference.isShowHomeEditor()){
            try {
                WorkbenchManager.openEditor(new HomeEditorInput(),
                        "com.norrolix.manager.editor.HomeEditor", true);
            } catch (PartInitException e) {
                // If the home editor cannot be opened, the stack trace is only printed and the
                // window stays open without it.
                e.printStackTrace();
            }
        }
    }
}
