/*
 * Draws an image over a blurred, tinted copy of its own outline. drawShadow pads the source and
 * floods its opaque area with the shadow colour. It then blurs that with two one-dimensional
 * Gaussian passes from createBlurOp and draws the blur at the set opacity. Last, it draws the
 * source on top at an offset chosen from the position string. getShadowBounds gives the size the
 * target image should have, and setPosition must be called before drawShadow, since position is
 * dereferenced there.
 */
package com.quabelix.screenshotcrop.effects;

import com.quabelix.ui.ColorUtils;
import com.quabelix.util.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Draws an image with a blurred drop shadow behind it.
 */
public final class DropShadow {

	private String position;
	private int radius;
	private float opacity;
	private String color;

	public final void setPosition(String position) {
		this.position = position;
	}

	public final void setRadius(int radius) {
		this.radius = radius;
	}

	public final void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public final void setColor(String color) {
		this.color = color;
	}

	public final void drawShadow(BufferedImage source, BufferedImage target) {
		Graphics2D graphics = target.createGraphics();
		Composite oldComposite = graphics.getComposite();
	
		// Padding of twice the radius on every side leaves room for the blur to spread past the
		// image edges.
		BufferedImage sourceWithPadding = new BufferedImage(
				source.getWidth() + 4 * radius, source.getHeight() + 4 * radius, BufferedImage.TYPE_INT_ARGB);
	
		// Draw the image on a bigger content
		Graphics2D shadowGraphics = sourceWithPadding.createGraphics();
		shadowGraphics.drawImage(source, radius * 2, radius * 2, null);	
	
		// Flood fill the image
		shadowGraphics.setComposite(AlphaComposite.SrcIn);
		shadowGraphics.setPaint(ColorUtils.stringToPaint(
				new Dimension(source.getWidth() + radius, source.getHeight() + radius), color));
		shadowGraphics.fillRect(0, 0, sourceWithPadding.getWidth(),	sourceWithPadding.getHeight());
		shadowGraphics.dispose();
	
		// createBlurOp rejects sizes below 1, so a zero radius skips blurring; a horizontal pass
		// followed by a vertical one gives the same result as a two-dimensional Gaussian.
		if (radius > 0) {
			ConvolveOp horizontalBlur = createBlurOp(radius, true);
			ConvolveOp verticalBlur = createBlurOp(radius, false);
			BufferedImage intermediate = horizontalBlur.filter(sourceWithPadding, null);
			sourceWithPadding = verticalBlur.filter(intermediate, null);
		}
			
		// The opacity composite applies only to the shadow; it is restored before the source is
		// drawn, so the image keeps its own alpha.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		int x = 0;
		int y = 0;
		// A trailing "W" or leading "N" shifts the image by twice the radius, while the single
		// letters N, C, S or W, C, E shift it by 1.5 times the radius on that axis. With radius 2,
		// "SE" leaves 0,0, "NW" gives 4,4 and "C" gives 3,3, since radius/2 is 1.
		if (position.endsWith("W"))
			x = radius * 2;
		if (StringUtils.equalsAny(position, "N", "C", "S"))
			x = (radius + radius / 2);
		if (position.startsWith("N"))
			y = radius * 2;
		if (StringUtils.equalsAny(position, "W", "C", "E"))
			y = (radius + radius / 2);
		graphics.drawImage(sourceWithPadding.getSubimage(radius, radius, sourceWithPadding.getWidth() - radius, sourceWithPadding.getHeight() - radius),
				0, 0, sourceWithPadding.getWidth(), sourceWithPadding.getHeight(), null);
		graphics.setComposite(oldComposite);
		graphics.drawImage(source, x, y, null);	
		graphics.dispose();
	}

	public final Rectangle2D getShadowBounds(BufferedImage source) {
		// Each side grows by three times the radius at origin 0,0, so 800x600 with radius 2 gives
		// 806x606.
		Dimension newSize = new Dimension(source.getWidth() + radius * 3, source.getHeight() + radius * 3);
		return new Rectangle(newSize);
	}

	/**
	 * A utility method to create a Gaussian blur convolve operation 
	 * that can be applied to an image.
	 */
	private static ConvolveOp createBlurOp(int size, boolean horizontally) {
		if (size <= 0) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}
		// The kernel has 2*size+1 taps with sigma a third of the size, so size 2 gives 5 taps and
		// a sigma of about 0.67.
		int kernelSize = 2 * size + 1;
		float[] blurKernel = new float[kernelSize];
		float sigma = size / 3.0f;
		float twoSigmaSquare = 2.0f * sigma * sigma;
		float sigmaRoot = (float) Math.sqrt(twoSigmaSquare * Math.PI);
		float total = 0.0f;
		for (int i = -size; i <= size; i++) {
			float distance = i * i;
			int index = i + size;
			float weight = (float) Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
			blurKernel[index] = weight;
			total += weight;
		}
		// Make kernel sum = 1 to not change the image color
		for (int i = 0; i < blurKernel.length; i++) {
			blurKernel[i] /= total;
		}
		Kernel kernel;
		// The same weights form a single row for the horizontal pass and a single column for the
		// vertical pass.
		if (horizontally) {
			kernel = new Kernel(kernelSize, 1, blurKernel);
		} else {
			kernel = new Kernel(1, kernelSize, blurKernel);
		}
		// EDGE_NO_OP copies unblurred the pixels within half a kernel of the border, and the
		// padding keeps the shape away from that band.
		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}
}
