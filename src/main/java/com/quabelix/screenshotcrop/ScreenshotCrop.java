/*
 * Starts the single-screenshot variant of the crop tool: a ScreenshotPanel without
 * DirectoryCropMode, so the crop listener ignores right clicks and the wheel. Its menu bar
 * registers settings, apply-changes, last-crop view and copy, crop history and save actions by
 * name, and the tool bar is built from those names.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.actions.QuickAction;
import com.quabelix.io.LicenseManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.EventUtils;
import com.quabelix.screenshotcrop.settings.ScreenshotSettingsPanel;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class ScreenshotCrop extends Application {
	
	public ScreenshotCrop() {
		isPro = true;	
		LicenseManager.setFreeProcessedLimit(60);
	}
	
	@Override
    protected final JPanel createUserInterface() {
		return new ScreenshotPanel(getModel());
    }
	
	@Override
	public final ScreenshotPanel getUserInterface() {
		return (ScreenshotPanel) super.getUserInterface();
	}
	
	@Override
	public final JMenuBar getMenuBar() {
		if (menuBar == null) {
			getModel().getActionContext().getShowDialogAction("Settings", () -> new ScreenshotSettingsPanel(getModel()));
			getModel().getActionContext().getShowDialogAction("ShowCropSettings", () -> new ScreenshotSettingsPanel(getModel(), "Crop"));
			// Each QuickAction binds an action name to a method of the panel; getToolBar lists
			// these five names plus ShowCropSettings.
			new QuickAction(getModel(), "UndoCrop", getUserInterface()::applyChanges);
			new QuickAction(getModel(), "ShowCropImage", getUserInterface()::showLastCrop);
			new QuickAction(getModel(), "CopyLastCropImage", getUserInterface()::copyLastCrop);
			new QuickAction(getModel(), "ShowCropHistory", getUserInterface()::showCropHistory);
			new QuickAction(getModel(), "SaveOriginalImage", getUserInterface()::saveScreenshot);
			menuBar = getModel().getActionContext().createMinimalMenuBar();
		}
		return menuBar;
	}

	@Override
	public final JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = getModel().getActionContext().createToolBar(
					"ShowCropSettings", "UndoCrop", "ShowCropImage", "CopyLastCropImage", "SaveOriginalImage", "ShowCropHistory");
			toolBar.setFloatable(false);
			// Drops the UP, DOWN, RIGHT, LEFT and HOME bindings from the tool bar, whereas
			// DirectoryCrop registers the panel's key strokes on its tool bar instead.
			EventUtils.removeKeyStrokes(toolBar, "UP", "DOWN", "RIGHT", "LEFT", "HOME");
		}
		return toolBar;
	}

	public static void main(String[] args) {
		startUpApplication(args);
	}
}
