/*
 * Builds the "DirectoryCrop" settings page: radio buttons for what happens after a crop, an
 * overwrite checkbox and a screenshots directory chooser. The checkbox gets
 * setDirectoryPanelDisabled as its callback, so toggling it changes whether the chooser is enabled.
 * That method is also called once with the saved value, which defaults to true, so the page opens
 * in a matching state.
 */
package com.quabelix.screenshotcrop.settings;

import com.quabelix.model.Model;
import com.quabelix.screenshotcrop.PicturesFolder;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.settings.SettingPanel;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class DirectoryCropSettingsPanel extends SettingPanel {

	/**
	 * Kept as a field because the checkbox callback reaches it after initUI has returned.
	 */
	private JPanel directoryPanel;

	public DirectoryCropSettingsPanel(Model model) {
		super(model, "DirectoryCrop");
	}

	@Override
	protected final void initUI() {
		JLabel afterCropLabel = getLabel("AfterCrop");
		List<? extends AbstractButton> afterCropRadios = ParamComponentFactory.getRadioButtons(model, 
				"AfterCrop", "ShowNextFile", "ShowCropImage", "DoNothing");
		AbstractButton overwriteImageCheckBox = ParamComponentFactory.getYesNoComponent(model, "RadioButton.OverwriteImageFile.text", 
				"OverwriteImageFile", this::setDirectoryPanelDisabled, true);
		String screenshotsDirectory = model.getParamOrDefault("ScreenshotsDirectory", PicturesFolder.getPicturesFolder().getAbsolutePath());
		// This temporary text-field parameter is set only while the directory panel is built and
		// is cleared right after.
		model.setParam("TextField.ScreenshotsDirectory.Value", screenshotsDirectory);
		directoryPanel = ParamComponentFactory.getChooseDirectoryPanel(model, "ScreenshotsDirectory");
		model.setParam("TextField.ScreenshotsDirectory.Value", null);
		// This call must come after directoryPanel is assigned, since the method walks its
		// components.
		setDirectoryPanelDisabled(model.getBoolParam("OverwriteImageFile", true));

		setLayout(new MigLayout("nogrid"));
		add(afterCropLabel, "wrap");
		// The three after-crop choices share one row.
		add(afterCropRadios.get(0));
		add(afterCropRadios.get(1));
		add(afterCropRadios.get(2), "wrap");
		add(overwriteImageCheckBox, "wrap");
		add(directoryPanel, "wrap");
	}

	/**
	 * Disables every child of the directory panel when the argument is true, so turning
	 * overwriting on disables the chooser.
	 */
	private void setDirectoryPanelDisabled(boolean disabled) {
		for (Component c : directoryPanel.getComponents()) {
			c.setEnabled(!disabled);
		}
	}

}
