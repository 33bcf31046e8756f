/*
 * Builds the "Crop" settings page. Each control is made by ParamComponentFactory and bound to a
 * model parameter, and MigLayout then places them row by row. The directory chooser starts from
 * the saved screenshots directory, or the pictures folder when none is saved. An unzoom option
 * appears only when some screen uses a scale other than 1. One such scale gives a checkbox,
 * several give a checkbox plus a combo box of scales, and either one writes the chosen scale to
 * Unzoom or clears it.
 */
package com.quabelix.screenshotcrop.settings;

import com.quabelix.model.Model;
import com.quabelix.screenshotcrop.PicturesFolder;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.settings.SettingPanel;

import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

final class CropSettingsPanel extends SettingPanel {

	public CropSettingsPanel(Model model) {
		super(model, "Crop");
	}

	@Override
	protected final void initUI() {
		String screenshotsDirectory = model.getParamOrDefault("ScreenshotsDirectory", PicturesFolder.getPicturesFolder().getAbsolutePath());
		// This temporary text-field parameter is set only while the directory panel is built and
		// is cleared right after, so it does not remain in the model.
		model.setParam("TextField.ScreenshotsDirectory.Value", screenshotsDirectory);
		JPanel directoryPanel = ParamComponentFactory.getChooseDirectoryPanel(model, "ScreenshotsDirectory");
		model.setParam("TextField.ScreenshotsDirectory.Value", null);
		
		AbstractButton minimizeCheckBox = ParamComponentFactory.getYesNoComponent(model, "MinimizeOnCrop");
		AbstractButton copyToClipBoardCheckBox = ParamComponentFactory.getYesNoComponent(model, "CopyToClipboardOnCrop");
		AbstractButton showCropImageCheckBox = ParamComponentFactory.getYesNoComponent(model, "ShowCropImageOnCrop");
		
		JLabel filePrefixLabel = getLabel("FilePrefix");
		// "ScreenshotCrop-" is passed as the default file prefix.
		AdvancedTextField filePrefixField = ParamComponentFactory.getInputComponent(model, "FilePrefix", 
				"ScreenshotCrop-");
		JLabel fileSuffixLabel = getLabel("FileSuffix");
		// The layout below picks these buttons by index as Counter and then Date, matching the
		// order of the names given here; the file-type buttons follow the same pattern for PNG and
		// JPEG.
		List<? extends AbstractButton> suffixTypeButtons = ParamComponentFactory.getRadioButtons(model, 
				"SuffixType", "Counter", "Date");

		JLabel fileTypeLabel = getLabel("FileType");
		List<? extends AbstractButton> fileTypeButtons = ParamComponentFactory.getRadioButtons(model,
				"FileType", "PNG", "JPEG");
		
		AbstractButton applyBackCheckBox = ParamComponentFactory.getYesNoComponent(model, "ApplyBackground");
		JPanel chooseBackPanel = ParamComponentFactory.createChooseGradientPanel(model, "BackgroundGradient", true, true);

		// Init unzoom panel
		Set<Double> scales = new LinkedHashSet<>();
        // Collects the distinct scale factors of all screens other than 1. The LinkedHashSet
        // merges screens that share a scale and keeps screen order for the combo box, so screens
        // at 1.0, 1.5 and 1.5 give just {1.5} and a single checkbox.
        for(GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
        	double scaleX = gd.getDefaultConfiguration().getDefaultTransform().getScaleX();
        	if (scaleX != 1) {
        		scales.add(scaleX);
        	}
        }
        JComponent unzoomPanel = null;
        if (!scales.isEmpty()) {
	        JCheckBox unzoomBox = new JCheckBox();
	        // The box starts ticked whenever Unzoom already holds a non-empty value.
	        unzoomBox.setSelected(!model.getParam("Unzoom").isEmpty());
	        if (scales.size() == 1) {
	        	// The one scale is captured by the listener and shown in the label, as in "(1.5)".
	        	double unzoom = scales.iterator().next();
	        	unzoomBox.setText(getText("UnzoomHiDPI") + " (" + unzoom + ")");
	        	EventUtils.onSelect(unzoomBox, selected -> {
	        		if (selected) {
	        			model.setParam("Unzoom", String.valueOf(unzoom));
	        		} else {
	        			model.setParam("Unzoom", null);
	        		}
	        	});	        	
	        	unzoomPanel = unzoomBox;
	        } else {
	        	unzoomBox.setText(getText("UnzoomHiDPI"));
	        	JComboBox<Double> scalesCombo = new JComboBox<>();
	        	for (Double d : scales) {
	        		scalesCombo.addItem(d);
	        	}
	        	EventUtils.onSelect(unzoomBox, selected -> {
	        		if (selected) {
	        			// Ticking stores whichever scale the combo box currently shows; unticking
	        			// clears the parameter.
	        			model.setParam("Unzoom", String.valueOf(scalesCombo.getSelectedItem()));
	        		} else {
	        			model.setParam("Unzoom", null);
	        		}
	        	});
	        	// Picking a scale updates Unzoom only while the box is ticked, so an unticked box
	        	// keeps the parameter cleared.
	        	EventUtils.onSelect(scalesCombo, scale -> {
	        		if (unzoomBox.isSelected()) {
	        			model.setParam("Unzoom", String.valueOf(scale));
	        		}
	        	});
	        	JPanel unzoomRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
	        	unzoomRow.add(unzoomBox);
	        	unzoomRow.add(scalesCombo);
	        	unzoomPanel = unzoomRow;
	        }
        }

		// "nogrid" sizes each row on its own and "wrap" ends a row, so the prefix field and the
		// two file-type buttons share a row with their labels.
		setLayout(new MigLayout("nogrid"));
		add(directoryPanel, "wrap");
		add(minimizeCheckBox, "wrap");
		add(copyToClipBoardCheckBox, "wrap");
		add(showCropImageCheckBox, "wrap");
		add(filePrefixLabel);
		add(filePrefixField, "wrap");
		add(fileSuffixLabel, "wrap");
		add(suffixTypeButtons.get(0), "wrap"); // Counter
		add(suffixTypeButtons.get(1), "wrap"); // Date
        add(fileTypeLabel);
        add(fileTypeButtons.get(0));   // PNG
        add(fileTypeButtons.get(1), "wrap");   // JPEG
        add(applyBackCheckBox, "wrap");
        add(chooseBackPanel, "wrap");
        // The unzoom row exists only when a scaled screen was found.
        if (unzoomPanel != null) {
        	add(unzoomPanel, "wrap");
        }
	}

}
