package org.eclipse.nebula.widgets.formattedtext;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plain stand-in for the Nebula DateFormatter (Nebula is not served here): holds the edit and
 * display patterns and formats a date with the display pattern.
 */
public class DateFormatter {
	private String editPattern;
	private String displayPattern;

	public DateFormatter(String editPattern, String displayPattern) {
		this.editPattern = editPattern;
		this.displayPattern = displayPattern;
	}

	public String format(Date date) {
		return new SimpleDateFormat(displayPattern != null ? displayPattern : editPattern).format(date);
	}
}
