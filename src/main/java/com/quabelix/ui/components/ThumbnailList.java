/*
 * A list of cells of a fixed size. The renderer function gets the default cell label and the item,
 * and returns the component that shows it.
 */
package com.quabelix.ui.components;

import java.awt.Component;
import java.util.function.BiFunction;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class ThumbnailList extends JList<Object> {

	public ThumbnailList(int width, int height, BiFunction<Component, Object, Component> renderer) {
		setFixedCellWidth(width);
		setFixedCellHeight(height);
		DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
		setCellRenderer((list, value, index, selected, focused) ->
				renderer.apply(defaultRenderer.getListCellRendererComponent(list, value, index, selected, focused), value));
	}
}
