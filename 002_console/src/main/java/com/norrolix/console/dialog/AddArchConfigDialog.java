/*
 * Builds a one-page dialog that adds or edits an archive configuration section: a bracketed name
 * plus six optional key=value items. Each item has a checkbox that unlocks its field. The type
 * combo controls which other checkboxes can be used, and its listener re-fires theirs so the text
 * fields follow. When a category is given, initForm locks the name and the items that section
 * already holds. okPressed validates the name and each checked item, fills the inherited names and
 * values lists in a fixed order, and only then calls the parent's okPressed.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.IniItem;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <h3>添加归档配置对话框</h3>
 * <p>
 * <b>说明：</b>添加归档配置对话框<br>
 */
public class AddArchConfigDialog extends ConfigDialog {
    /**
     * 配置名字
     */
    private Text configNameText;
    /**
     * Arch类型
     */
    private Button typeButton;
    /**
     * Arch类型下拉框
     */
    private Combo typeCombo;
    /**
     * Arch目标
     */
    private Button destButton;
    /**
     * Arch目标文本框
     */
    private Text destText;
    /**
     * Arch文件尺寸
     */
    private Button fileSizeButton;
    /**
     * Arch文件尺寸文本框
     */
    private Text fileSizeText;
    /**
     * Arch空间限制
     */
    private Button spaceLimitButton;
    /**
     * Arch空间限制文本框
     */
    private Text spaceLimitText;
    /**
     * 定时器名字
     */
    private Button timerNameButton;
    /**
     * 定时器名字文本框
     */
    private Text timerNameText;
    /**
     * 归档接收路径
     */
    private Button archIncomingPathButton;
    /**
     * 归档接收路径文本框
     */
    private Text archIncomingPathText;
    /**
     * 配置项
     */
    private Map<String, IniItem[]> itemsMap;

    /**
     * 构造函数
     * 
     * @param parentShell 父窗口
     * @param category 配置类别名
     * @param itemsMap 类别对应的INI配置项列表
     */
    public AddArchConfigDialog(Shell parentShell, String category, Map<String, IniItem[]> itemsMap) {
        // A null category means a new section with an editable name; a null or empty itemsMap
        // makes initForm do nothing.
        super(parentShell, category);
        this.itemsMap = itemsMap;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.archconfig.title"));
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.ArchConfig");
    }

    protected void addPages() {
        addGeneralPage();
    }

