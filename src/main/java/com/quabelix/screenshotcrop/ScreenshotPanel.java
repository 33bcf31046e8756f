/*
 * Shows a screenshot or image file in a zoomable canvas and turns rectangles selected on it into
 * cropped images that are saved, and optionally copied to the clipboard or shown. In clipboard
 * mode a half-second Swing timer polls the system clipboard while the panel does not own it. Each
 * new image is put back on the clipboard with the inner watcher as owner, so the panel hears when
 * another program replaces it. In directory crop mode images come from dropped, chosen or argument
 * files, and crops overwrite the source or sit beside it. The bytes of the last overwritten or
 * deleted file are kept so applyChanges can write them back. The field image holds the uncropped
 * picture while a crop is displayed, and crops lists the rectangles taken from the current
 * picture.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.io.GenericFileFilter;
import com.quabelix.io.IOImage;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LicenseManager;
import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.screenshotcrop.effects.FrameRenderer;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.TransferHandler;

final class ScreenshotPanel extends JPanel {

	/**
	 * Timestamp suffix for saved file names. It has one-second resolution, so two saves in the
	 * same second collide and saveImageFile appends a counter.
	 */
	private final static DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");

	private Model model;
	private LicenseManager licenseManager;
	private ZoomableImageView canvas;
	private CropMouseListener cropper;
	/**
	 * Null while the canvas shows the picture itself. subImage and saveScreenshot prefer this
	 * field over the canvas, so crops are always cut from the uncropped picture.
	 */
	private Image image; // To store the original one if showing crop
	/**
	 * Replaced, not cleared, by setImage. getCrops hands out this same list.
	 */
	private List<Rectangle> crops = new ArrayList<>();
	private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	private ClipboardWatcher clipboardWatcher = new ClipboardWatcher();
	/**
	 * Set when loadClipboardImage takes the clipboard and reset in lostOwnership. While it is true
	 * the timer skips polling.
	 */
	private boolean ownsClipboard;
	private boolean directoryCropMode;
	private File currentFile;
	private String titleSuffix;
	/**
	 * Snapshot from readOriginal of a file's bytes, path and timestamp, taken just before it is
	 * overwritten or deleted. applyChanges uses it to restore the file.
	 */
	private byte[] originalBytes;
	private File originalFile;
	private long originalModified;
	/**
	 * Kept between 0.3 and 10 by setZoom and mirrored into the canvas and the crop listener.
	 */
	private double zoom = 1.0;

	ScreenshotPanel(Model model) {
		this.model = model;
		licenseManager = LicenseManager.getLicenseManager(model);
		directoryCropMode = model.getBoolParam("DirectoryCropMode");

		// Create image canvas
		if (directoryCropMode) {
			// Directory mode starts with an intro picture instead of reading the clipboard.
			URL introResource = getClass().getResource("resources/directory-crop-intro-image.png");
			ImageIcon introIcon = new ImageIcon(introResource);
			canvas = new ZoomableImageView(introIcon.getImage());
		} else {
			canvas = new ZoomableImageView();
		}
		canvas.setPreferredSize(new Dimension(200, 200));
		cropper = new CropMouseListener(model);
		canvas.addMouseListener(cropper);
		canvas.addMouseMotionListener(cropper);
		canvas.addMouseWheelListener(cropper);
		// An unmodified wheel changes zoom by 0.1 per notch. Only a rotation of exactly 1 or -1
		// counts, and Ctrl-wheel is left alone here.
		canvas.addMouseWheelListener(e -> {
			if (e.isControlDown()) {
				return;
			}
			if (e.getWheelRotation() == -1) {
				setZoom(zoom + 0.1);
			} else if (e.getWheelRotation() == 1) {
				setZoom(zoom - 0.1);
			}
		});
		canvas.requestFocusInWindow();
		if (!directoryCropMode) {
			loadClipboardImage();
		}
		setLayout(new BorderLayout());
		add(canvas, BorderLayout.CENTER);

		// Add listeners
		setFocusable(true);
		// In directory mode the horizontal arrows need Shift. Each press moves the view by 10% of
		// the image size through shiftImage.
		EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_RIGHT, directoryCropMode ? InputEvent.SHIFT_DOWN_MASK : 0, "shiftImageRight", e -> shiftImage(10, 0));
		EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_LEFT, directoryCropMode ? InputEvent.SHIFT_DOWN_MASK : 0, "shiftImageLeft", e -> shiftImage(-10, 0));
		EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_DOWN, 0, "shiftImageDown", e -> shiftImage(0, 10));
		EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_UP, 0, "shiftImageUp", e -> shiftImage(0, -10));
		EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_HOME, 0, "shiftImageHome", e -> canvas.setOffset(new Point(0, 0)));
		if (!model.getApp().isApplet()) {
			EventUtils.addShortcut(this, JComponent.WHEN_IN_FOCUSED_WINDOW, KeyEvent.VK_ESCAPE, 0, "minimiseOnEscape", e -> model.getApp().getMainFrame().setState(JFrame.ICONIFIED));
		}
		if (directoryCropMode) {
			// Dropped files with these extensions go straight to loadImage.
			TransferHandler transferHandler = TransferableUtils.createFileTransferHandler(f -> loadImage((File) f), false, new String[] {".png", ".jpg", ".jpeg", ".gif"});
			model.getApp().getMainFrame().setTransferHandler(transferHandler);
			// A File argument is opened at startup.
			if (!model.getArguments().getParam("File").isEmpty()) {
				loadImage(new File(model.getArguments().getParam("File")));
			}
		} else {
			// Polls every 500 ms, but only while another program owns the clipboard. Errors are
			// logged so one bad read does not stop the timer.
			Timer timer = new Timer(500, e -> {
				if (!ownsClipboard) {
					try {
						loadClipboardImage();
					} catch(Exception ex) {
						LogManager.logError(ex);
					}
				}
			});
			timer.start();
		}
	}

	/**
	 * Skips an image equal to the one on the canvas or the stored original. Without this, every
	 * poll would reset the crops. Re-setting the clipboard contents with clipboardWatcher as owner
	 * is what makes lostOwnership fire later.
	 */
	private void loadClipboardImage() {
		BufferedImage image = TransferableUtils.getBufferedImageClipboardContent();
		if (image != null && !imagesEqual(image, canvas.getImage()) && !imagesEqual(image, this.image)) {
			Transferable transferable = TransferableUtils.createTransferable(image, DataFlavor.imageFlavor);
			clipboard.setContents(transferable, clipboardWatcher);
			ownsClipboard = true;
			setImage(image);
		}
	}

	/**
	 * Checks null, then equals, then size. Only when both are BufferedImages does it compare
	 * raster elements one by one; otherwise same-size images count as equal. For example, a 100x50
	 * TYPE_INT_RGB image has 5000 elements to compare.
	 */
	private static boolean imagesEqual(Image image1, Image image2) {
		if (image1 == null && image2 == null) {
			return true;
		}
		if (image1 == null || image2 == null) {
			return false;
		}
		if (image1.equals(image2)) {
			return true;
		}
		if (image1.getWidth(null) != image2.getWidth(null)) {
			return false;
		}
		if (image1.getHeight(null) != image2.getHeight(null)) {
			return false;
		}
		if (image1 instanceof BufferedImage && image2 instanceof BufferedImage) {
			BufferedImage bimg1 = (BufferedImage) image1;
			BufferedImage bimg2 = (BufferedImage) image2;
			DataBuffer buf1 = bimg1.getData().getDataBuffer();
			DataBuffer buf2 = bimg2.getData().getDataBuffer();
			if (buf1.getSize() != buf2.getSize()) {
				return false;
			}
			for (int i=0;i<buf1.getSize();i++) {
				if (buf1.getElem(i) != buf2.getElem(i)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Turning always-on-top on briefly pushes the window above others. The frame's previous
	 * setting is restored afterwards.
	 */
	private static void bringToFront(JFrame frame) {
		frame.setExtendedState(JFrame.NORMAL);
		boolean isOnTop = frame.isAlwaysOnTop();
		frame.setAlwaysOnTop(true);
		frame.toFront();
		frame.requestFocus();
		frame.setAlwaysOnTop(isOnTop);
	}

	/**
	 * The rectangle arrives relative to the view and is changed in place by the canvas offset. For
	 * example, offset (30,20) and selection (10,10,50,40) store (40,30,50,40). With quiet set, the
	 * crop is still saved, and copied if configured, but it is not shown and no after-crop step
	 * runs.
	 */
	public final void crop(final Rectangle rectangle, boolean quiet) {
		if (image == null && canvas.getImage() == null) {
			return;
		}
		Point offset = canvas.getOffset();
		rectangle.x += offset.x;
		rectangle.y += offset.y;
		crops.add(rectangle);
		BufferedImage croppedImage = getCroppedImage(rectangle);

		boolean minimiseOnCrop = model.getBoolParam("MinimizeOnCrop", true);
		boolean copyOnCrop = model.getBoolParam("CopyToClipboardOnCrop");
		boolean showOnCrop = model.getBoolParam("ShowCropImageOnCrop", model.getApp().isApplet());
		if (showOnCrop && !quiet) {
			showImage(croppedImage);
		}
		if (copyOnCrop) {
			copyToClipboard(croppedImage);
		}
		saveImageFile(croppedImage);

		// AfterCrop "DoNothing" stops here. "ShowCropImage" puts the crop on the canvas without
		// keeping the original. Any other value advances to the next file while keeping the
		// snapshot.
		if (directoryCropMode) {
			String afterCrop = model.getParam("AfterCrop");
			if ("DoNothing".equals(afterCrop) || quiet) {
				return;
			}
			if (!"ShowCropImage".equals(afterCrop)) {
				navigateImages(true, true);
			} else {
				canvas.setImage(croppedImage);
			}
		} else if (minimiseOnCrop && !quiet && !model.getApp().isApplet()) {
			model.getApp().getMainFrame().setExtendedState(JFrame.ICONIFIED);
		}
	}

	public final boolean chooseImage() {
		ImagePreview filePreview = new ImagePreview();
		JFileChooser fc = JFileChooserUtils.showFileChooser(model, true, false, new String[] {"jpg", "jpeg", "png"}, "Image Files", null, filePreview);
		if (fc != null) {
			// Drops any snapshot from earlier files, so applyChanges cannot restore a file
			// unrelated to the new choice.
			clearOriginal();
			loadImage(fc.getSelectedFile());
			grabFocus();
		}
		return false;
	}

	private boolean loadImage(File file) {
		try {
			if (!file.exists()) {
				return false;
			}
			// For a directory it opens the first .png or .jpg that listFiles returns. That order
			// is not defined by File, and .jpeg files are not matched here.
			if (file.isDirectory()) {
				File[] files = file.listFiles((d, n) -> {
					if (n.toLowerCase().endsWith(".png") || n.toLowerCase().endsWith(".jpg")) {
						return true;
					}
					return false;
				});
				if (files == null || files.length == 0) {
					return false;
				}
				file = files[0];
			}
			currentFile = file;
			setImage(ImageIO.read(currentFile));
			// titleSuffix is kept from the last navigation and is only replaced by navigateImages.
			String title = model.getRscString("Application.FullName");
			if (currentFile != null) {
				title += " - " + currentFile.getName();
				if (StringUtils.isNotBlank(titleSuffix)) {
					title += titleSuffix;
				}
			}
			model.getApp().getMainFrame().setTitle(title);
		} catch (Exception e) {
			LogManager.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * A new picture discards the stored original and the crop history, so old rectangles never
	 * apply to it.
	 */
	private void setImage(Image image) {
		canvas.setImage(image);
		this.image = null;
		crops = new ArrayList<>();

		// Display image if window not active
		JFrame frame = model.getApp().getMainFrame();
		if (frame != null && !model.getApp().isApplet() && !frame.isActive()) {
			bringToFront(frame);
		}
	}

	public final boolean saveScreenshot() {
		// If a crop is being shown, the uncropped picture is saved instead.
		Image imageToSave = image == null ? canvas.getImage() : image;
		if (imageToSave instanceof BufferedImage) {
			saveImageFile((BufferedImage) imageToSave);
			return true;
		}
		if (imageToSave != null) {
			LogManager.logInfo("Not a BufferedImage: " + imageToSave.getClass().getCanonicalName());
		}
		return false;
	}

	private boolean saveImageFile(BufferedImage imageToSave) {
		String screenshotsDir = model.getParam("ScreenshotsDirectory");

		// Get file
		File file = null;
		// With overwrite off, names are tried in turn: photo.jpg gives photo-DirectoryCrop.jpg,
		// then photo-DirectoryCrop-1.jpg, then -2.
		if (directoryCropMode) {
			boolean overwrite = model.getBoolParam("OverwriteImageFile", true);
			if (overwrite) {
				file = currentFile;
			} else {
				File dir = screenshotsDir.isEmpty() ? currentFile.getParentFile() : new File(screenshotsDir);
				String filename = currentFile.getName();
				file = new File(dir, StringUtils.stringBeforeLast(filename, ".") + "-DirectoryCrop." + StringUtils.stringAfterLast(filename, "."));
				int counter = 1;
				while (file.exists()) {
					file = new File(dir, StringUtils.stringBeforeLast(filename, ".") + "-DirectoryCrop-" + counter + "." + StringUtils.stringAfterLast(filename, "."));
					counter++;
				}
			}
		} else {
			File dir = screenshotsDir.isEmpty() ? PicturesFolder.getPicturesFolder() : new File(screenshotsDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String prefix = model.getParamOrDefault("FilePrefix", "ScreenshotCrop-");
			String extension = "JPEG".equalsIgnoreCase(model.getParam("FileType")) ? ".jpg" : ".png";
			// Counter mode tries prefix1, prefix2 and so on up to the first free name.
			if ("Counter".equals(model.getParam("SuffixType"))) {
				int counter = 1;
				file = new File(dir, prefix + counter + extension);
				while (file.exists()) {
					counter++;
					file = new File(dir, prefix + counter + extension);
				}
			} else {
				String suffix = dateFormat.format(LocalDateTime.now());
				file = new File(dir, prefix + suffix + extension);
				int counter = 1;
				// Each retry strips the extension from the last tried name, so names grow: X.png,
				// then X-1.png, then X-1-2.png.
				while (file.exists()) {
					file = new File(dir, StringUtils.stringBeforeLast(file.getName(), ".") + "-" + counter + extension);
					counter++;
				}
			}
		}

		// Write file
		try {
			// Snapshot must be read before the write below replaces the content.
			if (directoryCropMode && file.exists()) { // Keep the original file content to be able to restore it
				readOriginal(file);
			}
			boolean saved = true;

			// An overwritten file keeps its old timestamp, so its place in the lastModified order
			// used by navigateImages does not change. New files get the current time.
			long modified = System.currentTimeMillis();
			if (file.exists()) {
				modified = file.lastModified();
			}
			// Reads the existing image's metadata with a reader for its suffix and writes the crop
			// through the matching writer, so the metadata carries over. PNG metadata is extended
			// first; JPEG is written at quality 0.95.
			if (directoryCropMode && file.exists()) { // Keep the metadata of the existing file
				String extension = StringUtils.stringAfterLast(file.getName().toLowerCase(), ".");
				Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(extension);
				ImageReader reader = iter.next();
				IIOMetadata metadata = null;
				try (FileInputStream fis = new FileInputStream(file)) {
					reader.setInput(ImageIO.createImageInputStream(fis));
					metadata = reader.getImageMetadata(0);
					if ("png".equals(extension)) {
						metadata = IOImage.addApplicationMetadata(model, metadata);
					}
				}
				ImageWriter writer = ImageIO.getImageWriter(reader);
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				if (writeParam instanceof JPEGImageWriteParam) { // Huffman tables made for the crop, not the source
					((JPEGImageWriteParam) writeParam).setOptimizeHuffmanTables(true);
				}
				if ("jpg".equals(extension)) {
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionQuality(0.95f);
				}
				IIOImage image = new IIOImage(imageToSave, null, metadata);
				try (FileOutputStream fos = new FileOutputStream(file)) {
					writer.setOutput(ImageIO.createImageOutputStream(fos));
					writer.write(null, image, writeParam);
				}
				writer.dispose();
			} else { // Save new file
				saved = IOImage.saveImage(model, imageToSave, file);
			}
			if (!saved) {
				throw new IOException("Failed to save " + file.getAbsolutePath());
			}
			file.setLastModified(modified);
			licenseManager.increaseProcessed();
		} catch (IOException e) {
			LogManager.showError(e);
			return false;
		}
		return true;
	}

	/**
	 * Cuts the rectangle, adds the framed background if set, and the watermark past the free limit.
	 */
	final BufferedImage getCroppedImage(Rectangle crop) {
		return applyBackground(subImage(crop));
	}

	private BufferedImage subImage(Rectangle crop) {
		Image sourceImage = image == null ? canvas.getImage() : image;

		// Origins below 0 move to 0 without shrinking the size; only the far edge is clamped. For
		// example, on an 800-wide image, x=750 with width 100 becomes width 50.
		int x = crop.x;
		if (x < 0) {
			x = 0;
		}
		int y = crop.y;
		if (y < 0) {
			y = 0;
		}
		int width = crop.width;
		if (x + width > sourceImage.getWidth(null)) {
			width = sourceImage.getWidth(null) - x;
		}
		int height = crop.height;
		if (y + height > sourceImage.getHeight(null)) {
			height = sourceImage.getHeight(null) - y;
		}
		BufferedImage bufferedImage;
		if (sourceImage instanceof BufferedImage) {
			// getSubimage shares pixel data with the source rather than copying it.
			bufferedImage = ((BufferedImage) sourceImage).getSubimage(x, y, width, height);
		} else {
			bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			bufferedImage.getGraphics().drawImage(sourceImage, x, y, width, height, null);
		}
		return bufferedImage;
	}

	private BufferedImage applyBackground(BufferedImage croppedImage) {
		if (model.getBoolParam("ApplyBackground")) {
			FrameRenderer renderer = new FrameRenderer();
			BufferedImage bufferedImage = renderer.createFramedImage(croppedImage, model.getParamOrDefault("BackgroundGradient", "SW,#eeeeee,#aaaaaa"));
			return licenseManager.applyWatermark(bufferedImage);
		} else {
			BufferedImage bufferedImage = licenseManager.applyWatermark(croppedImage);
			return bufferedImage;
		}
	}

	/**
	 * In directory mode this writes the snapshot bytes and timestamp back to the file. If that
	 * file is no longer current, after an auto-advance or a delete, it steps back one image. It
	 * then restores the uncropped picture to the canvas and clipboard if a crop was displayed.
	 */
	public final boolean applyChanges() {
		if (directoryCropMode) {
			if (originalBytes == null) {
				return false;
			}
			try {
				Files.write(originalFile.toPath(), originalBytes);
				originalFile.setLastModified(originalModified);
				if (!originalFile.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
					previousImage();
				}
			} catch (IOException e) {
				LogManager.logError(e);
				return false;
			}
		}
		if (image != null) {
			TransferableUtils.copyToClipboard(image, clipboardWatcher);
			canvas.setImage(image);
			image = null;
			return true;
		}
		return false;
	}

	public final boolean showLastCrop() {
		Optional<BufferedImage> crop = getLastCrop();
		crop.ifPresent(this::showImage);
		return crop.isPresent();
	}

	/**
	 * The original is stored only on the first call, so showing several crops in a row still keeps
	 * the uncropped picture.
	 */
	final void showImage(final BufferedImage croppedImage) {
		if (image == null) {
			image = canvas.getImage();
		}
		canvas.setImage(croppedImage);
	}

	public final boolean copyLastCrop() {
		Optional<BufferedImage> crop = getLastCrop();
		crop.ifPresent(this::copyToClipboard);
		return crop.isPresent();
	}

	final void copyToClipboard(final BufferedImage croppedImage) {
		TransferableUtils.copyToClipboard(croppedImage, clipboardWatcher);
	}

	public final boolean showCropHistory() {
		CropHistoryPanel panel = new CropHistoryPanel(this);
		WindowUtils.showDialog(model, panel);
		return true;
	}

	/**
	 * Recomputes the crop from the last rectangle against the current source, so the background or
	 * watermark is applied afresh.
	 */
	private Optional<BufferedImage> getLastCrop() {
		if (crops.isEmpty()) {
			return Optional.empty();
		}
		Rectangle lastSelection = crops.get(crops.size() - 1);
		BufferedImage croppedImage = getCroppedImage(lastSelection);
		return Optional.of(croppedImage);
	}

	final List<Rectangle> getCrops() {
		return crops;
	}

	public final boolean nextImage() {
		return navigateImages(true, false);
	}

	public final boolean previousImage() {
		return navigateImages(false, false);
	}

	/**
	 * Siblings are ordered by modification time, oldest first. The title suffix is 1-based: index
	 * 2 of 7 gives " (3/7)". It returns false at either end, and falls back to the file chooser
	 * when there is no current file. stayCurrentFile keeps the snapshot so the just-cropped file
	 * can still be restored.
	 */
	private boolean navigateImages(boolean next, boolean stayCurrentFile) {
		if (currentFile != null && currentFile.exists()) {
			File directory = currentFile.getParentFile();
			File[] files = directory.listFiles(new GenericFileFilter(false, "Images", new String[] {"jpg", "jpeg", "png"}));
			Arrays.sort(files, Comparator.comparingLong(File::lastModified));
			for (int i=0; i<files.length; i++) {
				File file = files[i];
				if (file.equals(currentFile)) {
					int newFileIndex;
					if (next && i < files.length-1) {
						newFileIndex = i+1;
					} else if (!next && i > 0) {
						newFileIndex = i-1;
					} else {
						return false;
					}
					titleSuffix = " (" + (newFileIndex+1) + "/" + files.length + ")";
					loadImage(files[newFileIndex]);
					if (!stayCurrentFile) {
						clearOriginal();
					}
					return true;
				}
			}
		} else {
			return chooseImage();
		}
		return false;
	}

	public final boolean deleteCurrentFile() {
		if (currentFile != null && currentFile.exists()) {
			File file = currentFile;
			// Moves off the file first, trying next and then previous. The snapshot is taken after
			// navigating because navigation clears it.
			if (!nextImage()) {
				previousImage();
			}
			readOriginal(file);
			return file.delete();
		}
		return false;
	}

	private void clearOriginal() {
		originalBytes = null;
		originalFile = null;
	}

	private void readOriginal(File file) {
		try {
			originalBytes = Files.readAllBytes(file.toPath());
			originalFile = file;
			originalModified = file.lastModified();
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}

	private boolean shiftImage(int valueX, int valueY) {
		Image image = canvas.getImage();
		if (image == null) {
			return false;
		}

		// Moves the offset by the given percent of the image size. For example, an 800-wide image
		// with valueX 10 moves 80 pixels. The result is clamped to between 0 and size minus 10.
		int newX = canvas.getOffset().x + image.getWidth(null) * valueX / 100;
		int newY = canvas.getOffset().y + image.getHeight(null) * valueY / 100;
		// Trim
		newX = Math.min(Math.max(0, newX), image.getWidth(null) - 10);
		newY = Math.min(Math.max(0, newY), image.getHeight(null) - 10);
		canvas.setOffset(new Point(newX, newY));
		return true;
	}

	@Override
	public final Dimension getSize() { // Use the size of the parent container
		return getParent().getSize();
	}

	private void setZoom(double newZoom) {
		if (newZoom < 0.3 || newZoom > 10) {
			return;
		}
		zoom = newZoom;
		canvas.setZoom(newZoom);
		cropper.setZoom(newZoom);
	}

	/**
	 * The crop overlay is drawn after the children so the selection appears above the canvas.
	 */
	@Override
	protected final void paintChildren(Graphics g) {
		super.paintChildren(g);
		Graphics2D g2d = (Graphics2D) g;
		cropper.paintOverlay(g2d, getSize());
	}

	final class ClipboardWatcher implements ClipboardOwner {

		/**
		 * Alias of the enclosing panel used by the callback.
		 */
		private ScreenshotPanel owner = ScreenshotPanel.this;

		/**
		 * Waits 250 ms before reading the new clipboard contents. It then reloads any image and
		 * clears ownsClipboard so the timer resumes polling.
		 */
		@Override
		public final void lostOwnership(Clipboard clipboard, Transferable contents) {
			try {
				Thread.sleep(250L);
			} catch (InterruptedException ex) {
				// Ignore
			}
			Image image = TransferableUtils.getImageClipboardContent();
			if (image != null) {
				owner.loadClipboardImage();
			}
			owner.ownsClipboard = false;
		}

	}

}
