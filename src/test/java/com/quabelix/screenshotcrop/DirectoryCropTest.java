/*
 * End-to-end tests that run the DirectoryCrop program with a temporary folder as its home, send it
 * mouse, key, tool bar and drop events on the event thread, and check the window title, the canvas
 * image and the files in one pictures folder. Each test first writes its red pictures with
 * picture, whose modification times set the order in which the program steps through them, and
 * then calls start. Dialogs are answered by consumers registered before the click that opens them.
 * Tests that check what survives a restart call close themselves before starting again in the same
 * home.
 */
package com.quabelix.screenshotcrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabelix.ui.Application;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryCropTest {

	/**
	 * Programs.start makes this folder the user home, so parameters written by saveParams or by
	 * one start are read by a later start in the same test.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Application app;
	/**
	 * The first ZoomableImageView in the main frame, looked up again by each start.
	 */
	private ZoomableImageView canvas;
	/**
	 * Made by the first call to picture and shared by every picture of the test.
	 */
	private File folder;

	@After
	public void close() throws Exception {
		// Also called inside tests before a second start, so the first frame is disposed before a
		// new application is made.
		Programs.onEdt(() -> app.getMainFrame().dispose());
	}

	@Test
	public void startsOnTheIntroAndOpensChosenDroppedAndFolderArgumentFiles() throws Exception {
		// With no argument the program shows an image that is not a file: the canvas has an image,
		// but the title carries no file name.
		File a = picture("a.png", 1), b = picture("b.jpg", 2);
		start();
		assertEquals("Directory Crop", app.getMainFrame().getTitle());
		assertTrue(canvas.getImage().getWidth(null) > 0);

		// The chooser is modal and the click blocks until it is disposed, so the consumer must be
		// registered first. Painting the accessory into a 200 x 200 image checks that the preview
		// shows the selected red picture at (150, 50) and more than ten pure white pixels in the
		// band x 80 to 199, y 180 to 195.
		Programs.whenDialogShows(dialog -> {
			JFileChooser chooser = Programs.find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(b);
			BufferedImage preview = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			chooser.getAccessory().paint(preview.getGraphics());
			Color shown = new Color(preview.getRGB(150, 50));
			assertTrue(shown.getRed() > 200 && shown.getGreen() < 50);
			assertTrue(brightPixels(preview, 80, 180, 200, 196, 0xff) > 10);
			chooser.approveSelection();
		});
		// With no file open, this action opens the file chooser, and the chosen file is then
		// shown.
		Programs.clickToolBar(app, "ShowNextImage");
		assertEquals("Directory Crop - b.jpg", app.getMainFrame().getTitle());

		JFrame frame = app.getMainFrame();
		// A transfer that offers only a file list holding a, handed straight to the frame's
		// TransferHandler in place of a real drag and drop.
		Transferable dropped = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.javaFileListFlavor};
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(a);
			}
		};
		assertTrue(frame.getTransferHandler().importData(new TransferHandler.TransferSupport(frame, dropped)));
		assertEquals("Directory Crop - a.png", frame.getTitle());
		close();

		// Started on the folder itself, the program opens one of its pictures, and the test
		// accepts either one.
		start(folder.getPath());
		assertTrue(app.getMainFrame().getTitle().matches("Directory Crop - [ab]\\.(png|jpg)"));
	}

	/**
	 * Only b, a and c count in the total of 3; the GIF written last is not among them.
	 */
	@Test
	public void keysWheelAndToolBarStepOldestFirstAndStayAtTheEnds() throws Exception {
		File b = picture("b.jpg", 1);
		picture("a.png", 2);
		picture("c.jpeg", 3);
		picture("d.gif", 4);
		// Modification times put b first (1 s), a second (2 s) and c third (3 s), against
		// alphabetical order.
		start(b.getPath());
		Programs.press(app, KeyEvent.VK_RIGHT, 0);
		assertTitle("a.png (2/3)");
		Programs.wheel(canvas, 1);
		assertTitle("c.jpeg (3/3)");
		// At the last picture, next leaves the title unchanged; the wheel up at the first one
		// likewise stays on b.
		Programs.clickToolBar(app, "ShowNextImage");
		assertTitle("c.jpeg (3/3)");
		Programs.clickToolBar(app, "ShowPreviousImage");
		assertTitle("a.png (2/3)");
		Programs.press(app, KeyEvent.VK_LEFT, 0);
		Programs.wheel(canvas, -1);
		assertTitle("b.jpg (1/3)");

		// Shift with Right and plain Down move the view instead of the file: the offset becomes x
		// 20 and y 10 while the title stays on b.
		Programs.press(app, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
		Programs.press(app, KeyEvent.VK_DOWN, 0);
		assertEquals(20, canvas.getOffset().x);
		assertEquals(10, canvas.getOffset().y);
		assertTitle("b.jpg (1/3)");
	}

	@Test
	public void dragOverwritesKeepingDateAndMetadataThenFollowsAfterCrop() throws Exception {
		File a = picture("a.png", 1);
		// Rewrites a with a PNG text entry Title=Red, then sets a fixed modification time that the
		// crops must keep.
		writePngWithTitle(Programs.picture(200, 100, Color.RED), a);
		a.setLastModified(1_000_000_000_000L);
		File b = picture("b.jpeg", 2);
		writeJpegWithOwnTables(Programs.picture(200, 100, Color.RED), b);
		start(a.getPath());
		// A Ctrl drag crops a in place to 100 pixels wide and stays on a, so drag coordinates map
		// one to one onto image pixels after the paint in start.
		Programs.drag(canvas, 0, 0, 100, 50, InputEvent.CTRL_DOWN_MASK);
		assertEquals(100, ImageIO.read(a).getWidth());
		assertEquals("Directory Crop - a.png", app.getMainFrame().getTitle());
		// A plain drag crops the 100 x 50 image again to 50 wide and then moves on to b.
		Programs.drag(canvas, 0, 0, 50, 40, 0);
		assertEquals(50, ImageIO.read(a).getWidth());
		assertEquals(1_000_000_000_000L, a.lastModified());
		// ISO-8859-1 turns every byte into one character, so the PNG text entries can be searched
		// as keyword, NUL, value: the Title entry is kept and a Software entry is added.
		String text = new String(Files.readAllBytes(a.toPath()), "ISO-8859-1");
		assertTrue(text.contains("Title\0Red") && text.contains("Software\0Directory Crop"));
		assertTitle("b.jpeg (2/2)");

		// With ShowCropImage the canvas shows the 40-pixel crop; with DoNothing the next crop is
		// written to b while the canvas keeps that 40-pixel image.
		app.getModel().setParam("AfterCrop", "ShowCropImage");
		Programs.drag(canvas, 0, 0, 40, 20, 0);
		assertEquals(40, canvas.getImage().getWidth(null));
		app.getModel().setParam("AfterCrop", "DoNothing");
		Programs.drag(canvas, 0, 0, 20, 10, 0);
		BufferedImage cropped = ImageIO.read(b);
		assertEquals(20, cropped.getWidth());
		// Point (17, 5) lies right of the 10 x 10 black square, so it must be red; the loose
		// bounds allow for JPEG compression.
		Color red = new Color(cropped.getRGB(17, 5));
		assertTrue(red + "", red.getRed() > 200 && red.getGreen() < 60 && red.getBlue() < 60);
		assertEquals(40, canvas.getImage().getWidth(null));
		assertTitle("b.jpeg (2/2)");
	}

	@Test
	public void withoutOverwriteCropsGoBesideTheFileUnderNumberedNames() throws Exception {
		File a = picture("a.png", 1);
		start(a.getPath());
		// With overwriting off, three crops of a go beside it, each taking the next free numbered
		// name, and a stays 200 pixels wide.
		app.getModel().setParam("OverwriteImageFile", "false");
		for (int i = 0; i < 3; i++) {
			Programs.drag(canvas, 0, 0, 30, 20, InputEvent.CTRL_DOWN_MASK);
		}
		File shots = home.newFolder("shots");
		// Once a screenshots directory is set, the fourth crop goes there under the unnumbered
		// name.
		app.getModel().setParam("ScreenshotsDirectory", shots.getPath());
		Programs.drag(canvas, 0, 0, 30, 20, InputEvent.CTRL_DOWN_MASK);
		for (String name : new String[] {"a-DirectoryCrop.png", "a-DirectoryCrop-1.png", "a-DirectoryCrop-2.png"}) {
			assertEquals(30, ImageIO.read(new File(folder, name)).getWidth());
		}
		assertEquals(200, ImageIO.read(a).getWidth());
		assertTrue(new File(shots, "a-DirectoryCrop.png").exists());
	}

	@Test
	public void undoRestoresTheOverwrittenOrDeletedFileWithItsDate() throws Exception {
		File a = picture("a.png", 1), b = picture("b.png", 2), c = picture("c.png", 3);
		byte[] bytes = Files.readAllBytes(a.toPath());
		start(a.getPath());
		Programs.drag(canvas, 0, 0, 50, 40, 0);
		// Undo after an overwrite puts back the exact bytes of a.
		Programs.clickToolBar(app, "UndoCrop");
		assertArrayEquals(bytes, Files.readAllBytes(a.toPath()));
		assertTitle("a.png (1/3)");

		Programs.clickToolBar(app, "DeleteImageFile");
		assertFalse(a.exists());
		assertTitle("b.png (2/3)");
		Programs.clickToolBar(app, "UndoCrop");
		// The time picture gave a: 1_600_000_000_000 + 1 * 1000.
		assertEquals(1_600_000_001_000L, a.lastModified());
		assertTitle("a.png (1/3)");

		Programs.press(app, KeyEvent.VK_RIGHT, 0);
		Programs.press(app, KeyEvent.VK_RIGHT, 0);
		// A right click (BUTTON3) on the canvas deletes the shown file c, the last one, and the
		// program shows b, which is left in place.
		Programs.onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
		assertFalse(c.exists());
		assertTitle("b.png (2/3)");
		assertTrue(b.exists());
	}

	@Test
	public void tipsShowWhenTheButtonCountGainsADigitAndTheCountsSurviveARestart() throws Exception {
		File a = picture("a.png", 1);
		picture("b.png", 2);
		// The saved count of 99 makes the first delete bring it to 100, the third digit.
		Programs.saveParams(home.getRoot(), DirectoryCrop.class, "DeleteButtonRightClick=99\n");
		start(a.getPath());
		List<String> shown = new ArrayList<>();
		// Each message is recorded with the NextButtonWheel count at the moment it shows, so the
		// second entry proves the tip came at 10 and not at 11.
		Timer timer = Programs.whenDialogsShow(dialog -> shown.add(
				Programs.find(dialog, JOptionPane.class).get(0).getMessage() + "@" + app.getModel().getParam("NextButtonWheel")));
		Programs.clickToolBar(app, "DeleteImageFile");
		// With a deleted only b is left, yet each of the 11 clicks raises the count.
		for (int i = 0; i < 11; i++) {
			Programs.clickToolBar(app, "ShowNextImage");
		}
		// Stopped before the checks so no later dialog is answered.
		timer.stop();
		assertEquals(List.of(app.getModel().getRscString("DeleteButtonRightClick") + "@", app.getModel().getRscString("NextButtonWheel") + "@10"), shown);
		// The tip shows the resource text, not its key.
		assertFalse(shown.get(0).startsWith("DeleteButtonRightClick"));
		close();

		start(a.getPath());
		// The counts were saved and read back by the new start.
		assertEquals(11, app.getModel().getIntParam("NextButtonWheel", 0));
		assertEquals(100, app.getModel().getIntParam("DeleteButtonRightClick", 0));
	}

	@Test
	public void cropsPastTheHundredthCarryTheWatermark() throws Exception {
		File a = picture("a.png", 1);
		// The next crop is the 100th and the one after it the 101st.
		Programs.saveParams(home.getRoot(), DirectoryCrop.class, "ProcessedCount=99\n");
		start(a.getPath());
		Programs.drag(canvas, 0, 0, 100, 50, InputEvent.CTRL_DOWN_MASK);
		// The picture is red with a black corner, so no pixel has all three channels at 0x90 or
		// more until the watermark adds some.
		assertEquals(0, brightPixels(ImageIO.read(a), 0, 0, 100, 50, 0x90));
		Programs.drag(canvas, 0, 0, 100, 50, InputEvent.CTRL_DOWN_MASK);
		assertTrue(brightPixels(ImageIO.read(a), 0, 0, 100, 50, 0x90) > 20);
	}

	@Test
	public void settingsPageChoosesAfterCropAndOverwriteThatTheNextCropFollows() throws Exception {
		File a = picture("a.png", 1);
		start(a.getPath());
		Programs.whenDialogShows(dialog -> {
			// The directory field is disabled while overwriting is on, and clicking the overwrite
			// check box enables it.
			JTextField directory = Programs.find(dialog, JTextField.class).get(0);
			assertFalse(directory.isEnabled());
			Programs.click(dialog, "Overwrite the image file");
			assertTrue(directory.isEnabled());
			Programs.click(dialog, "Show the crop");
			Programs.click(dialog, "OK");
		});
		// The first menu's Settings item opens the modal dialog.
		Programs.clickAction(app.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu(), "Settings");
		Programs.drag(canvas, 0, 0, 30, 20, 0);
		// The crop goes beside a under the unnumbered name, and the canvas shows the 30-pixel
		// crop.
		assertEquals(30, ImageIO.read(new File(folder, "a-DirectoryCrop.png")).getWidth());
		assertEquals(30, canvas.getImage().getWidth(null));
		close();

		start(a.getPath());
		// The dialog's choices were saved and read back by the second start.
		assertEquals("ShowCropImage", app.getModel().getParam("AfterCrop"));
		assertEquals("false", app.getModel().getParam("OverwriteImageFile"));
	}

	@Test
	public void cancelPutsBackWhatTheSettingsDialogChanged() throws Exception {
		start(picture("a.png", 1).getPath());
		app.getModel().setParam("AfterCrop", "DoNothing");
		Properties before = app.getModel().getParams();
		List<Properties> changed = new ArrayList<>();
		Programs.whenDialogShows(dialog -> {
			Programs.click(dialog, "Overwrite the image file");
			Programs.click(dialog, "Show the next file");
			Programs.find(dialog, JTextField.class).get(0).setText("elsewhere");
			// A snapshot taken while the dialog is open shows that its controls change the
			// parameters at once.
			changed.add(app.getModel().getParams());
			Programs.click(dialog, "Cancel");
		});
		Programs.clickAction(app.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu(), "Settings");
		assertEquals("elsewhere", changed.get(0).getProperty("ScreenshotsDirectory"));
		assertEquals("ShowNextFile", changed.get(0).getProperty("AfterCrop"));
		// After Cancel the parameters equal those taken before the dialog opened.
		assertEquals(before, app.getModel().getParams());
	}

	private void start(String... args) throws Exception {
		// The args are passed as the program's command line arguments.
		app = Programs.start(DirectoryCrop.class, home.getRoot(), args);
		canvas = Programs.find(app.getMainFrame(), ZoomableImageView.class).get(0);
		// The crop listener learns the screen scale from the first paint of the panel.
		Programs.onEdt(() -> app.getUserInterface().paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	private void assertTitle(String name) {
		assertEquals("Directory Crop - " + name, app.getMainFrame().getTitle());
	}

	/**
	 * A red 200 x 100 picture in the test folder, modified the given number of seconds after a fixed
	 * time.
	 */
	private File picture(String name, int second) throws Exception {
		if (folder == null) {
			folder = home.newFolder("pictures");
		}
		File file = new File(folder, name);
		// The format comes from the suffix: png, gif, and jpg for all others, including .jpeg.
		ImageIO.write(Programs.picture(200, 100, Color.RED), name.endsWith("png") ? "png" : name.endsWith("gif") ? "gif" : "jpg", file);
		// 1000L makes the sum long; second 2 gives the base time plus 2000 ms.
		file.setLastModified(1_600_000_000_000L + second * 1000L);
		return file;
	}

	private static void writePngWithTitle(BufferedImage image, File file) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersBySuffix("png").next();
		// The default metadata for this image's type, into which a tEXt node with one entry is
		// merged in the native PNG format.
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
		entry.setAttribute("keyword", "Title");
		entry.setAttribute("value", "Red");
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		text.appendChild(entry);
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(text);
		metadata.mergeTree("javax_imageio_png_1.0", root);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, metadata));
		}
	}

	/**
	 * Writes a JPEG with Huffman tables made for this picture, as many editors do.
	 */
	private static void writeJpegWithOwnTables(BufferedImage image, File file) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersBySuffix("jpeg").next();
		JPEGImageWriteParam param = (JPEGImageWriteParam) writer.getDefaultWriteParam();
		// Makes the writer compute Huffman tables for this picture in place of the standard ones.
		param.setOptimizeHuffmanTables(true);
		// The output stream writes over the file without truncating it, so deleting first leaves
		// none of the earlier file's bytes after the new data.
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
	}

	/**
	 * Counts the pixels of the area whose three colours reach the least value.
	 */
	private static int brightPixels(BufferedImage image, int x1, int y1, int x2, int y2, int least) {
		int count = 0;
		for (int x = x1; x < x2; x++) {
			for (int y = y1; y < y2; y++) {
				Color color = new Color(image.getRGB(x, y));
				// A pixel counts only when its smallest channel reaches least: red (255, 0, 0)
				// never counts, white always does.
				count += Math.min(color.getRed(), Math.min(color.getGreen(), color.getBlue())) >= least ? 1 : 0;
			}
		}
		return count;
	}
}
