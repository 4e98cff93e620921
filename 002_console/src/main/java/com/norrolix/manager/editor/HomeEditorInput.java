package com.norrolix.manager.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the home editor. There is only one home page, so all inputs are equal.
 */
public class HomeEditorInput implements IEditorInput {

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Home";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public boolean equals(Object obj) {
		return obj instanceof HomeEditorInput;
	}

	public int hashCode() {
		return HomeEditorInput.class.hashCode();
	}
}
