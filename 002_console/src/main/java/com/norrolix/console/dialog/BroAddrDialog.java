/*
 * Collects a local IP address and a subnet mask through two text fields and checks them before the
 * dialog closes. okPressed validates in a fixed order: local IP empty, local IP format, mask
 * empty, mask format. On the first failure it shows an error and returns, leaving the dialog open;
 * only when every check passes does it close through super.okPressed, after which callers read the
 * values with getLocalIP and getMask.
 */
package com.norrolix.console.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.console.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BroAddrDialog extends AbstractDialog
{
  private Text localIPText;
  private Text maskText;
  /**
   * Hold the last text read in okPressed; both are null before the first OK, and mask is read only
   * once the local IP has passed its checks.
   */
  private String localIP;
  private String mask;

  public BroAddrDialog(Shell parent)
  {
    super(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
  }

  /**
   * Reuses the parent's composite and reshapes its GridLayout into two columns, a label and a text
   * field per row, with 10-pixel margins and spacing; both fields grab extra space in both
   * directions.
   */
  protected Control createDialogArea(Composite parent)
  {
    Composite topComp = (Composite)super.createDialogArea(parent);
    GridLayout gridLayout =  (GridLayout)topComp.getLayout();
    gridLayout.numColumns = 2;
    gridLayout.makeColumnsEqualWidth = false;
    gridLayout.marginHeight = 10;
    gridLayout.marginWidth = 10;
    gridLayout.horizontalSpacing = 10;
    gridLayout.verticalSpacing = 10;	
    
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    
	Label localIPLabel = new Label(topComp, SWT.NULL);
	localIPLabel.setText(Messages.getMessage("dialog.broaddr.label.localip"));
	localIPText = new Text(topComp, SWT.BORDER);
	localIPText.setLayoutData(gridData);
	
	Label subNetLabel = new Label(topComp, SWT.NULL);
	subNetLabel.setText(Messages.getMessage("dialog.broaddr.label.subnet"));
	maskText = new Text(topComp, SWT.BORDER);
	maskText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
    return topComp;
  }

  protected void configureShell(Shell newShell)
  {
    newShell.setText(Messages.getMessage("dialog.broaddr.title"));
    super.configureShell(newShell);
    newShell.setImage(ImageFactory.getImage(Images.FUNCTION));
  }
  
  
  /**
   * Both fields go through the same StringUtil.isValidIP check, and an empty value is reported by
   * its own message before the format check runs.
   */
  protected void okPressed(){
	localIP = localIPText.getText();
	if (StringUtil.isEmpty(localIP))
	{
	  SimpleMessageDialog.openError(getShell(),Messages.getMessage("broaddr.error.localip.isempty"));
	  return;
	}
	if (!StringUtil.isValidIP(localIP))
	{
	  SimpleMessageDialog.openError(getShell(),Messages.getMessage("broaddr.error.localip.isvalid"));
	  return;
	}
	mask = maskText.getText();
	if (StringUtil.isEmpty(mask))
	{
	  SimpleMessageDialog.openError(getShell(),Messages.getMessage("broaddr.error.subnet.isempty"));
	  return;
	}
	if (!StringUtil.isValidIP(mask))
	{
	SimpleMessageDialog.openError(getShell(),Messages.getMessage("broaddr.error.subnet.isvalid"));
	  return;
	}
	super.okPressed();
  }

  public String getLocalIP(){
	  return localIP;
  }
  
  public String getMask(){
	  return mask;
  }

}
