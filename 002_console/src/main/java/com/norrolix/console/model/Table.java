package com.norrolix.console.model;

import com.norrolix.common.i18n.Messages;

/**
 * Table kinds as backups record them.
 */
public class Table {

	/**
	 * The text of a table type code: the message console.model.table.type.N, or the number when
	 * there is no such message.
	 */
	public static String getTableTypeText(int type) {
		String key = "console.model.table.type." + type;
		String text = Messages.getMessage(key);
		return key.equals(text) ? String.valueOf(type) : text;
	}
}
