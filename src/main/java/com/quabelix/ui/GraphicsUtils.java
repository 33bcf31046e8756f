/*
 * Scaling of images to a given size.
 */
package com.quabelix.ui;

import java.awt.image.BufferedImage;

public final class GraphicsUtils {

	private GraphicsUtils() {
	}

	/**
	 * Fits the image in a square of the given side, keeping its aspect ratio.
	 */
	public static BufferedImage getSmartScaledInstance(BufferedImage image, int size) {
		return UIUtils.zoom(image, Math.min((double) size / image.getWidth(), (double) size / image.getHeight()));
	}
}
