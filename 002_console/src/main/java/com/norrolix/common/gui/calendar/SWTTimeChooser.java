/*
 * Wraps an SWT DateTime in time mode inside a fill-layout composite and exposes it through
 * TimeEditor, which reads the time as zero-padded text and sets it by field or from a Date.
 */
package com.norrolix.common.gui.calendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * Picks a time of day (hours, minutes, seconds).
 */
public class SWTTimeChooser extends Composite {
	private TimeEditor timeEditor;

	public SWTTimeChooser(Composite parent, int style) {
		// Only SWT.BORDER is taken from the caller's style, and it goes to the DateTime; the
		// composite itself is always created with SWT.NONE.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		timeEditor = new TimeEditor(new DateTime(this, SWT.TIME | SWT.MEDIUM | (style & SWT.BORDER)));
	}

	public TimeEditor getTimeEditor() {
		return timeEditor;
	}

	/**
	 * Fits the time field to the chooser's current size.
	 */
	public void resize() {
		layout(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		timeEditor.dateTime.setEnabled(enabled);
	}

	/**
	 * The time field; its text is HH:mm:ss.
	 */
	public static class TimeEditor {
		private DateTime dateTime;

		TimeEditor(DateTime dateTime) {
			this.dateTime = dateTime;
		}

		public String getText() {
			// For example, 9 h 5 min 7 s gives "09:05:07".
			return String.format("%02d:%02d:%02d", dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
		}

		public void setHour(int hour) {
			dateTime.setHours(hour);
		}

		public void setMinute(int minute) {
			dateTime.setMinutes(minute);
		}

		public void setSecond(int second) {
			dateTime.setSeconds(second);
		}

		public void setTime(Date time) {
			Calendar c = Calendar.getInstance();
			c.setTime(time);
			// Uses the 24-hour hour, and drops the date part and the milliseconds of the given
			// Date.
			dateTime.setTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}
	}
}
