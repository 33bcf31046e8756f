/*
 * Shows a file chooser over the main frame.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public final class JFileChooserUtils {

	private JFileChooserUtils() {
	}

	/**
	 * The chooser once approved, else null. An accessory that is a PropertyChangeListener also
	 * hears the chooser's selection changes.
	 */
	public static JFileChooser showFileChooser(Model model, boolean open, boolean multi, String[] extensions, String description, File dir, JComponent accessory) {
		JFileChooser chooser = new JFileChooser(dir);
		chooser.setMultiSelectionEnabled(multi);
		chooser.setFileFilter(new GenericFileFilter(true, description, extensions));
		if (accessory != null) {
			chooser.setAccessory(accessory);
			if (accessory instanceof PropertyChangeListener) {
				chooser.addPropertyChangeListener((PropertyChangeListener) accessory);
			}
		}
		int result = open ? chooser.showOpenDialog(model.getApp().getMainFrame()) : chooser.showSaveDialog(model.getApp().getMainFrame());
		return result == JFileChooser.APPROVE_OPTION ? chooser : null;
	}
}
