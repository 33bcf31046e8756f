/*
 * Image helpers for views.
 */
package com.quabelix.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class UIUtils {

	private UIUtils() {
	}

	/**
	 * A new image scaled by the factor, at least one pixel wide and high.
	 */
	public static BufferedImage zoom(BufferedImage image, double scale) {
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage zoomed = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = zoomed.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return zoomed;
	}
}
