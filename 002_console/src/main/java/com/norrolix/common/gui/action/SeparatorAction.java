package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;

/**
 * Marks a separator in a list of menu actions; it is never run.
 */
public class SeparatorAction extends Action {
}
