/*
 * Runs the crop tool in a mode that steps through image files. It flags the model with
 * DirectoryCropMode, builds a ScreenshotPanel as the UI, and binds the panel's open, next,
 * previous, delete and apply-changes methods to named actions. The menu bar and tool bar are built
 * lazily on first request, and the tool bar lists actions by the names registered in getMenuBar.
 * Button presses of next and delete are also counted in model parameters through incrementParam.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.LicenseManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.util.CollectionUtils;
import com.quabelix.screenshotcrop.settings.ScreenshotSettingsPanel;

import java.awt.MouseInfo;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class DirectoryCrop extends Application {
	
	public DirectoryCrop() {
		isPro = true;
		// Same pro flag as ScreenshotCrop, but the free processed count is capped at 100 instead
		// of 60.
		LicenseManager.setFreeProcessedLimit(100);
	}
	
	@Override
    protected JPanel createUserInterface() {
	    // CropMouseListener reads this flag once in its constructor to enable right-click delete
	    // and wheel navigation, so the flag is set before the panel is built.
	    getModel().setParam("DirectoryCropMode", "true");
		return new ScreenshotPanel(getModel());
    }
	
	@Override
	public ScreenshotPanel getUserInterface() {
		return (ScreenshotPanel) super.getUserInterface();
	}
	
	@Override
	public JMenuBar getMenuBar() {
		if (menuBar == null) {
			getModel().getActionContext().getShowDialogAction("Settings", () -> new ScreenshotSettingsPanel(getModel()));
			getModel().getActionContext().getShowDialogAction("ShowCropSettings", () -> new ScreenshotSettingsPanel(getModel(), "Crop"));
			new QuickAction(getModel(), "OpenImageFile", getUserInterface()::chooseImage);
			// Before the usual next-image step, a press from a button while the mouse has at least
			// three buttons bumps NextButtonWheel, so the counter's message appears at the 10th,
			// 100th and 1000th such press.
			new QuickAction(getModel(), "ShowNextImage", getUserInterface()::nextImage) {
				@Override
				protected final boolean perform(ActionEvent ae) throws Exception {
					if (ae.getSource() instanceof AbstractButton && MouseInfo.getNumberOfButtons() >= 3) {
						incrementParam("NextButtonWheel");
					}
					return super.perform(ae);
				}
			};
			new QuickAction(getModel(), "ShowPreviousImage", getUserInterface()::previousImage);
			new QuickAction(getModel(), "DeleteImageFile", getUserInterface()::deleteCurrentFile) {
				@Override
				protected final boolean perform(ActionEvent ae) throws Exception {
					// Same counting for delete, with DeleteButtonRightClick and a mouse of at
					// least two buttons; in directory mode a right click on the image also
					// deletes, through CropMouseListener.
					if (ae.getSource() instanceof AbstractButton && MouseInfo.getNumberOfButtons() >= 2) {
						incrementParam("DeleteButtonRightClick");
					}
					return super.perform(ae);
				}
			};
			new QuickAction(getModel(), "UndoCrop", getUserInterface()::applyChanges);
			menuBar = getModel().getActionContext().createMinimalMenuBar();
		}
		return menuBar;
	}

	public JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = getModel().getActionContext().createToolBar("OpenImageFile", "ShowPreviousImage", 
					"ShowNextImage", "DeleteImageFile", "ShowCropSettings", "UndoCrop");
			EventUtils.registerKeyStrokes(getUserInterface(), toolBar);
			EventUtils.registerKeyStrokes(toolBar, toolBar);
			toolBar.setFloatable(false);
		}
		return toolBar;
	}

	// Counts the uses in the given parameter and shows its message each time the count gets one more digit
	final boolean incrementParam(String paramName) {
		int count = getModel().getIntParam(paramName, 0);
		count = count + 1;
		getModel().setParam(paramName, String.valueOf(count));
		// True only when the new count has more digits than the old one: 9 to 10 shows the
		// message, 10 to 11 does not, and the first use (0 to 1) never does.
		boolean moreDigits = String.valueOf(count).length() != String.valueOf(count - 1).length();
		if (moreDigits) {
			DialogUtils.showMessage(getModel(), paramName);
		}
		return moreDigits;
	}

	@Override
	public String[] getParameterNames() {
		return CollectionUtils.addToArray(super.getParameterNames(), "File");
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}
}
