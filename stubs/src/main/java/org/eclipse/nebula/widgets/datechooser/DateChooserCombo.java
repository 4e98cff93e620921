package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Plain stand-in for the Nebula DateChooserCombo (Nebula is not served here): a text showing the
 * date as the formatter writes it, and a drop-down button opening a calendar to pick it. A typed
 * date is the value once it reads as one; getText gives the field as typed.
 */
public class DateChooserCombo extends Composite {
	private Text text;
	private Button button;
	private Shell popup;
	private Date value = new Date();
	private DateFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd");

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		// a typed date counts once it reads as one
		text.addListener(SWT.Modify, e -> {
			Date typed = formatter.parse(text.getText());
			if (typed != null)
				value = typed;
		});
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		GridData narrow = new GridData(SWT.CENTER, SWT.FILL, false, true);
		narrow.widthHint = 12;
		button.setLayoutData(narrow);
		button.addListener(SWT.Selection, e -> {
			if (popup != null && !popup.isDisposed())
				popup.dispose();
			else
				openCalendar();
		});
		show();
	}

	/** The calendar below the field: the day picked is taken; a double click or leaving closes it. */
	private void openCalendar() {
		popup = new Shell(getShell(), SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		calendar.addListener(SWT.Selection, e -> {
			c.clear();
			c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
			setValue(c.getTime());
		});
		calendar.addListener(SWT.DefaultSelection, e -> popup.dispose());
		popup.addListener(SWT.Deactivate, e -> popup.dispose());
		popup.pack();
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}

	private void show() {
		text.setText(formatter.format(value));
	}

	public void setFormatter(DateFormatter formatter) {
		this.formatter = formatter;
		show();
	}

	public void setValue(Date value) {
		this.value = value;
		show();
	}

	public Date getValue() {
		return value;
	}

	/** The field's text as it stands, typed or written from the date picked. */
	public String getText() {
		return text.getText();
	}

	/** Not editable means no typing; the calendar still picks a date. */
	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}
}
