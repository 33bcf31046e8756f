/*
 * Shows a 200 by 200 thumbnail of the image picked in a file chooser, with the original pixel size
 * drawn near its bottom edge. Selection-change events go through propertyChange to loadFile, which
 * decodes the file. loadImage then stores the size text and the scaled image and asks for a
 * repaint.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.io.LogManager;
import com.quabelix.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ImagePreview extends JPanel implements PropertyChangeListener {

	private Image image;
	private String sizeText;

	public ImagePreview() {
		setPreferredSize(new Dimension(200, 200));
		addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		try {
			if (pce.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
				File file = (File) pce.getNewValue();
				if (file != null) {
					if (file.isFile()) {
						loadFile(file);
					}
				}
			}
			// With multiple selection the last file in the array is previewed; a directory or an
			// empty array leaves the previous preview in place.
			if (pce.getPropertyName().equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
				File[] files = (File[]) pce.getNewValue();
				if (files != null) {
					if (files.length > 0) {
						if (files[files.length - 1].isFile()) {
							loadFile(files[files.length - 1]);
						}
					}
				}
			}
		} catch (IOException e) {
			LogManager.logError(e);
		}
	}

	private void loadFile(File photoFile) throws IOException {
		BufferedImage bufferedImage = ImageIO.read(photoFile);
		// ImageIO.read returns null for formats it cannot decode, so such files keep the old
		// preview and size text.
		if (bufferedImage != null) {
			loadImage(bufferedImage);
		}
	}

	private void loadImage(BufferedImage bufferedImage) {
		// The size text comes from the full image, before it is scaled down for display.
		sizeText = bufferedImage.getWidth() + " x " + bufferedImage.getHeight();
		image = GraphicsUtils.getSmartScaledInstance(bufferedImage, 200);
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		g.clearRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, 0, 0, null);
			g.setColor(Color.black);
			// Black text one pixel down and right, then white on top, keeps the size readable on
			// both light and dark images.
			g.drawString(sizeText, 80 + 1, 195 + 1);
			g.setColor(Color.white);
			g.drawString(sizeText, 80, 195);
		}
	}

	// Test the preview panel
	public static void main(String[] args) {
		JFileChooser fileChooser = new JFileChooser();
		ImagePreview preview = new ImagePreview();
		fileChooser.addPropertyChangeListener(preview);
		fileChooser.setAccessory(preview);
		fileChooser.showOpenDialog(null);
	}
}
