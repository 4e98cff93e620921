/*
 * Edits one RMAN channel sub-configuration in an SWT dialog. The dialog takes a channel number
 * plus one kind of setting, chosen by radio buttons, and some kinds carry one or two text values.
 * createDialogArea builds the widgets, and afterCreate then copies the given RmanChannelSubConf
 * into them, so it must run only after those widgets exist. setComponentStatus enables just the
 * fields of the selected radio; afterCreate calls it once, and every radio's listener calls it
 * again on each change. On OK, checkfields validates and writes the values back into the same conf
 * object, and okPressed closes the dialog only when that succeeds; callers then read the result
 * through getRmanChannelSubConf.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.model.RmanChannelSubConf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RmanChannelConfDialog extends AbstractDialog {
    /**
     * the channel number
     */
    private Text channelNumberText;
    /**
     * These two radios carry no value of their own; choosing either one stores only a type, with
     * no text field behind it.
     */
    private Button channelEnableRadio;
    private Button channelDisableRadio;

    /**
     * parent path
     */
    private Button channelParentPathRadio;
    /**
     * Holds the destination path; it is stored as strValue when the path radio is chosen.
     */
    private Text channelParentPathText;

    /**
     * format string
     */
    private Button channelFormatStrRadio;
    private Text channelFormatStrText;

    /**
     * the max size of piece
     */
    private Button channelMaxPieceSizeRadio;
    /**
     * Holds the max piece size, which is stored as strValue.
     */
    private Text channelMaxPieceSizeText;

    /**
     * read limit and write limit
     */
    private Button channelReadLimitRadio;
    /**
     * The read-limit option has two fields: the read speed is required and becomes strValue, and
     * the write speed is optional and becomes strValue2.
     */
    private Text channelReadLimitReadSpeedText;
    private Text channelReadLimitWirteSpeedText;
    private Button channelWriteLimitRadio;
    /**
     * Holds the write speed for the write-limit option, stored as strValue.
     */
    private Text channelWriteLimitWriteSpeedText;

    // conf
    private RmanChannelSubConf rmanChannelSubConf;

    public RmanChannelConfDialog(Shell parent, RmanChannelSubConf rmanChannelSubConf) {
        super(parent);
        // The ternary yields the argument itself either way, so a null conf stays null here until
        // afterCreate replaces it with a fresh instance.
        this.rmanChannelSubConf = rmanChannelSubConf == null ? null : rmanChannelSubConf;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("console.dialog.rmanChannelConf.title"));
    }

    @Override
    protected void afterCreate() {
        if (rmanChannelSubConf != null) {
            String channelNumber = rmanChannelSubConf.getChannelNumber();
            String type = rmanChannelSubConf.getType();

            String strValue;
            String strValue2;
            // SWT's Text.setText rejects null, so a missing strValue or strValue2 is turned into
            // an empty string before it reaches a field.
            if (rmanChannelSubConf.getStrValue() == null) {
                strValue = "";
            } else {
                strValue = rmanChannelSubConf.getStrValue();
            }
            if (rmanChannelSubConf.getStrValue2() == null) {
                strValue2 = "";
            } else {
                strValue2 = rmanChannelSubConf.getStrValue2();
            }

            channelNumberText.setText(channelNumber);
            // Each recognised type string selects its radio and fills only its own field or
            // fields. A null or unrecognised type changes no widget and leaves the defaults from
            // createDialogArea, where Enable is preselected.
            if (StringUtil.equals(type, "ENABLE")) {// enable
                channelEnableRadio.setSelection(true);
            } else if (StringUtil.equals(type, "DISABLE")) {// disable
                channelDisableRadio.setSelection(true);
            } else if (StringUtil.equals(type, "FORMAT")) {
                channelFormatStrRadio.setSelection(true);
                channelFormatStrText.setText(strValue);
            } else if (StringUtil.equals(type, "TO_DESTINATION")) {
                channelParentPathRadio.setSelection(true);
                channelParentPathText.setText(strValue);
            } else if (StringUtil.equals(type, "MAX_PIECE_SIZE")) {
                channelMaxPieceSizeRadio.setSelection(true);
                channelMaxPieceSizeText.setText(strValue);
            } else if (StringUtil.equals(type, "READ_LIMIT")) {
                channelReadLimitRadio.setSelection(true);
                channelReadLimitReadSpeedText.setText(strValue);
                // READ_LIMIT is the only type that uses strValue2, placed in the read-limit
                // write-speed field.
                channelReadLimitWirteSpeedText.setText(strValue2);
            } else if (StringUtil.equals(type, "WRITE_LIMIT")) {
                channelWriteLimitRadio.setSelection(true);
                channelWriteLimitWriteSpeedText.setText(strValue);
            }
        } else {
            // A new conf is created so that checkfields always has an object to write into, and so
            // that getRmanChannelSubConf returns non-null after OK.
            rmanChannelSubConf = new RmanChannelSubConf();
        }
        // Button.setSelection does not fire selection events, so the radio listeners never ran
        // during the copy above; this call brings the enabled state of the fields in line with the
        // loaded selection.
        setComponentStatus();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
        // The grid has three columns. A radio or label sits in column one and its input spans the
        // other two, while the enable and disable radios span all three.
        gridLayout.numColumns = 3;

        /**************************** channel number ****************************/
        Label channelNumberLabel = new Label(rootContainer, SWT.NONE);
        channelNumberLabel.setText(
                Messages.getMessage("console.dialog.rmanConfigure.channelTv.col0") + "(&N):");
        channelNumberLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        // The widget kept is the Text control of a NumberTextViewer, and checkfields later parses
        // that text as an int.
        channelNumberText = new NumberTextViewer(
                rootContainer, SWT.BORDER
        ).getControl();
        channelNumberText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        /**************************** enable or disable ****************************/
        //-- enable
        channelEnableRadio = new Button(rootContainer, SWT.RADIO);
        channelEnableRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.enable") + "(&E):");
        channelEnableRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
        // Enable is the starting selection, so a new conf with no other choice is saved as ENABLE.
        channelEnableRadio.setSelection(true);
        // All radios share rootContainer as parent, so SWT treats them as one group where a user
        // click selects one and clears the rest. Every listener only refreshes which fields are
        // enabled.
        channelEnableRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });

        //-- disable
        channelDisableRadio = new Button(rootContainer, SWT.RADIO);
        channelDisableRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.disable") + "(&D):");
        channelDisableRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
        channelDisableRadio.setSelection(false);
        channelDisableRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });

        /**************************** path ****************************/

        //-- parent path
        channelParentPathRadio = new Button(rootContainer, SWT.RADIO);
        channelParentPathRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.parentPathText") + "(&T):");
        channelParentPathRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        channelParentPathRadio.setSelection(false);
        channelParentPathRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });
        channelParentPathText = new Text(rootContainer, SWT.BORDER);
        channelParentPathText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        /**************************** format string ****************************/

        //-- format string
        channelFormatStrRadio = new Button(rootContainer, SWT.RADIO);
        channelFormatStrRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.formatStrText") + "(&F):");
        channelFormatStrRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        channelFormatStrRadio.setSelection(false);
        channelFormatStrRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });
        channelFormatStrText = new Text(rootContainer, SWT.BORDER);
        channelFormatStrText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        /**************************** max piece size ****************************/

        //-- max piece size
        channelMaxPieceSizeRadio = new Button(rootContainer, SWT.RADIO);
        channelMaxPieceSizeRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.maxPieceSize") + "(&M):");
        channelMaxPieceSizeRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        channelMaxPieceSizeRadio.setSelection(false);
        channelMaxPieceSizeRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });
        channelMaxPieceSizeText = new NumberTextViewer(rootContainer, SWT.BORDER).getControl();
        channelMaxPieceSizeText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        /**************************** read limit ****************************/

        //-- read limit
        channelReadLimitRadio = new Button(rootContainer, SWT.RADIO);
        channelReadLimitRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.readLimit") + "(&R):");
        channelReadLimitRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        channelReadLimitRadio.setSelection(false);
        channelReadLimitRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });

        // A nested four-column composite fits the read-speed and write-speed label/field pairs
        // into the two columns to the right of the read-limit radio. A margin width of 0 keeps
        // these fields lined up with the fields in the other rows.
        Composite readLimitComposite = new Composite(rootContainer, SWT.NONE);
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 0;
        readLimitComposite.setLayout(layout);
        readLimitComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

        Label rrsLabel = new Label(readLimitComposite, SWT.NONE);
        rrsLabel.setText(Messages.getMessage("console.dialog.rmanConfigure.readSpeedLimit") + "(&S):");
        rrsLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        channelReadLimitReadSpeedText = new NumberTextViewer(readLimitComposite, SWT.BORDER).getControl();
        channelReadLimitReadSpeedText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        Label rrwLabel = new Label(readLimitComposite, SWT.NONE);
        // This label reuses the write-speed message key used below but with mnemonic P instead of
        // L, so the two labels stay reachable by different keys.
        rrwLabel.setText(Messages.getMessage("console.dialog.rmanConfigure.writeSpeedLimit") + "(&P):");
        rrwLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        channelReadLimitWirteSpeedText = new NumberTextViewer(readLimitComposite, SWT.BORDER).getControl();
        channelReadLimitWirteSpeedText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        /**************************** write limit ****************************/
        //-- write limit
        channelWriteLimitRadio = new Button(rootContainer, SWT.RADIO);
        channelWriteLimitRadio.setText(Messages.getMessage("console.dialog.rmanConfigure.writeLimit") + "(&W):");
        channelWriteLimitRadio.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
        channelWriteLimitRadio.setSelection(false);
        channelWriteLimitRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setComponentStatus();
            }
        });

        // Unlike the read-limit row, the write-limit label and field sit straight in rootContainer
        // and take one column each.
        Label wrsLabel = new Label(rootContainer, SWT.NONE);
        wrsLabel.setText(Messages.getMessage("console.dialog.rmanConfigure.writeSpeedLimit") + "(&L):");
        wrsLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        channelWriteLimitWriteSpeedText = new NumberTextViewer(rootContainer, SWT.BORDER).getControl();
        channelWriteLimitWriteSpeedText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

        return rootContainer;
    }

    /**
     * Validates the inputs and writes them into rmanChannelSubConf once every check passes. Nothing
     * is stored when false is returned. strValue and strValue2
     * are never cleared, so picking ENABLE or DISABLE, or WRITE_LIMIT after READ_LIMIT, keeps the
     * earlier values.
     */
    protected boolean checkfields() {
        // channel number
        if (StringUtil.isEmpty(channelNumberText.getText())) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("console.dialog.RmanChannelConfigDialog.check.channelNumberText.isEmpty"));
            return false;
        } else {
            // Integer.valueOf throws NumberFormatException on text that is not an integer or lies
            // outside the int range, and this method does not catch it.
            int channelNumber = Integer.valueOf(channelNumberText.getText());
            // The accepted range is 0 to 127 inclusive. For example, 127 passes, while 128 or -1
            // shows the illegal-number error and returns false.
            if ((channelNumber < 0) || (channelNumber > 127)) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("console.dialog.RmanChannelConfigDialog.check.channelNumberText.illegal"));
                return false;
            }

        }

        // These locals stay null for anything not chosen, and only non-null values are copied into
        // the conf at the end.
        String type = null;
        String strValue = null;
        String strValue2 = null;

        // type only has one selected
        if (channelEnableRadio.getSelection()) {// enable;
            type = "ENABLE";
        } else if (channelDisableRadio.getSelection()) {// disable;
            type = "DISABLE";
        } else if (channelFormatStrRadio.getSelection()) {// format string;
            type = "FORMAT";
            String formatStr = channelFormatStrText.getText();
            // The empty checks for the chosen option are the only content checks; the text is
            // stored as typed, with no trimming or parsing.
            if (StringUtil.isEmpty(formatStr)) {// not allow empty
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("conosle.dialog.RmanChannelConfigDialog.check.formatStrText.isEmpty"));
                return false;
            }
            strValue = formatStr;
        } else if (channelParentPathRadio.getSelection()) {// parent path;
            type = "TO_DESTINATION";
            String parentPath = channelParentPathText.getText();
            if (StringUtil.isEmpty(parentPath)) {// not allow empty
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("console.dialog.RmanChannelConfigDialog.check.parentPathText.isEmpty"));
                return false;
            }
            strValue = parentPath;
        } else if (channelMaxPieceSizeRadio.getSelection()) {// max piece size limit;
            type = "MAX_PIECE_SIZE";
            String max_piece_size = channelMaxPieceSizeText.getText();
            if (StringUtil.isEmpty(max_piece_size)) {// not allow empty
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("conosle.dialog.RmanChannelConfigDialog.check.maxPieceSize.isEmpty"));
                return false;
            }
            strValue = max_piece_size;
        } else if (channelReadLimitRadio.getSelection()) {// read limit;
            type = "READ_LIMIT";
            String readSpeedLimit = channelReadLimitReadSpeedText.getText();
            if (StringUtil.isEmpty(readSpeedLimit)) {// not allow empty
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("conosle.dialog.RmanChannelConfigDialog.check.readSpeedLimit.isEmpty"));
                return false;
            }
            strValue = readSpeedLimit;

            // The write speed is stored even when empty, so strValue2 can become "" for
            // READ_LIMIT.
            String writeSpeedLimit = channelReadLimitWirteSpeedText.getText(); // write limit not must
            strValue2 = writeSpeedLimit;
        } else if (channelWriteLimitRadio.getSelection()) {// write limit;
            type = "WRITE_LIMIT";
            String writeSpeedLimit = channelWriteLimitWriteSpeedText.getText();
            if (StringUtil.isEmpty(writeSpeedLimit)) {// not allow empty
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("conosle.dialog.RmanChannelConfigDialog.check.writeSpeedLimit.isEmpty"));
                return false;
            }
            strValue = writeSpeedLimit;
        }

        // set channel number
        rmanChannelSubConf.setChannelNumber(channelNumberText.getText());
        if (strValue != null) {
            rmanChannelSubConf.setStrValue(strValue);
        }
        if (strValue2 != null) {
            rmanChannelSubConf.setStrValue2(strValue2);
        }

        // type is null only when no radio is selected, and in that case the conf keeps its earlier
        // type.
        if (type != null) {
            rmanChannelSubConf.setType(type);
        }

        return true;
    }

    /**
     * This returns the constructor's conf, now changed by checkfields, or the one afterCreate
     * created. If the constructor got null, it returns null until afterCreate has run.
     */
    public RmanChannelSubConf getRmanChannelSubConf() {
        return rmanChannelSubConf;
    }

    private void setComponentStatus() {
        // Each text field is enabled only while its radio is selected, and both read-limit fields
        // follow the one read-limit radio. The channel number field is never touched here, so it
        // stays editable.
        channelParentPathText.setEnabled(channelParentPathRadio.getSelection());
        channelFormatStrText.setEnabled(channelFormatStrRadio.getSelection());
        channelMaxPieceSizeText.setEnabled(channelMaxPieceSizeRadio.getSelection());
        channelReadLimitReadSpeedText.setEnabled(channelReadLimitRadio.getSelection());
        channelReadLimitWirteSpeedText.setEnabled(channelReadLimitRadio.getSelection());
        channelWriteLimitWriteSpeedText.setEnabled(channelWriteLimitRadio.getSelection());
    }

    @Override
    protected void okPressed() {
        // When validation fails, checkfields has already shown an error dialog, and skipping
        // super.okPressed keeps this dialog open so the input can be corrected.
        if (checkfields()) {
            super.okPressed();
        }
    }
}
