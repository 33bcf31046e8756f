/*
 * Adds one crop page to the base settings list, but only for pro users. It adds the directory crop
 * page when DirectoryCropMode is set, and the crop page otherwise.
 */
package com.quabelix.screenshotcrop.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.settings.SettingsPanel;

import java.util.List;

import javax.swing.JPanel;

/**
 * Adds the crop or the directory crop settings panel for pro users, depending on the crop mode.
 */
public final class ScreenshotSettingsPanel extends SettingsPanel {
	
	public ScreenshotSettingsPanel(Model model) {
		super(model);
	}

	public ScreenshotSettingsPanel(Model model, String type) {
		super(model, type);
	}
	
	@Override
	protected final List<JPanel> getSettingPanels() {
		// The list returned by the superclass is extended in place and returned.
		List<JPanel> panels = super.getSettingPanels();
		if (model.getApp().isPro()) {
			if (model.getBoolParam("DirectoryCropMode")) {
				panels.add(new DirectoryCropSettingsPanel(model));
			} else {
				panels.add(new CropSettingsPanel(model));
			}
		}
		return panels;
	}
	
}
