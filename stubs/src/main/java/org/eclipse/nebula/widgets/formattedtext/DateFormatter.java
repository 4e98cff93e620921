package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plain stand-in for the Nebula DateFormatter (Nebula is not served here): holds the edit and
 * display patterns, formats a date with the display pattern and reads one in the edit pattern.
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

	/** The date the text gives in the edit pattern, or null when it gives none. */
	public Date parse(String text) {
		SimpleDateFormat format = new SimpleDateFormat(editPattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
