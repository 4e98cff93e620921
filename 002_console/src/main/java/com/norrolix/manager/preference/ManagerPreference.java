package com.norrolix.manager.preference;

/**
 * Preferences of the manager part of the console.
 */
public class ManagerPreference {

	/** Whether the home editor opens with the window; off unless -DshowHomeEditor=true. */
	public static boolean isShowHomeEditor() {
		return Boolean.getBoolean("showHomeEditor");
	}
}
