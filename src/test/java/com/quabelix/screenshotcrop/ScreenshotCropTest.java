/*
 * End-to-end tests of the ScreenshotCrop program, which takes its picture from the system
 * clipboard. start copies a picture to the clipboard, makes the Pictures folder in the temporary
 * home and launches the program, waiting until the canvas shows an image. Crops come from drags,
 * tool bar actions or direct calls to panel.crop on the event thread, and savedBy finds the one
 * file that a step adds to the pictures folder. Settings are changed through the model or the crop
 * settings dialog, and some tests launch again to check what persists.
 */
package com.quabelix.screenshotcrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabelix.io.TransferableUtils;
import com.quabelix.screenshotcrop.effects.FrameRenderer;
import com.quabelix.ui.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScreenshotCropTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Application app;
	private ScreenshotPanel panel;
	private ZoomableImageView canvas;
	/**
	 * The folder where crops are saved unless a test sets a screenshots directory; the settings
	 * dialog shows its path.
	 */
	private File pictures;

	/**
	 * The panel's clipboard timer runs until the program exits, so the closed one is handed a
	 * clipboard of its own and takes no picture from the next test.
	 */
	@After
	public void close() throws Exception {
		Programs.onEdt(() -> app.getMainFrame().dispose());
		// Looks up the panel's private field by name, so renaming that field makes every test fail
		// here.
		Field clipboard = ScreenshotPanel.class.getDeclaredField("clipboard");
		clipboard.setAccessible(true);
		clipboard.set(panel, new Clipboard("closed"));
	}

	@Test
	public void clipboardPictureAppearsAndTheSamePictureKeepsTheCrops() throws Exception {
		// A crop of 50 x 50 is recorded before the same red picture is copied again.
		start(Programs.picture(400, 300, Color.RED));
		Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 50, 50), true));
		TransferableUtils.copyToClipboard(Programs.picture(400, 300, Color.RED), null);
		// A fixed wait, as nothing should change that could be waited for.
		Thread.sleep(1500);
		assertEquals(1, panel.getCrops().size());
		TransferableUtils.copyToClipboard(Programs.picture(400, 300, Color.BLUE), null);
		// A picture with other pixels replaces the shown one and clears the crops; point (200,
		// 100) is outside the black square.
		Programs.waitFor(() -> panel.getCrops().isEmpty());
		assertEquals(Color.BLUE.getRGB(), ((BufferedImage) canvas.getImage()).getRGB(200, 100));
	}

	@Test
	public void dragSavesCopiesAndMinimisesWhileCtrlDragStaysQuiet() throws Exception {
		start(Programs.picture(400, 300, Color.RED));
		app.getModel().setParam("CopyToClipboardOnCrop", "true");
		app.getModel().setParam("ShowCropImageOnCrop", "true");
		// A plain drag from (5, 5) to (105, 85) saves a 100 x 80 crop under a name with a
		// date-time suffix.
		File saved = savedBy(() -> Programs.drag(canvas, 5, 5, 105, 85, 0));
		assertTrue(saved.getName().matches("ScreenshotCrop-\\d{4}(-\\d\\d){5}\\.png"));
		BufferedImage crop = ImageIO.read(saved);
		// The crop starts inside the 10 x 10 black square, so its corner is black and its far
		// corner red.
		assertEquals(Color.BLACK.getRGB(), crop.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), crop.getRGB(99, 79));
		// The same drag also copied the crop to the clipboard, showed it on the canvas and
		// iconified the window.
		assertEquals(80, TransferableUtils.getBufferedImageClipboardContent().getHeight());
		assertEquals(100, canvas.getImage().getWidth(null));
		assertEquals(JFrame.ICONIFIED, app.getMainFrame().getExtendedState());

		Programs.onEdt(() -> {
			app.getMainFrame().setExtendedState(JFrame.NORMAL);
			panel.applyChanges();
		});
		// A Ctrl drag still saves a file and copies the crop, but keeps the 400-pixel picture on
		// the canvas and leaves the window as it is.
		savedBy(() -> Programs.drag(canvas, 0, 0, 30, 20, InputEvent.CTRL_DOWN_MASK));
		assertEquals(20, TransferableUtils.getBufferedImageClipboardContent().getHeight());
		assertEquals(400, canvas.getImage().getWidth(null));
		assertEquals(JFrame.NORMAL, app.getMainFrame().getExtendedState());
	}

	@Test
	public void toolBarShowsCopiesUndoesSavesAndListsTheCrops() throws Exception {
		BufferedImage picture = Programs.picture(400, 300, Color.RED);
		start(picture);
		Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 100, 80), true));
		Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 60, 40), true));
		// Each crop call with true saves a file.
		assertEquals(2, pictures.listFiles().length);
		Programs.clickToolBar(app, "ShowCropImage");
		// The canvas shows the last crop, 60 pixels wide.
		assertEquals(60, canvas.getImage().getWidth(null));
		assertEquals(400, ImageIO.read(savedBy(() -> Programs.clickToolBar(app, "SaveOriginalImage"))).getWidth());
		Programs.clickToolBar(app, "CopyLastCropImage");
		assertEquals(40, TransferableUtils.getBufferedImageClipboardContent().getHeight());
		Programs.clickToolBar(app, "UndoCrop");
		assertEquals(400, canvas.getImage().getWidth(null));
		// Undo shows the full picture again and puts its 300-pixel height on the clipboard.
		assertEquals(300, TransferableUtils.getBufferedImageClipboardContent().getHeight());

		Programs.whenDialogShows(dialog -> {
			@SuppressWarnings("unchecked")
			JList<Object> list = Programs.find(dialog, JList.class).get(0);
			assertEquals(2, list.getModel().getSize());
			// Item 0 is the first crop, whose tool tip gives its size.
			Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
			assertEquals("100 x 80", ((javax.swing.JComponent) cell).getToolTipText());
			list.setSelectedIndex(0);
			Programs.click(dialog, "Copy");
			Programs.click(dialog, "Show");
			// Show closes the history dialog.
			assertFalse(dialog.isDisplayable());
		});
		Programs.clickToolBar(app, "ShowCropHistory");
		assertEquals(80, TransferableUtils.getBufferedImageClipboardContent().getHeight());
		assertEquals(100, canvas.getImage().getWidth(null));
	}

	@Test
	public void appliedBackgroundFramesTheCropWithATwelvePercentMargin() throws Exception {
		start(Programs.picture(400, 300, Color.RED));
		app.getModel().setParam("ApplyBackground", "true");
		// Crops the 200 x 100 area and saves it framed.
		BufferedImage framed = ImageIO.read(savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(100, 100, 200, 100), true))));
		// 24 pixels are added on each axis, 12% of the 200-pixel width, which leaves 12 on every
		// side: point (112, 62) is crop pixel (100, 50), which is red.
		assertEquals(224, framed.getWidth());
		assertEquals(124, framed.getHeight());
		assertEquals(Color.RED.getRGB(), framed.getRGB(112, 62));
		Color corner = new Color(framed.getRGB(1, 1));
		// The corner is a grey within the two colours of the frame spec used below.
		assertTrue(corner.getRed() == corner.getBlue() && corner.getRed() >= 0xaa && corner.getRed() <= 0xee);
	}

	@Test
	public void savedImagesPastTheFreeLimitCarryTheWatermarkAfterARestart() throws Exception {
		BufferedImage picture = Programs.picture(400, 300, Color.RED);
		// The next saved image is the 60th.
		Programs.saveParams(home.getRoot(), ScreenshotCrop.class, "ProcessedCount=59\n");
		start(picture);
		BufferedImage crop = picture.getSubimage(0, 0, 200, 100);
		assertTrue(samePixels(crop, ImageIO.read(savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 200, 100), true))))));
		close();

		// Launches again without start, as TemporaryFolder.newFolder fails on a folder that
		// already exists, and the clipboard still holds the picture.
		launch();
		assertFalse(samePixels(crop, ImageIO.read(savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 200, 100), true))))));
		app.getModel().setParam("ApplyBackground", "true");
		BufferedImage framed = new FrameRenderer().createFramedImage(crop, "SW,#eeeeee,#aaaaaa");
		// The 62nd save is framed, and also differs from the same crop framed without the
		// watermark.
		assertFalse(samePixels(framed, ImageIO.read(savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 200, 100), true))))));
		assertEquals(62, app.getModel().getIntParam("ProcessedCount", 0));
	}

	@Test
	public void wheelZoomsKeysMoveTheViewPastTheToolBarAndCropsTakeTheShownArea() throws Exception {
		start(Programs.picture(400, 300, Color.RED));
		for (int i = 0; i < 10; i++) {
			Programs.wheel(canvas, -1);
		}
		// Ten wheel steps up zoom the 400-pixel picture to 800.
		assertEquals(800, canvas.getPreferredSize().width);
		// The key reaches the view although a tool bar button is its source.
		Programs.press(app, KeyEvent.VK_RIGHT, 0);
		assertEquals(40, canvas.getOffset().x);
		BufferedImage shown = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Programs.onEdt(() -> canvas.paint(shown.getGraphics()));
		assertEquals(Color.RED.getRGB(), shown.getRGB(715, 500));
		assertEquals(Color.BLACK.getRGB(), shown.getRGB(725, 300));
		Programs.drag(canvas, 0, 0, 102, 62, InputEvent.CTRL_DOWN_MASK);
		// The recorded crop is in image coordinates and starts at the view offset of 40, not at
		// the view's left edge.
		assertEquals(new Rectangle(40, 0, 50, 30), panel.getCrops().get(0));
		Programs.press(app, KeyEvent.VK_DOWN, 0);
		assertEquals(30, canvas.getOffset().y);
		Programs.press(app, KeyEvent.VK_HOME, 0);
		assertEquals(0, canvas.getOffset().x + canvas.getOffset().y);
		for (int i = 0; i < 30; i++) {
			Programs.wheel(canvas, 1);
		}
		// Thirty steps down zoom the picture out to 120 pixels wide.
		assertEquals(120, canvas.getPreferredSize().width);
		Programs.press(app, KeyEvent.VK_ESCAPE, 0);
		assertEquals(JFrame.ICONIFIED, app.getMainFrame().getExtendedState());
	}

	@Test
	public void savedNamesSkipTakenFilesAndCropsAreClampedToTheImage() throws Exception {
		start(Programs.picture(400, 300, Color.RED));
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
		LocalDateTime now = LocalDateTime.now();
		// Takes the names for now and the next two seconds, so a save in that time finds its
		// timestamp name taken.
		for (int second = 0; second < 3; second++) {
			new File(pictures, "ScreenshotCrop-" + format.format(now.plusSeconds(second)) + ".png").createNewFile();
		}
		// The save adds -1 to the taken name and does not wait for a free second.
		assertTrue(savedBy(() -> Programs.onEdt(panel::saveScreenshot)).getName().endsWith("-1.png"));

		File shots = new File(home.getRoot(), "shots");
		app.getModel().setParam("ScreenshotsDirectory", shots.getPath());
		app.getModel().setParam("SuffixType", "Counter");
		app.getModel().setParam("FileType", "JPEG");
		app.getModel().setParam("FilePrefix", "shot");
		shots.mkdirs();
		// Empty files that hold counters 1 and 3, so the two saves take 2 and 4 and leave the
		// empty shot3 alone.
		new File(shots, "shot1.jpg").createNewFile();
		new File(shots, "shot3.jpg").createNewFile();
		Programs.onEdt(() -> panel.saveScreenshot());
		Programs.onEdt(() -> panel.saveScreenshot());
		assertTrue(new File(shots, "shot2.jpg").length() > 0);
		assertTrue(new File(shots, "shot4.jpg").length() > 0);
		assertEquals(0, new File(shots, "shot3.jpg").length());

		// An area above and left of the image is moved inside it and keeps its 100 x 50 size,
		// starting at the black corner.
		BufferedImage above = panel.getCroppedImage(new Rectangle(-20, -10, 100, 50));
		assertEquals(Color.BLACK.getRGB(), above.getRGB(0, 0));
		assertEquals(100, above.getWidth());
		assertEquals(50, above.getHeight());
		// An area past the edges is cut at them: 400 - 350 = 50 wide and 300 - 280 = 20 high.
		BufferedImage beyond = panel.getCroppedImage(new Rectangle(350, 280, 100, 50));
		assertEquals(50, beyond.getWidth());
		assertEquals(20, beyond.getHeight());
	}

	@Test
	public void cropSettingsPageWritesTheParametersThatTheNextCropsFollow() throws Exception {
		start(Programs.picture(400, 300, Color.RED));
		Programs.whenDialogShows(dialog -> {
			for (AbstractButton button : Programs.find(dialog, AbstractButton.class)) {
				// No button shows a raw resource key of the CheckBox. or RadioButton. form.
				assertFalse(button.getText().matches("(CheckBox|RadioButton)\\..*"));
			}
			assertEquals(pictures.getAbsolutePath(), Programs.find(dialog, JTextField.class).get(0).getText());
			Programs.click(dialog, "Counter (1, 2, ...)");
			Programs.click(dialog, "JPEG");
			Programs.click(dialog, "OK");
		});
		Programs.clickToolBar(app, "ShowCropSettings");
		assertEquals("ScreenshotCrop-1.jpg", savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 50, 50), true))).getName());
		assertEquals("ScreenshotCrop-2.jpg", savedBy(() -> Programs.onEdt(() -> panel.crop(new Rectangle(0, 0, 50, 50), true))).getName());
		// The properties file holds the chosen values and not a text field's key.
		String saved = new String(Files.readAllBytes(new File(home.getRoot(), ".quabelix/ScreenshotCrop.properties").toPath()));
		assertTrue(saved.contains("FileType=JPEG") && saved.contains("SuffixType=Counter"));
		assertFalse(saved.contains("TextField.ScreenshotsDirectory.Value"));
	}

	private void start(BufferedImage picture) throws Exception {
		pictures = home.newFolder("Pictures");
		// The picture is on the clipboard before the program starts, so it is the first one shown.
		TransferableUtils.copyToClipboard(picture, null);
		launch();
	}

	private void launch() throws Exception {
		app = Programs.start(ScreenshotCrop.class, home.getRoot());
		panel = Programs.panel(app);
		canvas = Programs.find(panel, ZoomableImageView.class).get(0);
		// waitFor checks up to 50 times, 100 ms apart.
		Programs.waitFor(() -> canvas.getImage() != null);
		// The crop listener learns the screen scale from the first paint of the panel.
		Programs.onEdt(() -> panel.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	/**
	 * Runs the step and gives the one file that it added to the pictures.
	 */
	private File savedBy(Step step) throws Exception {
		// Files are matched by path, so overwriting a listed file adds nothing; exactly one new
		// file is required.
		List<File> before = Arrays.asList(pictures.listFiles());
		step.run();
		List<File> added = new ArrayList<>(Arrays.asList(pictures.listFiles()));
		added.removeAll(before);
		assertEquals(1, added.size());
		return added.get(0);
	}

	/**
	 * Unlike Runnable, a step may throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	private static boolean samePixels(BufferedImage expected, Image actual) {
		BufferedImage image = (BufferedImage) actual;
		// Only the area of the expected image is compared, so a larger actual image can still
		// match.
		for (int x = 0; x < expected.getWidth(); x++) {
			for (int y = 0; y < expected.getHeight(); y++) {
				if (expected.getRGB(x, y) != image.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}
}
