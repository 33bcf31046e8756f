/*
 * Counts the images a program saves, in a persisted parameter. Up to the free limit the images
 * stay as they are; after it, they carry a watermark. There is no licence key: nothing lifts the
 * limit.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public final class LicenseManager {

	private static int freeProcessedLimit;
	private Model model;

	private LicenseManager(Model model) {
		this.model = model;
	}

	public static void setFreeProcessedLimit(int limit) {
		freeProcessedLimit = limit;
	}

	public static LicenseManager getLicenseManager(Model model) {
		return new LicenseManager(model);
	}

	public final void increaseProcessed() {
		model.setParam("ProcessedCount", String.valueOf(model.getIntParam("ProcessedCount", 0) + 1));
	}

	/**
	 * The image itself while fewer than the free limit were saved, else a copy, of the same kind,
	 * with the watermark text across it. The source is never drawn on, since a crop shares its
	 * pixels with the original.
	 */
	public final BufferedImage applyWatermark(BufferedImage image) {
		if (model.getIntParam("ProcessedCount", 0) < freeProcessedLimit) {
			return image;
		}
		ColorModel colorModel = image.getColorModel();
		BufferedImage marked = new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(image.getWidth(), image.getHeight()),
				colorModel.isAlphaPremultiplied(), null);
		Graphics2D g = marked.createGraphics();
		g.drawImage(image, 0, 0, null);
		String text = model.getRscString("Watermark");
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, image.getWidth() / Math.max(1, text.length()))));
		FontMetrics metrics = g.getFontMetrics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		int x = (image.getWidth() - metrics.stringWidth(text)) / 2;
		int y = (image.getHeight() + metrics.getAscent()) / 2;
		g.setColor(Color.BLACK);
		g.drawString(text, x + 1, y + 1);
		g.setColor(Color.WHITE);
		g.drawString(text, x, y);
		g.dispose();
		return marked;
	}
}
