/*
 * Builds a settings dialog that adds key/value items to one bracketed watch configuration section,
 * with the items split into a DW_ group and an INST_ group. addPages builds a single page through
 * addGeneralPage. That page lays out one row per item: a checkbox, "=", a value field and a
 * description. It ends with initForm, which locks out items the chosen section already holds. Each
 * checkbox unlocks its own field, and the DW_MODE combo also gates the broadcast-address and
 * far-error-time rows. okPressed reads the ticked rows in a fixed order into the inherited
 * category, names and values, stops at the first invalid row with a warning, and hands over to the
 * superclass only when every ticked row passes.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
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
 * Fills the category, names and values fields it inherits from ConfigDialog; category is null
 * while a new section is being created and holds the bracketed section name when items are added
 * to an existing one.
 */
public class AddWatchConfigDialog extends ConfigDialog {
    // 配置项
    private Text configNameText;

    // [DW] 配置项
    private Button dwModeButton;
    /**
     * Index 0 is the local entry and index 1 the switch entry; okPressed saves the index, not the
     * shown text, as the DW_MODE value.
     */
    private Combo dwModeCombo;
    /**
     * Starts disabled, because dwModeCombo starts on index 0 and only index 1 makes this row
     * usable.
     */
    private Button dwBroAddrButton;
    private Text dwBroAddrText;
    private Button dwUdpPortButton;
    private Text dwUdpPortText;
    private Button dwInstErrorTimeButton;
    private Text dwInstErrorTimeText;
    private Button dwFarErrorTimeButton;
    private Text dwFarErrorTimeText;
    private Button dwMonConfirmButton;
    /**
     * Index 0 is the false text and index 1 the true text, so DW_MON_CONFIRM is saved as "0" or
     * "1".
     */
    private Combo dwMonConfirmCombo;

    // [INST] 配置项
    private Button instOguidButton;
    /**
     * A NumberTextViewer rather than a plain Text, so both editability and the typed value are
     * reached through getControl().
     */
    private NumberTextViewer instOguidText;
    private Button instanceNameButton;
    private Text instanceNameText;
    private Button instServiceIPButton;
    private Text instSserviceIPText;
    private Button instUdpPortButton;
    private Text instUdpPortText;
    private Button instStartModeButton;
    /**
     * Index 0 is the service entry and index 1 the console entry; the index is what okPressed
     * saves for INST_STARTUP_MODE.
     */
    private Combo instStartModeCombo;
    private Button instStartCmdButton;
    private Text instStartCmdText;

    // 计算广播地址按钮、自动重启配置项
    private Button computerButton;
    private Button instAutoRestartButton;
    /**
     * Preselected at index 1 (true), so a ticked INST_AUTO_RESTART row saves "1" unless the user
     * changes it.
     */
    private Combo instAutoRestartCombo;

    /**
     * Existing items keyed by section name; only the entry for the current category is read, and
     * only by initForm.
     */
    private Map<String, IniItem[]> itemsMap;

    /**
     * 创建添加监视器配置对话框
     *
     * @param parent     父窗口
     * @param category   已有配置名称，为null时新建
     * @param itemsMap   各配置名称下已有的配置项
     */
    public AddWatchConfigDialog(Shell parent, String category, Map<String, IniItem[]> itemsMap) {
        // The superclass stores category, which addGeneralPage, initForm and okPressed all read
        // afterwards.
        super(parent, category);
        this.itemsMap = itemsMap;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dialog.addwatchconfig.title"));
        SWTUtility.centerShell(newShell);
        // Links the shell to the help context id, so the platform help key opens the watch
        // configuration topic.
        WorkbenchManager.setHelp(newShell, "com.norrolix.console.dmWatchConfig");
    }

    @Override
    protected void addPages() {
        // Only one page is added, and every control the dialog reads is created on it.
        addGeneralPage();
    }

