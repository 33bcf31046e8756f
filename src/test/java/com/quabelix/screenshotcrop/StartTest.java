/*
 * Starts each crop program through Programs with a temporary folder as its home, then checks that
 * the main frame shows, that the tool bar's action commands match in order, and that a
 * ScreenshotPanel exists. The directory test also checks the title and shown image for a file
 * argument.
 */
package com.quabelix.screenshotcrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quabelix.ui.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Application app;

	@After
	public void close() throws Exception {
		// Disposes the frame on the event dispatch thread after each test, so no window outlives
		// it.
		Programs.onEdt(() -> app.getMainFrame().dispose());
	}

	@Test
	public void screenshotCropStartsWithMenuToolBarAndPanel() {
		app = Programs.start(ScreenshotCrop.class, home.getRoot());
		assertStarted("ShowCropSettings", "UndoCrop", "ShowCropImage", "CopyLastCropImage", "SaveOriginalImage", "ShowCropHistory");
	}

	@Test
	public void directoryCropStartsOnTheFileOfItsArgument() throws Exception {
		File file = home.newFile("a.png");
		ImageIO.write(Programs.picture(120, 80, Color.RED), "png", file);
		app = Programs.start(DirectoryCrop.class, home.getRoot(), file.getPath());
		assertStarted("OpenImageFile", "ShowPreviousImage", "ShowNextImage", "DeleteImageFile", "ShowCropSettings", "UndoCrop");
		assertEquals("Directory Crop - a.png", app.getMainFrame().getTitle());
		BufferedImage shown = (BufferedImage) Programs.find(app.getMainFrame(), ZoomableImageView.class).get(0).getImage();
		// The picture is 120 by 80, so point (100, 50) lies inside it and must read back red.
		assertEquals(Color.RED.getRGB(), shown.getRGB(100, 50));
	}

	private void assertStarted(String... toolBarNames) {
		assertTrue(app.getMainFrame().isShowing());
		assertTrue(app.getMainFrame().getJMenuBar().getMenu(0).getItemCount() >= toolBarNames.length);
		List<String> names = new ArrayList<>();
		for (Component component : app.getToolBar().getComponents()) {
			// Each tool bar component is cast to AbstractButton, so any other component there
			// fails the test.
			names.add((String) ((AbstractButton) component).getAction().getValue(Action.ACTION_COMMAND_KEY));
		}
		// Order and count must match exactly.
		assertEquals(List.of(toolBarNames), names);
		assertNotNull(Programs.find(app.getMainFrame(), ScreenshotPanel.class).get(0));
	}
}
