/*
 * One page of the settings: it keeps the model, takes its name and builds its controls in initUI.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class SettingPanel extends JPanel {

	protected Model model;

	public SettingPanel(Model model, String name) {
		this.model = model;
		setName(name);
		initUI();
	}

	protected abstract void initUI();

	protected JLabel getLabel(String key) {
		return new JLabel(getText(key));
	}

	protected String getText(String key) {
		return model.getRscString(key);
	}
}
