package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the user interface, from the bundle com.norrolix.common.i18n.messages (UTF-8
 * properties files). A key that has no text is returned as it is.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.norrolix.common.i18n.messages";
	private static ResourceBundle bundle;

	private static synchronized ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(), Messages.class.getClassLoader());
		}
		return bundle;
	}

	public static String getMessage(String key) {
		try {
			return getBundle().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The text with its MessageFormat placeholders {0}, {1}, ... filled from args. */
	public static String getMessage(String key, Object... args) {
		String text = getMessage(key);
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