    /**
     * <p>
     * 描述：添加通用页面
     * </p>
     */
    protected void addGeneralPage() {
        // The page's layout is cast to GridLayout, so the composite returned by newPage must carry
        // a GridLayout or the cast fails.
        Composite root = newPage(Messages.getMessage("page.general"));

        // 设置布局数据
        GridLayout layout = (GridLayout)root.getLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 20;
        GridData gridData = new GridData(SWT.CENTER, GridData.FILL, true, true);
        root.setLayoutData(gridData);

        // 配置名输入框
        Label configNameLabel = new Label(root, SWT.NONE);
        configNameLabel.setText(Messages.getMessage("dialog.archconfig.general.label.configname"));
        gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        configNameText = new Text(root, SWT.BORDER);
        // A given category is shown and locked, since that section already exists. Otherwise a
        // bracketed placeholder is offered, which passes the format check in okPressed as it
        // stands: it starts with "[", ends with "]" and has "ARCHIVE_" inside.
        if (this.category != null) {
            configNameText.setText(this.category);
            configNameText.setEditable(false);
        } else {
            configNameText.setText("[ARCHIVE_]");
        }
        configNameText.setLayoutData(gridData);

        // 配置项标签
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
        Label itemLabel = new Label(root, SWT.NONE);
        itemLabel.setText(Messages.getMessage("dialog.archconfig.general.label.item"));
        itemLabel.setLayoutData(gridData);


        // Items sit in a nested four-column grid. Each row holds a checkbox, an "=" label, then
        // either a field plus a description label, or a field spanning the last two columns.
        Composite comp = new Composite(root, SWT.NONE);
        layout = new GridLayout();
        layout.numColumns = 4;
        layout.verticalSpacing = 40;
        layout.marginTop = 20;
        comp.setLayout(layout);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
        comp.setLayoutData(gridData);

        // Arch类型
        typeButton = new Button(comp, SWT.CHECK);
        typeButton.setText("ARCH_TYPE");
        typeButton.setSelection(false);
        // Unlike the other checkboxes, this one switches the combo's enabled state rather than a
        // text's editability.
        typeButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                typeCombo.setEnabled(enable);
            }
        });
        Label equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        // Arch类型下拉框
        typeCombo = new Combo(comp, SWT.READ_ONLY);
        typeCombo.add("LOCAL");
        typeCombo.add("REALTIME");
        typeCombo.add("ASYNC");
        typeCombo.add("TIMELY");
        typeCombo.add("REMOTE");
        typeCombo.setEnabled(false);
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        typeCombo.setLayoutData(gridData);
        typeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // 根据类型确定定时器名字的状态
                if (typeCombo.getText().equals("ASYNC")) {
                    timerNameButton.setEnabled(true);
                } else {
                    timerNameButton.setEnabled(false);
                    timerNameButton.setSelection(false);
                }
                // Setting the selection in code fires no selection event, so the checkbox listener
                // is called directly to bring the text in line. For example, switching from ASYNC
                // to LOCAL leaves the timer text read-only.
                timerNameButton.notifyListeners(SWT.Selection, null);

                // 根据类型确定归档接收路径的状态
                if (typeCombo.getText().equals("REMOTE")) {
                    archIncomingPathButton.setEnabled(true);
                } else {
                    archIncomingPathButton.setEnabled(false);
                    archIncomingPathButton.setSelection(false);
                }
                archIncomingPathButton.notifyListeners(SWT.Selection, null);

                // 根据类型确定文件尺寸和空间限制的状态
                if (typeCombo.getText().equals("LOCAL") || typeCombo.getText().equals("REMOTE")) {
                    fileSizeButton.setEnabled(true);
                    spaceLimitButton.setEnabled(true);
                } else {
                    fileSizeButton.setEnabled(false);
                    fileSizeButton.setSelection(false);
                    spaceLimitButton.setEnabled(false);
                    spaceLimitButton.setSelection(false);
                }
                fileSizeButton.notifyListeners(SWT.Selection, null);
                spaceLimitButton.notifyListeners(SWT.Selection, null);
            }
        });

        // Arch目标
        destButton = new Button(comp, SWT.CHECK);
        destButton.setText("ARCH_DEST");
        destButton.setSelection(false);
        destButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                destText.setEditable(enable);
            }
        });
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        // The destination text stays read-only until destButton is checked.
        destText = createText(comp);
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        destText.setLayoutData(gridData);


        // Arch文件尺寸
        fileSizeButton = new Button(comp, SWT.CHECK);
        fileSizeButton.setText("ARCH_FILE_SIZE");
        fileSizeButton.setSelection(false);
        fileSizeButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                fileSizeText.setEditable(enable);
            }
        });
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        fileSizeText = createText(comp);
        // The default of 128 lies inside the 64 to 2048 range that okPressed enforces.
        fileSizeText.setText("128");
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        gridData.minimumWidth = 50;
        fileSizeText.setLayoutData(gridData);
        Label label = new Label(comp, SWT.NONE);
        label.setText(Messages.getMessage("arch.arch_file_size.desc"));


        // Arch空间限制
        spaceLimitButton = new Button(comp, SWT.CHECK);
        spaceLimitButton.setText("ARCH_SPACE_LIMIT");
        spaceLimitButton.setSelection(false);
        spaceLimitButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                spaceLimitText.setEditable(enable);
            }
        });
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        spaceLimitText = createText(comp);
        // The default of 0 is the only value accepted outside the 1024 to 4294967294 range.
        spaceLimitText.setText("0");
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        gridData.minimumWidth = 50;
        spaceLimitText.setLayoutData(gridData);
        label = new Label(comp, SWT.NONE);
        label.setText(Messages.getMessage("arch.arch_space_limit.desc"));


        // 定时器名字
        timerNameButton = new Button(comp, SWT.CHECK);
        timerNameButton.setText("ARCH_TIMER_NAME");
        timerNameButton.setSelection(false);
        // Starts disabled because the initial type is LOCAL; the combo listener enables it only
        // for ASYNC.
        timerNameButton.setEnabled(false);
        timerNameButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                timerNameText.setEditable(enable);
            }
        });
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        timerNameText = createText(comp);
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        timerNameText.setLayoutData(gridData);
        label = new Label(comp, SWT.NONE);
        label.setText(Messages.getMessage("arch.arch_timer_name.desc"));

        // 归档接收路径
        archIncomingPathButton = new Button(comp, SWT.CHECK);
        archIncomingPathButton.setText("ARCH_INCOMING_PATH");
        archIncomingPathButton.setSelection(false);
        archIncomingPathButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button)e.getSource()).getSelection();
                archIncomingPathText.setEditable(enable);
            }
        });
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        archIncomingPathText = createText(comp);
        gridData = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
        archIncomingPathText.setLayoutData(gridData);

        // select fires no event, so the combo's listeners are notified to apply the LOCAL rules:
        // file size and space limit enabled, timer name and incoming path disabled. This must come
        // after every checkbox exists, since the listener touches all of them.
        typeCombo.select(0);
        typeCombo.notifyListeners(SWT.Selection, null);

        // 初始化表单
        initForm();
    }

    /**
     * <p>
     * 描述：初始化表单数据
     * </p>
     */
    private void initForm() {
        // Runs only when editing a known category that has items; a new section keeps the defaults
        // set above.
        if (itemsMap == null || itemsMap.size() <= 0 || category == null) return;

        // Each item already stored in the section gets its checkbox disabled, so it stays
        // unchecked and okPressed skips it. Notifying the checkbox listener keeps that item's
        // field read-only.
        for (IniItem iniItem : itemsMap.get(category)) {
            String name = iniItem.getName();
            if (name.equalsIgnoreCase("ARCH_TYPE")) {
                typeButton.setEnabled(false);
                // For ARCH_TYPE the stored value is also shown in the combo, and the type rules
                // are reapplied to the dependent checkboxes.
                typeCombo.setText(iniItem.getValue());
                typeCombo.notifyListeners(SWT.Selection, null);
            } else if (name.equalsIgnoreCase("ARCH_DEST")) {
                destButton.setEnabled(false);
                destButton.notifyListeners(SWT.Selection, null);
            } else if (name.equalsIgnoreCase("ARCH_FILE_SIZE")) {
                fileSizeButton.setEnabled(false);
                fileSizeButton.notifyListeners(SWT.Selection, null);
            } else if (name.equalsIgnoreCase("ARCH_SPACE_LIMIT")) {
                spaceLimitButton.setEnabled(false);
                spaceLimitButton.notifyListeners(SWT.Selection, null);
            } else if (name.endsWith("ARCH_TIMER_NAME")){
                timerNameButton.setEnabled(false);
                timerNameButton.notifyListeners(SWT.Selection, null);
            } else if (name.endsWith("ARCH_INCOMING_PATH")){
                archIncomingPathButton.setEnabled(false);
                archIncomingPathButton.notifyListeners(SWT.Selection, null);
            }
        }
    }

    /**
     * <p>
     * 描述：创建文本框控件
     * </p>
     * 
     * @param parent
     * @return
     */
    private Text createText(Composite parent) {
        // Every item text starts read-only; its checkbox listener switches editability.
        Text text = new Text(parent, SWT.BORDER);
        text.setEditable(false);
        return text;
    }

    @Override
    protected void okPressed() {
        // New lists are made on each press, so entries from an earlier rejected attempt are not
        // carried over.
        names = new ArrayList<String>();
        values = new ArrayList<String>();

        /**
         * 配置名检查
         */
        this.category = configNameText.getText().trim();

        // 格式是否正确、是否为空
        if (!(category.startsWith("[") && category.endsWith("]"))) {
            // The trimmed name must be wrapped in square brackets: "ARCHIVE_X" fails here, while
            // "[ARCHIVE_X]" passes. Every failed check shows a warning and returns before
            // super.okPressed.
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addArchconfig.error.configname.fomat"));
            return;
        } else if (StringUtil.isEmpty(category.substring(1, category.length() - 1))){
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.configname.isempty"));
            return;
        }

        /**
         * 配置项检查
         */
        if (typeButton.getSelection()) {
            // Each checked item adds its name first and its value once its own checks pass. Items
            // go in a fixed order: type, dest, file size, space limit, timer name, incoming path.
            names.add("ARCH_TYPE");
            // 是否为空
            if (StringUtil.isEmpty(typeCombo.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.type.isempty"));
                return;
            }
            values.add(typeCombo.getText());
        }

        if (destButton.getSelection()) {
            names.add("ARCH_DEST");
            String archDest = destText.getText();
            // 是否为空
            if (StringUtil.isEmpty(archDest)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.archdest.isempty"));
                return;
            } 
            
            // 非本地归档时目标长度是否超限
            if (!typeCombo.getText().equalsIgnoreCase("LOCAL")) {
                // The 128-character limit applies to every type except LOCAL. For example, a
                // 200-character destination passes for LOCAL but is refused for REMOTE.
                final int ARCHDEST_LENGTH = 128;
                if (archDest.length() > ARCHDEST_LENGTH) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.archdest.invalid", new Object[]{ARCHDEST_LENGTH}));
                    return;
                }
            }
            values.add(archDest);
        }

        if (fileSizeButton.getSelection()) {
            names.add("ARCH_FILE_SIZE");
            String fileSize = fileSizeText.getText();
            // 是否为空
            if (StringUtil.isEmpty(fileSize)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.filesize.isempty"));
                return;
            }
            // 数值大小是否符合要求 64~2048
            long nVal = -1;
            try {
                // Text that is not a whole number, such as "1.5" or "abc", makes parseLong throw
                // and gets the not-a-number warning.
                nVal = Long.parseLong(fileSize);
            } catch (NumberFormatException e) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"));
                return;
            }

            long nMin = 64; 
            long nMax = 2048;
            // Both bounds are inclusive: 64 and 2048 pass, while 63 and 2049 do not.
            if (nVal > nMax || nVal < nMin) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.number.format.range", new Object[]{nMin, nMax}));
                return;
            }

            values.add(fileSize);
        }

        if (spaceLimitButton.getSelection()) {
            names.add("ARCH_SPACE_LIMIT");
            String spaceLimit = spaceLimitText.getText();
            // 是否为空
            if (StringUtil.isEmpty(spaceLimit)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.archspacelimit.isempty"));
                return;
            }
            // 数值大小是否符合要求 0 或 1024~4294967294
            long nVal = -1;
            try {
                nVal = Long.parseLong(spaceLimit);
            } catch (NumberFormatException e) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"));
                return;
            }

            long nMin = 1024; 
            long nMax =2147483647;
            // The doubling is done in long arithmetic, giving 4294967294 with no int overflow.
            nMax = nMax * 2;

            // Zero skips the range test, so accepted values are 0 or 1024 to 4294967294. For
            // example, 512 is refused while 0 passes.
            if (nVal != 0) {
                if (nVal > nMax || nVal < nMin) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.number.format.range", new Object[]{nMin, nMax}));
                    return;
                }
            }

            values.add(spaceLimitText.getText());
        }

        if (timerNameButton.getSelection()) {
            names.add("ARCH_TIMER_NAME");
            // 是否为空
            if (StringUtil.isEmpty(timerNameText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.timername.isempty"));
                return;
            }
            // 长度是否合法
            int len = timerNameText.getText().trim().length();
            // The length is taken after trimming, so a name of only spaces counts as 0 and fails
            // the minimum of 1. The untrimmed text is what gets stored.
            final int TIMER_NAME_MIN_LENGTH = 1;
            final int TIMER_NAME_MAX_LENGTH = 128;
            if (len < TIMER_NAME_MIN_LENGTH || len > TIMER_NAME_MAX_LENGTH) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.instance.len", new Object[]{TIMER_NAME_MIN_LENGTH, TIMER_NAME_MAX_LENGTH}));
                return;
            }

            values.add(timerNameText.getText());
        }
        
        if (archIncomingPathButton.getSelection()) {
            names.add("ARCH_INCOMING_PATH");
            String archIncomingPath = archIncomingPathText.getText();
            // 是否为空
            if (StringUtil.isEmpty(archIncomingPath)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.archconfig.error.archIncomingPath.isempty"));
                return;
            }
            // The incoming path is checked only for emptiness; it has no length limit.
            values.add(archIncomingPath);
        }
        // Reached only when every checked item has passed, at which point each name lines up with
        // its value at the same index.
        super.okPressed();
    }
}
