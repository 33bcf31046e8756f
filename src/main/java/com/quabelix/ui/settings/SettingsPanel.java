/*
 * The settings dialog's panel: one tab a page of getSettingPanels, titled with the text of the
 * page's name. The page named type, when there is one, is selected.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsPanel extends JPanel {

	protected Model model;

	public SettingsPanel(Model model) {
		this(model, null);
	}

	public SettingsPanel(Model model, String type) {
		super(new BorderLayout());
		this.model = model;
		setName("Settings");
		JTabbedPane tabs = new JTabbedPane();
		for (JPanel page : getSettingPanels()) {
			tabs.addTab(model.getRscString(page.getName()), page);
			if (page.getName().equals(type)) {
				tabs.setSelectedComponent(page);
			}
		}
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * A new list, which subclasses extend with their pages.
	 */
	protected List<JPanel> getSettingPanels() {
		return new ArrayList<>();
	}
}
