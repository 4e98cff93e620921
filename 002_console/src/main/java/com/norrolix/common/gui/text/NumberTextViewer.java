/*
 * Wraps an SWT Text whose verify listener rejects any insertion containing a character that
 * Character.isDigit refuses, for typed and pasted text alike.
 */
package com.norrolix.common.gui.text;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field that takes digits only.
 */
public class NumberTextViewer {
	private Text text;

	public NumberTextViewer(Composite parent, int style) {
		text = new Text(parent, style);
		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Deletions carry empty text and pass; isDigit also accepts non-ASCII digits.
				for (int i = 0; i < e.text.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i))) {
						e.doit = false;
						return;
					}
				}
			}
		});
	}

	public Text getControl() {
		return text;
	}
}