    protected void addGeneralPage() {
        //页面设定布局管理器
        Composite root = newPage(Messages.getMessage("page.general"));
        // Reuses the GridLayout that newPage installs and widens it to two columns: the
        // section-name label and field on the first row, then the item grid spanning both.
        GridLayout layout = (GridLayout) root.getLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 15;
        GridData gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
        root.setLayoutData(gridData);

        // 配置项
        Label configNameLabel = new Label(root, SWT.NONE);
        configNameLabel.setText(Messages.getMessage("dialog.addwatchconfig.label.configname"));
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        gridData.widthHint = 200;
        configNameText = new Text(root, SWT.BORDER);
        // For an existing section the name is shown read-only, so the new items can only go into
        // that section; okPressed still reads it back from this field.
        if (category != null) {
            configNameText.setText(category);
            // 禁止修改配置名称
            configNameText.setEditable(false);
        } else {
            // A new section starts with an empty "[]" so the user types between the brackets;
            // okPressed rejects names without both brackets and names with nothing between them.
            configNameText.setText("[]");
        }
        configNameText.setLayoutData(gridData);

        // 配置项
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        Label itemLabel = new Label(root, SWT.NONE);
        itemLabel.setText(Messages.getMessage("dialog.addwatchconfig.label.item"));
        itemLabel.setLayoutData(gridData);


        Composite comp = new Composite(root, SWT.NONE);
        // Every row fills exactly five cells: checkbox, "=", field, then a description spanning
        // two columns. The DW_BRO_ADDR row uses its fourth cell for the compute button, so its
        // description takes one. Adding or removing a widget in a row without fixing the spans
        // shifts every later row.
        layout = new GridLayout(5, false);
        layout.verticalSpacing = 0;
        layout.marginTop = 0;
        comp.setLayout(layout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        comp.setLayoutData(gridData);

        // [DW]
        dwModeButton = new Button(comp, SWT.CHECK);
        dwModeButton.setText("DW_MODE");
        dwModeButton.setSelection(false);

        // Ticking DW_MODE only enables the combo; the rows the combo gates change when its own
        // selection changes.
        dwModeButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                dwModeCombo.setEnabled(enable);
            }
        });

        Label equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        dwModeCombo = new Combo(comp, SWT.READ_ONLY);
        dwModeCombo.add(Messages.getMessage("dialog.addwatchconfig.combo.dwmode.local"));
        dwModeCombo.add(Messages.getMessage("dialog.addwatchconfig.combo.dwmode.switch"));
        dwModeCombo.select(0);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dwModeCombo.setLayoutData(gridData);
        // The combo starts disabled on index 0, which matches the disabled DW_BRO_ADDR and
        // DW_FAR_ERROR_TIME checkboxes created below.
        dwModeCombo.setEnabled(false);

        Label label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.switchmode") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // The listener refers to widgets built further down; this works because it runs only on
        // user selection, after addGeneralPage has finished.
        dwModeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int index = dwModeCombo.getSelectionIndex();
                // 单机模式
                if (index == 0) {
                    // The local mode (index 0) disables the broadcast-address and far-error-time
                    // rows and makes their fields read-only, but it leaves their checkboxes' ticks
                    // as they were.
                    dwBroAddrButton.setEnabled(false);
                    dwBroAddrText.setEditable(false);
                    computerButton.setEnabled(false);
                    dwFarErrorTimeButton.setEnabled(false);
                    dwFarErrorTimeText.setEditable(false);
                } else {
                    // The switch mode re-enables both checkboxes and restores each field's
                    // editability from its current tick, so a row ticked earlier becomes editable
                    // again and an unticked one stays read-only.
                    dwBroAddrButton.setEnabled(true);
                    dwBroAddrText.setEditable(dwBroAddrButton.getSelection());
                    computerButton.setEnabled(dwBroAddrButton.getSelection());
                    dwFarErrorTimeButton.setEnabled(true);
                    dwFarErrorTimeText.setEditable(dwFarErrorTimeButton.getSelection());
                }
            }
        });


        dwBroAddrButton = new Button(comp, SWT.CHECK);
        dwBroAddrButton.setText("DW_BRO_ADDR");
        dwBroAddrButton.setSelection(false);
        // Starts disabled because dwModeCombo starts on the local entry; it is enabled only once
        // the switch entry is chosen.
        dwBroAddrButton.setEnabled(false);
        dwBroAddrButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggling DW_BRO_ADDR moves the text field and the compute button together,
                // keeping them in step.
                boolean enable = ((Button) e.getSource()).getSelection();
                dwBroAddrText.setEditable(enable);
                computerButton.setEnabled(enable);
            }
        });


        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        // createText returns a read-only field, so nothing can be typed until the checkbox is
        // ticked.
        dwBroAddrText = createText(comp);

        computerButton = new Button(comp, SWT.PUSH);
        computerButton.setText(Messages.getMessage("dialog.addwatchconfig.button.computer"));
        computerButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // BroAddrDialog supplies a local IP and a mask, and the broadcast address computed
                // from them is written into dwBroAddrText.
                BroAddrDialog dlg = new BroAddrDialog(getShell());
                if (dlg.open() == 0) {
                    // IP来源于本地IP选择对话框
                    String localIP = dlg.getLocalIP();
                    // 掩码来源于IP选择对话框
                    String mask = dlg.getMask();

                    // 如果掩码是255.255.255.255,DW_BRO_ADDR等于本机IP
                    if (mask.equalsIgnoreCase("255.255.255.255")) {
                        // A mask of all ones has no host bits, so the local IP is the answer. The
                        // early return also keeps maskBinary.indexOf("0") from reaching substring,
                        // where it would be -1.
                        dwBroAddrText.setText(localIP);
                        return;
                    }

                    // 本机IP，转换为整型值
                    long localIpLong = getStringIpToLong(localIP);
                    // 掩码，转换为整型值
                    long maskLong = getStringIpToLong(mask);
                    // 掩码二进制
                    String maskBinary = Long.toBinaryString(maskLong);


                    // IP和掩码先进行与操作
                    long networkLong = localIpLong & maskLong;

                    // 二进制字符串
                    String networkBinary = Long.toBinaryString(networkLong);

                    if (networkBinary.length() < 32) {
                        // 比较网络段二进制向前补"0"
                        int padLength = 32 - networkBinary.length();
                        for (int i = 0; i < padLength; i++) {
                            networkBinary = "0" + networkBinary;
                        }
                    }

                    // 对于后面一段字符串中的0修改为1
                    String broadcastBinary = networkBinary.substring(0, maskBinary.indexOf("0"))
                            + networkBinary.substring(maskBinary.indexOf("0"), networkBinary.length()).replace("0", "1");

                    // 广播地址字符串，转换为整型值
                    long broadcastLong = Long.parseLong(broadcastBinary, 2);

                    // 设置【DW_BRO_ADDR】为计算得出的广播地址
                    dwBroAddrText.setText(getLongIpToString(broadcastLong));
                }
            }
        });
        // Starts disabled, since createText made dwBroAddrText read-only.
        computerButton.setEnabled(dwBroAddrText.getEditable());

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.broaddr") + ")");

        dwUdpPortButton = new Button(comp, SWT.CHECK);
        dwUdpPortButton.setText("DW_UDP_PORT");
        dwUdpPortButton.setSelection(false);
        dwUdpPortButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                // Editability follows the tick; the text already typed stays in the field, but
                // okPressed ignores it while the box is unticked.
                dwUdpPortText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        dwUdpPortText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.port") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        dwInstErrorTimeButton = new Button(comp, SWT.CHECK);
        dwInstErrorTimeButton.setText("DW_INST_ERROR_TIME");
        dwInstErrorTimeButton.setSelection(false);
        dwInstErrorTimeButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                dwInstErrorTimeText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        dwInstErrorTimeText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.dwInstErrorTime") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        dwFarErrorTimeButton = new Button(comp, SWT.CHECK);
        dwFarErrorTimeButton.setText("DW_FAR_ERROR_TIME");
        dwFarErrorTimeButton.setSelection(false);
        // Starts disabled for the same reason as DW_BRO_ADDR: the local DW_MODE entry is selected
        // at first.
        dwFarErrorTimeButton.setEnabled(false);
        dwFarErrorTimeButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                dwFarErrorTimeText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        dwFarErrorTimeText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.dwFarErrorTime") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
        
        dwMonConfirmButton =  new Button(comp, SWT.CHECK);
        dwMonConfirmButton.setText("DW_MON_CONFIRM");
        dwMonConfirmButton.setSelection(false);
        dwMonConfirmButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				// Combo rows use setEnabled, while text rows use setEditable; a disabled combo
				// cannot be changed at all.
				dwMonConfirmCombo.setEnabled(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        
        dwMonConfirmCombo = new Combo(comp, SWT.READ_ONLY);
        dwMonConfirmCombo.add(Messages.getMessage("bool.false"));
        dwMonConfirmCombo.add(Messages.getMessage("bool.true"));
        dwMonConfirmCombo.select(0);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        dwMonConfirmCombo.setLayoutData(gridData);
        // Starts disabled on index 0 (false); it is enabled only while DW_MON_CONFIRM is ticked.
        dwMonConfirmCombo.setEnabled(false);
        
        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.dwMonConfirm") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // [INST]
        instOguidButton = new Button(comp, SWT.CHECK);
        instOguidButton.setText("INST_OGUID");
        instOguidButton.setSelection(false);
        instOguidButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                // Editability is set on the viewer's underlying control, the same control
                // okPressed later reads the value from.
                instOguidText.getControl().setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instOguidText = new NumberTextViewer(comp, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        instOguidText.getControl().setLayoutData(gridData);
        // Made read-only by hand, because this field is not built through createText.
        instOguidText.getControl().setEditable(false);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("monini.item.oguid") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        instanceNameButton = new Button(comp, SWT.CHECK);
        instanceNameButton.setText("INST_NAME");
        instanceNameButton.setSelection(false);
        instanceNameButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                instanceNameText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instanceNameText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.instname") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        instServiceIPButton = new Button(comp, SWT.CHECK);
        instServiceIPButton.setText("INST_SERVICE_IP");
        instServiceIPButton.setSelection(false);
        instServiceIPButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                // The field for INST_SERVICE_IP is instSserviceIPText; its checkbox toggles only
                // its editability.
                instSserviceIPText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instSserviceIPText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.service") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        instUdpPortButton = new Button(comp, SWT.CHECK);
        instUdpPortButton.setText("INST_UDP_PORT");
        instUdpPortButton.setSelection(false);
        instUdpPortButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                instUdpPortText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instUdpPortText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.watchport") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        instStartModeButton = new Button(comp, SWT.CHECK);
        instStartModeButton.setText("INST_STARTUP_MODE");
        instStartModeButton.setSelection(false);
        instStartModeButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                instStartModeCombo.setEnabled(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instStartModeCombo = new Combo(comp, SWT.READ_ONLY);
        instStartModeCombo.add(Messages.getMessage("dialog.addwatchconfig.combo.starttype.service"));
        instStartModeCombo.add(Messages.getMessage("dialog.addwatchconfig.combo.starttype.console"));
        instStartModeCombo.select(0);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        instStartModeCombo.setLayoutData(gridData);
        // Starts disabled on index 0 (service), like the other combos, until its checkbox is
        // ticked.
        instStartModeCombo.setEnabled(false);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.starttype") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        instStartCmdButton = new Button(comp, SWT.CHECK);
        instStartCmdButton.setText("INST_STARTUP_CMD");
        instStartCmdButton.setSelection(false);
        instStartCmdButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean enable = ((Button) e.getSource()).getSelection();
                instStartCmdText.setEditable(enable);
            }
        });

        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");

        instStartCmdText = createText(comp);

        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.instStartCmd") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
        
        instAutoRestartButton = new Button(comp, SWT.CHECK);
        instAutoRestartButton.setText("INST_AUTO_RESTART");
        instAutoRestartButton.setSelection(false);
        instAutoRestartButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enable = ((Button) e.getSource()).getSelection();
				instAutoRestartCombo.setEnabled(enable);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
        equalLabel = new Label(comp, SWT.NONE);
        equalLabel.setText("=");
        
        instAutoRestartCombo = new Combo(comp, SWT.READ_ONLY);
        instAutoRestartCombo.add(Messages.getMessage("bool.false"));
        instAutoRestartCombo.add(Messages.getMessage("bool.true"));
        // This is the only combo whose default is index 1 (true).
        instAutoRestartCombo.select(1);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        instAutoRestartCombo.setLayoutData(gridData);
        instAutoRestartCombo.setEnabled(false);
        
        label = new Label(comp, SWT.NONE);
        label.setText("(" + Messages.getMessage("watchini.item.iniAutoRestart") + ")");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // Must run after every checkbox above exists, since initForm disables some of them by item
        // name.
        initForm();
    }

    /**
     * 初始化表单，已存在的配置项不可再选
     */
    private void initForm() {
        // Nothing is locked when no items are known or when a new section is being made (category
        // null).
        if (itemsMap == null || itemsMap.size() <= 0 || category == null) {
            return;
        }

        IniItem[] items = itemsMap.get(category);
        // Each existing item disables its checkbox. The matching field then stays read-only,
        // because only a tick makes it editable, so the item cannot be added twice.
        for (IniItem iniItem : items) {
            String name = iniItem.getName();
            // Most names match case-insensitively. DW_FAR_ERROR_TIME, INST_SERVICE_IP and
            // INST_AUTO_RESTART are matched with endsWith, which is case-sensitive and also
            // accepts any name ending in that text.
            if (name.equalsIgnoreCase("DW_MODE")) {
                dwModeButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("DW_BRO_ADDR")) {
                dwBroAddrButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("DW_UDP_PORT")) {
                dwUdpPortButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("DW_INST_ERROR_TIME")) {
                dwInstErrorTimeButton.setEnabled(false);
            } else if (name.endsWith("DW_FAR_ERROR_TIME")) {
                dwFarErrorTimeButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("DW_MON_CONFIRM")) {
                dwMonConfirmButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("INST_OGUID")) {
                instOguidButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("INST_NAME")) {
                instanceNameButton.setEnabled(false);
            } else if (name.endsWith("INST_SERVICE_IP")) {
                instServiceIPButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("INST_UDP_PORT")) {
                instUdpPortButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("INST_STARTUP_MODE")) {
                instStartModeButton.setEnabled(false);
            } else if (name.equalsIgnoreCase("INST_STARTUP_CMD")) {
                instStartCmdButton.setEnabled(false);
            } else if (name.endsWith("INST_AUTO_RESTART")) {
                instAutoRestartButton.setEnabled(false);
            }
        }
    }

    /**
     * Shared factory for value fields: bordered, read-only until the row is ticked, and filling
     * its grid cell horizontally.
     */
    private Text createText(Composite parent) {
        Text text = new Text(parent, SWT.BORDER);
        text.setEditable(false);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        text.setLayoutData(gridData);
        return text;
    }

    @Override
    protected void okPressed() {

        // Both lists are rebuilt on every press, so entries from an earlier rejected attempt never
        // carry over into the one handed to the superclass.
        names = new ArrayList<String>();
        values = new ArrayList<String>();

        // The trimmed name is written into category before any check. Example: "abc" fails the
        // bracket test, "[]" passes it but fails the emptiness test below, and "[DW]" passes both.
        category = configNameText.getText().trim();
        if (!category.startsWith("[") || !category.endsWith("]")) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.configname.fomat"));
            return;
        }

        // Tests the text between the brackets; for "[]", substring(1, 1) is "".
        if (StringUtil.isEmpty(category.substring(1, category.length() - 1))) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.configname.isempty"));
            return;
        }

        // [DW] DW_MODE
        if (dwModeButton.getSelection()) {
            // Rows are checked in the order they appear on the page, and the first failing row
            // shows its warning and returns. Nothing reaches super.okPressed until every ticked
            // row is valid.
            names.add("DW_MODE");
            if (StringUtil.isEmpty(dwModeCombo.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.switchmode.isempty"));
                return;
            }
            // Saves "0" for the local entry or "1" for the switch entry, not the localized text.
            values.add(String.valueOf(dwModeCombo.getSelectionIndex()));
        }


        // [DW] DW_BRO_ADDR
        if (dwBroAddrButton.getSelection()) {
            names.add("DW_BRO_ADDR");
            if (StringUtil.isEmpty(dwBroAddrText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.broaddr.isempty"));
                return;
            }

            if (!StringUtil.isValidIP(dwBroAddrText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.ip.novalid"));
                return;
            }
            // The address is saved exactly as typed once StringUtil.isValidIP accepts it.
            values.add(String.valueOf(dwBroAddrText.getText()));
        }
        // [DW] DW_UDP_PORT
        if (dwUdpPortButton.getSelection()) {
            names.add("DW_UDP_PORT");
            if (StringUtil.isEmpty(dwUdpPortText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.port.isempty"));
                return;
            }

            try {
                Long val = Long.parseLong(dwUdpPortText.getText());
                // The bounds are inclusive: 1024 and 65534 pass, while 80 or 65535 bring up the
                // range warning.
                if (val < 1024 || val > 65534) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"DW_UDP_PORT", "1024", "65534"}));
                    return;
                }
            } catch (Exception e) {
                // Text that does not parse, such as "80a", raises a NumberFormatException, which
                // is shown in an exception dialog instead of the range warning.
                ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"), e);
                return;
            }

            // The original text is saved, not the parsed number; for example, "08080" passes as
            // 8080 but is stored as "08080".
            values.add(dwUdpPortText.getText());
        }

        // [DW] DW_INST_ERROR_TIME
        if (dwInstErrorTimeButton.getSelection()) {
            names.add("DW_INST_ERROR_TIME");
            if (StringUtil.isEmpty(dwInstErrorTimeText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.dwInstErrorTime.isempty"));
                return;
            }


            try {
                Integer val = Integer.parseInt(dwInstErrorTimeText.getText());
                // The inclusive range is 3 to 50000. parseInt throws on anything above the int
                // range, and that case goes to the exception dialog.
                if (val < 3 || val > 50000) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"DW_INST_ERROR_TIME", "3", "50000"}));
                    return;
                }
            } catch (Exception e) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"), e);
                return;
            }

            values.add(dwInstErrorTimeText.getText());
        }

        // [DW] DW_FAR_ERROR_TIME
        if (dwFarErrorTimeButton.getSelection()) {
            names.add("DW_FAR_ERROR_TIME");
            if (StringUtil.isEmpty(dwFarErrorTimeText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.dwFarErrorTime.isempty"));
                return;
            }

            try {
                Integer val = Integer.parseInt(dwFarErrorTimeText.getText());
                // The same check as DW_INST_ERROR_TIME, but with a lower bound of 0.
                if (val < 0 || val > 50000) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"DW_FAR_ERROR_TIME", "0", "50000"}));
                    return;
                }
            } catch (Exception e) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"), e);
                return;
            }
            values.add(dwFarErrorTimeText.getText());
        }
        
        // [DW] DW_MON_CONFIRM
        if (dwMonConfirmButton.getSelection()) {
        	names.add("DW_MON_CONFIRM");
        	if (StringUtil.isEmpty(dwMonConfirmCombo.getText())) {
        		SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.switchmode.isempty"));
        		return;
        	}
        	// Saves "0" for false or "1" for true, following the combo's order.
        	values.add(String.valueOf(dwMonConfirmCombo.getSelectionIndex()));
        }


        // [INST] INST_OGUID
        if (instOguidButton.getSelection()) {
            names.add("INST_OGUID");
            if (StringUtil.isEmpty(instOguidText.getControl().getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.oguid.isempty"));
                return;
            }

            try {
                // The value is parsed as a long, so a number such as 3000000000 reaches the range
                // warning instead of failing to parse; the upper bound 2147483647 is the int
                // maximum.
                Long val = Long.parseLong(instOguidText.getControl().getText());
                if (val < 0 || val > 2147483647) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"INST_OGUID", "0", "2147483647"}));
                    return;
                }
            } catch (Exception e) {
                // A parse failure here shows the range message, not the number-format message the
                // other numeric rows use.
                ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"INST_OGUID", "0", "2147483647"}), e);
                return;
            }

            values.add(instOguidText.getControl().getText());
        }

        // [INST] INST_NAME
        if (instanceNameButton.getSelection()) {
            names.add("INST_NAME");
            if (StringUtil.isEmpty(instanceNameText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.instance.isempty"));
                return;
            }
            // Beyond the emptiness test, the name is stored as typed, untrimmed.
            values.add(instanceNameText.getText());
        }

        // [INST] INST_SERVICE_IP
        if (instServiceIPButton.getSelection()) {
            names.add("INST_SERVICE_IP");
            if (StringUtil.isEmpty(instSserviceIPText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.serviceIP.isempty"));
                return;
            }

            if (!StringUtil.isValidIP(instSserviceIPText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.serviceIP.valid"));
                return;
            }

            values.add(instSserviceIPText.getText());
        }

        // [INST] INST_UDP_PORT
        if (instUdpPortButton.getSelection()) {
            names.add("INST_UDP_PORT");
            if (StringUtil.isEmpty(instUdpPortText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.wathcport.isempty"));
                return;
            }

            try {
                Long val = Long.parseLong(instUdpPortText.getText());
                // Uses the same inclusive 1024 to 65534 range as DW_UDP_PORT.
                if (val < 1024 || val > 65534) {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("serverconfg.error.value.range", new Object[]{"INST_UDP_PORT", "1024", "65534"}));
                    return;
                }
            } catch (Exception e) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("serverconfg.error.number.notvalid"), e);
                return;
            }

            values.add(instUdpPortText.getText());
        }

        // [INST] INST_STARTUP_MODE
        if (instStartModeButton.getSelection()) {
            names.add("INST_STARTUP_MODE");
            if (StringUtil.isEmpty(instStartModeCombo.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.starttype.isempty"));
                return;
            }

            // Saves "0" for service or "1" for console.
            values.add(String.valueOf(instStartModeCombo.getSelectionIndex()));
        }

        // [INST] INST_STARTUP_CMD
        if (instStartCmdButton.getSelection()) {
            names.add("INST_STARTUP_CMD");
            if (StringUtil.isEmpty(instStartCmdText.getText())) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dialog.addwatchconfig.error.instStartCmd.isempty"));
                return;
            }

            // The command is stored exactly as typed; only emptiness is checked.
            values.add(instStartCmdText.getText());
        }
        
        // [INST] INST_AUTO_RESTART
        if (instAutoRestartButton.getSelection()) {
        	names.add("INST_AUTO_RESTART");
        	// No emptiness test is made here; the combo is preselected when it is built, so the
        	// index saved is 0 or 1.
        	values.add(String.valueOf(instAutoRestartCombo.getSelectionIndex()));
        }

        // Reached only when every ticked row has passed, so names and values have the same length
        // and pair up index by index.
        super.okPressed();
    }

    /**
     * 获取IP对应的整型值
     *
     * @param ip 点分十进制IP
     * @return IP的整型值
     */
    private long getStringIpToLong(String ip) {
        // The dot is escaped because split takes a regular expression. The input needs four
        // decimal parts; fewer parts or a non-numeric part throws an exception out of the compute
        // handler.
        String[] ips = ip.split("\\.");
        long num = 16777216 * Long.parseLong(ips[0]) + 65536 * Long.parseLong(ips[1]) + 256 * Long.parseLong(ips[2])
                + Long.parseLong(ips[3]);
        return num;
    }

    /**
     * 获取整型值IP
     *
     * @param ipLong IP的整型值
     * @return 点分十进制IP
     */
    private String getLongIpToString(long ipLong) {
        // One byte mask per octet, from the lowest byte to the highest.
        long[] mask = {0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000};
        long num = 0;
        StringBuffer ipInfo = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            // Isolates byte i and shifts it down by 8*i bits to a value from 0 to 255.
            num = (ipLong & mask[i]) >> (i * 8);
            if (i > 0) {
                ipInfo.insert(0, ".");
            }
            ipInfo.insert(0, Long.toString(num, 10));
        }
        return ipInfo.toString();
    }

}
