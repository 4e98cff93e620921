package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Plain stand-in for the Nebula DateChooserCombo (Nebula is not served here): an SWT drop-down
 * DateTime whose text is given by the formatter.
 */
public class DateChooserCombo extends Composite {
	private DateTime dateTime;
	private DateFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd");
	private boolean editable = true;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		dateTime = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | (style & SWT.BORDER));
		// Not editable means no typing; the drop-down calendar still picks a date.
		dateTime.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event e) {
				e.doit = editable || e.keyCode == SWT.TAB || e.keyCode == SWT.ESC;
			}
		});
	}

	public void setFormatter(DateFormatter formatter) {
		this.formatter = formatter;
	}

	public void setValue(Date value) {
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		dateTime.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public Date getValue() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
		return c.getTime();
	}

	public String getText() {
		return formatter.format(getValue());
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dateTime.setEnabled(enabled);
	}
}
