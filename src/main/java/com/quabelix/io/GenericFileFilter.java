/*
 * Accepts the files of some extensions, matched without case, and directories when asked; both a
 * java.io.FileFilter and a file chooser filter.
 */
package com.quabelix.io;

import java.io.File;
import java.io.FileFilter;

public final class GenericFileFilter extends javax.swing.filechooser.FileFilter implements FileFilter {

	private boolean acceptDirectories;
	private String description;
	private String[] extensions;

	/**
	 * The extensions come without the dot, as "png".
	 */
	public GenericFileFilter(boolean acceptDirectories, String description, String[] extensions) {
		this.acceptDirectories = acceptDirectories;
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public final boolean accept(File file) {
		if (file.isDirectory()) {
			return acceptDirectories;
		}
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String getDescription() {
		return description;
	}
}
