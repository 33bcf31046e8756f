/*
 * Turns mouse gestures on the ScreenshotPanel into crops. A press starts a selection, drags and
 * moves update the current point and repaint, and the release clamps the selection to the panel,
 * converts it to image coordinates and passes it to crop. paintOverlay draws the dashed guides and
 * the dimmed area around the selection, and records the screen scale that toImagePoint uses. With
 * DirectoryCropMode, a right click deletes the current file and single wheel notches step through
 * images.
 */
package com.quabelix.screenshotcrop;

import com.quabelix.model.Model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

final class CropMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener {

	private static final Color overlayColor = new Color(128, 128, 128, 128);
	private static final Color guideColor = new Color(120, 0, 120);
	private Model model;
	private Point pressPoint;
	private Point currentPoint;
	private double screenScale;
	private double zoom = 1;
	private boolean directoryCropMode;
	
	CropMouseListener(Model model) {
		this.model = model;
		// Read once here, so changing the parameter later has no effect on this listener.
		this.directoryCropMode = model.getBoolParam("DirectoryCropMode");
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		if (directoryCropMode) {
			if (event.getButton() == MouseEvent.BUTTON3) {
				getCropPanel().deleteCurrentFile();
			}
		}
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		currentPoint = event.getPoint();
		pressPoint = event.getPoint();
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		currentPoint = event.getPoint();
		Point startPoint = new Point(Math.max(0, Math.min(pressPoint.x, currentPoint.x)), 
				Math.max(0, Math.min(pressPoint.y, currentPoint.y)));
		Point endPoint = new Point(Math.min(getCropPanel().getWidth(), Math.max(pressPoint.x, currentPoint.x)), 
				Math.min(getCropPanel().getHeight(), Math.max(pressPoint.y, currentPoint.y)));
		pressPoint = null;
		
		// A plain click, or a drag that collapses to a line after clamping, makes no crop; the
		// Ctrl state is passed on to crop.
		if (startPoint.x != endPoint.x && startPoint.y != endPoint.y) {
			startPoint = toImagePoint(startPoint);
			endPoint = toImagePoint(endPoint);
			Rectangle r = new Rectangle(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y);
			getCropPanel().crop(r, event.isControlDown());
		}
		getCropPanel().repaint();
	}
	
	private ScreenshotPanel getCropPanel() {
		return (ScreenshotPanel) model.getApp().getUserInterface();
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent event) {
		if (!directoryCropMode) {
			return;
		}
		// Only rotations of exactly 1 or -1 change the image, so larger rotations from a fast
		// scroll do nothing.
		if (event.getWheelRotation() == 1) {
			getCropPanel().nextImage();
		} else if (event.getWheelRotation() == -1) {
			getCropPanel().previousImage();
		}
	}

	@Override
	public final void mouseDragged(MouseEvent event) {
		currentPoint = event.getPoint();
		getCropPanel().repaint();
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
		currentPoint = event.getPoint();
		getCropPanel().repaint();
	}

	public final void setZoom(double zoom) {
		this.zoom = zoom;
		getCropPanel().repaint();
	}
	
	private Point toImagePoint(Point originPoint) {
		if (screenScale == 1 && zoom == 1) {
			return originPoint; // keep the same point
		}
		// Panel points are scaled to device pixels by the last painted screen scale, then divided
		// by the zoom: (150, 100) at scale 2 and zoom 0.5 becomes (600, 400).
		double x = originPoint.x * screenScale / zoom;
		double y = originPoint.y * screenScale / zoom;
		return new Point((int) x, (int) y);
	}

	final void paintOverlay(Graphics2D g, Dimension size) {
		if (currentPoint != null) {
			Stroke oldStroke = g.getStroke();
			Paint oldPaint = g.getPaint();
			float[] dashingPattern = {9f};
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, dashingPattern, 0f));
			g.setColor(guideColor);
			g.drawLine(0, currentPoint.y, size.width, currentPoint.y);
			g.drawLine(currentPoint.x, 0, currentPoint.x, size.height);
			g.setStroke(oldStroke);
			g.setPaint(oldPaint);
		}

		if (pressPoint != null) {
			Point start = new Point(Math.min(pressPoint.x, currentPoint.x), 
					Math.min(pressPoint.y, currentPoint.y));
			Point end = new Point(Math.max(pressPoint.x, currentPoint.x), 
					Math.max(pressPoint.y, currentPoint.y));
			
			Color color = g.getColor();
			g.setColor(overlayColor);
			// Four bands dim everything outside the selection: full width above it, the strip to
			// its left, full width below it, and the strip to its right.
			g.fillRect(0, 0, size.width, start.y);
			g.fillRect(0, start.y, start.x, end.y - start.y);
			g.fillRect(0, end.y, size.width, size.height);
			g.fillRect(end.x, start.y, size.width - end.x, end.y - start.y);
			g.setColor(color);
		}
		screenScale = g.getTransform().getScaleX();
	}
}
