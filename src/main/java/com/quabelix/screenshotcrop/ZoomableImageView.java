/*
 * Draws an image at one image pixel per device pixel, so a scaled display does not enlarge it,
 * with an extra zoom factor and a top-left offset that hides rows and columns. Each setter stores
 * its value and calls updateLayout, which revalidates and packs the enclosing window to the new
 * preferred size. The screen scale is read from the graphics transform during painting, and a
 * change in it triggers another layout pass.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.ui.MainFrame;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ZoomableImageView extends JComponent {

	/**
	 * Shared by all instances and reset before each use in paintComponent.
	 */
	private static final AffineTransform translation = new AffineTransform();
	private Image image;
	private double scale = 1d;
	private double zoom = 1d;
	private Point offset;
	
	public ZoomableImageView() {
		this(null);
	}

	public ZoomableImageView(Image image) {
		offset = new Point(0, 0);
		this.image = image;
	}
	
	public final Image getImage() {
		return image;
	}
	
	public final void setImage(Image image) {
		this.image = image;
		offset = new Point(0, 0);
		updateLayout();
	}
	
	public final Point getOffset() {
		return offset;
	}
	
	public final void setOffset(Point offset) {
		this.offset = offset;
		updateLayout();
	}
	
	public final void setZoom(double zoom) {
		this.zoom = zoom;
		updateLayout();
	}

	@Override
	public final Dimension getPreferredSize() {
		if (image == null) {
			return new Dimension(200, 200);
		} else {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			// Sizes are in logical units: a 2000 x 1000 image at screen scale 2, zoom 1 and no
			// offset asks for 1000 x 500, which fills 2000 x 1000 device pixels.
			return new Dimension((int) (width / scale * zoom) - (int) (offset.x / scale * zoom), 
					(int) (height / scale * zoom) - (int) (offset.y / scale * zoom));
		}
	}
	
	private void updateLayout() {
		if (image == null) {
			return;
		}
		Window window = SwingUtilities.windowForComponent(this);
		if (window == null) {
			return;
		}
		revalidate();
		window.pack();
		if (window instanceof MainFrame) {
			SwingUtilities.invokeLater(() -> getParent().repaint());
		}
	}

	@Override
	public final void paintComponent(Graphics g) {
		if (image == null) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		AffineTransform originTransform = g2.getTransform();
		double newScale = originTransform.getScaleX();
		// scale starts at 1, so the first paint on a scaled screen changes it and resizes the
		// window.
		if (scale != newScale) {
			scale = newScale;
			updateLayout();
		}
		// Draw in device pixels: keep only the translation of the screen transform
		translation.setToTranslation(originTransform.getTranslateX(), originTransform.getTranslateY());
		g2.setTransform(translation);
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		if (offset.x == 0 && offset.y == 0) {
			if (zoom == 1) {
				g2.drawImage(image, 0, 0, this);
			} else {
				g2.drawImage(image, 0, 0, (int) (imageWidth * zoom), (int) (imageHeight * zoom), this);
			}
		} else {
			// With zoom 1, an 800 x 600 image and offset (100, 50), the source area from (100, 50)
			// to (800, 600) is copied into a 700 x 550 area at the origin.
			int visibleWidth = imageWidth - offset.x;
			int visibleHeight = imageHeight - offset.y;
			if (zoom == 1) {
				g2.drawImage(image, 0, 0, visibleWidth, visibleHeight,
						offset.x, offset.y, imageWidth, imageHeight, this);
			} else {
				g2.drawImage(image, 0, 0, (int) (visibleWidth * zoom), (int) (visibleHeight * zoom),
						offset.x, offset.y, imageWidth, imageHeight, this);
			}
		}
		// Restores the original transform for whatever paints after this component.
		g2.setTransform(originTransform);
	}
}
