/*
 * Lets the navigator stack any page, form or table alike, by asking only for its root control.
 */
package com.norrolix.console.view;

import org.eclipse.swt.widgets.Control;

public interface INodeAdapter
{
    Control getControl();

}
