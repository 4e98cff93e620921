package com.norrolix.common.gui.custom;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * A list of rows with a text and an image each, addressed by row index.
 */
public class ImageListViewer extends TableViewer {
	private List<Entry> entries = new ArrayList<Entry>();

	public ImageListViewer(Table table) {
		super(table);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((Entry) element).text;
			}

			public Image getImage(Object element) {
				return ((Entry) element).image;
			}
		});
		setInput(entries);
	}

	/**
	 * Appends a row; refresh() shows it.
	 */
	public void add(String text, Image image) {
		entries.add(new Entry(text, image));
	}

	public void set(int index, String text) {
		entries.get(index).text = text;
	}

	public void remove(int index) {
		entries.remove(index);
	}

	public Object[] getElements() {
		return entries.toArray();
	}

	/**
	 * Selects the row without sending a selection event.
	 */
	public void select(int index) {
		getTable().setSelection(index);
	}

	public int getSelectionIndex() {
		return getTable().getSelectionIndex();
	}

	private static class Entry {
		String text;
		Image image;

		Entry(String text, Image image) {
			this.text = text;
			this.image = image;
		}
	}
}
