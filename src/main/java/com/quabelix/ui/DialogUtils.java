/*
 * Message boxes over the program's main frame, with texts from the resources.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import javax.swing.JOptionPane;

public final class DialogUtils {

	private DialogUtils() {
	}

	public static void showMessage(Model model, String key) {
		JOptionPane.showMessageDialog(model.getApp().getMainFrame(), model.getRscString(key),
				model.getRscString("Application.FullName"), JOptionPane.INFORMATION_MESSAGE);
	}
}
