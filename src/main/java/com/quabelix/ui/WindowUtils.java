/*
 * Shows a panel in a modal dialog over the main frame, titled with the text of the panel's name.
 * The dialog has OK and Cancel buttons unless the panel's client property Window.OKCancelButtons
 * is false. Unless OK was pressed, the parameters are put back as they were when it opened.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class WindowUtils {

	private WindowUtils() {
	}

	/**
	 * Returns whether OK closed the dialog.
	 */
	public static boolean showDialog(Model model, JComponent panel) {
		JDialog dialog = new JDialog(model.getApp().getMainFrame(), model.getRscString(panel.getName()), true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.add(panel, BorderLayout.CENTER);
		boolean okCancel = !Boolean.FALSE.equals(panel.getClientProperty("Window.OKCancelButtons"));
		boolean[] ok = new boolean[1];
		if (okCancel) {
			JButton okButton = new JButton(model.getRscString("OK"));
			okButton.addActionListener(e -> {
				ok[0] = true;
				dialog.dispose();
			});
			JButton cancelButton = new JButton(model.getRscString("Cancel"));
			cancelButton.addActionListener(e -> dialog.dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
			buttons.add(okButton);
			buttons.add(cancelButton);
			dialog.add(buttons, BorderLayout.SOUTH);
			dialog.getRootPane().setDefaultButton(okButton);
		}
		Properties before = model.getParams();
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
		if (okCancel && !ok[0]) {
			Properties after = model.getParams();
			for (String name : after.stringPropertyNames()) {
				if (!before.containsKey(name)) {
					model.setParam(name, null);
				}
			}
			for (String name : before.stringPropertyNames()) {
				if (!before.getProperty(name).equals(after.getProperty(name))) {
					model.setParam(name, before.getProperty(name));
				}
			}
		}
		return ok[0];
	}
}
