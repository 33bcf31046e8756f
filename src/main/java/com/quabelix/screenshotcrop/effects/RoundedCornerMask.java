/*
 * Clips an image to a rounded rectangle. It fills the shape into the target, then draws the source
 * with SrcIn so that only pixels inside the shape survive.
 */
package com.quabelix.screenshotcrop.effects;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

/**
 * Draws an image into a mask with rounded corners.
 */
public final class RoundedCornerMask {

	/**
	 * Arc width and height of each corner, in pixels.
	 */
	private int radius;

	public RoundedCornerMask(int radius) {
		this.radius = radius;
	}

	public final void applyRoundedMask(BufferedImage source, BufferedImage target) {
		RoundRectangle2D.Double roundedRect = new RoundRectangle2D.Double(
				0.0, 0.0, source.getWidth(), source.getHeight(), radius, radius);

		Graphics2D graphics = target.createGraphics();
		graphics.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		graphics.fill(roundedRect);
		Composite oldComposite = graphics.getComposite();
		// SrcIn keeps source pixels only where the filled shape left alpha, so the target must
		// start transparent, as a new ARGB image does.
		graphics.setComposite(AlphaComposite.SrcIn);
		graphics.drawImage(source, 0, 0, null);
		graphics.setComposite(oldComposite);
		graphics.dispose();
	}

}
